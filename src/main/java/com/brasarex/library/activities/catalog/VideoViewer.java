/*
 * Plays one video in a VideoView, choosing the source from the launching intent: a serialized
 * document, a "video_file" URI string, or otherwise the "video_file_empresa" string. Remote
 * document videos show a cancelable buffering dialog that the prepared and error listeners close,
 * while the two string sources start playing at once. onPause records the playback position and
 * onResume seeks back to it and restarts, so playback continues after leaving and returning to the
 * screen.
 */
package com.brasarex.library.activities.catalog;

import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brasarex.library.R;
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.utils.LogCp;

public class VideoViewer extends CatalogActivity {

	private static final String LOG_TAG = "VideoViewer";

	private VideoView videoView;

	private BrasaRexDocument video;

	private MediaController ctlr;
	

	private ProgressDialog progressDialog;
	
	private String video_file;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int mainContentLayoutId = R.layout.video;
		setContentView(mainContentLayoutId);
		videoView = findViewById(R.id.videoview);
		// The checks run in order, so an intent carrying both "video_object" and "video_file"
		// plays the document, and the last branch is taken whenever neither of the first two
		// extras is present.
		if (getIntent().hasExtra("video_object")) {
			video = (BrasaRexDocument) getIntent().getSerializableExtra("video_object");
			showBrasaRexVideo();
		} else if(getIntent().getStringExtra("video_file")!= null){
			video_file = getIntent().getStringExtra("video_file");
			showVideo();
		} else{
			video_file = getIntent().getStringExtra("video_file_empresa");
			showVideoEmpresa();
		}
		
		
	}
	/**
	 * Milliseconds into the video at the last pause; it starts at 0, so the first onResume after
	 * onCreate seeks to the beginning.
	 */
	private int stopPosition;

	@Override
	protected void onPause() {
	    super.onPause();
	    stopPosition = videoView.getCurrentPosition();
	    videoView.pause();
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    videoView.seekTo(stopPosition);
	    videoView.start();
	}

	@Override
	protected void onDestroy() {
	    // The buffering dialog may still be on screen if the activity ends before the stream is
	    // prepared, so it is dismissed before teardown.
	    if (progressDialog != null && progressDialog.isShowing()) {
	        progressDialog.dismiss();
	    }
	    super.onDestroy();
	}
	
	
	private void showVideo() {
		Uri uri = Uri.parse(video_file);
		videoView.setVideoURI(uri);
		ctlr = new MediaController(VideoViewer.this);
		ctlr.setMediaPlayer(videoView);
		videoView.setMediaController(ctlr);
		videoView.requestFocus();
		videoView.start();
	}
	
	private void showVideoEmpresa() {
		Uri uri = Uri.parse(video_file);

		MediaController mc = new MediaController(this);
		videoView.setMediaController(mc);

		videoView.setVideoURI(uri);
		videoView.start();
	}

	private void showBrasaRexVideo() {
		// Only these two availability values play; any other value opens no dialog and starts no
		// playback.
		if (video.getAvailable().equals("on_demand") || video.getAvailable().equals("online")) {
			LogCp.d(LOG_TAG, "Playing remote video: " + video.getPath());
			progressDialog = ProgressDialog.show(VideoViewer.this, "", getString(R.string.buffering_video), true);
			progressDialog.setCancelable(true);
			playRemoteVideo();
		}
	}

	private void playRemoteVideo() {
		try {
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
			ctlr = new MediaController(this);
			ctlr.setAnchorView(videoView);
			Uri vidUri = Uri.parse(video.getPath());

			videoView.setMediaController(ctlr);
			videoView.setVideoURI(vidUri);
			videoView.requestFocus();
			// Playback starts once the stream is buffered enough
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Closes the buffering dialog opened in showBrasaRexVideo, then begins
					// playback.
					progressDialog.dismiss();
					videoView.start();
				}
			});
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// On a player error the dialog is closed and the activity finishes; returning
					// true reports the error to the player as handled.
					progressDialog.dismiss();
					LogCp.d(LOG_TAG, "Video Play Error: " + what + "/" + extra);
					finish();
					return true;
				}
			});

		} catch (Exception e) {
			// Any exception while setting up the player ends the activity the same way as a
			// playback error.
			progressDialog.dismiss();
			LogCp.e(LOG_TAG, "Video Play Error: " + e.getMessage(), e);
			finish();
		}
	}

	@Override
	public boolean hasAdvancedSearchButtonEnabled() {
		return false;
	}

	@Override
	public boolean hasChangeOrientationEnabled() {
		return true;
	}

	
	
}
