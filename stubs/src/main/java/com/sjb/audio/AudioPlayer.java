// Stand-in for the sjb voice SDK's com.sjb.audio.AudioPlayer (voice recorder and player; the app also
// called it VoicePlayer, RecordPlayer and VoiceRecorder). Records AMR files with MediaRecorder and plays
// files or URLs with MediaPlayer. Callbacks run on the main thread; play states: 1 playing, 2 ended, -1 error.
package com.sjb.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

public class AudioPlayer {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean speakerOn = true;
    /** The instance playing now; only one voice plays at a time. */
    private static AudioPlayer current;

    public RecordListener listener;

    private MediaPlayer mediaPlayer;
    private MediaRecorder recorder;
    private String recordPath;
    private long recordStart;

    public interface RecordListener {
        void onRecordFinished(VoiceRecord record, boolean success);

        /** Recording time in ms and the input level 0..1, about ten times a second. */
        void onRecordProgress(long time, float volume);

        /** Playing position in ms and the part played 0..1, about ten times a second. */
        void onPlayProgress(long time, float percent);

        void onPlayStateChanged(int state);
    }

    public static class VoiceRecord {
        private final String filePath;

        VoiceRecord(String filePath) {
            this.filePath = filePath;
        }

        public String getFilePath() {
            return filePath;
        }
    }

    /** Loudspeaker (music stream) when on, earpiece (voice-call stream) when off; applies to the next play. */
    public static void setSpeakerOn(boolean on) {
        speakerOn = on;
    }

    /** Stops whatever voice is playing. */
    public static void stopAll(boolean notify) {
        if (current != null) {
            RecordListener l = current.listener;
            if (!notify) current.listener = null;
            current.stop();
            current.listener = l;
        }
    }

    public void play(String path) {
        stopAll(true);
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        current = this;
        try {
            mp.setAudioStreamType(speakerOn ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
            mp.setDataSource(path);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer p) {
                    if (p != mediaPlayer) return;
                    p.start();
                    state(1);
                    MAIN.post(playTicker);
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer p) {
                    if (p == mediaPlayer) endPlay(2);
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer p, int what, int extra) {
                    if (p == mediaPlayer) endPlay(-1);
                    return true;
                }
            });
            mp.prepareAsync();
        } catch (Exception e) {
            endPlay(-1);
        }
    }

    public void startRecord() {
        stop();
        try {
            File file = File.createTempFile("voice", ".amr");
            recordPath = file.getPath();
            MediaRecorder r = new MediaRecorder();
            recorder = r;
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            r.setOutputFile(recordPath);
            r.prepare();
            r.start();
            recordStart = SystemClock.elapsedRealtime();
            MAIN.post(recordTicker);
        } catch (Exception e) {
            endRecord(false);
        }
    }

    /** Ends a recording (reporting it finished) and stops playing (reporting state 2). */
    public void stop() {
        if (recorder != null) endRecord(true);
        if (mediaPlayer != null) endPlay(2);
    }

    private void endRecord(boolean ok) {
        MAIN.removeCallbacks(recordTicker);
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                ok = false;
            }
            recorder.release();
            recorder = null;
        } else {
            ok = false;
        }
        if (listener != null) listener.onRecordFinished(new VoiceRecord(recordPath), ok);
    }

    private void endPlay(int state) {
        MAIN.removeCallbacks(playTicker);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (current == this) current = null;
        state(state);
    }

    private void state(final int state) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (listener != null) listener.onPlayStateChanged(state);
        } else {
            MAIN.post(new Runnable() {
                public void run() {
                    if (listener != null) listener.onPlayStateChanged(state);
                }
            });
        }
    }

    private final Runnable recordTicker = new Runnable() {
        public void run() {
            if (recorder == null) return;
            float level = 0f;
            try {
                level = recorder.getMaxAmplitude() / 32768f;
            } catch (RuntimeException ignored) {
            }
            if (listener != null) listener.onRecordProgress(SystemClock.elapsedRealtime() - recordStart, level);
            MAIN.postDelayed(this, 100);
        }
    };

    private final Runnable playTicker = new Runnable() {
        public void run() {
            if (mediaPlayer == null) return;
            int pos = mediaPlayer.getCurrentPosition();
            int total = mediaPlayer.getDuration();
            if (listener != null) listener.onPlayProgress(pos, total > 0 ? pos / (float) total : 0f);
            MAIN.postDelayed(this, 100);
        }
    };
}
