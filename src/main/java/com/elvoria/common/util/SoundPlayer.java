/*
 * Plays one sound at a time through a single static MediaPlayer, either a raw resource or the
 * device's default ringtone. Each play call first ends any current sound through stop, which
 * releases the player and clears the field so the next call starts fresh. Both play paths choose
 * the audio stream and the system audio mode the same way. One specific device model gets the
 * music stream and ringtone mode, and every other model gets the ring stream and normal mode.
 */
package com.elvoria.common.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.telrivio.ApplicationBase;

import java.util.HashMap;

public final class SoundPlayer
{
    private static HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();

    private static MediaPlayer mediaPlayer;

    public static void playRaw(final Context context, final int id, boolean loop) {
        if (mediaPlayer != null)
            stop();

        mediaPlayer = new MediaPlayer();

        try {
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (Build.MODEL.equals("GT-N7108D")) { // 适配三星机器
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // setMode changes the audio mode for the whole device, not only for this player.
                audioManager.setMode(AudioManager.MODE_RINGTONE);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }

            final Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
            mediaPlayer.setDataSource(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mediaPlayer.setLooping(loop);
        try {
            // prepare is synchronous, so the sound loads on the calling thread before start.
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer.start();
    }

    public static void stop() {
        if (mediaPlayer != null) {
            // reset and then release free the native player. Setting the field to null lets later
            // play calls and repeated stop calls see that nothing is active.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static void playRingtone(Context context) {
        if (mediaPlayer != null)
            stop();

        mediaPlayer = new MediaPlayer();

        try {
            // If setting the source fails, the error is only printed; prepare then throws, and the
            // catch below cleans up.
            mediaPlayer.setDataSource(context,
                    RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        AudioManager audioManager = (AudioManager) ApplicationBase.instance.getSystemService(Context.AUDIO_SERVICE);
        if (Build.MODEL.equals("GT-N7108D")) { // 适配三星机器
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            audioManager.setMode(AudioManager.MODE_RINGTONE);
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        // Looping means the ringtone keeps sounding until stop is called.
        mediaPlayer.setLooping(true);
        try {
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // After a failed prepare, the player is released and the field cleared, so start is
            // skipped and a later stop does nothing.
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.start();
    }
}
