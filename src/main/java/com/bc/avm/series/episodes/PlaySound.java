/*
 * Activity that plays a SoundPool sample when its text view is touched down, at a volume scaled to
 * the music stream's current level. The load listener sets loaded, and touches before that play
 * nothing. onDestroy releases the pool.
 */
package com.bc.avm.series.episodes;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.bc.avm.R;

public class PlaySound extends Activity implements View.OnTouchListener
{

    private SoundPool soundPool;
    private int soundID;
    /**
     * Set once any sample finishes loading, whatever its status, and never cleared.
     */
    boolean loaded = false;
 
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sounpool);
 
        this.findViewById(R.id.textView1).setOnTouchListener(this);
        // Set the hardware buttons to control the music
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Up to 10 streams can play at once on the music stream; the third argument, sample-rate
        // quality, is 0.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
        {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                    int status) {
                loaded = true;
            }
        });
    }
 
    @Override
    public boolean onTouch(View v, MotionEvent event) {
 
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Getting the user sound settings
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            float streamVolumeCurrent = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            float streamVolumeMax = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Current level over maximum, for example 7 of 15 gives about 0.47, used for both the
            // left and right channels.
            float streamVolume = streamVolumeCurrent / streamVolumeMax;
 
            // Play only once the sound is loaded
            if (loaded) {
                // Priority 1, loop 0 plays once, and a rate of 1f plays at normal speed.
                soundPool.play(soundID, streamVolume, streamVolume, 1, 0, 1f);
            }
 
        }
 
        // Returning false leaves the touch unconsumed, so other handlers on the view still receive
        // it.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pool's resources; nothing can be played from it afterwards.
        soundPool.release();
    }
}
