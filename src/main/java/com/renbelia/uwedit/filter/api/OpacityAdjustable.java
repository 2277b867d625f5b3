package com.renbelia.uwedit.filter.api;

/**
 * 接口：代表一个具有可调透明度的功能。
 */
public interface OpacityAdjustable {

    /**
     * 设置透明度。
     * @param opacity 透明度值
     */
    void setOpacity(float opacity);
}
