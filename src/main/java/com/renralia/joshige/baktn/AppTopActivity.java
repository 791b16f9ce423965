/*
 * Shows the top screen. Voice playback starts at once and background music 1.5 seconds later, and
 * the three buttons lead to the web view, a popup banner screen, or a start or transfer service,
 * depending on the static membership flag. A tap that acts sets the shared isDisplayLock and the
 * static urlMode before leaving, so later taps do nothing until onResume clears the lock. Button
 * sizes are rebuilt from the screen size each time the window gains focus. onStart sends the user
 * to AttentionActivity whenever a storage or phone-state permission is missing.
 */
package com.renralia.joshige.baktn;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.renralia.joshige.baktn.bgm.BgmPlayer;
import com.renralia.joshige.baktn.bgm.SePlayer;
import com.renralia.joshige.baktn.bgm.VoicePlayer;
import com.renralia.joshige.baktn.dialog.alert.BaseAlertDialogs;
import com.renralia.joshige.baktn.dialog.progress.BaseProgressDialogs;
import com.renralia.joshige.baktn.service.GameStartService;
import com.renralia.joshige.baktn.service.TransferStartService;
import com.renralia.joshige.baktn.util.DisplayHelper;
import com.renralia.joshige.baktn.util.Preference;

/**
 * アプリのトップ画面に表示するクラス.
 * レイアウトに合わせて各種アニメーション処理等を施す
 */
public class AppTopActivity extends BaseActivity {

    /**
     * Static so that onDestroy can cancel whichever dialog is still open; it is cancelled only
     * when non-null.
     */
    public static BaseAlertDialogs alertDialog;       //!< アラートダイアログ

    private Animation buttonAnim;

    /* トップ画面のボタン */
    private FrameLayout playButton;       //!< 「ゲームスタート」ボタン。
    private ImageButton transferButton;   //!< 「データ移行」ボタン。（会員・未会員共通）
    private ImageButton supportButton;    //!< 「サポート」ボタン。（会員のみ）
    public static BaseProgressDialogs dialog;         //!< プログレスダイアログ
    /**
     * Static guard that any button handler sets to true when it acts and onResume resets, so a
     * second tap before the next screen appears only plays the sound effect.
     */
    public static boolean isDisplayLock = false;

    /**
     * Fallback volumes: a stored preference that is read overwrites these static fields, so that
     * value stays the default for later instances too.
     */
    private static float defaultBgmVolume = 0.3f;
    private static float defaultVoiceVolume = 0.7f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty stored string keeps the current default; any other value must parse as a float,
        // or parseFloat throws NumberFormatException.
        if (!Preference.getAppliVoiceVolume().equals("")) {
            defaultVoiceVolume = Float.parseFloat(Preference.getAppliVoiceVolume());
        }
        VoicePlayer.getInstance().rewriteVolume(defaultVoiceVolume);
        VoicePlayer.getInstance().startRandomPlay(getString(R.string.nonmember_voice_json_key));
        // The music is posted 1500 ms later on this thread's Handler and runs even if this screen
        // has closed meanwhile. App.getActivity() is replaced by each BaseActivity.onCreate, so
        // any screen created within those 1500 ms makes the callback return without playing.
        new Handler().postDelayed(() -> {
            // 他の画面が前面に出た・閉じた後は鳴らさない
            if (App.getActivity() != this) return;
            if (!Preference.getAppliBgmVolume().equals("")) {
                defaultBgmVolume = Float.parseFloat(Preference.getAppliBgmVolume());
            }
            BgmPlayer.getInstance().rewriteVolume(defaultBgmVolume);
            BgmPlayer.getInstance().startPlay(getString(R.string.app_top_bgm_file_name));
        }, 1500);

        // Recovery data is loaded into the shared helper before its status calls below.
        Preference.loadRecoveryData(mJoshigeCommonIf);

        setContentView(R.layout.activity_apptop);

        this.playButton = (FrameLayout)this.findViewById(R.id.game_start_images);
        this.transferButton = (ImageButton)this.findViewById(R.id.transfer_data);
        this.supportButton = (ImageButton)this.findViewById(R.id.support_menu);
        this.buttonAnim = AnimationUtils.loadAnimation(this,R.anim.button_scale_anim);

        // 「プレイ」ボタン
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playButton.startAnimation(buttonAnim);
                playButton_OnClick();
            }
        });

        // 「データ登録」ボタン
        this.transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferButton.startAnimation(buttonAnim);
                transferButton_OnClick();
            }
        });

        // 「サポート」ボタン
        this.supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportButton.startAnimation(buttonAnim);
                supportButton_OnClick();
            }
        });

        this.mJoshigeCommonIf.getStatus();
        this.mJoshigeCommonIf.getConfirmStatus();

        // Members see the support button and the register version of the transfer image;
        // non-members get only the transfer button.
        if(BaseActivity.isMember) {
            //ボタンレイアウト
            supportButton.setVisibility(View.VISIBLE);
            transferButton.setImageResource(R.drawable.btn_top_transfer_register);
        }else{
            supportButton.setVisibility(View.GONE);
            transferButton.setImageResource(R.drawable.btn_top_transfer);
        }
        this.animateNonmemberButtons();
    }

    /**
     * Empty body: the back key is ignored on this screen.
     */
    @Override
    public void onBackPressed() {
        //戻るボタン無効
    }

    /**
     * Runs on every start, including returns from other screens, so the permission screen opens
     * again each time any one of the three permissions is still denied.
     */
    @Override
    public void onStart() {
        super.onStart();
        // ストレージ・端末情報の権限チェック
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            //権限なければ許諾ポップアップ画面表示させる
            Intent intent = new Intent(AppTopActivity.this, AttentionActivity.class);
            startActivity(intent);
        }

    }
    @Override
    public void onResume() {
        super.onResume();

        // Returning here clears the lock so the buttons work again, and clears the web view notify
        // flag that the play button may have set.
        WebviewActivity.startNotify = false;
        isDisplayLock = false;
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        super.onWindowFocusChanged( hasFocus );
        // Sizes depend on the screen, so they are recomputed on every focus gain, for example
        // after a dialog closes.
        if( hasFocus ) {
            // ボタンのレイアウト配置
            resizeNonmemberLayout();
        }
    }
    @Override
    public void onDestroy() {
        // The static dialogs are cancelled so they do not outlive the screen; the music fades out
        // instead of stopping at once.
        super.onDestroy();
        if (dialog != null) {
            dialog.cancel();
        }
        if (alertDialog != null) {
            alertDialog.cancel();
        }
        BgmPlayer.getInstance().fadeOutStop();

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    //-----------------------------------------------------
    // タップイベント
    //-----------------------------------------------------

    // ゲームスタートジャケット押下
    private void playButton_OnClick(){
        // The sound plays on every tap, even when the lock turns the rest into a no-op.
        SePlayer.getInstance().defaultSePlay();

        if( !isDisplayLock ) {
            WebviewActivity.transfer = false;
            isDisplayLock = true;
            // urlMode is reset to None so that a value left by an earlier transfer or support tap
            // does not carry over.
            urlMode = TopUrlMode.None;
            // Members with a non-empty popup id list go to the banner screen with activity_name
            // set to attention. Other members go straight to the web view with notify start on and
            // the popup view off. Non-members run the game start service.
            if( BaseActivity.isMember ) {
                // 会員の場合、ゲームをプレイできる
                if(!Preference.getPopupIds().equals("")){

                    Intent intent = new Intent(AppTopActivity.this,PopupbannerActivity.class);
                    intent.putExtra("activity_name", "attention");
                    startActivity(intent);
                    // finish() closes the top screen; the static lock stays set until a top screen
                    // resumes again.
                    finish();

                }else{
                    WebviewActivity.startNotify = true;
                    WebviewActivity.isDisplayPopupView = false;
                    Intent intent = new Intent(
                            AppTopActivity.this,
                            WebviewActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                // 非会員の場合、ゲーム開始サービスを実行
                GameStartService gameStartService = new GameStartService(AppTopActivity.this);
                // This path does not call finish(), so the lock is cleared only by a later
                // onResume of this screen.
                gameStartService.execute();
            }
        }
    }
    // データ登録ボタン押下
    private void transferButton_OnClick(){
        SePlayer.getInstance().defaultSePlay();

        if( !isDisplayLock ) {
            // Members get RegistTransferData with transfer off, and non-members get TransferData
            // with transfer on; both then start the same transfer service.
            if( isMember ){
                WebviewActivity.transfer = false;
                urlMode = TopUrlMode.RegistTransferData;
            }else{
                WebviewActivity.transfer = true;
                urlMode = TopUrlMode.TransferData;
            }
            isDisplayLock = true;

            TransferStartService transferStartService = new TransferStartService( AppTopActivity.this );
            transferStartService.execute();
        }
    }
    // サポートボタン押下
    private void supportButton_OnClick(){
        SePlayer.getInstance().defaultSePlay();

        // Only members can reach this, since onCreate hides the button for everyone else.
        if( !isDisplayLock ) {
            WebviewActivity.transfer = false;
            isDisplayLock = true;
            urlMode = TopUrlMode.TappedSupportButton;
            Intent intent = new Intent(
                    AppTopActivity.this,
                    WebviewActivity.class);
            startActivity(intent);
            finish();
        }
    }

    ///////////////////////////////////////////
    // 未会員のアニメーション
    //////////////////////////////////////////
    /**
     * ボタン枠のフェードインアニメーション処理
     */
    private void animateNonmemberButtons(){
        // Fades the whole button container from fully transparent to opaque over 2000 ms; onCreate
        // calls it for members as well.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f,1f);
        alphaAnimation.setDuration(2000);

        View view = this.findViewById( R.id.apptop_buttons );
        view.startAnimation(alphaAnimation);
    }

    /////////////////////////////////////
    // レイアウト設定
    /////////////////////////////////////

    /**
     * 画面サイズに合わせてボタンのレイアウトを調整
     */
    private void resizeNonmemberLayout(){
        // Every size is a fraction of the app screen, truncated by the int cast. On a 1080 x 1920
        // screen the play area gets a 403 px bottom margin and a 972 x 192 button, and the support
        // gap is 21 px. The transfer row is 864 x 192 for members or 432 x 192 for non-members,
        // 249 px above the bottom in both cases.
        DisplayHelper dh = new DisplayHelper(AppTopActivity.this);

        int playButtonBottomMarginNonMember = (int)( dh.getAppScreenHeight() * 0.21f );
        int playButtonWidthNonmember = (int)( dh.getAppScreenWidth() * 0.9f );
        int playButtonHeightNonmember = (int)( dh.getAppScreenHeight() * 0.10f );
        int supportButtonLeftMarginNonMember = (int)( dh.getAppScreenWidth() * 0.02f );

        // 会員用
        int transferButtonWidthMember = (int)( dh.getAppScreenWidth() * 0.80f );
        int transferButtonHeightMember = (int)( dh.getAppScreenHeight() * 0.10f );
        int transferButtonMarginMember = (int)( dh.getAppScreenHeight() * 0.13f );

        // 未会員用
        int transferButtonWidthNonmember = (int)( dh.getAppScreenWidth() * 0.40f );
        int transferButtonHeightNonmember = (int)( dh.getAppScreenHeight() * 0.10f );
        int transferButtonMarginNonmember = (int)( dh.getAppScreenHeight() * 0.13f );

        //レイアウト変更
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // The play container is centred at the bottom and lifted by 21% of the height; it wraps
        // its content, whose size is set just below.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(0, 0, 0,
                playButtonBottomMarginNonMember
        );
        this.findViewById(R.id.game_start_images).setLayoutParams(params);

        FrameLayout.LayoutParams gameStartParams =
                new FrameLayout.LayoutParams(playButtonWidthNonmember,playButtonHeightNonmember);
        gameStartParams.gravity = Gravity.CENTER;

        this.findViewById(R.id.game_start).setLayoutParams(gameStartParams);

        // Only members get game_start enabled; the click listener is on the enclosing
        // game_start_images container.
        if(BaseActivity.isMember){
            this.findViewById(R.id.game_start).setEnabled(true);
        }else{
            this.findViewById(R.id.game_start).setEnabled(false);
        }

        // The two branches differ only in width, 80% against 40% of the screen, because
        // non-members have only the transfer button in this row.
        if(BaseActivity.isMember) {
            params = new RelativeLayout.LayoutParams(
                    transferButtonWidthMember,
                    transferButtonHeightMember);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(
                    0,
                    0,
                    0,
                    transferButtonMarginMember);
            this.findViewById(R.id.data_buttons).setLayoutParams(params);
        }else{
            //未会員モード
            params = new RelativeLayout.LayoutParams(
                    transferButtonWidthNonmember,
                    transferButtonHeightNonmember);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(
                    0,
                    0,
                    0,
                    transferButtonMarginNonmember);
            this.findViewById(R.id.data_buttons).setLayoutParams(params);
        }

        // Support and transfer split the row equally through a weight of 1 each. For members the
        // support right margin plus the transfer left margin leave a gap of twice 2% of the width
        // between them.
        LinearLayout.LayoutParams supportParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1
        );
        supportParams.setMargins(0, 0, supportButtonLeftMarginNonMember, 0);
        this.findViewById(R.id.support_menu).setLayoutParams(supportParams);

        LinearLayout.LayoutParams transferParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1
        );
        if(BaseActivity.isMember){
            transferParams.setMargins(supportButtonLeftMarginNonMember, 0, 0, 0);
        }else{
            transferParams.setMargins(0, 0, 0, 0);
        }

        this.findViewById(R.id.transfer_data).setLayoutParams(transferParams);
    }



}
