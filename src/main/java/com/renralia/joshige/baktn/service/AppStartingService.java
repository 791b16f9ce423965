/*
 * Runs the app-start sequence for an Activity. It may register an ad start event, then fires
 * AppStartingTask, may request a popup banner, clears the launch marker in the Activity's intent,
 * and registers the terminal key. The delegate is called only from the popup request's completion,
 * so on any path that skips the popup, execute returns without calling it. Only the delegate waits
 * for a task to finish.
 */
package com.renralia.joshige.baktn.service;

import android.app.Activity;
import android.content.Intent;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.adv.AdvHelper;
import com.renralia.joshige.baktn.delegate.ActivityServiceDelegate;
import com.renralia.joshige.baktn.delegate.TaskDelegate;
import com.renralia.joshige.baktn.task.AppStartingTask;
import com.renralia.joshige.baktn.task.PopUpRequestTask;
import com.renralia.joshige.baktn.task.TerminalKeyRegisterTask;
import com.renralia.joshige.baktn.util.JsgCommonHelper;

/**
 * アプリ起動処理サービスクラス
 */
public class AppStartingService {
    //画面表示
    private boolean isDisplayPopupView;
    private boolean isPopUpActive;
    private Activity context;

    //共通インターフェース
    private JsgCommonHelper mJoshigeCommonIf;

    /**
     * コンストラクタ
     * @param context Activity
     * @param isPopUpActive PopUpActivityが表示されていたらtrue
     * @param isDisplayPopupView PopUpBannerを出す必要があるかどうか
     */
    public AppStartingService(Activity context, boolean isPopUpActive, boolean isDisplayPopupView) {
        this.context = context;
        this.isPopUpActive = isPopUpActive;
        this.isDisplayPopupView = isDisplayPopupView;

        //共通インターフェース
        mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
    }

    public void execute(final ActivityServiceDelegate<Void> delegate) {

        //広告
        if(App.getInstance().getString(R.string.advertisement_flag).equals("0")) {
            AdvHelper advHelper = new AdvHelper();
            advHelper.registerAppStart();
        }

        //アプリ起動コール
        AppStartingTask appStartingTask = new AppStartingTask();
        appStartingTask.execute();


        //呼び出し元のActivity名を取得
        Intent popUpBannerIntent = context.getIntent();
        // Uses "" when the intent or the "activity_name" extra is null, so the comparisons below
        // never see null.
        String launchActivityName = (popUpBannerIntent != null && popUpBannerIntent.getStringExtra("activity_name") != null) ? popUpBannerIntent.getStringExtra("activity_name") : "";

        //PopUpRequest判定
        if (!launchActivityName.equals("popupBanner")  // PopUpBanner反復呼び出し抑止
            && !launchActivityName.equals("nonmember")
            && !isPopUpActive                                                    // PopUpActivityが表示中でないか
            && isDisplayPopupView                                             // PopUpBannerを出す必要があるか
            && mJoshigeCommonIf.checkPopupBannerRead()
            ) {
            PopUpRequestTask popUpRequestTask = new PopUpRequestTask();
            popUpRequestTask.execute(new TaskDelegate<Void>() {
                @Override
                public void onCompleted(Void result) {
                    //共通処理
                    delegate.onCompleted(null);
                }
            });
        }

        // Resets the extra to "" so a later execute on the same Activity intent does not see the
        // old launcher name again.
        if (!launchActivityName.equals("")) {
            //呼出し元を削除
            popUpBannerIntent.putExtra("activity_name", "");
        }

        //端末キー登録
        TerminalKeyRegisterTask terminalKeyRegisterTask = new TerminalKeyRegisterTask();
        terminalKeyRegisterTask.execute();
    }
}
