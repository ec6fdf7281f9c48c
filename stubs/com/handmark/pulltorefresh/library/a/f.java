package com.handmark.pulltorefresh.library.a;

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
 * Stand-in for Android-PullToRefresh's internal LoadingLayout (shrunk name a.f), the base of the
 * first-commit RotateLoadingLayout (a.h): an indicator image and a label. The shrunk abstract members
 * are the hooks a subclass fills in: a(Drawable) drawable set, a(float) pulled, a() pull to refresh,
 * b() refreshing, c() release to refresh, d() reset.
 */
public abstract class f extends FrameLayout implements ILoadingLayout {
    static final Interpolator c = new LinearInterpolator();

    /** header image */
    protected final ImageView d;
    private final TextView label;
    private CharSequence pullLabel = "下拉刷新";
    private CharSequence refreshingLabel = "正在刷新...";
    private CharSequence releaseLabel = "松开刷新";

    public f(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.h orientation, TypedArray attrs) {
        super(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.setPadding(pad, pad, pad, pad);
        d = new ImageView(context);
        label = new TextView(context);
        label.setPadding(pad, 0, 0, 0);
        row.addView(d, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(label);
        addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Drawable drawable = context.getResources().getDrawable(getDefaultDrawableResId(), context.getTheme());
        d.setImageDrawable(drawable);
        a(drawable);
        reset();
    }

    protected abstract int getDefaultDrawableResId();

    /** onLoadingDrawableSet */
    protected abstract void a(Drawable imageDrawable);

    /** onPullImpl */
    protected abstract void a(float scaleOfLayout);

    /** pullToRefreshImpl */
    protected abstract void a();

    /** refreshingImpl */
    protected abstract void b();

    /** releaseToRefreshImpl */
    protected abstract void c();

    /** resetImpl */
    protected abstract void d();

    public final void onPull(float scaleOfLayout) {
        a(scaleOfLayout);
    }

    public final void pullToRefresh() {
        label.setText(pullLabel);
        a();
    }

    public final void refreshing() {
        label.setText(refreshingLabel);
        b();
    }

    public final void releaseToRefresh() {
        label.setText(releaseLabel);
        c();
    }

    public final void reset() {
        label.setText(pullLabel);
        d();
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
