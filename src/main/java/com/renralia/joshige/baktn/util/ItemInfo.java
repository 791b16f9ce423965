/*
 * Product table keyed by item id, holding each item's JSON; both lookups scan the keys for an
 * exact match and read one field.
 */
package com.renralia.joshige.baktn.util;

import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

/**
* 商品情報 
* 商品IDをキーに商品情報(JSON)を保持する
*/
public class ItemInfo extends Hashtable<String, JSONObject>{
	/**
	 * 商品価格情報取得処理
	 * @par item_id 商品ID
	 * @return 商品価格
	 * @exception Exception
	 */
	public int getItemPrice(String item_id) throws Exception{
		Enumeration<String> itemKeys = keys();
		while (itemKeys.hasMoreElements())
		{
			String item_key = itemKeys.nextElement();
			if ( item_key.equals(item_id))
			{
				// Micros are divided by 1,000,000 and truncated: "120000000" gives 120, and
				// "990000" gives 0. A missing field or a non-numeric value throws.
				Long price = Long.parseLong(get(item_key).getString("price_amount_micros"));
				
				return (int)(price / 1000000);
			}
		}		
		// An unknown id returns 0 here and "" from the currency lookup.
		return 0;
	}
	/**
	 * 商品価格通貨コード取得処理
	 * @par item_id 商品ID
	 * @return 通貨コード
	 * @exception Exception
	 */
	public String getPriceCurrencyCode(String item_id) throws Exception{
		Enumeration<String> itemKeys = keys();
		while (itemKeys.hasMoreElements())
		{
			String item_key = itemKeys.nextElement();
			if ( item_key.equals(item_id))
			{
				return get(item_key).getString("price_currency_code");
			}
		}		
		return "";
	}
}
