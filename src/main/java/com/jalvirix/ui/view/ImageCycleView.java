/*
 * Banner that holds a ViewPager over a list of ad entries and turns its pages on a timer. The list
 * is shared by the pager adapter, which builds one image page per entry, and by the cycle task,
 * which a Handler reposts every CYCLE_DELAY milliseconds while cycling is true. Callers start and
 * pause the cycle. setImageResources appends entries and restarts the timer when cycling, while
 * resetImages and releaseImageCycle empty the list.
 */
package com.jalvirix.ui.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.entities.ADInfo2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Advertising banner: one page per ADInfo2 picture (bsPicUrl), turning to the next page every
 * few seconds while the cycle runs (started/paused by the screen's resume/pause). A tapped page goes to the click listener with the ImageView,
 * whose tag is its ADInfo2.
 */
public class ImageCycleView extends FrameLayout {

    /**
     * Milliseconds between page turns.
     */
    private static final long CYCLE_DELAY = 3000;
    private final List<ADInfo2> infos = new ArrayList<ADInfo2>();
    private final ViewPager pager;
    /**
     * A Handler made with no arguments binds to the constructing thread's looper, normally the UI
     * thread, so the cycle task may touch the pager.
     */
    private final Handler handler = new Handler();
    private View.OnClickListener clickListener;
    private boolean cycling;

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            // With one entry or none, the task stops reposting itself; a later startImageCycle, or
            // setImageResources while cycling, schedules it again.
            if (cycling && infos.size() > 1) {
                // The index wraps to the first page: with three entries, page 2 goes to (2 + 1) %
                // 3 = 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % infos.size(), true);
                handler.postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ADInfo2 info = infos.get(position);
            image.setTag(info);
            // The listener current at page creation is attached; every data change recreates all
            // pages, so pages pick up the listener passed with the latest setImageResources.
            image.setOnClickListener(clickListener);
            ImageLoaderHelper.displayImage(info.bsPicUrl, image);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so appended or cleared entries show at once.
            return POSITION_NONE;
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageResources(List<ADInfo2> list, View.OnClickListener listener) {
        clickListener = listener;
        // Entries are appended, not replaced; call resetImages first to show a new set on its own.
        infos.addAll(list);
        adapter.notifyDataSetChanged();
        if (cycling) {
            startImageCycle();
        }
    }

    public void resetImages() {
        infos.clear();
        adapter.notifyDataSetChanged();
    }

    public void startImageCycle() {
        // Removing any pending run first stops repeated starts from stacking several timers.
        handler.removeCallbacks(cycleTask);
        cycling = true;
        handler.postDelayed(cycleTask, CYCLE_DELAY);
    }

    public void pauseImageCycle() {
        cycling = false;
        handler.removeCallbacks(cycleTask);
    }

    public void releaseImageCycle() {
        pauseImageCycle();
        infos.clear();
        adapter.notifyDataSetChanged();
    }
}
