/*
 * Looks up integer and string resources by name through ResIdGetter. It returns 0 or "" when no
 * resource has that name.
 */
package com.renralia.joshige.baktn.util;

import com.renralia.joshige.baktn.App;

/**
 * 名前でリソースの値を取得する
 */
public class ResGetter {

	public static int getInteger(String name) {
		int id = ResIdGetter.getId(name, "integer");
		return id == 0 ? 0 : App.getInstance().getResources().getInteger(id);
	}

	public static String getStr(String name) {
		int id = ResIdGetter.toStrId(name);
		return id == 0 ? "" : App.getInstance().getString(id);
	}
}
