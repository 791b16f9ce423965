/*
 * Builds the footer buttons of a WebviewActivity from the XML asset footer/footer_setting.xml.
 * resolveFooterList reads the comma-separated button names for a footer type.
 * getFooterParamsForType turns each name into a parameter string through ButtonFactory.
 * createFooterForParams then creates one button per parameter, and both passes number positions
 * from 1.
 */
package com.renralia.joshige.baktn.footer;

import android.content.Context;

import com.renralia.joshige.baktn.WebviewActivity;
import com.renralia.joshige.baktn.util.XPathEvaluator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class FooterButtonSetter {

	private String footerSetting;
	public WebviewActivity webviewActivity;
	public Context context;


	public FooterButtonSetter (WebviewActivity webviewActivity){
		this.footerSetting = "footer/footer_setting.xml";
		this.webviewActivity = webviewActivity;
	}

	/**
	 * Returns the parameters even when createFooterForParams built nothing because there were not
	 * exactly six.
	 */
	public ArrayList<String> createFooterForType(FooterType footerType) throws Exception {
		ArrayList<String> footerParams = getFooterParamsForType(footerType);
		createFooterForParams(footerParams);
		return footerParams;
	}


	public void createFooterForParams(ArrayList<String> footerParams)
			throws Exception {
		if(footerParams == null){
			return;
		}
		// Only a list of exactly six builds buttons. Text "a,b,c" gives three parameters and
		// returns silently with no buttons.
		if(footerParams.size() != 6){
			return;
		}

		int i = 1;
		for(String param : footerParams){
			new ButtonFactory(webviewActivity, i).createForParam(param);
			i ++;
		}
	}

	//footer_setting.xmlからこの画面タイプのボタン名一覧を抽出する
	public ArrayList<String> resolveFooterList(FooterType footerType) throws SAXException, ParserConfigurationException, IOException {

		ArrayList<String> footerButtons = new ArrayList<String>();
		XPathEvaluator xpathEval = null;
		InputStream is = this.webviewActivity.getResources().getAssets().open(footerSetting);
		xpathEval = new XPathEvaluator(is);
		String target = "/footer/"+footerType.toString();
		// The XPath is the footer type's string under /footer. split does not trim, so "a, b"
		// yields " b" with a leading space, and an empty string gives a single empty name.
		String[] footerButtonSetting = xpathEval.getString(target).split(",");
		for(int i = 0; i < footerButtonSetting.length; i++){
			footerButtons.add(footerButtonSetting[i]);
		}
		return footerButtons;
	}

	//footer_setting.xmlからこの画面タイプのボタンに必要な情報を抽出する
	private ArrayList<String> getFooterParamsForType(FooterType footerType) throws Exception  {

		ArrayList<String> footerButtons = resolveFooterList(footerType);
		ArrayList<String> footerParams = new ArrayList<String>();
		int i = 1;
		for(String buttonName : footerButtons){
			footerParams.add(new ButtonFactory(webviewActivity, i).getFooterParamForButtonName(buttonName));
			i ++;
		}
		return footerParams;
	}

}
