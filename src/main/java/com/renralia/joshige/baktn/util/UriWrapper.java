/*
 * Reads query parameters from a Uri for ParameterHolder users. It also offers two static URL
 * helpers: prefixing relative paths with the resource server URL, and testing whether a URL falls
 * under a base URL.
 */
package com.renralia.joshige.baktn.util;

import android.net.Uri;

import com.renralia.joshige.baktn.App;

/**
 * Uriのクエリパラメータ
 */
public class UriWrapper implements ParameterHolder
{
	private Uri uri;

	public UriWrapper(Uri uri)
	{
		this.uri = uri;
	}

	@Override
	public String getString(String key) throws Exception
	{
		String value = uri.getQueryParameter(key);
		// A missing key throws instead of returning null. Values are trimmed, so " 5 " parses as 5
		// in getInt.
		if (value == null) throw new Exception("no parameter: " + key);
		return value.trim();
	}

	@Override
	public int getInt(String key) throws Exception
	{
		// A non-numeric value throws NumberFormatException, which callers receive as the declared
		// Exception.
		return Integer.parseInt(getString(key));
	}

	@Override
	public boolean containsParam(String key)
	{
		return uri.getQueryParameter(key) != null;
	}

	/** 相対パスならリソースサーバーのURLを前に付ける */
	public static String addResourceDomainIfNotExists(String path)
	{
		// Anything with a scheme, whether http, https or market, is returned unchanged.
		if (Uri.parse(path).getScheme() != null) return path;
		String resourceUrl = App.getEnvironmentHelper().getResourceUrl();
		// A trailing slash on the base and a leading slash on the path are both handled, so
		// exactly one slash joins them. "footer/a.png" and "/footer/a.png" give the same result.
		if (resourceUrl.endsWith("/")) resourceUrl = resourceUrl.substring(0, resourceUrl.length() - 1);
		return resourceUrl + (path.startsWith("/") ? "" : "/") + path;
	}

	/** urlがbaseUrl（ホストとパスの前方）の配下か */
	public static boolean containsPath(String url, String baseUrl)
	{
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(baseUrl);
		String path = target.getPath() == null ? "" : target.getPath();
		String basePath = base.getPath() == null ? "" : base.getPath();
		// Hosts compare ignoring case. Ports compare as parsed, -1 when absent, so an explicit
		// port does not match a missing one. The path check is a plain string prefix: base path
		// "/joshige/" matches "/joshige/mypage".
		return base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort()
				&& path.startsWith(basePath);
	}
}
