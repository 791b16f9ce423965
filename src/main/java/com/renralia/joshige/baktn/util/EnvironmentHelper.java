/*
 * Holds the app id and server URLs for one of four environments. Each set method fills every
 * static field at once from string resources, so the choice is shared by every instance. The
 * getters fall back to the production resources for any field still null, and the debug flag stays
 * false until a non-production setter runs.
 */
package com.renralia.joshige.baktn.util;

import android.content.Context;

import com.renralia.joshige.baktn.R;

public class EnvironmentHelper {

	/**
	 * Used only to read string resources; the chosen values are static.
	 */
	private Context context;
	private static String appId;
	private static String siteUrl;
	private static String joshigeUrl;
	private static String resourceUrl;
	private static boolean isDebugForJsgServiceCheck;
	
	public EnvironmentHelper(Context context){
		this.context = context;
	}
	
	public void setProduction(){
		setEnvironmentValues(
				context.getString(R.string.app_id),
				context.getString(R.string.site_url),
				context.getString(R.string.joshige_url),
				context.getString(R.string.resource_url),
				false);
	}
	
	public void setStaging(){
		setEnvironmentValues(
				context.getString(R.string.app_staging_id),
				context.getString(R.string.site_staging_url),
				context.getString(R.string.joshige_test_url),
				context.getString(R.string.resource_staging_url),
				true);
	}
	
	public void setTest(){
		setEnvironmentValues(
				context.getString(R.string.app_test_id),
				context.getString(R.string.site_test_url),
				context.getString(R.string.joshige_test_url),
				context.getString(R.string.resource_staging_url),
				true);
	}
	
	public void setJoshigePreTest(){
		setEnvironmentValues(
				context.getString(R.string.app_test_id),
				context.getString(R.string.site_pre_test_url),
				context.getString(R.string.joshige_pre_test_url),
				context.getString(R.string.resource_pre_test_url),
				true);
	}
	
	/**
	 * Writes all five fields together, so switching environments never keeps a value from the
	 * previous one.
	 */
	private void setEnvironmentValues(
			String appId,
            String siteUrl,
            String joshigeUrl,
            String resourceUrl,
            boolean isDebugForJsgServiceCheck){
		EnvironmentHelper.appId = appId;
		EnvironmentHelper.siteUrl = siteUrl;
		EnvironmentHelper.joshigeUrl = joshigeUrl;
		EnvironmentHelper.resourceUrl = resourceUrl;
		EnvironmentHelper.isDebugForJsgServiceCheck = isDebugForJsgServiceCheck;
	}
	
	public String getAppId(){
		// Before any set method runs, this returns the production app id.
		if(null == appId){
			return context.getString(R.string.app_id);
		}
		
		return appId;
	}
	
	public String getSiteUrl(){
		if(null == siteUrl){
			return context.getString(R.string.site_url);
		}
		
		return siteUrl;
	}
	
	public String getJoshigeUrl(){
		if(null == joshigeUrl){
			return context.getString(R.string.joshige_url);
		}
		
		return joshigeUrl;
	}
	
	public String getResourceUrl(){
		if(null == resourceUrl){
			return context.getString(R.string.resource_url);
		}
		
		return resourceUrl;
	}
	
	public boolean isDebugForJsgServiceCheck(){
		return isDebugForJsgServiceCheck;
	}
}
