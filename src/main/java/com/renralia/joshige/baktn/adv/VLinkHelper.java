/*
 * Static wrappers around VLinkManager that pass the current activity from App and the platform and
 * contents IDs from string resources. accessVLinkAPI first loads saved start data and does nothing
 * while the SNS ID is empty. The getters return device identifiers; VID1 and VID3 feed the VID
 * callback parameter that ReportAdjust builds.
 */
package com.renralia.joshige.baktn.adv;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;
import com.renralia.vlink.sdk.VLinkManager;

public class VLinkHelper {

    public static void accessVLinkAPI() {
        // Preference のロード
        JsgCommonHelper jsgHelper = new JsgCommonHelper(App.getInstance());
        Preference.loadAppStartData(jsgHelper);
        String snsId = jsgHelper.getAppSnsId();
        // Skipped until an SNS ID has been stored.
        if (snsId.length() <= 0) {
            return;
        }
        VLinkManager.accessVLinkAPI(App.getActivity(), App.getInstance().getString(R.string.plat_form_id), App.getInstance().getString(R.string.contents_id), snsId);
    }

    public static void accessGetUniqueID() {
        VLinkManager.accessGetUniqueID(App.getActivity(), App.getInstance().getString(R.string.plat_form_id), App.getInstance().getString(R.string.contents_id));
    }

    public static String getVID1() {
        return VLinkManager.getTerminalKey(App.getActivity());
    }

    public static String getVID3() {
        return VLinkManager.getVIDv3(App.getActivity());
    }

    public static String getVLinkAccd() {
        return VLinkManager.getVLinkAccd(App.getActivity());
    }

    public static void deleteVLinkData() {
        // VLink.accdを削除
        VLinkManager.deleteAccessVLinkAPIResult(App.getActivity());
        VLinkManager.deleteVLinkAccd(App.getActivity());
    }

    public static String getGooglePlayAdID() {
        return VLinkManager.getGooglePlayAdID(App.getActivity());
    }
}
