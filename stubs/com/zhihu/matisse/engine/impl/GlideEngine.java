// Stand-in for Matisse's GlideEngine: the system picker loads its own thumbnails, so this is empty.
package com.zhihu.matisse.engine.impl;

/**
 * Empty, unlike Matisse's engine, which loads thumbnails through Glide.
 */
public class GlideEngine {
}
