package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (the library is served only as apklib sources,
 * and the code calls shrunk and forked members). A vertical wrapper holding a header, the refreshable
 * view and a footer: a pull past the threshold at the top (or bottom) starts a refresh and calls the
 * listener; onRefreshComplete() ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Has no MANUAL_REFRESH_ONLY value, unlike the library's Mode.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean fromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean fromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum Orientation {
        VERTICAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int touchSlop;
    private final int threshold;
    private final boolean ready;

    /**
     * Starts as PULL_FROM_START whatever the layout's mode attribute says, while the library reads
     * the mode from XML.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private boolean scrollingWhileRefreshing;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private float downY;
    private boolean dragging;
    private Mode dragFrom;
    private int pulled;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A fixed 60 dp, while the library compares the pull with the size of the loading layout's
        // content.
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        header = new com.handmark.pulltorefresh.library.internal.RotateLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, a);
        footer = new com.handmark.pulltorefresh.library.internal.RotateLoadingLayout(context, Mode.PULL_FROM_END, Orientation.VERTICAL, a);
        a.recycle();
        refreshableView = createRefreshableView(context, attrs);
        super.addView(header, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footer, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
        ready = true;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Children given in a layout go into the refreshable view, as in the library. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (ready && refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            // Before the constructor finishes this adds to the wrapper; afterwards a refreshable
            // view that is not a ViewGroup also takes the child here, where the library throws
            // UnsupportedOperationException.
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean allow) {
        scrollingWhileRefreshing = allow;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) header.setPullLabel(label);
                if (includeEnd) footer.setPullLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) header.setRefreshingLabel(label);
                if (includeEnd) footer.setRefreshingLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) header.setReleaseLabel(label);
                if (includeEnd) footer.setReleaseLabel(label);
            }
        };
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Header shown: the last pull came from the start, until the next pull starts (fork member). */
    public final boolean h() {
        return currentMode == Mode.PULL_FROM_START;
    }

    /** Footer shown: the last pull came from the end, until the next pull starts (fork member). */
    public final boolean i() {
        return currentMode == Mode.PULL_FROM_END;
    }

    /** Starts a refresh as if pulled (from the start where the mode allows it) and calls the listener. */
    public final void setRefreshing(boolean doScroll) {
        if (!refreshing) {
            // doScroll is ignored and the layout appears at once, while the library scrolls to it
            // only when doScroll is true.
            startRefreshing(mode.fromStart() || !mode.fromEnd() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END);
        }
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    public final void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            // Hidden at once, with none of the library's animated scroll back.
            hideLayout(header);
            hideLayout(footer);
        }
    }

    private void startRefreshing(Mode from) {
        refreshing = true;
        currentMode = from;
        LoadingLayout layout = from == Mode.PULL_FROM_START ? header : footer;
        layout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layout.setVisibility(VISIBLE);
        layout.requestLayout();
        layout.refreshing();
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (from == Mode.PULL_FROM_START) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void hideLayout(LoadingLayout layout) {
        layout.reset();
        layout.setVisibility(GONE);
        layout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing && !scrollingWhileRefreshing) {
            return true;
        }
        if (refreshing || (!mode.fromStart() && !mode.fromEnd())) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && mode.fromStart() && isReadyForPullStart()) {
                    dragging = true;
                    dragFrom = Mode.PULL_FROM_START;
                } else if (dy < -touchSlop && mode.fromEnd() && isReadyForPullEnd()) {
                    dragging = true;
                    dragFrom = Mode.PULL_FROM_END;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing && !scrollingWhileRefreshing) {
            return true;
        }
        if (!dragging) {
            return false;
        }
        LoadingLayout layout = dragFrom == Mode.PULL_FROM_START ? header : footer;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                pulled = (int) Math.max(0, (dragFrom == Mode.PULL_FROM_START ? 1 : -1) * (ev.getY() - downY) / 2);
                layout.setVisibility(VISIBLE);
                // The header or footer grows in height here, while the library scrolls the whole
                // wrapper.
                layout.getLayoutParams().height = pulled;
                layout.requestLayout();
                layout.onPull(pulled / (float) threshold);
                if (pulled >= threshold) {
                    layout.releaseToRefresh();
                } else {
                    layout.pullToRefresh();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (pulled >= threshold) {
                    startRefreshing(dragFrom);
                } else {
                    hideLayout(layout);
                }
                pulled = 0;
                return true;
            default:
                return true;
        }
    }
}
