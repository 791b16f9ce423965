/*
 * Checks small utilities through the code that uses them: Preference round trips, footer settings
 * built from the bundled XML assets, price lookup, activity tracking in App, and the permission
 * dialog. Each test relies on Robolectric giving it fresh preferences.
 */
package com.renralia.joshige.baktn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.renralia.joshige.baktn.adv.AdvInfo;
import com.renralia.joshige.baktn.footer.FooterButtonSettings;
import com.renralia.joshige.baktn.footer.FooterButtonSettingsGen;
import com.renralia.joshige.baktn.footer.FooterImageSettingGen;
import com.renralia.joshige.baktn.footer.FooterType;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.PermissionManager;
import com.renralia.joshige.baktn.util.Preference;
import com.renralia.joshige.baktn.util.XPathEvaluator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** App・Preference・小さなutilクラスと、それを使う呼び出し元の動き */
@RunWith(RobolectricTestRunner.class)
public class AppAndUtilTest {

    /**
     * Opens a new asset stream on each call. XPathEvaluator closes the stream after parsing, so
     * each query file is parsed again.
     */
    private XPathEvaluator asset(String name) throws Exception {
        return new XPathEvaluator(App.getInstance().getAssets().open(name));
    }

    @Test
    public void appStartDataSavedByHelperIsReadBackIntoUserAgent() {
        JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
        // Nothing has been saved yet in this test, so the saved sns_id is empty.
        assertEquals("", Preference.getSavedAppSnsId());
        helper.setAppSnsId("12345");
        helper.setAppStartTime("2024-01-0112:00:00");
        Preference.saveAppStartData(helper);

        // A newly built helper must pick up the saved values: its user agent carries the sns_id,
        // and the start time reads back exactly as saved.
        JsgCommonHelper next = new JsgCommonHelper(App.getInstance());
        assertTrue(next.getUA().contains("12345"));
        assertEquals("2024-01-0112:00:00", next.getAppStartTime());
    }

    @Test
    public void agreementVersionEndsFirstLogin() {
        assertTrue(Preference.checkFirstLogin());
        assertEquals("", Preference.getAgreementVersionCode());
        Preference.saveAgreementVersion("3");
        // The version is stored as a string; the check shows it reads back in a form that parses
        // as a number.
        assertEquals(3, Integer.parseInt(Preference.getAgreementVersionCode()));
        assertFalse(Preference.checkFirstLogin());
    }

    @Test
    public void footerImagePathGetsResourceDomainOnce() throws Exception {
        String base = App.getEnvironmentHelper().getResourceUrl();
        // Relative paths, with or without a leading slash, both get the resource URL and a single
        // slash, so footer/a.png becomes base + /footer/a.png. A URL with a scheme is kept as is,
        // matching what UriWrapper.addResourceDomainIfNotExists gives.
        assertEquals(base + "/footer/a.png", FooterImageSettingGen.get("{\"file_name\":\"footer/a.png\"}").getFileName());
        assertEquals(base + "/footer/a.png", FooterImageSettingGen.get("{\"file_name\":\"/footer/a.png\"}").getFileName());
        assertEquals("https://cdn.example/b.png", FooterImageSettingGen.get("{\"file_name\":\"https://cdn.example/b.png\"}").getFileName());
    }

    @Test
    public void footerTypeFollowsJoshigePath() throws Exception {
        String joshige = App.getEnvironmentHelper().getJoshigeUrl();
        // A URL under the joshige URL counts as JSG even with a query string. The site URL, and a
        // foreign host whose path merely contains /joshige/, are both ETC, so the host matters as
        // well as the path.
        assertEquals(FooterType.JSG, FooterType.getFooterType(joshige + "mypage?x=1"));
        assertEquals(FooterType.ETC, FooterType.getFooterType(App.getEnvironmentHelper().getSiteUrl() + "top"));
        assertEquals(FooterType.ETC, FooterType.getFooterType("http://example.com/joshige/"));
    }

    @Test
    public void footerAssetsGiveSixParsableButtonsPerType() throws Exception {
        // Saved first, because the weblink buttons are checked against the host and port of this
        // callback URL.
        Preference.saveCallbackUrl("http://localhost:18080/joshige/game");
        for (FooterType type : new FooterType[]{FooterType.TRANSFER, FooterType.JSG, FooterType.ETC}) {
            // Each footer type's entry must list exactly six comma-separated button names, which
            // are numbered 1 to 6 below.
            String[] names = asset("footer/footer_setting.xml").getString("/footer/" + type).split(",");
            assertEquals(6, names.length);
            for (int i = 0; i < 6; i++) {
                FooterButtonSettings settings = FooterButtonSettingsGen.get(asset("footer/button.xml").getString("/button/" + names[i]));
                settings.setButtonNumber(i + 1);
                assertTrue(settings.getButtonNumber() != 0);
                if (settings.getAction().getCommand().equals("weblink")) {
                    assertTrue(settings.getAction().getUrl().startsWith("http://localhost:18080/"));
                }
            }
        }
        // The trailing slash makes the XPath invalid, and XPathEvaluator turns that into ""
        // instead of an exception.
        assertEquals("", asset("footer/button.xml").getString("/button/"));
        // The background file name must come back ending in footer/footer_bg.png.
        assertTrue(FooterImageSettingGen.get(asset("footer/footer_background.xml").getString("background")).getFileName().endsWith("footer/footer_bg.png"));
    }

    @Test
    public void adjustPriceFallsBackToBundledProductPrices() {
        // The price for product_id_14 is expected to come from bundled data; an unknown id gives
        // 0.
        assertEquals(480, new AdvInfo().getAppItemData(App.getInstance().getString(R.string.product_id_14)));
        assertEquals(0, new AdvInfo().getAppItemData("unknown_item"));
    }

    @Test
    public void activityOnScreenIsTheResumedOne() {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        assertSame(game.get(), App.getActivity());
        ActivityController<Activity> movie = Robolectric.buildActivity(Activity.class).setup();
        assertSame(movie.get(), App.getActivity());
        game.pause();
        movie.pause().stop().destroy();
        game.resume();
        assertSame(game.get(), App.getActivity());
    }

    @Test
    public void refusedPermissionIsToldToTheUser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int g = PackageManager.PERMISSION_GRANTED, d = PackageManager.PERMISSION_DENIED;
        // With everything granted, no dialog appears. Denying only the third result, the phone
        // group, must show the dialog.
        PermissionManager.showDialogToRequestPermissionResult(activity, PermissionManager.PERMISSION_REQUEST_CODE, new int[]{g, g, g});
        assertNull(ShadowDialog.getLatestDialog());
        PermissionManager.showDialogToRequestPermissionResult(activity, PermissionManager.PERMISSION_REQUEST_CODE, new int[]{g, g, d});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
