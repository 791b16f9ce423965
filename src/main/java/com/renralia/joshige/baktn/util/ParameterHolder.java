/*
 * Lets callers read named string or int parameters, and test for them, without knowing their
 * source; UriWrapper reads them from a Uri query.
 */
package com.renralia.joshige.baktn.util;

/**
 * キーで値を取り出せるパラメータ
 */
public interface ParameterHolder
{
	String getString(String key) throws Exception;

	int getInt(String key) throws Exception;

	boolean containsParam(String key);
}
