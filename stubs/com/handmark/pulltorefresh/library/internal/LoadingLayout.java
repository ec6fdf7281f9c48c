package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Stand-in for Android-PullToRefresh's internal LoadingLayout, the base of the first-commit
 * RotateLoadingLayout: an indicator image and a label. The abstract *Impl members are the hooks a
 * subclass fills in.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {
    static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

    protected final ImageView mHeaderImage;
    private final TextView label;
    /**
     * These three labels are fixed texts in this stub, whereas the library loads them from its
     * string resources according to the mode.
     */
    private CharSequence pullLabel = "下拉刷新";
    private CharSequence refreshingLabel = "正在刷新...";
    private CharSequence releaseLabel = "松开刷新";

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation, TypedArray attrs) {
        super(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.setPadding(pad, pad, pad, pad);
        mHeaderImage = new ImageView(context);
        label = new TextView(context);
        label.setPadding(pad, 0, 0, 0);
        row.addView(mHeaderImage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(label);
        addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // This stub always takes the subclass's default drawable and leaves mode, orientation and
        // attrs unused, unlike the library, which first looks for a ptrDrawable attribute and
        // chooses the drawable by mode.
        Drawable drawable = context.getResources().getDrawable(getDefaultDrawableResId(), context.getTheme());
        mHeaderImage.setImageDrawable(drawable);
        onLoadingDrawableSet(drawable);
        reset();
    }

    protected abstract int getDefaultDrawableResId();

    protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void pullToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void resetImpl();

    public final void onPull(float scaleOfLayout) {
        onPullImpl(scaleOfLayout);
    }

    public final void pullToRefresh() {
        label.setText(pullLabel);
        pullToRefreshImpl();
    }

    public final void refreshing() {
        label.setText(refreshingLabel);
        refreshingImpl();
    }

    public final void releaseToRefresh() {
        label.setText(releaseLabel);
        releaseToRefreshImpl();
    }

    public final void reset() {
        label.setText(pullLabel);
        resetImpl();
    }

    @Override
    public void setPullLabel(CharSequence text) {
        pullLabel = text;
    }

    @Override
    public void setRefreshingLabel(CharSequence text) {
        refreshingLabel = text;
    }

    @Override
    public void setReleaseLabel(CharSequence text) {
        releaseLabel = text;
    }
}
