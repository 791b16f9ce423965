/*
 * Looks up store details for a list of product IDs and returns each ID with its price. The
 * constructor parses the "itemList" parameter into requestItemList, and run passes that list to
 * ItemInfoService with a delegate. When onLoaded fires, the ItemInfo is turned into a JSON array,
 * added to the response, and completion is reported. The delegate's onError, or any failure while
 * building the array, reports UNHANDLED_ERROR instead.
 */
package com.renralia.joshige.baktn.webapi;

import com.renralia.joshige.baktn.delegate.ItemInfoDelegate;
import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;
import com.renralia.joshige.baktn.util.ItemInfo;
import com.renralia.joshige.baktn.util.ItemInfoService;

import java.util.ArrayList;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 送られてきたItemListの商品ID配列に対して、ストアから商品情報を取得して返却する
 *
 * ＜コールバック＞
 *      ・正常取得の場合はthis.onCompletedを呼び、
 *      ・取得時にエラーが起きた場合には、onErrorを呼ぶ
 */
public class ProductItemLoadDetailsService extends BaseService {
    /**
     * Holds the IDs in the order they appear in the itemList array, with any duplicates kept as
     * given.
     */
    ArrayList<String> requestItemList = new ArrayList<String>();

    public ProductItemLoadDetailsService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setItemList(dto);
    }

    @Override
    public void run() {
        try {
            final ItemInfoService itemInfoService = new ItemInfoService(requestItemList);

            itemInfoService.load(new ItemInfoDelegate() {
                @Override
                public void onLoaded(ItemInfo itemInfo) {
                    try {
                        addParams(getAllItemInfo(itemInfo));
                        onCompleted();
                    } catch (Exception e) {
                        // The outer class has to be named here: the anonymous delegate declares
                        // its own onError, which hides the service's onError(WebApiStatus) by
                        // name.
                        ProductItemLoadDetailsService.this.onError(WebApiStatus.UNHANDLED_ERROR);
                    }
                }

                @Override
                public void onError() {
                    ProductItemLoadDetailsService.this.onError(WebApiStatus.UNHANDLED_ERROR);
                }
            });
        } catch (Exception e) {
            // 予期しないエラー
        }
    }

    private void setItemList(WebDTO dto) throws Exception {
        // "itemList" holds a JSON array encoded as a string, for example "[\"id1\",\"id2\"]". A
        // missing key or a malformed array makes the constructor throw.
        JSONArray itemList = new JSONArray(dto.getParams().getString("itemList"));
        for (int i = 0; i < itemList.length(); i++) {
            requestItemList.add(itemList.getString(i));
        }
    }

    private JSONArray getAllItemInfo(ItemInfo itemInfo) throws Exception {
        JSONArray itemInfoArray = new JSONArray();
        // Entries follow the order of itemInfo.keys() and cover whatever IDs the ItemInfo
        // contains.
        Enumeration<String> orderedKeys = itemInfo.keys();
        while(orderedKeys.hasMoreElements()) {
            String productId = orderedKeys.nextElement();
            // Each entry becomes {"productId": id, "price": price}, with the price kept as the
            // store's string. A failure reading the price ends in UNHANDLED_ERROR through the
            // catch in onLoaded.
            String priceString = itemInfo.get(productId).getString("price");
            JSONObject itemInfoJson = new JSONObject();
            itemInfoJson.put("productId", productId);
            itemInfoJson.put("price", priceString);
            itemInfoArray.put(itemInfoJson);
        }
        return itemInfoArray;
    }
}
