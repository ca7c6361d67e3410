/*
 * Stand-in for the device's audio output behind a streaming android.media.AudioTrack, which
 * Robolectric's own shadow drops at once: a 16-bit write takes as long as its frames play at the
 * track's playback rate (and waits while the track is paused), and the periodic position listener
 * is called each time another notification period of frames has played, on the listener's
 * handler, as the device's audio service does.
 */
package com.bc.avm.stubs;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;

@Implements(AudioTrack.class)
public class ShadowPlayingAudioTrack extends ShadowAudioTrack {

    /** AudioTrack.NATIVE_EVENT_NEW_POS */
    private static final int NEW_POS = 4;

    @RealObject
    private AudioTrack track;
    private volatile int playbackRate;
    private volatile int notificationPeriod;
    private long framesPlayed;

    /**
     * Every write waits out its playing time because isBlocking is ignored, unlike Android, where
     * a non-blocking write returns at once; a stopped track here takes nothing rather than
     * prefilling its buffer.
     */
    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format,
            boolean isBlocking) {
        try {
            while (track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED
                    && track.getState() == AudioTrack.STATE_INITIALIZED) {
                Thread.sleep(20);
            }
            if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                return 0;
            }
            int frames = sizeInShorts / Math.max(track.getChannelCount(), 1);
            Thread.sleep(frames * 1000L / Math.max(native_get_playback_rate(), 1));
            played(frames);
        } catch (InterruptedException e) {
            return 0;
        }
        return sizeInShorts;
    }

    private void played(int frames) {
        long before = framesPlayed;
        framesPlayed += frames;
        int period = notificationPeriod;
        if (period > 0) {
            for (long n = before / period; n < framesPlayed / period; n++) {
                ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
                        ReflectionHelpers.ClassParameter.from(Object.class, new WeakReference<>(track)),
                        ReflectionHelpers.ClassParameter.from(int.class, NEW_POS),
                        ReflectionHelpers.ClassParameter.from(int.class, 0),
                        ReflectionHelpers.ClassParameter.from(int.class, 0),
                        ReflectionHelpers.ClassParameter.from(Object.class, null));
            }
        }
    }

    @Implementation
    protected int native_set_pos_update_period(int updatePeriod) {
        notificationPeriod = updatePeriod;
        return AudioTrack.SUCCESS;
    }

    @Implementation
    protected int native_set_playback_rate(int sampleRateInHz) {
        playbackRate = sampleRateInHz;
        return AudioTrack.SUCCESS;
    }

    @Implementation
    protected int native_get_playback_rate() {
        return playbackRate > 0 ? playbackRate : track.getSampleRate();
    }
}
