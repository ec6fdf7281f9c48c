/*
 * Rotates a pull-to-refresh indicator image with the pull and spins it while refreshing.
 * onPullImpl writes a rotation about the pivot (j, k) into the shared matrix i, and
 * onLoadingDrawableSet keeps that pivot at the drawable's centre. refreshingImpl starts the
 * endless animation h_4, and resetImpl stops it and restores i to identity.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

public class RotateLoadingLayout extends LoadingLayout {

    static final int a = 1200;

    private final Animation h_4;
    private final Matrix i;

    private final boolean l;

    private float j, k;

    public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);

        l = attrs.getBoolean(R.styleable.PullToRefresh_ptrRotateDrawableWhilePulling, true);

        // ImageView uses the image matrix only with ScaleType.MATRIX, so the rotations written
        // into i depend on this setting.
        mHeaderImage.setScaleType(ImageView.ScaleType.MATRIX);
        i = new Matrix();
        mHeaderImage.setImageMatrix(i);

        h_4 = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        h_4.setInterpolator(ANIMATION_INTERPOLATOR);
        h_4.setDuration(a);
        h_4.setRepeatCount(Animation.INFINITE);
        h_4.setRepeatMode(Animation.RESTART);
    }

    @Override
    public void onLoadingDrawableSet(Drawable imageDrawable) {
        if (null != imageDrawable) {
            // The pivot is half the intrinsic size, rounded: a 45-pixel width gives j = 23. A null
            // drawable keeps the old pivot, which is 0 until a drawable is set.
            j = Math.round(imageDrawable.getIntrinsicWidth() / 2f);
            k = Math.round(imageDrawable.getIntrinsicHeight() / 2f);
        }
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        final float angle;
        // With l true the angle is 90 degrees per unit of scale and is not clamped. With l false
        // it is clamped to 0..180, so scale 0.5 gives 0, 0.75 gives 90 and 1.2 gives 180.
        if (l) {
            angle = scaleOfLayout * 90f;
        } else {
            angle = Math.max(0f, Math.min(180f, scaleOfLayout * 360f - 180f));
        }

        // setRotate replaces the contents of i, so each pull sets an absolute angle rather than
        // adding to the last one.
        i.setRotate(angle, j, k);
        mHeaderImage.setImageMatrix(i);
    }

    @Override
    protected void resetImpl() {
        mHeaderImage.clearAnimation();
        k();
    }

    @Override
    protected void pullToRefreshImpl() {
        // NO-OP
    }

    @Override
    protected void refreshingImpl() {
        mHeaderImage.startAnimation(h_4);
    }

    @Override
    protected void releaseToRefreshImpl() {
        // NO-OP
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.default_ptr_rotate;
    }

    private void k() {
        if (null != i) {
            i.reset();
            mHeaderImage.setImageMatrix(i);
        }
    }
}
