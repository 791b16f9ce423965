/*
 * Holds the price and currency code attached to an Adjust event. The no-argument form keeps 0 and
 * an empty code, which ReportAdjust sends without revenue. The product form reads ItemInfo and,
 * when that gives nothing usable, falls back to the price table in string resources, counted in
 * JPY.
 */
package com.renralia.joshige.baktn.adv;

import com.renralia.joshige.baktn.util.ItemInfo;
import com.renralia.joshige.baktn.util.ResGetter;

public class AdvInfo {

    private int price = 0;
    private String currencyCode = "";

    public AdvInfo() {

    }

    /**
     * <br>
     * <B>概要</B><br>
     * <br>
     * 広告用情報の作成<br>
     * 
     * @param productId
     * @param itemInfo
     * @throws Exception
     */
    public AdvInfo(String productId, ItemInfo itemInfo) throws Exception {

        // 価格
        price = itemInfo.getItemPrice(productId);

        // 通貨コード
        currencyCode = itemInfo.getPriceCurrencyCode(productId);

        //　無料コンテンツや通貨コードが取得出来ない場合
        if (price == 0 || currencyCode.equals("")) {
            // Example: if ItemInfo gives 0 and the product equals product_id_2, price becomes
            // product_price_2 in JPY; if no resource matches, price is 0 with JPY.
            price = getAppItemData(productId);
            currencyCode = "JPY";
        }
    }

    public int getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * アプリ内アイテムのStringsから取得
     * 
     * @param targetProductId
     * @return
     */
    public int getAppItemData(String targetProductId) {

        // Checks product_id_1 up to product_id_N, where N is product_quantity (re-read on each
        // pass), and returns the price of the first match.
        for (int s = 1; s <= ResGetter.getInteger("product_quantity"); s++) {
            String productId = ResGetter.getStr("product_id_" + String.valueOf(s));
            if (!targetProductId.equals(productId)) {
                continue;
            }
            // 登録
            return getItemPrice(s);
        }

        return 0;
    }

    private int getItemPrice(int i) {
        return ResGetter.getInteger("product_price_" + String.valueOf(i));
    }
}
