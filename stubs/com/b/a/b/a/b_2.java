package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Stand-in adapter for a shrunk Universal-Image-Loader name; the served universal-image-loader 1.9.5 does the work.
 * Stands in for com.nostra13.universalimageloader.core.assist.FailReason.
 */
public class b_2 {
    private final FailReason reason;

    public b_2(FailReason reason) {
        this.reason = reason;
    }

    /** getType() */
    public FailReason.FailType a() {
        return reason.getType();
    }
}
