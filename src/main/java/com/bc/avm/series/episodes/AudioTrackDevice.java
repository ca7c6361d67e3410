/*
 * Decodes an MP3 file with the native mpg123 decoder and streams the PCM samples into an
 * AudioTrack on a background thread. The constructor opens the file and builds a track; play()
 * tears both down and rebuilds them before starting the loop. The public playing and pause flags
 * are shared between the caller and the loop: pause stops the writes, and clearing playing ends
 * the loop. A periodic position notification counts played seconds and sends them, along with end
 * of file, through an AudioEventNotifier.
 */
package com.bc.avm.series.episodes;

import android.app.ProgressDialog;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.bc.avm.audio.speed.rate.changer.Mpg123Decoder;
import com.bc.avm.audio.speed.rate.changer.event.notifier.AudioEventNotifier;

public class AudioTrackDevice {
    
    static {
        // The native library must be loaded before any Mpg123Decoder is used.
        System.loadLibrary("mpg123");
    }

    private static final String TAG = "AudioTrackDevice";

    AudioTrack track = null;

    Mpg123Decoder mp3Decoder = null;

    Mp3Info mp3Info = null;

    AudioTrackDevice device = null;
    
    private Thread thread = null;

    /**
     * Whole seconds played; the periodic listener advances it and play sets its starting value.
     */
    private int audioPlayedTime = 0;
    
    public boolean checkPlaying = false ;
    
    public boolean checkPause = false ;

    private AudioTrack.OnPlaybackPositionUpdateListener mListener = new PlaybackPositionUpdateListener();
    
    
    AudioEventNotifier notifier = new AudioEventNotifier();

    public AudioTrackDevice(String path) {
        mp3Decoder = new Mpg123Decoder(path);
        mp3Info = getMp3Info(mp3Decoder);
        init();
    }

    public void flush() {
        if (track != null) {
            track.flush();
        }
    }

    private void init() {

        // Mono and stereo are mapped to output masks; any other channel count gives -1.
        int channelConfiguration = findFormatFromChannels(mp3Decoder
                .getChannels());
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        int bufSize = AudioTrack.getMinBufferSize(mp3Decoder.getRate(),
                channelConfiguration, audioEncoding);
        // The buffer is four times the minimum size for this rate and format.
        track = new AudioTrack(AudioManager.STREAM_MUSIC, // stream type
                mp3Decoder.getRate(), // initial sample rate
                channelConfiguration, // output channel mask
                audioEncoding, // encoding
                bufSize * 4, // buffer size
                AudioTrack.MODE_STREAM // buffer mode
                );
        // Fixes the base rate that the caller's pitch toggle scales from.
        track.setPlaybackRate(mp3Decoder.getRate());

    }

    private int findFormatFromChannels(int channels) {
        switch (channels) {
        case 1:
            return AudioFormat.CHANNEL_OUT_MONO;
        case 2:
            return AudioFormat.CHANNEL_OUT_STEREO;
        default:
            return -1;
        }

    }

    public void play(String path, final ProgressDialog progressDialog,
            final int playFrom) {
        // Each play reopens the file and builds a new AudioTrack. A loop still running from the
        // previous play is ended and waited for, and the previous track and decoder released, so
        // that it neither writes to nor releases the new track; the caller's flags are kept.
        boolean playing = isPlaying(), paused = isPaused();
        destroy();
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }
        mp3Decoder.dispose();
        setPlaying(playing);
        setPause(paused);
        mp3Decoder = new Mpg123Decoder(path);
        mp3Info = getMp3Info(mp3Decoder);
        init();
        getTrack().setPositionNotificationPeriod(mp3Info.getOriginalRate());
        getTrack().setPlaybackPositionUpdateListener(mListener);
        playMP3File(mp3Decoder, progressDialog , playFrom);

    }

    public int getOriginalPlayBackRate() {
        return mp3Info.getOriginalRate();
    }

    public void seekTo(int time) {
        // Converts seconds to a sample offset, for example 10 s at 44100 Hz gives 441000.
        mp3Decoder.seek(time * mp3Info.getOriginalRate(), 0);
    }

    public float getPlayBackLength() {
        return mp3Info.getMax();
    }

    public void writeSamples(byte[] buf, int length) {
        // In streaming mode, write blocks until the data is queued, which paces the decode loop.
        track.write(buf, 0, length);
    }

    public void writeSamples(short[] buf, int length) {
        track.write(buf, 0, length);
    }

    public AudioTrack getTrack() {
        return track;
    }

    /**
     * Clearing both flags also ends a running decode loop at its next check.
     */
    public void destroy() {
        flush();
        setPause(false);
        setPlaying(false);
        // Only an initialized track is stopped and released.
        if (getTrack() != null && getTrack().getState() == AudioTrack.STATE_INITIALIZED) {
            getTrack().stop();
            getTrack().release();
        }

    }

    public void pause() {
        if (getTrack() != null && getTrack().getState() == AudioTrack.STATE_INITIALIZED)
            getTrack().pause();
    }

    public void resume() {
        if (getTrack() != null && getTrack().getState() == AudioTrack.STATE_INITIALIZED)
            getTrack().play();

    }

    /**
     * The notification period is one second of frames at the original rate, so at 85% speed a tick
     * comes about every 1.18 s of real time. The post-increment reports the current count and then
     * advances it.
     */
    private class PlaybackPositionUpdateListener implements
            AudioTrack.OnPlaybackPositionUpdateListener {
        public void onPeriodicNotification(AudioTrack track) {
            notifier.notifyEventProgressChanged(audioPlayedTime++);
        }

        public void onMarkerReached(AudioTrack track) {

        }
    }

    private Mp3Info getMp3Info(Mpg123Decoder mpg123Decoder) {
        Mp3Info mp3Info = new Mp3Info();
        mp3Info.setChannel(mpg123Decoder.getChannels());
        mp3Info.setCurrentRate(mpg123Decoder.getRate());
        mp3Info.setMax(mpg123Decoder.getLength());
        mp3Info.setOriginalRate(mpg123Decoder.getRate());
        return mp3Info;
    }

    
    public void playMP3File(final Mpg123Decoder mp3Decoder, final ProgressDialog progressDialog , final int playFrom) {

        thread = new Thread(new Runnable() {
            public void run() {
                int samples;
                short[] buf = new short[1024];
               
                // Dismissed from this worker thread before decoding starts.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (playFrom > 0) {
                    seekTo(playFrom);
                    setAudioPlayedTime(playFrom);
                } else
                    setAudioPlayedTime(0);
                if (getTrack().getState() == AudioTrack.STATE_INITIALIZED) {
		    
                    getTrack().play();
		    
                    do {
			// While paused, the loop sleeps 2 s per pass and sets samples to 1 to stay alive;
			// play's interrupt cuts a sleep short.
			if (isPaused()) {
			    try {
				Thread.sleep(2000);
			    } catch (InterruptedException e) {
			
			    }
			    samples = 1;
			} else {
					    		    
			    samples = mp3Decoder.readSamples(buf, 0, buf.length);
			    
			    Log.d("samples" ,"samples: "+ samples);
			   
			    if(samples > 0){
				writeSamples(buf, samples);
			    }else{
				// A read that returns no samples is tried once more before the end of the file is
				// reported, and the non-positive count then ends the loop.
				samples = mp3Decoder.readSamples(buf, 0, buf.length);
				Log.d("samples retried: " ,"samples re: "+ samples);
				if(samples > 0){
				   writeSamples(buf, samples);
				}else {
				    notifier.notifyEventPlaybackComplete();
				}
			    }
			}
		    } while (samples > 0 && isPlaying());
		    // Runs when the file ends or the playing flag is cleared, stopping and releasing this
		    // loop's track.
		    destroy();
                }
            }
        });
        
        thread.start();
    }

    
    public boolean isPaused(){
	return checkPause ;
    }
    
    public boolean isPlaying(){
	return checkPlaying ;
    }
    
    public void setPause(boolean pause){
	checkPause = pause ;
    }
    
    public void setPlaying(boolean playing){
	checkPlaying = playing ;
    }
    
    public void setAudioPlayedTime(int time){
	audioPlayedTime = time ;
    }
    
    public int getAudioPlayedTime(){
	return audioPlayedTime ;
    }
    

}
