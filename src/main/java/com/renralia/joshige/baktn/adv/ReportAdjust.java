/*
 * Builds and sends Adjust events. getAdjustEvent attaches device, platform, content, SNS and token
 * callback parameters. trackEvent adds revenue only when the AdvInfo has a positive price and a
 * currency code. purchase sends the shared purchase event and, for one configured product, a
 * second event without revenue.
 */
package com.renralia.joshige.baktn.adv;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.util.ItemInfo;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;

public class ReportAdjust {
    // 実績登録用通貨コード
    private static String currencyCode = "";

    /**
     * 実績送信
     * 
     * @param token
     * @param advInfo
     */
    static public void trackEvent(String token, AdvInfo advInfo) {

        double price = (double) advInfo.getPrice();
        currencyCode = advInfo.getCurrencyCode();
        AdjustEvent event = ReportAdjust.getAdjustEvent(token);
        // 無料アイテム対応
        if (price > 0 && !currencyCode.equals("")) {
            event.setRevenue(price, currencyCode);
        }

        Adjust.trackEvent(event);
    }

    /**
     * 課金実績送信
     * 
     * @param productId
     * @param itemInfo
     * @throws Exception
     */
    static public void purchase(String productId, ItemInfo itemInfo) throws Exception {

        // Can throw during ItemInfo lookups, before any event is sent.
        AdvInfo advInfo = new AdvInfo(productId, itemInfo);

        // 全アプリで共通のイベントを登録
        trackEvent(App.getInstance().getString(R.string.adjust_purchase), advInfo);

        // 個別の実績送信を行う
        // 48時間アイテム
        if (productId.equals(App.getInstance().getString(R.string.product_id_14))) {
            // Extra event only when productId equals the product_id_14 resource; its empty AdvInfo
            // means no revenue.
            AdvInfo advInfo2 = new AdvInfo();
            ReportAdjust.trackEvent(App.getInstance().getString(R.string.adjust_android_48Hitem), advInfo2);
        }
    }

    /**
     * AdjustEvent の作成
     * 
     * @param token
     * @return
     */
    static public AdjustEvent getAdjustEvent(String token) {
        // Preference のロード
        JsgCommonHelper jsgHelper = new JsgCommonHelper(App.getInstance());
        // Loads saved start data into jsgHelper first, so getAppSnsId below returns the stored
        // value.
        Preference.loadAppStartData(jsgHelper);

        // The VID parameter joins VID1 and VID3 with an empty field between them, e.g. "a,,b".
        AdjustEvent event = new AdjustEvent(token);

        // VID
        event.addCallbackParameter("VID", VLinkHelper.getVID1() + ",," + VLinkHelper.getVID3());
        // プラットフォームID
        event.addCallbackParameter("platform_id", App.getInstance().getString(R.string.plat_form_id));
        // コンテンツID
        event.addCallbackParameter("contents_id", App.getInstance().getString(R.string.contents_id));
        // snsid
        event.addCallbackParameter("sns_id", jsgHelper.getAppSnsId());
        // トークン名を持っておく
        event.addCallbackParameter("token", token);

        return event;
    }
}
