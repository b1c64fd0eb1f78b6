/*
 * Plays a downloaded local video file with ExoPlayer inside a VideoActivity screen. create reads
 * the file name from the launching intent, builds the layout and buttons, and calls playFile,
 * which builds a fresh player each time it runs. pause saves the window and position and releases
 * the player; resume rebuilds the player through playFile, which seeks back to the saved spot.
 * Player state callbacks start playback once the player reports ready, and pass the end of the
 * video and any errors to the listener returned by getListener.
 */
package com.mivetro.video.playvideo;

import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.google.android.exoplayer2.internal.ExoPlaybackException;
import com.google.android.exoplayer2.internal.ExoPlayerFactory;
import com.google.android.exoplayer2.internal.PlaybackParameters;
import com.google.android.exoplayer2.internal.Player;
import com.google.android.exoplayer2.internal.SimpleExoPlayer;
import com.google.android.exoplayer2.internal.Timeline;
import com.google.android.exoplayer2.internal.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.internal.source.ExtractorMediaSource;
import com.google.android.exoplayer2.internal.source.MediaSource;
import com.google.android.exoplayer2.internal.source.TrackGroupArray;
import com.google.android.exoplayer2.internal.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.internal.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.internal.trackselection.TrackSelection;
import com.google.android.exoplayer2.internal.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.internal.ui.PlayerView;
import com.google.android.exoplayer2.internal.upstream.BandwidthMeter;
import com.google.android.exoplayer2.internal.upstream.DataSource;
import com.google.android.exoplayer2.internal.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.internal.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.internal.upstream.TransferListener;
import com.google.android.exoplayer2.internal.util.Util;
import com.mivetro.R;
import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.Log;
import com.mivetro.utilities.resources.ResourceManager;

import java.io.File;

public class ExoVideoActivity extends VideoActivity implements Player.EventListener, View.OnClickListener {

	/**
	 * Set by pause and checked by resume, so the player is rebuilt only when returning from a
	 * pause, not on the first resume after create.
	 */
	private boolean isPause;
	/**
	 * Name passed through the intent extra, which ResourceManager maps to a path on disk; when it
	 * is null, create sets up the views but plays nothing.
	 */
	private String fileName;
	
	private DataSource.Factory mediaDataSourceFactory;
	private SimpleExoPlayer player;
	private DefaultTrackSelector trackSelector;

	private BandwidthMeter bandwidthMeter;
	private PlayerView playerView;
	
	/**
	 * Saved by pause and read by playFile to seek the rebuilt player; resumePosition is in
	 * milliseconds and is clamped to at least 0.
	 */
	private int resumeWindow;
	private long resumePosition;


	@Override
	protected void create() {
		try {
			fileName = getIntent().getStringExtra(Constants.FileName);
			
			fullScreen();
	
			setContentView(R.layout.exo_play_video_layout);
		
			topContainer = findViewById(R.id.topContainer);
			setSkipButton();
			setRemainingButton();
			setSoundButton();
			
			fullScreenButton = (Button)findViewById(R.id.fullScreenButton);
			fullScreenButton.setOnClickListener(this);
			
			if (fileName != null) {
				playFile();
			}
		}
		catch (Exception ex) {
			Profiling.sendEvent("Error", "ExoVideoActivity", "create", ex.getMessage());
			ex.printStackTrace();
		}
	}	
	
	@Override
	protected void resume() {
		if (isPause) {
			playFile();
			showButtons();
		}
		
		isPause = false;
	}
	
	@Override
	protected void pause() {
		isPause = true;
		
		try {
			if (player != null) {
				resumeWindow = player.getCurrentWindowIndex();
				resumePosition = Math.max(0, player.getContentPosition());
				
				// Releases the player's resources; the old instance stays in the player field
				// until playFile replaces it.
				player.release();
			}
			
			// Cancels the pending close-button task and any queued handler messages, so they do
			// not run while the activity is paused.
			if (runnableShowClose != null) {
				handlerShowClose.removeCallbacks(runnableShowClose);
				runnableShowClose = null;
			}
			
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
		}
		catch (Exception ex) {
			Profiling.sendEvent("Error", "ExoVideoActivity", "pause", ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void setVolumeLevel(float volume) {
		if (player != null) {
			player.setVolume(volume);
		}
	}
	
	@Override
	protected void releaseData() {
		
	}
	
// PRIVATE
	
	private void playFile(){
		try {
			bandwidthMeter = new DefaultBandwidthMeter();
			// The same bandwidth meter is the transfer listener of the data sources and the input
			// of the adaptive track selection below.
			mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener<? super DataSource>) bandwidthMeter);
			playerView = (PlayerView) findViewById(R.id.player_view);
			
			// a factory to create an AdaptiveTrackSelection
	        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
	 
	        // Create a default TrackSelector
	        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
	 
	        // Create the player
			player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
		    playerView.setUseController(false);
		    playerView.setPlayer(player);
	        playerView.setClickable(true);
	        // Volume is set only after the player exists, because setVolumeLevel ignores a null
	        // player; with sound off the volume is 0.
	        setVolumeLevel(soundOn ? 1.0f : 0.0f);
		    // Playback is held until onPlayerStateChanged sees STATE_READY and videoReady turns
		    // playWhenReady on.
		    player.setPlayWhenReady(false);
	        player.addListener(this);
			
	        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
	        File videoFileFromUrl = new File(ResourceManager.getInstance().pathToFile(fileName));
	        MediaSource mediaSource = new ExtractorMediaSource(Uri.fromFile(videoFileFromUrl), mediaDataSourceFactory, extractorsFactory, null, null);
	        // When a window was saved, the player seeks there first and prepare gets false as its
	        // reset-position argument, so the seek is kept; otherwise prepare resets playback to
	        // the start.
	        boolean haveResumePosition = resumeWindow != -1;
	        if (haveResumePosition) {
				player.seekTo(resumeWindow, resumePosition);
	        }
	        player.prepare(mediaSource, !haveResumePosition, false);
		}
		catch (Exception ex) {
			Profiling.sendEvent("Error", "ExoVideoActivity", "playFile", ex.getMessage());
			ex.printStackTrace();
			// A failure while building the player is reported to the listener the same way as a
			// playback error.
			if (getListener() != null) {
				getListener().errorPlayVideo();
			}
		}
	}
	
	@Override
	protected void videoReady() {
		player.setPlayWhenReady(true);
		
		super.videoReady();
	}

	@Override
	protected float getCurrentTime() {
		// ExoPlayer positions are in milliseconds, so dividing by 1000 gives seconds: for example,
		// 2500 ms becomes 2.5. The result is 0 before a player exists.
		return (player == null) ? 0 : (float)player.getCurrentPosition() / 1000;
	}

	@Override
	protected float getDuration() {
		return (player == null) ? 0 : (float)player.getDuration() / 1000;
	}
	
	@Override
	protected float getLeftTime() {
		// Remaining seconds are the duration minus the position: for example, 60000 ms and 45500
		// ms give 14.5.
		return (float)(player.getDuration() - player.getCurrentPosition()) / 1000;
	}
    
// MARK - Player.EventListener
	
	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		try {
			// READY can be reported more than once, for example after a seek or after rebuffering,
			// and each time it calls videoReady again.
			if (playbackState == com.google.android.exoplayer2.internal.Player.STATE_READY) {
				videoReady();
			}

			if (playbackState == com.google.android.exoplayer2.internal.Player.STATE_ENDED) {
				// Sets skipOrFinishPlaying before telling the listener that playback reached the
				// end.
				skipOrFinishPlaying = true;
				if (getListener() != null) {
					getListener().finishedPlaying();
				}
			}
		}
		catch (Exception ex) {
			Profiling.sendEvent("Error", "ExoVideoActivity", "onPlayerStateChanged", ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onPlayerError(ExoPlaybackException exception) {
		Log.log("[ExoVideoActivity][onPlayerError] Some error when play");
		
		String message = "Some error when play";
		// Adds the exception's type and message to the profiling event when an exception is given.
		if (exception != null) {
			message += ": Type = " + exception.type + " Message = " + exception.getMessage();
		}
		
		Profiling.sendEvent("Info", "ExoVideoActivity", "onPlayerError", message);
		
		if (getListener() != null) {
			getListener().errorPlayVideo();
		}
	}

	@Override
	public void onTimelineChanged(Timeline timeline, Object manifest,
			int reason) {
	}

	@Override
	public void onTracksChanged(TrackGroupArray trackGroup, TrackSelectionArray trackSelection) {
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
	}


	@Override
	public void onPositionDiscontinuity(int reason) {
	}
    
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

	@Override
	public void onRepeatModeChanged(int repeatMode) {
	}

	@Override
	public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
	}

	@Override
	public void onSeekProcessed() {
	}
}
