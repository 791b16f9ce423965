/*
 * Full-screen video player driven by intent extras: a movie path and flags for controller, loading
 * dialog and non-member launch. Playback starts once the video is prepared. On completion it
 * either opens AppTopActivity for a non-member launch or notifies WebviewActivity's
 * MoviePlayService and clears it, then finishes. The position is saved in onPause and restored in
 * onResume, which also pauses the background music.
 */
package com.renralia.joshige.baktn;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.renralia.joshige.baktn.bgm.BgmPlayer;
import com.renralia.joshige.baktn.dialog.progress.LoadingProgressDialog;
import com.renralia.joshige.baktn.webapi.MoviePlayService;

public class MoviePlayerActivity extends BaseActivity {

	VideoView	video;
	private LoadingProgressDialog dialog = null;
	/**
	 * Playback position in milliseconds; it starts at 0, so the first onResume seeks to the
	 * beginning.
	 */
	private int currentPosition;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        
        setContentView(R.layout.activity_movieplayer);
        RelativeLayout activityLayout = (RelativeLayout) findViewById(R.id.moviePlayer);
        activityLayout.setBackgroundResource(R.drawable.bg_common);
        
		video = (VideoView)findViewById(R.id.videoView);
		
		Intent intent = getIntent();
		final String filePath = intent.getStringExtra("movie_path");
		
		// コントローラを表示するか
		final boolean visibleController = intent.getBooleanExtra("visible_controller", false);
		// ローディングを表示するか
		final boolean visibleDialog = intent.getBooleanExtra("visible_dialog", false);
		// 非会員起動かどうか(trueなら非会員起動)
        final boolean launchNonmember = intent.getBooleanExtra("launch_nonmember",false);

		setVideoView( filePath, visibleController, visibleDialog, launchNonmember );
	}
	
	public void onPause() {
		super.onPause();
		// 一時的に止める。
		currentPosition = video.getCurrentPosition();
		video.pause();
	}
	
	public void onResume() {
		super.onResume();
		// 再開
		video.seekTo(currentPosition);
		video.start();
		
		BgmPlayer.getInstance().pause(); 
        WebviewActivity.startNotify = false;
	}

	public void onDestroy() {
		super.onDestroy();

		cancelLoadingDialog();
	}
	
	private void setVideoView( final String filePath, final boolean visibleController, final boolean visibleDialog, final boolean launchNonmember ) {

		// 動画再生
		Uri uri = Uri.parse( filePath );
		//VideoViewにセットする
		video.setVideoURI( uri );

		// The playback controller appears when requested by the caller or when debug_flag is "1".
		if ( visibleController || getString(R.string.debug_flag).equals("1") ){
			video.setMediaController( new MediaController(this) );
		}
		
		// The loading dialog exists only when requested; cancelLoadingDialog copes with its
		// absence.
		if ( visibleDialog ) {
			dialog = new LoadingProgressDialog( this );
			dialog.show();
		}

		//ビデオの準備(読込)ができたかどうかを確認するリスナー
		video.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared( MediaPlayer mediaPlayer ) {
				// ダイアログの解除
	            cancelLoadingDialog();
	            
				// ビデオの再生準備が出来たら、再生を開始する
				mediaPlayer.start();
			}
		});
		
		video.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion( MediaPlayer mp ) {
				
				// 非会員起動なら通常の起動の動きをさせる
				if ( launchNonmember ) {
					Intent intent = new Intent( MoviePlayerActivity.this, AppTopActivity.class );
					startActivity( intent );
				}
				else
				{
					// The service is notified, then the instance is cleared so a later movie does
					// not reuse it.
					MoviePlayService moviePlayService = WebviewActivity.getInstance().getMoviePlayServiceInstance();
					if ( moviePlayService != null ) {
						moviePlayService.onCompletedPlayMovie();
					}
					
					WebviewActivity.getInstance().setMoviePlayServiceInstance( null );
				}
				
				finish();
			}
		});
		
		video.setOnErrorListener( new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// ダイアログの解除
				cancelLoadingDialog();
				
				// Non-member launches never touch WebviewActivity's service. Returning false
				// leaves the error unhandled here, so VideoView's own error handling still runs.
				if ( !launchNonmember ) {
					WebviewActivity.getInstance().setMoviePlayServiceInstance( null );
				}
				
				return false;
			}
		});
	}

	// ダイアログを消す
	private void cancelLoadingDialog() {
		// Safe to call more than once, for example from onPrepared and again from onDestroy,
		// because dialog is nulled after the first call.
		if ( dialog == null ) {
			return;
		}
		
		if ( dialog.isShowing() ) {
			dialog.cancel();
		}
		dialog = null;
	}
}
