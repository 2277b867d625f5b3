// Stand-in for the GPU video library's fill mode enum (com.daasuu.gpuv.composer.FillMode).
package com.daasuu.gpuv.composer;

public enum FillMode {
    PRESERVE_ASPECT_CROP
}
