/*
 * On each page start, loads app-start data and then starts up to three registration tasks, each
 * decided separately. The FCM token task runs when an SNS id exists. The ad id task runs when a
 * VLink code, SNS id and start time are all present and Preference reports no earlier ad id
 * registration. The device Google Play ad id task runs when that id and the SNS id are present and
 * isSetAdid accepts the id. None of these tasks is waited on.
 */
package com.renralia.joshige.baktn.service;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.adv.VLinkHelper;
import com.renralia.joshige.baktn.task.AdIdRegisterTask;
import com.renralia.joshige.baktn.task.DeviceAdIdRegisterTask;
import com.renralia.joshige.baktn.task.FCMTokenRegisterTask;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;

public class PageStartService {

    public void execute() {

        JsgCommonHelper joshigeCommonIf = new JsgCommonHelper(App.getInstance());


        //VLINK処理
        String vlinkAccd = VLinkHelper.getVLinkAccd();

        //アプリ起動状態データを復帰
        Preference.loadAppStartData(joshigeCommonIf);

        //values取得
        String appSnsId = joshigeCommonIf.getAppSnsId();
        String appStartTime = joshigeCommonIf.getAppStartTime();
        String googlePlayAdId = VLinkHelper.getGooglePlayAdID();

        //SnsUserIDが発行されているかチェック
        if(!appSnsId.equals("")) {
            //FCM登録
            FCMTokenRegisterTask fcmTokenRegisterTask = new FCMTokenRegisterTask();
            fcmTokenRegisterTask.execute();
        }

        if(!vlinkAccd.equals("") &&                                   //VLINK取得出来ているか
                !appSnsId.equals("") &&                               //UserId取得出来ているか
                !appStartTime.equals("") &&
                !Preference.checkAdIdRegist()) {                        //2回目以降処理の抑止
            //広告ID登録
            AdIdRegisterTask adIdRegisterTask = new AdIdRegisterTask();
            adIdRegisterTask.execute();
        }
        // The device ad id task runs only when Preference.isSetAdid returns true for this exact id
        // value.
        if(!googlePlayAdId.equals("") &&                                //GooglePlayAdId取得出来ているか
                !appSnsId.equals("") &&                               //UserId取得出来ているか
                Preference.isSetAdid(googlePlayAdId)) {
            //GoogleAdId登録
            DeviceAdIdRegisterTask deviceAdIdRegisterTask = new DeviceAdIdRegisterTask();
            deviceAdIdRegisterTask.execute();
        }
    }
}
