/*
 * Shows a permission prompt that fades out once the storage and phone-state permissions are
 * granted, then runs a recovery confirmation and moves on to the agreement step. A tap checks the
 * permissions; if any is missing, PermissionManager is asked to request them.
 * onRequestPermissionsResult then either shows PermissionManager's follow-up dialog or starts the
 * same fade. The end of the fade triggers the unique ID access and the recovery task, and the
 * touch flag keeps the fade from starting twice.
 */
package com.renralia.joshige.baktn;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.renralia.joshige.baktn.adv.VLinkHelper;
import com.renralia.joshige.baktn.bgm.BgmPlayer;
import com.renralia.joshige.baktn.bgm.SePlayer;
import com.renralia.joshige.baktn.delegate.TaskDelegate;
import com.renralia.joshige.baktn.task.RecoveryConfirmDataTask;
import com.renralia.joshige.baktn.util.AppTopTransitionHelper;
import com.renralia.joshige.baktn.util.DisplayHelper;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.PermissionManager;
import com.renralia.joshige.baktn.util.Preference;

/**
 * 各種パーミッションに許可した後、データ読み込み処理を行う
 */
public class AttentionActivity extends BaseActivity {

    AlphaAnimation anim_on = new AlphaAnimation( 0.0f, 1.0f);	//透明→不透明
    /**
     * Shared fade-out for the button and the background; the end listener set in onCreate drives
     * the rest of the flow.
     */
    AlphaAnimation anim_off = new AlphaAnimation( 1.0f, 0.0f);	//不透明→透明
    /**
     * Set once in startAnimation and never cleared, so the fade and the loading it triggers start
     * at most once per instance.
     */
    Boolean touch = false;

    private ImageButton permissionButton;
    private ImageView topBackground;


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attention);

        // BgmPlayerを停止しておく
        BgmPlayer.getInstance().stopPlay();

        // 許可ボタンOnClick
        permissionButton = (ImageButton)this.findViewById( R.id.pop_permission );
        topBackground = (ImageView)this.findViewById(R.id.attention);

        permissionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is disabled for 1000 ms after each tap, so quick repeat taps do not
                // request the permissions again.
                permissionButton.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        permissionButton.setEnabled(true);
                    }
                }, 1000);
                permissionButton_OnClick();
            }
        });

        // 許可時の処理
        anim_off.setAnimationListener( new Animation.AnimationListener(){
            public void onAnimationEnd( Animation animation )
            {
                // Runs only after the fade-out has finished; the unique ID access comes before the
                // recovery task starts.
                VLinkHelper.accessGetUniqueID();

                getRecoveryConfirmData();
            }
            public void onAnimationRepeat( Animation animation )
            {
            }
            public void onAnimationStart( Animation animation )
            {
            }
        });
    }

    // アクティビティ一時停止時
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        super.onWindowFocusChanged( hasFocus );
        if( hasFocus ) {
            resizeAttentionLayout();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults){
        // Only the first three results are checked, one for each requested permission; an empty
        // array passes every check and starts the fade.
        if((grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED

        ) || (grantResults.length > 1 && grantResults[1] != PackageManager.PERMISSION_GRANTED
        ) || (grantResults.length > 2 && grantResults[2] != PackageManager.PERMISSION_GRANTED
        )) {
            PermissionManager.showDialogToRequestPermissionResult(this,requestCode,grantResults);
        } else {
            startAnimation();
        }
    }

    //--------------------
    // ボタンイベント
    //--------------------
    private void permissionButton_OnClick(){

        // ストレージ・端末情報の権限チェック
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
            SePlayer.getInstance().defaultSePlay();
            startAnimation();
        }else{

            //権限なければユーザー許諾求めるダイアログ表示
            PermissionManager.showDialogToRequestPermission(
                    AttentionActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    PermissionManager.PERMISSION_REQUEST_CODE);

        }
    }

    /**
     * 各種パーミッション取得した際にアニメーション処理を行う
     */
    private void startAnimation(){
        if( !touch){
            touch = true;
            // The fade waits 700 ms and then lasts 700 ms; fillAfter with fill enabled keeps both
            // views transparent afterwards instead of snapping back.
            anim_off.setStartOffset(700);
            anim_off.setDuration(700);
            anim_off.setFillAfter(true);
            anim_off.setFillEnabled(true);

            permissionButton.startAnimation(anim_off);
            topBackground.startAnimation(anim_off);
        }
    }

    /**
     * データ復旧確認を行う
     */
    private void getRecoveryConfirmData(){

        RecoveryConfirmDataTask dataTask = new RecoveryConfirmDataTask();

        dataTask.execute(new TaskDelegate<Boolean>() {
            @Override
            public void onCompleted(Boolean succeeded) {

                JsgCommonHelper jsgCI = new JsgCommonHelper(App.getInstance());

                // On failure the status, confirm status and recovery SNS id are blanked and saved;
                // the agreement transition follows whether or not the task succeeded.
                if(!succeeded) {
                    jsgCI.setStatus("");
                    jsgCI.setConfirmStatus("");
                    jsgCI.setRecoverySnsId("");

                    Preference.saveRecoveryData(jsgCI);
                }
                AppTopTransitionHelper.transitionAgreement(AttentionActivity.this);
            }
        });
    }

    /**
     * 独自のレイアウト処理を行う
     */
    private void resizeAttentionLayout(){

        DisplayHelper dh = new DisplayHelper( AttentionActivity.this );
        // The button width is 70% of the app screen, for example 756 px on a 1080 px wide screen,
        // and its height follows the content.
        int buttonWidth = ( int )(dh.getAppScreenWidth() * 0.70f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        params.gravity = Gravity.CENTER;

        this.findViewById( R.id.pop_permission ).setLayoutParams(params);
    }
}
