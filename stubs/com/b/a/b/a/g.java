package com.b.a.b.a;

/**
 * Stand-in adapter for a shrunk Universal-Image-Loader name; the served universal-image-loader 1.9.5 does the work.
 * Stands in for com.nostra13.universalimageloader.core.assist.QueueProcessingType.
 */
public enum g {
    LIFO
}
