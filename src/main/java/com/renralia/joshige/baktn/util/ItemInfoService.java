/*
 * Fetches in-app product details from the Google Play billing service and passes them to a
 * delegate. The product IDs come either from the caller or from numbered resource entries. load
 * binds to the billing service, and once it is connected the callback queries details for that
 * list, builds an ItemInfo keyed by product ID, and reports through onLoaded or onError. The
 * billingService field is shared between the connection callbacks and getItemData, so the query
 * can only run after onServiceConnected has set it.
 */
package com.renralia.joshige.baktn.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.delegate.ItemInfoDelegate;

import java.util.ArrayList;

import org.json.JSONObject;

public class ItemInfoService
{
	private ArrayList<String> requestIdList = new ArrayList<String>();
	private IInAppBillingService billingService = null;
	
	// APIバージョン
	private static final int GOOGLE_API_VERSION = 3;

	
	public ItemInfoService() throws Exception
	{
		// Reads the IDs from resources; a product_quantity of 3 gives product_id_1 through
		// product_id_3.
		requestIdList = this.getAllItemList();
	}
	
	// コンストラクタ
	public ItemInfoService(ArrayList<String> requestIdList)
	{	
		this.requestIdList = requestIdList;
	}
	
	// 商品情報読み込み
	public void load(final ItemInfoDelegate delegate)
	{
		ServiceConnection conn =
		new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// This must be assigned before getItemData runs, because getItemData reads the
				// field.
				billingService = IInAppBillingService.Stub.asInterface(service);
				
				ItemInfo itemInfo = null;
	        	try
				{
					itemInfo = ItemInfoService.this.getItemData();
				}
				catch (Exception e)
				{
					// A failure in the query or in JSON parsing ends here, and onLoaded is not
					// called.
					delegate.onError();
					return;
				}

				delegate.onLoaded(itemInfo);
			}
			@Override
			public void onServiceDisconnected(ComponentName name) {
				billingService = null;
			}
		};
		
        Intent bindIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package limits the bind to the Play Store app.
        bindIntent.setPackage("com.android.vending");
        App.getInstance().bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
	}
	
	// 全商品のIDリストを作成
	private ArrayList<String> getAllItemList()
	{	
		// リソースから商品IDを取得
    	ArrayList<String> productIds = new ArrayList<String>();

    	int quantity = ResGetter.getInteger("product_quantity");
    	
    	// Resource names are 1-based and include quantity; a quantity of 0 gives an empty list.
    	for (int i = 1; i <= quantity; i++)
		{
    		productIds.add(ResGetter.getStr("product_id_" + i));
    	}
    	
    	return productIds;
	}
	
	// 商品情報取得
	private ItemInfo getItemData() throws Exception
	{
    	Bundle querySkus = new Bundle();
    	querySkus.putStringArrayList("ITEM_ID_LIST", requestIdList);
    	// "inapp" asks for in-app products only, not subscriptions.
    	Bundle skuDetails = billingService.getSkuDetails(GOOGLE_API_VERSION, App.getInstance().getPackageName(), "inapp", querySkus);
        
        Integer response = skuDetails.getInt("RESPONSE_CODE");

        	// 成功時処理
        if (response == 0)
        {
            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
        	ItemInfo itemInfo = new ItemInfo();
        	
        	for (String res : responseList)
            {
            	JSONObject jsonObj = new JSONObject(res);
            	itemInfo.put(jsonObj.getString("productId"), jsonObj);
            }
        	
        	return itemInfo;
        }
        
        	// 成功以外まとめて
        return new ItemInfo();
	}
}
