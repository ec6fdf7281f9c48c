/*
 * Loads local image files into ImageViews on AsyncTasks and keeps decoded bitmaps in a
 * process-wide LRU cache sized at one eighth of the maximum heap. On a cache hit display sets the
 * bitmap at once. Otherwise it puts an AsyncDrawable on the view that links the view to a new
 * LoadBitmapTask, and that task later sets its result only if the view still carries the same
 * task. Decoding first tries the media store's mini thumbnail when asked, then falls back to
 * sampling the file down toward the view's size. Running tasks are kept in a shared list so
 * clearCache can cancel them before emptying the cache.
 */
package com.jalvirix.ui.gallery.imageloader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class ThumbnailLoader {

    private static ThumbnailLoader instance;
    // 高速缓存
    private LruCache<String, Bitmap> cache;

    /**
     * Tasks started by display; each removes itself when its result is applied, and cancelAll
     * cancels every one still listed.
     */
    private List<LoadBitmapTask> tasks = new LinkedList<>();

    ThumbnailLoader() {
        initCache();
    }

    public static ThumbnailLoader getInstance() {
        synchronized (ThumbnailLoader.class) {
            if (instance == null)
                instance = new ThumbnailLoader();
        }
        return instance;
    }

    /**
     * Runs on a background thread from LoadBitmapTask and returns null when the view has already
     * been collected. The target size comes from computeImageSize; with findThumbnail the media
     * store is asked first, and the file is decoded only when no thumbnail comes back.
     */
    public static Bitmap loadBitmap(String filePath, ImageView imageView,
                           boolean findThumbnail) {
        if (imageView == null)
            return null;

        ImageSize size = computeImageSize(imageView);
        int width = size.width;
        int height = size.height;

        Bitmap bitmap = null;
        if (findThumbnail) {
            Context context = imageView.getContext();
            ContentResolver cr = context.getContentResolver();
            bitmap = queryThumbnail(context, cr, filePath);

            if (bitmap == null)
                bitmap = decodeSampledFile(filePath, width, height);
        } else {
            bitmap = decodeSampledFile(filePath, width, height);
        }

        return bitmap;
    }

    /**
     * Returns true when a new load should start: no task is bound to the view, or the bound task
     * is for another path and is cancelled first. Returns false when the view is already loading
     * the same path, so display does nothing.
     */
    public static boolean cancelPotentialWork(String path, ImageView imageView) {
        LoadBitmapTask task = getBitmapWorkerTask(imageView);

        if (task == null)
            return true;

        if (!task.path.equals(path)) {
            task.cancel(true);
            return true;
        }

        return false;
    }

    public static Bitmap queryThumbnail(Context context, ContentResolver cr,
                                        String filePath) {
        Bitmap bitmap = null;
        try {
            // The query uses the context's resolver, while the thumbnail is fetched through cr.
            ContentResolver e = context.getContentResolver();
            String[] thumbColumns = new String[] { "_id" };
            String whereClause = "_data = ?";
            String[] whereArgs = new String[] { String.valueOf(filePath) };
            Cursor cursor = e.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    thumbColumns, whereClause, whereArgs, null);
            if (cursor != null && cursor.getCount() != 0) {

                int thumbId = 0;

                if (cursor.moveToFirst()) {
                    int thumbidindex = cursor.getColumnIndex("_id");
                    // If several rows match the path, the id of the last one is used.
                    do {
                        thumbId = cursor.getInt(thumbidindex);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, thumbId,
                        MediaStore.Images.Thumbnails.MINI_KIND, options);
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    private static LoadBitmapTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            // Only a view showing an AsyncDrawable has a task, and that task may be null once its
            // weak reference is cleared.
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    private static Bitmap decodeSampledFile(String filePath, int width,
                                            int height) {
        Bitmap ret = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);
            // The pixel limit is the view's area: a 200 by 200 view allows 40,000 pixels.
            opts.inSampleSize = calculateSampleSize(opts, width, height * width);
            opts.inJustDecodeBounds = false;
            ret = BitmapFactory.decodeFile(filePath, opts);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }

    private static ImageSize computeImageSize(ImageView imageView) {
        ImageSize imageSize = new ImageSize();

        DisplayMetrics displayMetrics = imageView.getContext().getResources()
                .getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();

        // Width falls back in turn to the laid-out width (skipped for WRAP_CONTENT), the layout
        // parameter, the view's max width, then the screen width. For example, a view that is not
        // yet laid out, with MATCH_PARENT and no max width, gets the screen width; height follows
        // the same chain.
        int width = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageView
                .getWidth();
        if (width <= 0)
            width = lp.width;
        if (width <= 0)
            width = getReflectedDimension(imageView, "mMaxWidth");
        if (width <= 0)
            width = displayMetrics.widthPixels;

        int height = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageView
                .getHeight();
        if (height <= 0)
            height = lp.height;
        if (height <= 0)
            height = getReflectedDimension(imageView, "mMaxHeight");
        if (height <= 0)
            height = displayMetrics.heightPixels;

        imageSize.width = width;
        imageSize.height = height;
        return imageSize;
    }

    private static int getReflectedDimension(Object object, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            // Reads a private ImageView field by reflection. Only values between 0 and
            // Integer.MAX_VALUE, both excluded, count; any other value, or any failure to read the
            // field, gives 0.
            int fieldValue = ((Integer) field.get(object)).intValue();

            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
                Log.e("TAG", value + "");
            }

        } catch (Exception e) {
            // permission issues or other, can be ignored
        }

        return value;
    }

    private static int calculateSampleSize(BitmapFactory.Options options,
                                           int maxImageWidth, int maxNumOfPixels) {
        int initialSize = computeSampleSize(options, maxImageWidth,
                maxNumOfPixels);

        int roundedSize;
        // Sizes up to 8 round up to a power of two and larger ones up to a multiple of 8: 3
        // becomes 4, and 18 becomes 24.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    private static int computeSampleSize(BitmapFactory.Options options,
                                         int maxImageWidth, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lowerBound is the smallest factor that brings the pixel count under the limit;
        // upperBound is the largest that keeps both sides at least maxImageWidth. When the two
        // conflict, the lower bound wins.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / maxNumOfPixels));

        int upperBound = (maxImageWidth == -1) ? 128 : (int) Math.min(Math.floor(w / maxImageWidth), Math.floor(h / maxImageWidth));

        // Example: a 4000x3000 file for a 200x200 view gives lowerBound ceil(sqrt(12,000,000 /
        // 40,000)) = 18 and upperBound min(20, 15) = 15, so 18 is returned and later rounded to
        // 24.
        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (maxImageWidth == -1)) {
            return 1;
        } else if (maxImageWidth == -1) {
            return lowerBound;
        }

        return upperBound;
    }

    /**
     * Fades the view from transparent to opaque over d milliseconds, slowing toward the end.
     */
    public static void fadeIn(View view,int d) {
        if (view != null)
        {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(d);
            anim.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(anim);
        }
    }

    public void display(String path, ImageView view, boolean loadThumbnail,
                        boolean fadein) {
        try {
            // Must run on the main thread, since it touches the view and starts an AsyncTask.
            if (cancelPotentialWork(path, view)) {
                // 尝试从缓存中读取
                Bitmap bitmap = getCached(path);
                if (bitmap != null && !bitmap.isRecycled()) {
                    view.setImageBitmap(bitmap);

                    if (fadein)
                        fadeIn(view,500);
                } else {
                    // 创建LoadBitmapTask
                    LoadBitmapTask task = new LoadBitmapTask(view, cache, tasks);

                    // 创建AsyncDrawable并和绑定
                    AsyncDrawable asyncDrawable = new AsyncDrawable(view.getResources(), null, task);
                    // The placeholder holds no bitmap; it exists so cancelPotentialWork and
                    // onBitmapLoaded can find which task owns the view.
                    view.setImageDrawable(asyncDrawable);

                    // 执行任务
                    task.execute(path, loadThumbnail ? "true" : "false", fadein ? "true" : "false");
                    tasks.add(task);
                }
            }

        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }



    /**
     * 清除缓存
     */
    public void clearCache() {
        // Tasks are cancelled first, so a cancelled task does not reach onPostExecute and put a
        // bitmap into the cache after it is emptied.
        cancelAll();

        cache.evictAll();
    }

    /**
     * 初始化缓存
     */
    private void initCache() {
        // With a 256 MB heap limit the cache gets 32 MB, which BitmapLruCache counts in bytes.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory());
        int cacheSize = maxMemory / 8;

        cache = new BitmapLruCache(this, cacheSize);
    }

    /**
     * 获取缓存的图片
     */
    private Bitmap getCached(String path) {
        return cache.get(path);
    }

    /**
     * 取消所有当前正在运行的任务
     */
    private void cancelAll() {
        for (LoadBitmapTask task : tasks) {
            task.cancel(true);
        }
    }

    /**
     * 加载Bitmap的任务,将Bitmap完全的放到内存里
     */
    static class LoadBitmapTask extends AsyncTask<String, Void, Bitmap> {

        private boolean useFade;
        private String path = "";
        // 提供对ImageView的弱引用，在需要的时候GC会自动回收ImageView
        private final WeakReference<ImageView> imageViewRef;

        // 缓存列表
        private LruCache<String, Bitmap> cache;

        /**
         * The loader's shared task list; the task removes itself when its bitmap is applied.
         */
        private List<LoadBitmapTask> tasks;

        /**
         * @param imageView
         *            需要展示图片的ImageView
         * @param cache
         *            缓存列表
         */
        public LoadBitmapTask(ImageView imageView,
                              LruCache<String, Bitmap> cache, List<LoadBitmapTask> tasks) {
            this.imageViewRef = new WeakReference<>(imageView);
            this.cache = cache;
            this.tasks = tasks;
        }

        /**
         * 加载bitmap
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            this.path = params[0];
            boolean findThumbnail = params[1].equals("true");
            useFade = params[2].equals("true");
            // The view is read on the worker thread; if it has been collected, loadBitmap returns
            // null.
            return loadBitmap(this.path, this.imageViewRef.get(),findThumbnail);
        }

        /**
         * 在加载完成之后回调
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onBitmapLoaded(bitmap);
        }

        /**
         * 在Bitmap加载完成之后执行的操作
         */
        protected void onBitmapLoaded(Bitmap bitmap) {
            // 获取到弱引用
            ImageView imageView = imageViewRef.get();

            // A task whose view was rebound to another path no longer matches the view's
            // AsyncDrawable, so its bitmap is neither shown nor cached.
            if (imageView != null) {
                // 获取绑定的LoadBitmapTask
                LoadBitmapTask task = ThumbnailLoader.getBitmapWorkerTask(imageView);

                // 判断是否是LoadBitmapTask,如果不是不做任何处理
                if (this == task && imageView != null) {
                    imageView.setImageBitmap(bitmap);

                    if (useFade)
                        ThumbnailLoader.fadeIn(imageView,500);

                    tasks.remove(this);

                    // Null results are not cached, so the next display of the path tries again.
                    if (path != null && bitmap != null) {
                        cache.put(path, bitmap);
                    }
                }
            }
        }
    }

    /**
     * Placeholder drawable with a weak link to the task loading into its view; the link lets a
     * later display cancel or recognise that task.
     */
    static class AsyncDrawable extends BitmapDrawable {
        // 当前Drawable绑定的LoadTask
        private final WeakReference<LoadBitmapTask> taskReference;


        public AsyncDrawable(Resources res, Bitmap bitmap, LoadBitmapTask task) {
            super(res, bitmap);

            taskReference = new WeakReference<>(task);
        }

        public LoadBitmapTask getTask() {
            return taskReference.get();
        }

    }

    private static class ImageSize {
        int width;
        int height;
    }
}
