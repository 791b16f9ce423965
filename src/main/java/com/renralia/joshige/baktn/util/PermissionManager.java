/*
 * Requests three runtime permissions in a single call. When the grant results are passed back in,
 * it shows one dialog naming the refused permission groups.
 */
package com.renralia.joshige.baktn.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.renralia.joshige.baktn.R;

/**
 * 実行時パーミッションの許諾
 */
public class PermissionManager {

	public static final int PERMISSION_REQUEST_CODE = 1;

	/** 3つの権限の許諾をユーザーに求める */
	public static void showDialogToRequestPermission(Activity activity, String permission1, String permission2,
			String permission3, int requestCode) {
		ActivityCompat.requestPermissions(activity, new String[]{permission1, permission2, permission3}, requestCode);
	}

	/** 拒否された権限があれば、その旨を伝える */
	public static void showDialogToRequestPermissionResult(Activity activity, int requestCode, int[] grantResults) {
		// Results for any other request code are ignored.
		if (requestCode != PERMISSION_REQUEST_CODE) return;
		StringBuilder refused = new StringBuilder();
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				// Groups results by position, so permissions must be requested in that order: the
				// first two are storage and the third is phone. For example, {denied, denied,
				// granted} names storage once, and {granted, denied, denied} gives "ストレージ・電話".
				String name = i < 2 ? "ストレージ" : "電話";
				if (refused.indexOf(name) < 0) refused.append(refused.length() == 0 ? "" : "・").append(name);
			}
		}
		// When nothing was refused, including an empty results array, no dialog is shown.
		if (refused.length() == 0) return;
		new AlertDialog.Builder(activity)
				.setMessage(refused + "の権限が許可されていないため、ゲームを開始できません。もう一度許可してください。")
				.setPositiveButton(R.string.ok, null)
				.show();
	}
}
