/*
 * Adapts an org.json JSONObject to ParameterHolder, either wrapping an existing object or parsing
 * text.
 */
package com.renralia.joshige.baktn.util;

import org.json.JSONObject;

public class JSONObjectWrapper implements ParameterHolder
{
	private JSONObject json;
	
	public JSONObjectWrapper(JSONObject json)
	{
		this.json = json;
	}
	
	public JSONObjectWrapper(String json) throws Exception
	{
		this.json = new JSONObject(json);
	}

	@Override
	public String getString(String key) throws Exception
	{
		// Values are trimmed, so " 100 " comes back as "100".
		return json.getString(key).trim();
	}
	
	@Override
	public int getInt(String key) throws Exception
	{
		return json.getInt(key);
	}

	@Override
	public boolean containsParam(String key)
	{
		// has checks only that the key is present, so a key mapped to JSON null still counts.
		if (json.has(key)) return true;

		return false;
	}
	
}
