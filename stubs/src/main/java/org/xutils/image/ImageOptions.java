// Stand-in for xUtils3's org.xutils.image.ImageOptions: scale type and memory-cache use for x.image().bind.
package org.xutils.image;

import android.widget.ImageView;

public class ImageOptions {
    private ImageView.ScaleType imageScaleType = ImageView.ScaleType.CENTER_INSIDE;
    private boolean useMemCache = true;

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public boolean isUseMemCache() {
        return useMemCache;
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            options.imageScaleType = scaleType;
            return this;
        }

        public Builder setUseMemCache(boolean useMemCache) {
            options.useMemCache = useMemCache;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
