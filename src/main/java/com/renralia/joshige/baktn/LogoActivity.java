/*
 * Splash screen that walks a chain of steps, each started from the previous step's callback, so
 * their order is fixed. It first picks the environment, then runs the service check and shows a
 * white logo screen. Next it compares the installed versionCode with the latest version reported
 * by AppVersionCheckService and may ask for an update. Finally it runs LogoService, fades the logo
 * out, and sends the user to AttentionActivity or the agreement transition depending on
 * permissions.
 */
package com.renralia.joshige.baktn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.renralia.joshige.baktn.adv.AdvHelper;
import com.renralia.joshige.baktn.adv.VLinkHelper;
import com.renralia.joshige.baktn.bgm.BgmPlayer;
import com.renralia.joshige.baktn.delegate.ActivityServiceDelegate;
import com.renralia.joshige.baktn.service.AppVersionCheckService;
import com.renralia.joshige.baktn.service.LogoService;
import com.renralia.joshige.baktn.util.AppTopTransitionHelper;
import com.renralia.joshige.baktn.util.Preference;
import com.renralia.joshige.common.servicecheck.JsgServiceCheck;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class LogoActivity extends BaseActivity {

    private ImageView image;
    
    /**
     * Used to build the store URI in the update dialog.
     */
    private String packageName = "";
    /**
     * Stays 0 if the package lookup fails; with 0, any positive latest version triggers the update
     * prompt.
     */
    private int versionCode = 0;    
    
    // フェードアウト設定
    AlphaAnimation anim = new AlphaAnimation(1,0);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // インストール実績（初回のみ）
        if (getString(R.string.advertisement_flag).equals("0")) {
            // Install registration runs only when the advertisement_flag resource is "0".
            new AdvHelper().registerInstall();
        }

        // In debug builds the rest of startup waits until an environment is picked from the
        // dialog; otherwise production is set and startup continues at once.
        if (getString(R.string.debug_flag).equals("1")){
            showEnvironmentSelector();
        } else {
            App.getEnvironmentHelper().setProduction();
            continueOnCreate();
        }

        packageName = getPackageName();
        PackageManager pm = getPackageManager();

        try {
			versionCode = pm.getPackageInfo( getPackageName(), PackageManager.GET_ACTIVITIES ).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelLoad();
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelLoad();
    }

    private void showEnvironmentSelector() {
        // The list order must match the switch indices below: 0 production, 1 staging, 2 test, 3
        // the pre-test environment.
        String[] environmentList = new String[]{
                getString(R.string.baktn_production_environment),
                getString(R.string.baktn_staging_environment),
                getString(R.string.baktn_test_environment),
                getString(R.string.joshige_pre_test_environment)
        };

        // Not cancelable, so the only way forward is tapping an item, and every item ends in
        // continueOnCreate.
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.environment_dialog_title)
                .setItems(environmentList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                App.getEnvironmentHelper().setProduction();
                                break;
                            case 1:
                                App.getEnvironmentHelper().setStaging();
                                break;
                            case 2:
                                App.getEnvironmentHelper().setTest();
                                break;
                            case 3:
                                App.getEnvironmentHelper().setJoshigePreTest();
                                break;
                        }
                        continueOnCreate();
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();
    }

    private void continueOnCreate() {
        // True when at least one of the three permissions is granted; the unique ID fetch needs
        // only one of them.
        boolean permissionGranted =
                PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) ||
                        PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);
        if (permissionGranted) {
            VLinkHelper.accessGetUniqueID();
        }

        // サービスチェック
        App.getJsgServiceCheck().initJsgServiceCheck(App.getEnvironmentHelper().getAppId(),
				getResources().getDrawable(R.drawable.icon_push), App.getEnvironmentHelper().isDebugForJsgServiceCheck());
        App.getJsgServiceCheck().onceForceCheck();    // 再起動したときのみ強制チェックを行う

        // Start data is loaded only when no SNS id is stored yet, so serviceCheck below gets the
        // loaded id on a first run.
        if (StringUtils.isEmpty(mJoshigeCommonIf.getAppSnsId())) {          //初回のみデータのロード
            Preference.loadAppStartData(mJoshigeCommonIf);
        }

        // The activity gets no content view until this callback. The logo screen is built only
        // after the service check completes, and only then does the version check start.
        App.getJsgServiceCheck().serviceCheck(this,
                                              mJoshigeCommonIf.getUA(),
                                              mJoshigeCommonIf.getAppSnsId(),
                                              new JsgServiceCheck.CompleteCheckInterface() {
                public void onCompleteCheck()
                {

                	// bgm stop
						BgmPlayer.getInstance().stopPlay();
                	// 画面の設定
                    FrameLayout layout = new FrameLayout(LogoActivity.this);

                    setContentView(layout);
            		
                    Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo);

                    // 背景色
                    image = new ImageView( LogoActivity.this );
                    image.setImageBitmap(logo);
                    // White background behind the logo bitmap; startAttentionActivity later fades
                    // this view out.
                    image.setBackgroundColor(Color.rgb(255, 255, 255));
                    layout.addView(image);


                    getLatestAppVersion();
                }
            });
        
    }

    /**
     * Four integer resources decide the dialog. The two force types show it with only the update
     * button and no cancel, so startup cannot continue past it. The two later types add a "後で"
     * button that continues to startAttentionActivity. Any other type skips the dialog.
     */
    private void pleaseUpdate( final int updateType ) {
        // バージョンが古い場合は、警告
        AlertDialog.Builder alert = new AlertDialog.Builder( this );

        alert.setTitle( "アップデートがあります。" );
        alert.setMessage( getString(R.string.store_app_name) + "が新しくなりました。アップデートしてください。" );
        alert.setCancelable( false );

        alert.setPositiveButton(
            "アップデート",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog,
                                     int which ) {
                    // Opens the store page for this package in a new task; a failure to start it
                    // is only printed.
                    Intent marketIntent = new Intent( Intent.ACTION_VIEW,
                                                      Uri.parse( "market://details?id=" + packageName ) );

                    try {
                        marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity( marketIntent );

					} catch (Exception e) {
						e.printStackTrace();
					}
                }
            }
                                   );


        if( updateType == getResources().getInteger( R.integer.update_all_force ) ||
                updateType == getResources().getInteger( R.integer.update_andro_force )) {
            alert.show();
        }
        else if( updateType == getResources().getInteger( R.integer.update_all_later ) ||
                 updateType == getResources().getInteger( R.integer.update_andro_later )) {
            alert.setNegativeButton( "後で",
                                     new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
                                                    startAttentionActivity();
												}
											});
            alert.show();
        }
        else {
            startAttentionActivity(); //表示しないボタンの場合
        }    	
    }
    
    private void getLatestAppVersion() {
        new AppVersionCheckService().execute(new ActivityServiceDelegate<HashMap<String, Integer>>() {
            @Override
            public void onCompleted(HashMap<String, Integer> result) {
                // The update prompt is shown only when the server version is non-zero and above
                // the installed one. For example, installed 12 and server 13 prompts; server 0 or
                // 12 goes straight on.
                if( ( (versionCode < result.get( "version" ).intValue() ) &&
                        (result.get( "version" ).intValue() != 0 ) ) ) {

                    pleaseUpdate( result.get( "updateType" ).intValue() );

                }
                else {
                    // アップグレードは不要
                    startAttentionActivity();
                }
            }
        });
    }

    /**
     * After LogoService completes, the logo fades from fully opaque to transparent. It waits 1000
     * ms, then fades over 2000 ms and stays transparent because of the fill settings. The end of
     * the animation triggers checkPermission. It relies on image having been created in the
     * service-check callback.
     */
    private void startAttentionActivity() {
        new LogoService().execute(new ActivityServiceDelegate<Void>() {
            @Override
            public void onCompleted(Void result) {
                AlphaAnimation fadeOut = new AlphaAnimation(1, 0);


                // リスナーの登録
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        // 権限確認へ移行
                        checkPermission();
                    }

                    public void onAnimationRepeat(Animation animation) {}
                    public void onAnimationStart(Animation animation) {}
                });

                // アニメーションの見た目自体の設定
                fadeOut.setStartOffset(1000);
                fadeOut.setDuration(2000);
                fadeOut.setFillAfter(true);
                fadeOut.setFillEnabled(true);

                // アニメーションの開始
                image.startAnimation(fadeOut);
            }
        });
    }

    private void checkPermission() {

        // True if any one of the three permissions is denied, the opposite test from
        // continueOnCreate, which needs only one granted.
        boolean permissionDenied =
                PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) ||
                        PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);

        if (permissionDenied) {
            // The splash is finished on this path, so Back from AttentionActivity does not return
            // to the logo.
            startActivity(new Intent(this, AttentionActivity.class));
            finish();
        } else {
            AppTopTransitionHelper.transitionAgreement(this);
        }
    }

    private void cancelLoad() {

        return;
    }

}
