/*
 * Launches MoviePlayerActivity with extras for the movie path and for the controller,
 * spinner-dialog and nonmember flags. The context and the nonmember flag are fixed when the object
 * is built. The public methods differ only in how the path is built and whether the dialog flag is
 * set.
 */
package com.renralia.joshige.baktn.movie;

import android.content.Context;
import android.content.Intent;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.MoviePlayerActivity;
import com.renralia.joshige.baktn.R;

public class PlayMovieManager {

	private Context context = null;
	private boolean launchNonmember = false;

	public PlayMovieManager(Context context, boolean launchNonmember) {
		this.context = context;
		this.launchNonmember = launchNonmember;
	}

	public void playMovie(int movieNumber, boolean visibleController) {
		// The path is the movie_path string resource with the number appended, so number 3 gives
		// that prefix followed by "3"; the dialog flag is false here.
		playMovie(App.getInstance().getString(R.string.movie_path) + String.valueOf(movieNumber), visibleController, false);
	}

	public void playMovieWithSpinner(String moviePath, boolean visibleController) {
		playMovie(moviePath, visibleController, true);

	}

	private void playMovie(String moviePath, boolean visibleController, boolean visibleDialog) {
		Intent intent = new Intent(context, MoviePlayerActivity.class);
		intent.putExtra("movie_path", moviePath);
		intent.putExtra("visible_controller", visibleController);
		intent.putExtra("visible_dialog", visibleDialog);
		intent.putExtra("launch_nonmember", launchNonmember);
		// FLAG_ACTIVITY_NEW_TASK is set only when launchNonmember is false, so a nonmember launch
		// starts without it in whatever task the given context allows.
		if (!launchNonmember) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
		context.startActivity(intent);
	}
}
