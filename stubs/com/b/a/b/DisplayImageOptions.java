package com.b.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * Stand-in adapter for a shrunk Universal-Image-Loader name; the served universal-image-loader 1.9.5 does the work.
 * Stands in for com.nostra13.universalimageloader.core.DisplayImageOptions (and its Builder), with the
 * shrunk builder members the code calls next to the real-named ones.
 */
public class DisplayImageOptions {
    public final com.nostra13.universalimageloader.core.DisplayImageOptions options;

    DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        this.options = options;
    }

    public static class Builder {
        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        /** showImageOnLoading */
        public Builder b(int resId) {
            builder.showImageOnLoading(resId);
            return this;
        }

        /** showImageForEmptyUri */
        public Builder c(int resId) {
            builder.showImageForEmptyUri(resId);
            return this;
        }

        /** showImageOnFail */
        public Builder d(int resId) {
            builder.showImageOnFail(resId);
            return this;
        }

        /** cacheInMemory */
        public Builder b(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        /** cacheOnDisk */
        public Builder d(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        /** considerExifParams */
        public Builder e(boolean consider) {
            builder.considerExifParams(consider);
            return this;
        }

        public Builder imageScaleType(ImageScaleType type) {
            builder.imageScaleType(type);
            return this;
        }

        public Builder a(ImageScaleType type) {
            return imageScaleType(type);
        }

        public Builder displayer(BitmapDisplayer displayer) {
            builder.displayer(displayer);
            return this;
        }

        public Builder a(BitmapDisplayer displayer) {
            return displayer(displayer);
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public Builder a(Bitmap.Config config) {
            return bitmapConfig(config);
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(builder.build());
        }

        /** build() */
        public DisplayImageOptions d() {
            return build();
        }
    }
}
