/*
 * Turns an image Uri into a bitmap no larger than a target size and can write it to a file.
 * compressToFile first picks a quality from the source file's byte size. decodeAndScale then
 * resolves the Uri to a path, reads only the bounds, decodes with a power-of-two sample size and
 * scales down to the fitted size. Target size, format and quality travel in a CompressOptions
 * object, which compressToFile returns.
 */
package com.jalvirix.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.jalvirix.common.helper.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ImageCompressor {

    public static final String SCHEME_CONTENT = "content";
    public static final String SCHEME_FILE = "file";

    /**
     * 压缩和存储图片
     * 根据输入Uri压缩并输出到制定的文件
     *
     * @param context   必须 ： 上下文对象
     * @param sourceUri 必须 ： 源图片对应的uri
     * @param outFile   必须：输出文件路径
     * @return 压缩参数
     */
    public CompressOptions compressToFile(Context context, Uri sourceUri, File outFile) {
        CompressOptions options = new CompressOptions();
        options.sourceUri = sourceUri;
        options.outputFile = outFile;
        // Quality is fixed before decoding, and writeBitmap later reads it from the same options
        // object.
        options.quality = computeQuality(context, sourceUri);
        decodeAndScale(context, options);
        return options;
    }

    /**
     * 根据图片大小计算图片品质
     */
    private int computeQuality(Context context, Uri sourceUri) {
        int quality = 100;
        String sourcePath = resolvePath(context, sourceUri);
        File sourceFile = sourcePath != null ? new File(sourcePath) : null;
        int maxSize = 5 * 1024 * 1024;
        if (sourceFile != null) {
            long origin = sourceFile.length();
            // Quality drops by 5 until the estimated size fits in 5 MB. An 8 MB file stops at 60,
            // since 65 still gives 5.2 MB. It cannot go negative, because at 0 the product is 0,
            // and an unresolved path keeps 100.
            while ((origin * quality / 100) > maxSize)
                quality -= 5;
        }
        Logger.log("ImageCompress", "image quality : " + quality);
        return quality;
    }

    /**
     * 解码和缩放
     */
    public Bitmap decodeAndScale(Context context, CompressOptions options) {
        Bitmap bitmap = null;
        String srcPath = resolvePath(context, options.sourceUri);
        if (srcPath != null) {
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight, so the full image is not loaded
            // just to measure it.
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, decodeOptions);
            int rawWidthCompress = decodeOptions.outWidth;
            int rawHeightCompress = decodeOptions.outHeight;
            // Width and height are fitted by the same helper, with the argument pairs swapped for
            // the height.
            int maxWidthCompress = fitDimension(options.maxWidth, options.maxHeight, rawWidthCompress, rawHeightCompress);
            int maxHeightCompress = fitDimension(options.maxHeight, options.maxWidth, rawHeightCompress, rawWidthCompress);
            decodeOptions.inJustDecodeBounds = false;
            decodeOptions.inSampleSize = calculateSampleSize(rawWidthCompress, rawHeightCompress, maxWidthCompress, maxHeightCompress);
            bitmap = BitmapFactory.decodeFile(srcPath, decodeOptions);
            if (bitmap != null) {
                // Sampling only shrinks by powers of two and can leave the bitmap above the
                // target, so an exact scale follows. Smaller images are not enlarged, and the
                // first bitmap is recycled once it is replaced.
                if (bitmap.getWidth() > maxWidthCompress || bitmap.getHeight() > maxHeightCompress) {
                    Bitmap correctBitmap = Bitmap.createScaledBitmap(bitmap, maxWidthCompress, maxHeightCompress, true);
                    bitmap.recycle();
                    bitmap = correctBitmap;
                }
            } else {
                bitmap = null;
            }
            if (options.outputFile != null && bitmap != null)
                writeBitmap(options, bitmap);
        }
        return bitmap;
    }


    private void writeBitmap(CompressOptions options, Bitmap bitmap) {
        FileOutputStream fileOutputStream = null;
        try {
            // If the output file cannot be opened, the error is logged and nothing is written.
            fileOutputStream = new FileOutputStream(options.outputFile);
        } catch (FileNotFoundException e) {
            Log.e("ImageCompress", e.getMessage());
            return;
        }
        bitmap.compress(options.format, options.quality, fileOutputStream);
    }

    /**
     * Returns the largest power of two not above the smaller raw-to-target ratio. For 4000x3000
     * fitted to 720x540, both ratios are about 5.56, so the result is 4 and the decoded bitmap is
     * 1000x750, still above the target.
     */
    private static int calculateSampleSize(int rawWidth, int rawHeight, int maxWidth, int maxHeight) {
        double widthRatio = (double) rawWidth / (double) maxWidth;
        double heightRatio = (double) rawHeight / (double) maxHeight;
        double ratio = Math.min(widthRatio, heightRatio);
        float k = 1.0f;
        while ((k * 2) <= ratio) {
            k *= 2;
        }
        return (int) k;
    }

    /**
     * 计算缩放后的宽或高
     *
     * @param maxDimen   宽或高的期望值
     * @param boundDimen 另一个宽或高的期望值
     * @param rawDimen   原图宽或高
     * @param boundRaw   原图另一个宽或高
     * @return 缩放后的宽或高
     */
    private static int fitDimension(int maxDimen, int boundDimen, int rawDimen, int boundRaw) {
        int result;
        // With targets 720x1280 and a 4000x3000 source, the width gets ratio 0.75, and
        // 720*0.75=540 fits in 1280, so it stays 720. The height gets ratio 1.33, and 1280*1.33
        // exceeds 720, so it becomes 540. A zero target means no limit on that side, and both zero
        // keeps the raw size.
        if (maxDimen == 0 && boundDimen == 0) {
            result = rawDimen;
        } else if (maxDimen == 0) {
            result = (int) ((double) boundDimen / boundRaw * rawDimen);
        } else if (boundDimen == 0) {
            result = maxDimen;
        } else {
            double widthRatio = (double) boundRaw / (double) rawDimen;
            if (maxDimen * widthRatio > boundDimen)
                result = (int) (boundDimen / widthRatio);
            else
                result = maxDimen;
        }
        return result;
    }

    /**
     * 根据Uri解析文件路径
     *
     * @return 文件路径
     */
    private String resolvePath(Context context, Uri uri) {
        String pathResolved = null;
        // Content Uris are looked up through the MediaStore DATA column of the first row, and file
        // Uris use their path. Any other scheme gives null, which callers treat as no image.
        if (SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor == null) {
                return pathResolved;
            }
            try {
                if (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    pathResolved = cursor.getString(columnIndex);
                }
            } finally {
                cursor.close();
            }
        }
        if (SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            pathResolved = uri.getPath();
        }
        return pathResolved;
    }

    /**
     * 压缩参数类(图片压缩参数类)
     */
    public static class CompressOptions {
        public static final int DEFAULT_WIDTH = 720;
        public static final int DEFAULT_HEIGHT = 1280;
        public Uri sourceUri;
        public File outputFile;
        public int maxWidth = DEFAULT_WIDTH;
        public int maxHeight = DEFAULT_HEIGHT;
        public Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        public int quality = 100;
    }
}
