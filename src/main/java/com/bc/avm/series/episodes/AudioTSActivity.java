/*
 * Plays an episode's MP3 audio with a seek bar, a play/pause button and a pitch toggle, and keeps
 * the base class's tapescript in step with playback. onCreate builds an AudioTrackDevice, starts
 * it from the saved session time and registers a receiver for headphone unplug. Playback runs on
 * the device's own thread and reports each second of progress and the end of the file back through
 * the notifier callbacks here. onPause saves the position and stops the track, and onResume
 * rebuilds playback from that position. Every user action is also reported as an analytics event.
 */
package com.bc.avm.series.episodes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bc.avm.R;
import com.bc.avm.audio.speed.rate.changer.event.notifier.AudioEventNotifier;
import com.bc.avm.audio.speed.rate.changer.event.notifier.IAudioLisner;
import com.bc.avm.database.dao.SeriesDao;
import com.bc.avm.utils.Constants;
import com.bc.avm.utils.Timer;
import com.bc.avm.utils.Utils;
import com.bc.tagmanager.GTMConstants;
import com.bc.tagmanager.GTMUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioTSActivity extends TSBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, IAudioLisner, AdapterView.OnItemClickListener {
    public AudioTrackDevice audioTrack = null;
    NoisyAudioStreamReceiver mNoiseReceiver;
    private ImageView play, pitch;
    private SeekBar seekbar;
    /**
     * Holds PITCH_STATE_NORMAL or PITCH_STATE_SLOW; it is kept across onPause/onResume so that
     * setPitchOnResume can apply it again to the rebuilt track.
     */
    private int pitchState = 1;
    private final int PITCH_STATE_NORMAL = 1;
    private final int PITCH_STATE_SLOW = 2;
    /**
     * True only until the first onResume, which must not restart audio that onCreate has already
     * started.
     */
    private boolean isActivityStart = true;
    /**
     * Records whether the user had paused before onPause, so a later resume rebuilds the track but
     * stays paused.
     */
    private boolean playStatePause = false;
    private Timer timer = GTMUtility.getTimer();
    private AudioEventNotifier eventNotifier;
    private PowerManager.WakeLock wakeLock;
    private String episodeID, seriesID, seriesNme, EpisodeName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player);
        // The notifier is given this activity, which receives the progress and completion
        // callbacks below.
        eventNotifier = new AudioEventNotifier(this);
        setProgressDialog(null, getResources().getString(R.string.LOADING_MSG_MEDIA));
        // The dialog stays up until the playback thread dismisses it, once audioTrack.play below
        // has started that thread.
        showProgressDialog();
        setBillingHelper();
        initialiseActivity();
        setPlayerController();
        // The media file could not be opened: the error is shown and the player closes.
        if (audioTrack == null) {
            Utils.showToastMessage(this, getResources().getString(R.string.ERROR_RETRY), Toast.LENGTH_LONG);
            finish();
            return;
        }
        startPlayer();
        audioTrack.setPlaying(true);
        audioTrack.setPause(false);
        // A saved time at or past the end would start at the end of the file, so playback restarts
        // from 0.
        if (getPlayerSessionTime() >= audioTrack.getPlayBackLength())
            setPlayerSessionTime(0);
        audioTrack.play(getMediaFilePath(), getProgressDialog(), getPlayerSessionTime());
        if (getPlayerSessionTime() > 0) {
            closest(secondToMilliSecond(getPlayerSessionTime()), getStartTime());
            audioTrack.setAudioPlayedTime(getPlayerSessionTime());
            seekbar.setProgress(audioTrack.getAudioPlayedTime());
            // The line at the saved position is highlighted at once; the ticks go on from the next.
            setTimeAndScrollTapeScript(secondToMilliSecond(getPlayerSessionTime()), secondToMilliSecond((int) audioTrack.getPlayBackLength()));
        }
        IntentFilter intentFilter = new IntentFilter(
                AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        mNoiseReceiver = new NoisyAudioStreamReceiver();
        registerReceiver(mNoiseReceiver, intentFilter);
    }

    private void setPlayerController() {
        try {
            play = (ImageView) findViewById(R.id.play);
            pitch = (ImageView) findViewById(R.id.pitch);
            seekbar = (SeekBar) findViewById(R.id.seekbar);
            play.setOnClickListener(this);
            pitch.setOnClickListener(this);
            seekbar.setOnSeekBarChangeListener(this);
            // If the decoder or track cannot be built, the exception is caught here and audioTrack
            // stays null, which onCreate checks.
            audioTrack = new AudioTrackDevice(getMediaFilePath());
            setMediaPlayerInitialTime(secondToMilliSecond((int) audioTrack.getPlayBackLength()));
            // The seek bar counts whole seconds, the same unit as the playback length and the
            // session time.
            seekbar.setMax((int) audioTrack.getPlayBackLength());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        // A tap on play follows the flag state: paused resumes, playing pauses, and neither (the
        // state after the decode loop ends and destroy clears both flags) plays again from 0.
        switch (id) {
            case R.id.pitch:
                setPitch();
                GTMUtility.addMediaEvent(this, "Audio", "Pitch Toggle", getMediaDetails(), 0, "Audio Video Screen Portrait");
                if (isQuestionPlayerLaunched())
                    GTMUtility.addExerciseTrackingDetail(this, "Pitch Toggle", getMediaDetails(), "Exercise Screen");
                break;
            case R.id.play:
                if (audioTrack.isPaused()) {
                    audioTrack.setPause(false);
                    startPlayer();
                    audioTrack.resume();
                    GTMUtility.addMediaEvent(this, "Audio", "Play", getMediaDetails(), 0, "Audio Video Screen Portrait");
                } else if (audioTrack.isPlaying()) {
                    audioTrack.setPause(true);
                    pausePlayer();
                    audioTrack.pause();
                    GTMUtility.addMediaEvent(this, "Audio", "Pause", getMediaDetails(), timer.getElapsedTimeSecs(), "Audio Video Screen Portrait");
                } else if (!audioTrack.isPlaying() && !audioTrack.isPaused()) {
                    startPlayer();
                    audioTrack.setPlaying(true);
                    audioTrack.setPause(false);
                    audioTrack.play(getMediaFilePath(), null, 0);
                    GTMUtility.addMediaEvent(this, "Audio", "Play", getMediaDetails(), 0, "Audio Video Screen Portrait");
                }
                // Runs after the toggle, so the exercise event names the new state.
                if (isQuestionPlayerLaunched()) {
                    if (audioTrack.isPaused())
                        GTMUtility.addExerciseTrackingDetail(this, "Pause", getMediaDetails(), "Exercise Screen");
                    else
                        GTMUtility.addExerciseTrackingDetail(this, "Play", getMediaDetails(), "Exercise Screen");
                }
                GTMUtility.addCustomEvent(this, "Play", "Audio Video Screen Portrait");
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * A tap toggles the state. Slow sets the rate to 85% of the original, for example 44100 * 85 /
     * 100 = 37485 Hz; normal restores the original rate.
     */
    private void setPitch() {
        if (pitchState == PITCH_STATE_NORMAL) {
            pitchState = PITCH_STATE_SLOW;
            pitchNormal();
            audioTrack.getTrack().setPlaybackRate(audioTrack.mp3Info.originalRate * 85 / 100);
        } else {
            pitchState = PITCH_STATE_NORMAL;
            pitchSlow();
            audioTrack.getTrack().setPlaybackRate(audioTrack.mp3Info.originalRate);
        }
    }

    /**
     * Applies the current pitch state again without toggling it, because play() builds a new
     * AudioTrack that starts at the decoder's own rate.
     */
    private void setPitchOnResume() {
        if (pitchState == PITCH_STATE_NORMAL) {
            pitchSlow();
            audioTrack.getTrack().setPlaybackRate(audioTrack.mp3Info.originalRate);
        } else {
            pitchState = PITCH_STATE_SLOW;
            pitchNormal();
            audioTrack.getTrack().setPlaybackRate(audioTrack.mp3Info.originalRate * 85 / 100);
        }
    }

    private void pitchNormal() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pitch.setImageResource(R.drawable.ic_pitch_normal);
            }
        });
    }

    private void pitchSlow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pitch.setImageResource(R.drawable.ic_pitch_slow);
            }
        });
    }

    /**
     * startPlayer and pausePlayer post to the UI thread, so they are safe to call from the
     * receiver or callbacks; they also start or stop the analytics timer.
     */
    private void startPlayer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timer.start();
                play.setImageResource(R.drawable.ic_pause);
            }
        });
    }

    private void pausePlayer() {
        runOnUiThread(new Runnable() {
            public void run() {
                timer.stop();
                play.setImageResource(R.drawable.ic_play);
                // Adds this run's seconds to the static total that onBackPressed reports and then
                // resets.
                GTMUtility.timeSpentOnMediaBeforeBack += timer.getElapsedTimeSecs();
            }
        });
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is in seconds; it is stored in milliseconds for the base class, and the decoder
        // is seeked to seconds times the sample rate.
        setProgressOnStopTracking(true);
        setProgressOnStopTracking(secondToMilliSecond(seekBar.getProgress()));
        closest(getProgressOnStopTracking(), getStartTime());
        audioTrack.setAudioPlayedTime(seekBar.getProgress());
        audioTrack.seekTo(audioTrack.getAudioPlayedTime());
        // No progress ticks arrive while paused, so the tapescript is moved here at once.
        if (audioTrack.isPaused())
            setTimeAndScrollTapeScript(secondToMilliSecond(seekBar.getProgress()), secondToMilliSecond((int) audioTrack.getPlayBackLength()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void notifyEventPlaybackComplete() {
        // onComplete touches views, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                onComplete();
            }
        });
    }

    @Override
    public void notifyEventProgressChanged(int progress) {
        seekbar.setProgress(progress);
        setTimeAndScrollTapeScript(secondToMilliSecond(progress), secondToMilliSecond((int) audioTrack.getPlayBackLength()));
    }

    /**
     * Resets the seek bar, stored positions and tapescript to the start so that the next play
     * begins at 0.
     */
    public void onComplete() {
        GTMConstants.isFirstEventAfterWatchingVideo = true;
        setPlayerSessionTime(0);
        seekbar.setProgress(0);
        setProgressOnStopTracking(false);
        setProgressOnStopTracking(0);
        setSelectedTapescriptIndex(0);
        setTapeScriptToStart();
        setMediaPlayerInitialTime(secondToMilliSecond((int) audioTrack.getPlayBackLength()));
        pausePlayer();
        setAudioPlayedTime(audioTrack.getAudioPlayedTime());
        // The rating dialog and handleBuy appear only when playback reached the end, not while
        // paused.
        if (!audioTrack.isPaused()) {
            if (!isAppRated())
                launchApplicationRateDialogForAudioAndVideo();
            handleBuy();
        }
    }

    @Override
    public void onBackPressed() {
        // Stopping is skipped when the question player is open.
        if (audioTrack != null && audioTrack.getTrack().getState() == AudioTrack.STATE_INITIALIZED && !isQuestionPlayerLaunched()) {
            audioTrack.pause();
            audioTrack.setPlaying(false);
            audioTrack.setPause(true);
        }
        setAudioPlayedTime(audioTrack.getAudioPlayedTime());
        handleBackPressed();
        GTMConstants.timeSpentOnMediaBeforePurchase += timer.getElapsedTimeSecs();
        GTMUtility.addMediaTrackingInfo(this, timer.getElapsedTimeSecs(), getMediaDetails(), "Audio Video Screen Portrait");
        GTMUtility.addMediaEvent(this, "Audio", "Back", getMediaDetails(), GTMUtility.timeSpentOnMediaBeforeBack, "Audio Video Screen Portrait");
        GTMUtility.addMediaEvent(this, "Audio", "Time Spent", getMediaDetails(), GTMUtility.timeSpentOnMediaBeforeBack, "Audio Video Screen Portrait");
        // Cleared so that the next session starts its back-time total at zero.
        GTMUtility.timeSpentOnMediaBeforeBack = 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // After the base class handles a tapescript tap, it reads the stored millisecond position
        // and truncates it to seconds, for example 73500 ms becomes 73 s.
        int startTime = getProgressOnStopTracking() / 1000;
        audioTrack.seekTo(startTime);
        audioTrack.setAudioPlayedTime(startTime);
        seekbar.setProgress(audioTrack.getAudioPlayedTime());
        setTimeAndScrollTapeScript(secondToMilliSecond(audioTrack.getAudioPlayedTime()), secondToMilliSecond((int) audioTrack.getPlayBackLength()));
    }

    @Override
    protected void onResume() {
        if (!isActivityStart) {
            Log.d("AudioTSBaseActivity", "playStatePause" + playStatePause);
            startPlayingAudio();
        }
        isActivityStart = false;
        super.onResume();
        GTMUtility.pushOpenScreenEvent(this, "Audio Video Screen Portrait");
    }

    /**
     * onPause has cleared the playing flag, so this rebuilds the track at the saved session time;
     * if the user had paused, the loop starts but writes no samples.
     */
    private void startPlayingAudio() {
        if (!audioTrack.isPlaying()) {
            if (!playStatePause) {
                audioTrack.setPlaying(true);
                startPlayer();
                audioTrack.setPause(false);
            } else {
                audioTrack.setPlaying(true);
                audioTrack.setPause(true);
            }
            audioTrack.play(getMediaFilePath(), null, getPlayerSessionTime());
            audioTrack.setAudioPlayedTime(getPlayerSessionTime());
            seekbar.setProgress(getPlayerSessionTime());
            setPitchOnResume();
            setTimeAndScrollTapeScript(secondToMilliSecond(getPlayerSessionTime()), secondToMilliSecond((int) audioTrack.getPlayBackLength()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        // The pause applies only while the screen is on, so turning the screen off leaves the
        // audio playing.
        if (isScreenOn) {
            if (audioTrack.getTrack() != null && audioTrack.getTrack().getState() == AudioTrack.STATE_INITIALIZED) {
                pausePlayingAudio();
                Constants.twitterDialogFirstLaunch = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver may be null if onCreate finished early before registering it.
        if (mNoiseReceiver != null)
            unregisterReceiver(mNoiseReceiver);
    }

    /**
     * When output becomes noisy (for example headphones unplugged), the pause flag is set so the
     * decode loop stops writing samples, and the button switches to play.
     */
    private class NoisyAudioStreamReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                audioTrack.setPause(true);
                pausePlayer();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Also fills the series and episode fields. The episode name holds JSON keyed by locale; if
     * parsing fails or the locale key is absent, the exception is logged and null is returned.
     */
    protected String getMediaDetails() {
        seriesID = this.getSeriesId();
        SeriesDao seriesDao = new SeriesDao(this);
        try {
            seriesNme = seriesDao.getSeriesTitle(seriesID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        episodeID = getEpisodeId();
        EpisodeName = getEpisodeName();
        String video_title_in_english = null;
        try {
            JSONObject obj = new JSONObject(EpisodeName);
            video_title_in_english = obj.getString(getLocaLe());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return video_title_in_english;
    }

    /**
     * The paused flag is read before it is forced to true. Clearing the playing flag ends the
     * decode loop and lets startPlayingAudio rebuild the track.
     */
    private void pausePlayingAudio() {
        playStatePause = audioTrack.isPaused();
        audioTrack.pause();
        setPlayerSessionTime(audioTrack.getAudioPlayedTime());
        audioTrack.setPlaying(false);
        audioTrack.setPause(true);
    }
}
