/*
 * Game-start subclass of BaseJsgStartService. After the recovery and service checks, executeTask
 * shows a starting progress dialog and branches on the stored confirm result. NODATA and ERROR
 * both run GameStartTask, which opens WebviewActivity marked "nonmember" and finishes this
 * Activity. RECOVERY cancels the progress dialog and shows a NewGameDialog instead. A failed
 * recovery clears the recovery fields, saves them and shows a data confirmation error dialog.
 */
package com.renralia.joshige.baktn.service;

import android.app.Activity;
import android.content.Intent;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.AppTopActivity;
import com.renralia.joshige.baktn.WebviewActivity;
import com.renralia.joshige.baktn.delegate.TaskDelegate;
import com.renralia.joshige.baktn.dialog.alert.DataConfirmErrorDialog;
import com.renralia.joshige.baktn.dialog.alert.NewGameDialog;
import com.renralia.joshige.baktn.dialog.progress.BaseProgressDialogs;
import com.renralia.joshige.baktn.dialog.progress.StartingProgressDialog;
import com.renralia.joshige.baktn.task.GameStartTask;
import com.renralia.joshige.baktn.util.ConfirmResult;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;

/**
 * ゲーム開始処理サービスクラス
 */
public class GameStartService extends BaseJsgStartService {
    //ゲームスタートサービス
    public GameStartService(Activity context) {
        super();
        this.context = context;
        mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
    }

    public void executeGameStartTask() {

        GameStartTask gameStartTask = new GameStartTask(context);
        gameStartTask.execute(new TaskDelegate<Void>() {
            @Override
            public void onCompleted(Void objectResult) {
                //ゲーム開始時は非会員としてWebviewActivityへ遷移する
                Intent intent = new Intent(context, WebviewActivity.class);
                // AppStartingService skips its popup request for an intent carrying this same
                // "nonmember" value.
                intent.putExtra("activity_name", "nonmember");
                context.startActivity(intent);

                // Finishing the calling Activity removes it from the back stack, so Back does not
                // return to it.
                context.finish();
            }
        });
    }


    @Override
    protected void failedRecovery() {
        //初期化処理
        mJoshigeCommonIf.setStatus("");
        mJoshigeCommonIf.setConfirmStatus("");
        mJoshigeCommonIf.setRecoverySnsId("");

        //データ保存
        Preference.saveRecoveryData(this.mJoshigeCommonIf);

        //失敗ダイアログ
        AppTopActivity.alertDialog = new DataConfirmErrorDialog(context);
        AppTopActivity.alertDialog.show();
    }

	@Override
    public void executeTask() {
        BaseProgressDialogs dialog = new StartingProgressDialog(context);
        dialog.show();

		if (ConfirmResult.NODATA == ConfirmResult.getResult()) {
			// 回復データなしの場合はゲーム開始処理
			executeGameStartTask();
		} else if (ConfirmResult.ERROR == ConfirmResult.getResult()) {
			// 1度目の失敗は続行させる
			executeGameStartTask();
		} else if (ConfirmResult.RECOVERY == ConfirmResult.getResult()) {
			// Only this branch cancels the progress dialog, because it shows a confirmation dialog
			// instead of starting the game.
			dialog.cancel();

			// 回復データが取得できた場合は実行確認ダイアログを表示する
			AppTopActivity.alertDialog = new NewGameDialog(context);
			AppTopActivity.alertDialog.show();
		}

	}
}
