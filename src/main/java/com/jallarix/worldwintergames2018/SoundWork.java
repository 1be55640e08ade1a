/*
 * Loads the game's audio in the constructor and plays or stops it through static methods keyed by
 * the Sounds enum. Three long tracks each get their own MediaPlayer, while five short effects are
 * loaded into one shared SoundPool whose sample ids and latest stream ids sit in parallel arrays.
 * The constructor must run before any static call, because every static method uses the players
 * and pool it creates.
 */
package com.jallarix.worldwintergames2018;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class SoundWork {
    static SoundPool soundPool;
    static MediaPlayer mediaTheme;
    static MediaPlayer mediaSkiing;
    static MediaPlayer mediaSkate;
    /**
     * Slots follow the load order below (click 0, start 1, dq 2, ohh 3, cheer 4); PlaySound and
     * StopAllSounds index by the same positions, stream_ids holding each sound's last stream.
     */
    static int[] sound_ids = new int[5];
    static int[] stream_ids = new int[5];
    static float volume;
    public SoundWork(Context context, Activity host) {
        host.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The pool mixes at most five effect streams at once, on the same music stream the volume
        // keys were bound to above.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        sound_ids[0] = soundPool.load(context, Sounds.sound_click.getValue(), 1);
        sound_ids[1] = soundPool.load(context, Sounds.sound_start.getValue(), 1);
        sound_ids[2] = soundPool.load(context, Sounds.sound_dq.getValue(), 1);
        sound_ids[3] = soundPool.load(context, Sounds.sound_ohh.getValue(), 1);
        sound_ids[4] = soundPool.load(context, Sounds.sound_cheer.getValue(), 1);

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        float actualValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Turns the device's music level into a 0 to 1 gain, e.g. level 7 of max 15 gives about
        // 0.47. It is read only here, so later volume changes don't reach the effects.
        volume = actualValue / maxValue;

        // An exception in one create skips the assignments after it, leaving those players unset.
        try {
            // music is loaded into app resources
            mediaSkate = MediaPlayer.create(context, SoundWork.Sounds.sound_skate.getValue());
            mediaSkiing = MediaPlayer.create(context, SoundWork.Sounds.sound_skiing.getValue());
            mediaTheme = MediaPlayer.create(context, SoundWork.Sounds.sound_theme.getValue());
        }
        catch (Exception e) {e.printStackTrace();}
    }
    public static void PlaySound(Sounds sound) {
        // long tracks use MediaPlayer, short effects use the SoundPool
        if (sound == Sounds.sound_theme) {
            // Checking isPlaying first means repeated calls don't restart a track that is already
            // running.
            if (mediaTheme.isPlaying() == false) {
                mediaTheme.start();
            }
        }
        else if (sound == Sounds.sound_skate) {
            if (mediaSkate.isPlaying() == false) {
                mediaSkate.start();
            }
        }
        else if (sound == Sounds.sound_skiing) {
            if (mediaSkiing.isPlaying() == false) {
                mediaSkiing.start();
            }
        }
        else if (sound == Sounds.sound_click) {
            // Plays once (loop 0) at normal rate (1f) and priority 1. The returned stream id
            // overwrites the previous one, so only the latest play of each effect can be paused
            // later.
            stream_ids[0] = soundPool.play(sound_ids[0], volume, volume, 1, 0, 1f);
        }
        else if (sound == Sounds.sound_start) {
            stream_ids[1] = soundPool.play(sound_ids[1], volume, volume, 1, 0, 1f);
        }
        else if (sound == Sounds.sound_dq) {
            stream_ids[2] = soundPool.play(sound_ids[2], volume, volume, 1, 0, 1f);
        }
        else if (sound == Sounds.sound_ohh) {
            stream_ids[3] = soundPool.play(sound_ids[3], volume, volume, 1, 0, 1f);
        }
        else if (sound == Sounds.sound_cheer) {
            stream_ids[4] = soundPool.play(sound_ids[4], volume, volume, 1, 0, 1f);
        }
    }
    public static void StopSound(Sounds sound) {
        if (sound == Sounds.sound_theme) {
            if (mediaTheme.isPlaying()) {
                // The theme is stopped, while skiing and skate are paused, which keeps their
                // position so the next PlaySound resumes them where they left off.
                mediaTheme.stop();
            }
        }
        else if (sound == Sounds.sound_skiing) {
            if (mediaSkiing.isPlaying()) {
                mediaSkiing.pause();
            }
        }
        else if (sound == Sounds.sound_skate) {
            if (mediaSkate.isPlaying()) {
                mediaSkate.pause();
            }
        }
    }
    public static void StopAllSounds() {
        if (mediaTheme.isPlaying()) {
            mediaTheme.stop();
        }
        if (mediaSkiing.isPlaying()) {
            mediaSkiing.pause();
        }
        if (mediaSkate.isPlaying()) {
            mediaSkate.pause();
        }
        // Only the most recent stream of each effect is paused; earlier overlapping plays of the
        // same effect keep sounding.
        soundPool.pause(stream_ids[0]);
        soundPool.pause(stream_ids[1]);
        soundPool.pause(stream_ids[2]);
        soundPool.pause(stream_ids[3]);
        soundPool.pause(stream_ids[4]);
    }

    public enum Sounds {
        /**
         * Each constant carries a raw resource id, which the constructor passes to SoundPool.load
         * or MediaPlayer.create.
         */
        sound_theme(R.raw.fanfare),
        sound_skiing(R.raw.skiing),
        sound_skate(R.raw.iceskate),
        sound_click(R.raw.click),
        sound_start(R.raw.start),
        sound_dq(R.raw.dq),
        sound_ohh(R.raw.ohh),
        sound_cheer(R.raw.cheer);

        private final int value;

        Sounds(int value) {
            this.value = value;
        }

        public int getValue() { return value; }

        /**
         * Indexes by declaration order, so 0 gives sound_theme and 3 gives sound_click; an index
         * outside 0 to 7 throws ArrayIndexOutOfBoundsException.
         */
        public static Sounds getSound(int enumindex) {
            return Sounds.values()[enumindex];
        }
    }
}
