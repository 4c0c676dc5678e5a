/*
 * Plays a video in a full-screen VideoView with media controls, taking the path from the
 * "file_path" extra. A missing or empty path closes the screen at once. Playback finishing also
 * closes it.
 */
package com.elvoria.ranking.views.activitys;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 播放视频消息: extra file_path is a URL or a local file; extra msgId names the message.
 * The screen closes when the video ends.
 */
public class PlayVideoActiviy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        // setContentView runs before this check, so even the early finish has a view attached.
        String path = getIntent().getStringExtra("file_path");
        if (path == null || path.length() == 0) {
            finish();
            return;
        }
        videoView.setMediaController(new MediaController(this));
        // The prefix check treats both http and https as a remote URI. Any other string is played
        // as a file path.
        if (path.startsWith("http")) {
            videoView.setVideoURI(Uri.parse(path));
        } else {
            videoView.setVideoPath(path);
        }
        // Closes the screen when playback completes, so the caller gets control back without a
        // back press.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.start();
    }
}
