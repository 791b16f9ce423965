/*
 * Turns resource names into ids with Resources.getIdentifier in the app's own package, with each
 * public method fixing the resource type.
 */
package com.renralia.joshige.baktn.util;

import com.renralia.joshige.baktn.App;

/**
 * 名前からリソースIDを取得する（無ければ0）
 */
public class ResIdGetter {

	public static int toImgId(String name) {
		return getId(name, "drawable");
	}

	public static int toStrId(String name) {
		return getId(name, "string");
	}

	public static int getLayoutId(String name) {
		return getId(name, "id");
	}

	static int getId(String name, String type) {
		// A null or empty name gives 0 without a lookup; getIdentifier also returns 0 for unknown
		// names.
		if (name == null || name.isEmpty()) return 0;
		App app = App.getInstance();
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}
}
