package com.renralia.joshige.baktn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.renralia.joshige.baktn.bgm.BgmPlayer;
import com.renralia.joshige.baktn.bgm.SePlayer;
import com.renralia.joshige.baktn.util.Preference;
import com.renralia.joshige.baktn.webapi.WebServiceControllerFactory;
import com.renralia.vcode.fcm.VCFirebaseInstanceIdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** 初版の取り違え（issue 9）が直ったことを、それに乗る仕事ごとに確かめる */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {

    private void runCommand(String url) throws Exception {
        new WebServiceControllerFactory(Uri.parse(url)).createFromAppCall(new WebView(App.getInstance())).run();
    }

    @Test
    public void volumeSetFromGamePageIsSavedAtOnce() throws Exception {
        runCommand("baktnapp://bgm/setVolume?params=" + Uri.encode("{\"volume\":0.2}"));
        runCommand("baktnapp://se/setVolume?params=" + Uri.encode("{\"volume\":0.6}"));
        assertEquals(0.2f, Float.parseFloat(Preference.getAppliBgmVolume()), 0f);
        assertEquals(0.6f, Float.parseFloat(Preference.getAppliSeVolume()), 0f);
    }

    @Test
    public void savedTokenIsHandedOnOnce() {
        List<String> tokens = new ArrayList<>();
        VCFirebaseInstanceIdService.setNewToken("token-1");
        VCFirebaseInstanceIdService.getRegisterId(App.getInstance(), tokens::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("token-1"), tokens);
    }

    @Test
    public void notificationsTurnedOffStayOffAfterRestart() throws Exception {
        runCommand("baktnapp://notificationSetting/change?params=" + Uri.encode("{\"enable\":0}"));
        assertFalse(App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_local_push), 0)
                .getBoolean(App.getInstance().getString(R.string.preference_key_local_push_flag), true));
    }
}
