/*
 * Shows a post's images inside a vertical LinearLayout: one image at a size derived from the
 * post's picture dimensions, or several as rows of equal square tiles. Tile sizes come from a
 * width shared by every instance, which is learned at the first measure that has a usable width;
 * until then only a blank placeholder is shown, and the measure pass re-runs setImages. Every
 * image is loaded through the global image loader, from a local file or a remote thumbnail, and
 * each view carries an integer tag that the single click wrapper hands to the item click listener.
 */
package com.elvoria.dynamic.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvoria.common.view.AutoHeightLayout.AutoHeightLayout;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.entity.BlogImageEntity;
import com.elvoria.dynamic.entity.Pic_Size;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telrivio.R;

import java.util.List;

/**
 * 多图排列的layout
 */
public class MultiImageView extends LinearLayout {
    /**
     * Static, so once any instance measures a positive width all instances size their tiles from
     * it, and onMeasure never recomputes it.
     */
    public static int containerWidth = 0;

    private int singleImageWidth = 0;
    private int singleImageHeight = 0;
    private int itemGap = 0;
    private int gridItemSize = 0;
    /**
     * Number of tiles per full row, reassigned by layoutImages on every multi-image layout.
     */
    private int columnCount = 3;

    private LayoutParams singleImageParams;
    private LayoutParams gridItemParams;
    private LayoutParams firstRowParams;
    private LayoutParams otherRowParams;
    private List<BlogImageEntity> imageEntities;
    private Pic_Size picSize;

    /**
     * Epoch milliseconds; while it stays 0 the one-minute local-file window has always passed, so
     * the large or thumb URL is used.
     */
    private long loadStartTime = 0;
    private int displayType = 0;
    
    private OnItemClickListener onItemClickListener;

    private DisplayImageOptions displayOptions = null;
    private ImageLoader imageLoader = null;
    private Context context = null;

    public MultiImageView(Context context) {
        super(context);
        this.context = context;
        initImageLoader();
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initImageLoader();
    }

    /**
     * 设置被点击回调接口OnItemClickListener
     */
    public final void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void initImageLoader() {
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.lp_common_def_square_rightangle)
                .showImageOnFail(R.drawable.lp_common_def_square_rightangle)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // Configures the process-wide loader singleton on every construction: in-memory and disk
        // caching, nine worker threads, MD5 file names and first-in-first-out loading.
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(9)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .discCacheSize(60 * 1024 * 1024)
                .build();
        imageLoader.init(config);
    }

    public final void setLoadStartTime(long startTime) {
        loadStartTime = startTime;
    }

    /**
     * 设置图片宽高的属性
     */
    public final void setDisplayType(int type) {
        displayType = type;
        // The gap is read here, so setDisplayType must run before setImages for tile sizes and
        // margins to include it.
        itemGap = AutoHeightLayout.ScreenUtils.getItemGap(getContext());
    }

    /**
     * 接口接口BlogEntity对象时,另外设置数据层图片的属性
     */
    public final void setPicSize(Pic_Size picSize) {
        this.picSize = picSize;
    }
    
    /**
     * A null list keeps the previous images but still rebuilds the children; sizes are only
     * recalculated once containerWidth is known.
     */
    public final void setImages(List<BlogImageEntity> lists) throws IllegalArgumentException {
        if (lists != null) {
            imageEntities = lists;
            if (containerWidth > 0) {
                if (displayType == 1) {
                    // With containerWidth 900 and itemGap 10, a tile is 900/4-10 = 215 in
                    // four-column mode and 900/3-10 = 290 otherwise.
                    gridItemSize = containerWidth / 4 - itemGap;
                } else {
                    gridItemSize = containerWidth / 3 - itemGap;
                }

                /** 计算出第一张图的大小 */
                singleImageWidth = containerWidth / 3;
                singleImageHeight = containerWidth / 3;

                /** 数据中包含图片尺寸，根据情况计算宽高 */
                if (picSize != null && imageEntities != null && imageEntities.size() == 1) {
                    int width = StringUtil.toInt(picSize.getWidth());
                    int height = StringUtil.toInt(picSize.getHeight());
                    
                    if (width > 0 && width > height) {
                        /** 宽大于高 */
                        singleImageParams = new LayoutParams(singleImageWidth * 3, (height * singleImageHeight / width) * 3);
                    } else {
                        if (height > 0) {
                            /** 细长图 */
                            singleImageParams = new LayoutParams(width * singleImageHeight / height * 3, singleImageHeight * 3);
                        } else if (height != 0) {
                            singleImageParams = new LayoutParams(width * gridItemSize / height, gridItemSize * 3);
                        }
                    }
                } else {
                    singleImageParams = new LayoutParams(singleImageWidth, singleImageHeight);
                }

                /** 多图时，动态计算图宽度 */
                gridItemParams = new LayoutParams(gridItemSize, gridItemSize);
                // The right margin separates tiles in a row, so a row occupies about
                // columnCount*(gridItemSize+itemGap) pixels.
                gridItemParams.setMargins(0, 0, itemGap, 0);

                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; rows after the first also get a top
                // margin of itemGap to separate them vertically.
                firstRowParams = new LayoutParams(-1, -2);
                otherRowParams = new LayoutParams(-1, -2);
                firstRowParams.setMargins(0, 0, itemGap, 0);
                otherRowParams.setMargins(0, itemGap, itemGap, 0);
            }
        }
        // Runs even when the width is still unknown, so the view at least holds its placeholder
        // until onMeasure can rebuild it.
        layoutImages();
    }

    @Override
    protected void onMeasure(int paramInt1, int paramInt2) {
        // The width is computed only while it is still 0, and only an EXACTLY or AT_MOST width
        // spec can make it positive here.
        if (containerWidth == 0) {
            int mode = MeasureSpec.getMode(paramInt1);
            int size = MeasureSpec.getSize(paramInt1);
            int computedWidth;
            if (mode == MeasureSpec.EXACTLY) {
                computedWidth = size;
            } else {
                if (mode == MeasureSpec.AT_MOST) {
                    computedWidth = size;
                } else {
                    computedWidth = 0;
                }
            }
            if (computedWidth > 0) {
                containerWidth = computedWidth;
                // Rebuilds the children now that the width is known, since the placeholder layout
                // made earlier had no sizes.
                if (imageEntities != null && imageEntities.size() > 0) {
                    setImages(imageEntities);
                }
            }
        }
        super.onMeasure(paramInt1, paramInt2);
    }

    /**
     * 初始化imageview并设置点击监听
     * 根据传递过来的图片集合，动态的往图片展示控件中添加imageView
     */
    private void layoutImages() {
        setOrientation(LinearLayout.VERTICAL);
        removeAllViews();

        if (containerWidth == 0) {
            // The empty View gives the layout a child to measure, so onMeasure can run and learn
            // the width.
            addView(new View(getContext()));
            return;
        }

        /** 如果无图，则直接返回 */
        if (imageEntities == null || imageEntities.size() == 0) {
            return;
        }

        /** 图片总数为1，直接以第一张图片的尺寸显示 */
        final int imagesSize = imageEntities.size();
        if (imagesSize == 1) {
            final BlogImageEntity entity = imageEntities.get(0);
            final ImageView imageView = new ImageView(getContext());
            imageView.setId(entity.hashCode());
            if (singleImageParams != null) {
                imageView.setLayoutParams(singleImageParams);
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            /** 加载图片 */
            String url = "";
            long now = System.currentTimeMillis();

            /** 一分钟以内的图片，使用本地图片加载 */
            final long oneMinute = 60 * 1000;
            // Picks the source: a non-http large path is read as a local file, otherwise the thumb
            // URL; within one minute of loadStartTime the local copy overrides both, so a
            // just-posted image shows without a download.
            if (!entity.getLarge().startsWith("http")) {
                url = "file:///" + entity.getLarge();
            } else {
                url = entity.getThumb();
            }
            if ((now - loadStartTime) < oneMinute) {
                url = "file:///" + entity.getLocal();
            }

            imageLoader.displayImage(url, imageView, displayOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    if (loadedImage != null) {
                        // Sets the bitmap itself as well, with no cropping, unlike the grid tiles.
                        imageView.setImageBitmap(loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
            // Tag 0 is the index passed to the click listener for the single image.
            imageView.setTag(0);
            imageView.setOnClickListener(itemClickWrapper);
            addView(imageView);
            
        } else {
            // Display type 1 always uses four columns; otherwise exactly four images form a 2x2
            // grid and any other count uses three columns.
            if (displayType == 1) {
                /** 四列显示 */
                columnCount = 4;
            } else {
                /** 图片总数为4，按照两行两列显示，否则其它按照三列显示 */
                if (imagesSize == 4) {
                    columnCount = 2;
                } else {
                    /** 三列显示 */
                    columnCount = 3;
                }
            }

            // Ceiling division: 7 images in 3 columns give 7/3 = 2 plus 1 for the remainder, so 3
            // rows.
            final int rowCount = imagesSize / columnCount + (imagesSize % columnCount > 0 ? 1 : 0);

            int rowOffset = 0;
            for (int rowCursor = 0; rowCursor < rowCount; rowCursor++) {
                LinearLayout rowLayout = new LinearLayout(getContext());
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                if (rowCursor == 0) {
                    rowLayout.setLayoutParams(firstRowParams);
                } else {
                    rowLayout.setLayoutParams(otherRowParams);
                }

                // This local shadows the field and holds the number of tiles in the current row:
                // full rows use this.columnCount, and the last row holds the remainder, e.g. 1
                // tile for 7 images in 3 columns, or a full row when the count divides evenly.
                int columnCount = imagesSize % this.columnCount == 0 ? this.columnCount : imagesSize % this.columnCount;
                if (rowCursor != rowCount - 1) {
                    columnCount = this.columnCount;
                }
                addView(rowLayout);

                /** 本行第一张图片在列表中的下标 */
                rowOffset = rowCursor * this.columnCount;

                // Read once per row, so every tile in the row uses the same time for the
                // one-minute check.
                long now = System.currentTimeMillis();
                for (int columnCursor = 0; columnCursor < columnCount; columnCursor++) {

                    int cursor = columnCursor + rowOffset;
                    final BlogImageEntity entity = imageEntities.get(cursor);
                    if (entity != null) {
                        final ImageView imageView = new ImageView(getContext());
                        imageView.setLayoutParams(gridItemParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        // In display type 1, an entry without a local path (the add tile) shows a fixed drawable
                        // instead of a loaded image. Its tag is 100, which the click listener
                        // receives in place of an index.
                        if (displayType == 1 && StringUtil.isEmpty(entity.getLocal())) {
                            // Tag 100 is passed to the click listener in place of an index, so the
                            // listener can tell this tile from a real image.
                            imageView.setBackground(ResourceUtil.getDrawable(R.drawable.select_report_photos));
                            imageView.setTag(100);
                        } else {
                            String url = "";
                            if (!entity.getLarge().startsWith("http")) {
                                url = "file:///" + entity.getLarge();
                            } else {
                                url = entity.getThumb();
                            }

                            /** 加载图片,一分钟以内的图片，使用本地图片加载 */
                            final long oneMinute = 60 * 1000;
                            if ((now - loadStartTime) < oneMinute) {
                                url = "file:///" + entity.getLocal();
                            }

                            // The view id is derived from the URL hash, so tiles with the same URL
                            // share an id.
                            imageView.setId(url.hashCode());
                            imageLoader.displayImage(url, imageView, displayOptions, new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                    if (loadedImage != null) {
                                        /** 结果图片取正方形 */
                                        int dstWidth = loadedImage.getHeight();
                                        int x = loadedImage.getWidth();
                                        Bitmap sourceBitmap;
                                        try {
                                            if (x >= dstWidth) {
                                                int wOffset = (x / 2 - dstWidth / 2);
                                                sourceBitmap = Bitmap.createBitmap(loadedImage, wOffset, 0, dstWidth, dstWidth);
                                            } else {
                                                int yOffset = (dstWidth / 2 - x / 2);
                                                sourceBitmap = Bitmap.createBitmap(loadedImage, 0, yOffset, x, x);
                                            }
                                        } catch (Exception e) {
                                            System.gc();
                                            // If cropping throws, the uncropped bitmap is shown
                                            // instead.
                                            sourceBitmap = loadedImage;
                                        }

                                        imageView.setImageBitmap(sourceBitmap);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            });
                            // Tag is the image's index in the full list, rowOffset plus the
                            // column.
                            imageView.setTag(cursor);
                        }
                        
                        imageView.setOnClickListener(itemClickWrapper);

                        rowLayout.addView(imageView);
                    }
                }
            }
        }
    }

    private OnClickListener itemClickWrapper = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // Every clickable tile carries an Integer tag (an index, or 100 for the add tile),
                // so the unboxing cast holds for views built here.
                onItemClickListener.onItemClick(v, (Integer) v.getTag());
            }
        }
    };

    public interface OnItemClickListener {
        public void onItemClick(View v, int index);
    }
}
