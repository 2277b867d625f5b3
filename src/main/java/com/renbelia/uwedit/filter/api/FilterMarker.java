package com.renbelia.uwedit.filter.api;

/**
 * 接口：一个简单的标记接口，本身不声明任何方法。
 */
public interface FilterMarker {
}
