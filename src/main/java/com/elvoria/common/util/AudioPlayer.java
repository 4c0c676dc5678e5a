/*
 * Plays voice clips given by URL through one shared player and caches each clip in the audio
 * folder, named by an MD5 hash of its URL. play stops any current clip, then either plays the
 * cached file at once or downloads it with ApkDownloader. When the download handler reports
 * success, it plays the result. A fresh token per call lets only the newest request's finished
 * download start playback. playFile installs a listener that maps the player's numeric states onto
 * the caller's onComplete and onError callbacks.
 */
package com.elvoria.common.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elvoria.model.net.ApkDownloader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;

public final class AudioPlayer {
    /** 音频存放目录 */
    private static final String audioDir = AppDirectories.audioDir;

    /**
     * One underlying player is reused for every clip, and each playFile call replaces its
     * listener.
     */
    private com.sjb.audio.AudioPlayer player;

    private static AudioPlayer instance;

    /** Token of the latest play request; a download of an older request does not play. */
    private Object currentRequest;

    public interface AudioPlayListener
    {
        void onComplete();
        void onError();
    }

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AudioPlayer getInstance()
    {
        if (instance == null)
        {
            instance = new AudioPlayer();
        }
        return instance;
    }

    private AudioPlayer()
    {
        player = new com.sjb.audio.AudioPlayer();
    }

    /**
     * 开始播放
     */
    public final void play(final String fileUrl, final AudioPlayListener audioPlayListener)
    {
        // Stopping first means a new request cuts off any clip that is still playing.
        player.stop();
        final Object request = new Object();
        // Example: A is requested, then B before A's download ends. currentRequest now holds B's
        // token, so A's completion message is dropped and only B plays.
        currentRequest = request;
        // The same URL always hashes to the same name, so a second play of that URL finds the
        // cached file and skips the download.
        final String fileName = new Md5FileNameGenerator().generate(fileUrl);
        final File file = new File(audioDir, fileName);
        final String filePath = file.getPath();
        if (file.exists())
        {
            playFile(file, audioPlayListener);
        }
        else
        {
            // new Handler() binds to the calling thread's Looper, so play must run on a thread
            // that has one, and download messages are handled there.
            ApkDownloader downloader = new ApkDownloader(fileUrl, new Handler() {
                @Override
                public final void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what)
                    {
                        case 2023: // 下载完成, obj 为本地路径
                            if (request != currentRequest)
                                break;
                            String localPath = (String) msg.obj;
                            // A blank path, or a path whose file is missing on disk, is reported
                            // through onError instead of being played.
                            if (!TextUtils.isEmpty(localPath))
                            {
                                File downloadedFile = new File(localPath);
                                if (downloadedFile.exists())
                                    playFile(downloadedFile, audioPlayListener);
                                else if (audioPlayListener != null)
                                    audioPlayListener.onError();
                            }
                            else if (audioPlayListener != null)
                                audioPlayListener.onError();
                            break;
                        case 2022:
                            if (audioPlayListener != null) {

                            }
                            break;
                        case 2024: // 下载失败
                            if (audioPlayListener != null) {
                                audioPlayListener.onError();
                            }
                            break;
                    }
                }
            });
            // The save path is the same cache file that file.exists() checks above, so a completed
            // download is reused on the next call.
            downloader.setUrl(fileUrl);
            downloader.setSavePath(filePath);
            downloader.start();
        }
    }

    public final void playFile(File file, final AudioPlayListener audioPlayListener)
    {
        // Routes output to the loudspeaker before each clip starts.
        com.sjb.audio.AudioPlayer.setSpeakerOn(true);
        // Replacing the listener sends callbacks only to the latest caller. State 2 becomes
        // onComplete, -1 becomes onError, and states 0 and 1 produce no callback.
        player.listener = new PlayStateAdapter() {
            @Override
            public final void onPlayStateChanged(int state) {
                switch (state)
                {
                    case 0:
                        if (audioPlayListener != null) {

                        }
                        break;
                    case 1:
                        if (audioPlayListener != null) {

                        }
                        break;
                    case 2:
                        if (audioPlayListener != null)
                            audioPlayListener.onComplete();
                        break;
                    case -1:
                        if (audioPlayListener != null) {
                            audioPlayListener.onError();
                        }
                        break;
                }
            }
        };
        player.play(file.getPath());
    }

    public final void stop()
    {
        player.stop();
        // The speaker is switched on again after stopping, the same setting playFile uses.
        com.sjb.audio.AudioPlayer.setSpeakerOn(true);
    }

    /**
     * Gives empty bodies to the recording and progress callbacks and makes them final. Subclasses
     * can therefore override only onPlayStateChanged.
     */
    public class PlayStateAdapter implements com.sjb.audio.AudioPlayer.RecordListener
    {

        @Override
        public final void onRecordFinished(com.sjb.audio.AudioPlayer.VoiceRecord record, boolean recordSuccess)
        {
        }

        @Override
        public final void onPlayProgress(long recordTime, float decible)
        {
        }

        @Override
        public final void onRecordProgress(long recordTime, float decible)
        {
        }

        @Override
        public void onPlayStateChanged(int state)
        {
        }
    }
}
