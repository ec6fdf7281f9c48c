package com.handmark.pulltorefresh.library;

/**
 * Stand-in for the PullToRefresh library's own R: its resources are in the app's src/main/res
 * (values/ptr.xml, drawable/default_ptr_rotate.xml), so the ids come from the app's R.
 */
public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int[] PullToRefresh = com.jalvirix.R.styleable.PullToRefresh;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling =
                com.jalvirix.R.styleable.PullToRefresh_ptrRotateDrawableWhilePulling;
    }

    public static final class drawable {
        public static final int default_ptr_rotate = com.jalvirix.R.drawable.default_ptr_rotate;
    }
}
