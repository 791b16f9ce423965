/*
 * Entry points for reporting install, app start and purchase events to Adjust through
 * ReportAdjust. registerInstall sends only while the install flag in Preference is empty, and
 * registerAppStart sends on every call. registerPurchase sends revenue for the product and
 * ItemInfo passed to the two-argument constructor.
 */
package com.renralia.joshige.baktn.adv;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.util.ItemInfo;
import com.renralia.joshige.baktn.util.Preference;

public class AdvHelper {

    /**
     * Set only by the two-argument constructor; registerPurchase reads both.
     */
    private ItemInfo itemInfo;
    private String productId;

    public AdvHelper() {

    }

    public AdvHelper(String productId, ItemInfo itemInfo) {
        this.productId = productId;
        this.itemInfo = itemInfo;
    }

    /**
     * 課金実績の登録
     */
    public void registerPurchase() {

        // 広告無し
        if (App.getInstance().getString(R.string.advertisement_flag).equals("1")) {
            // When advertisement_flag is "1", no purchase is reported.
            return;
        }

        // Any exception, including one thrown while building AdvInfo, is dropped so it never
        // reaches the caller.
        try {
            ReportAdjust.purchase(productId, itemInfo);
        } catch (Exception e) {
            // 例外は無視する
        }
    }

    /**
     * インストール実績の登録
     */
    public void registerInstall() {
        // インストール済
        if (Preference.getInstall().length() != 0) {
            return;
        }

        // このトークンで送信
        String token = App.getInstance().getString(R.string.adjust_install);
        // An empty AdvInfo has price 0, so the event carries no revenue; the install flag is saved
        // only after trackEvent returns.
        AdvInfo advInfo = new AdvInfo();

        // 実績送信
        ReportAdjust.trackEvent(token, advInfo);

        // インストール済に
        Preference.saveInstall();
    }

    /**
     * アプリ起動実績の登録
     */
    public void registerAppStart() {

        // このトークンで送信
        String token = App.getInstance().getString(R.string.adjust_app_start);
        AdvInfo advInfo = new AdvInfo();

        // 実績送信
        ReportAdjust.trackEvent(token, advInfo);
    }

}
