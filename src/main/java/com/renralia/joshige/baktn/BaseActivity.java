/*
 * Base screen for the app: each activity registers itself with App, gets its own JsgCommonHelper,
 * sets the notification channel and keeps the system bars hidden. A static isMyActivity flag, set
 * true on create and resume and false after pause, decides whether audio keeps playing. When one
 * screen opens another, the new screen sets the flag before the old one stops, so music continues;
 * when the app leaves the foreground nothing sets it back, so onStop pauses music and voice.
 */
package com.renralia.joshige.baktn;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.renralia.joshige.baktn.bgm.BgmPlayer;
import com.renralia.joshige.baktn.bgm.SePlayer;
import com.renralia.joshige.baktn.bgm.VoicePlayer;
import com.renralia.joshige.baktn.download.resource.io.ResourceInfoIO;
import com.renralia.joshige.baktn.notification.NotificationSettings;
import com.renralia.joshige.baktn.util.JsgCommonHelper;

/**
 * 各画面で共通処理を行うためのクラス
 */
public class BaseActivity extends Activity {

    /**
     * アプリのトップ画面のUrlMode
     */
    public enum TopUrlMode {
        TransferData, // 未会員時
        RegistTransferData, // 会員時
        TappedSupportButton,
        None
    }

    protected static boolean transfer = false; // データ転送画面を起動するかどうか
    public static TopUrlMode urlMode = TopUrlMode.None; // アプリのトップ画面のUrlMode
    /**
     * Trace for A opening B: A.onPause sees true and sets false, B.onCreate and onResume set true,
     * and A.onStop sees true and leaves the audio alone.
     */
    private static boolean isMyActivity = true; // 自分のActivityか他のActivityか判定
    public static boolean isMember = false;

    /**
     * Created per activity in onCreate; subclasses can use it only after calling super.onCreate.
     */
    protected JsgCommonHelper mJoshigeCommonIf;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        isMyActivity = true;

        mJoshigeCommonIf = new JsgCommonHelper(this);
        App.setActivity(this);

        // 通知チャネル設定
        new NotificationSettings().setChannel(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isMyActivity = true;
        BgmPlayer.getInstance().resume();
        VoicePlayer.getInstance().resume();
        hideSystemBars();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if( !isMe() ) {
            BgmPlayer.getInstance().stopPlay();
            SePlayer.getInstance().stopPlay();
            VoicePlayer.getInstance().stopPlay();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Checked before the flag is cleared, so this branch runs only when no screen of this app
        // has set it since the last pause.
        if( !isMe() ) {
            BgmPlayer.getInstance().pause();
            SePlayer.getInstance().stopPlay();
            VoicePlayer.getInstance().pause();
            ResourceInfoIO.remove();
        }
        isMyActivity = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if( !isMe() ) {
            BgmPlayer.getInstance().pause();
            SePlayer.getInstance().stopPlay();
            VoicePlayer.getInstance().pause();
            ResourceInfoIO.remove();
        }
    }

    // タップ時にシステムバーを消す用
    @Override
    public boolean dispatchTouchEvent( MotionEvent event )
    {
        hideSystemBars();
        return super.dispatchTouchEvent( event );
    }

    public static boolean isMe() { return (isMyActivity) ? true : false; }

    /**
     * データ転送用処理
     * @return 転送する場合はtrue そうでない場合false
     */
    public static boolean getTransfer(){
        return transfer;
    }

    /**
     * システムバーを非表示にする
     */
    private void hideSystemBars()
    {
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
