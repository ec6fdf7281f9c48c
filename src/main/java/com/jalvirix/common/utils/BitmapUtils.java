package com.jalvirix.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes image files at a reduced size. decodeFile is also what CropImageActivity named
 * decodeSampledBitmap.
 */
public final class BitmapUtils {

	private BitmapUtils() {
	}

	/** Full size when reqWidth or reqHeight is 0; null when the file is no image. */
	public static Bitmap decodeFile(File file, int reqWidth, int reqHeight) {
		return decodeFile(file, 1, reqWidth, reqHeight);
	}

	/**
	 * Decodes with the largest power-of-two sample size (at least minSampleSize) that keeps the
	 * image at least reqWidth x reqHeight; null when the file is missing or no image.
	 */
	public static Bitmap decodeFile(File file, int minSampleSize, int reqWidth, int reqHeight) {
		if (file == null || !file.isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
		}
		options.inSampleSize = Math.max(sample, Math.max(1, minSampleSize));
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
