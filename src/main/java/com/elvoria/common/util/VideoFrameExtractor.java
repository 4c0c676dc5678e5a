/*
 * Grabs one frame near the start of a video file as a Bitmap, returning null when the path is
 * rejected.
 */
package com.elvoria.common.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public final class VideoFrameExtractor
{
    /** 截取视频开头的一帧画面  */
    public static Bitmap extractFrame(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // The time is in microseconds, so 1 means the very start. The single-argument overload
            // returns the nearest sync frame, which may lie slightly later.
            bitmap = retriever.getFrameAtTime(1);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Releasing in finally frees the retriever whether or not a frame was read, and an
                // error during release is only printed.
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }
}
