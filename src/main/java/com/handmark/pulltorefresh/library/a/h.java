package com.handmark.pulltorefresh.library.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

public class h extends f {

    static final int a = 1200;

    private final Animation h_4;
    private final Matrix i;

    private final boolean l;

    private float j, k;

    public h(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.h scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);

        l = attrs.getBoolean(R.styleable.PullToRefresh_ptrRotateDrawableWhilePulling, true);

        d.setScaleType(ImageView.ScaleType.MATRIX);
        i = new Matrix();
        d.setImageMatrix(i);

        h_4 = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        h_4.setInterpolator(c);
        h_4.setDuration(a);
        h_4.setRepeatCount(Animation.INFINITE);
        h_4.setRepeatMode(Animation.RESTART);
    }

    @Override
    public void a(Drawable imageDrawable) {
        if (null != imageDrawable) {
            j = Math.round(imageDrawable.getIntrinsicWidth() / 2f);
            k = Math.round(imageDrawable.getIntrinsicHeight() / 2f);
        }
    }

    @Override
    protected void a(float scaleOfLayout) {
        final float angle;
        if (l) {
            angle = scaleOfLayout * 90f;
        } else {
            angle = Math.max(0f, Math.min(180f, scaleOfLayout * 360f - 180f));
        }

        i.setRotate(angle, j, k);
        d.setImageMatrix(i);
    }

    @Override
    protected void d() {
        d.clearAnimation();
        k();
    }

    @Override
    protected void a() {
        // NO-OP
    }

    @Override
    protected void b() {
        d.startAnimation(h_4);
    }

    @Override
    protected void c() {
        // NO-OP
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.default_ptr_rotate;
    }

    private void k() {
        if (null != i) {
            i.reset();
            d.setImageMatrix(i);
        }
    }
}
