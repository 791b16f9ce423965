package com.renralia.joshige.baktn.footer;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.util.ResIdGetter;

import org.apache.commons.lang3.StringUtils;

public class FooterButtonActionSetting {
	/** given_property=true jsonkey_int_type=use_long */
	private String command;

	/** given_property=true */
	private String url;

	/** given_property=true */
	private String function;


	/** URLの組み立てに使う文字列リソース名 */
	/** given_property=true */
	private String urlInfo;
	/** URLの種別 */
	/** given_property=true */
	private String urlType;

	/**
	 * getter for command
	 *
	 * given_property=true jsonkey_int_type=use_long
	 * @return the command
	 */
	public String getCommand() {
		// A null command reads as an empty string, so callers can compare it without a null check.
		return command != null ? command : "";
	}

	/**
	 * setter for command
	 *
	 * given_property=true jsonkey_int_type=use_long
	 * @param command the command to set
	 */
	public void setCommand(String command) {
		this.command = command;
	}

	/**
	 * getter for url
	 *
	 * given_property=true
	 * @return the url
	 */
	public String getUrl() {
		// The url is reported only for the "weblink" command. Any other command, or none, yields
		// an empty string, so encoding writes an empty url for those commands.
		if(!StringUtils.isEmpty(command) && command.equals("weblink")){
			/** リソースIDがセットされている場合には動的変換 */
			if(StringUtils.isEmpty(urlInfo) || StringUtils.isEmpty(urlType)){
				return url;
			} else {
				// When both urlInfo and urlType are set, urlInfo names a string resource whose
				// text is turned into the url by its type, and the stored url is ignored.
				String path = App.getInstance().getString(ResIdGetter.toStrId(urlInfo));
				return UrlType.toEnum(urlType).getUrl(path);
			}
		}
		return "";
	}

	/**
	 * setter for url
	 *
	 * given_property=true
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * getter for function
	 *
	 * given_property=true
	 * @return the function
	 */
	public String getFunction() {
		// function is reported only for the "callback" command and is empty otherwise.
		if(!StringUtils.isEmpty(command) && command.equals("callback")){
			return function;
		}
		return "";
	}

	/**
	 * setter for function
	 *
	 * given_property=true
	 * @param function the function to set
	 */
	public void setFunction(String function) {
		this.function = function;
	}

	public String getUrlInfo() {
		return urlInfo;
	}

	public void setUrlInfo(String urlInfo) {
		this.urlInfo = urlInfo;
	}

	public UrlType getUrlType() {
		return UrlType.toEnum(urlType);
	}

	public void setUrlType(String urlType) {
		this.urlType = urlType;
	}
}
