/*
 * Sets the footer bar layout's background from an image setting, parsed either from a string the
 * caller gives or from the background entry of the footer/footer_background.xml asset. Glide
 * fetches the image from the setting's file name plus its datetime parameter. On failure, the
 * bundled drawable found by the base file name is used if its id is positive. The background is
 * applied only in the listener callbacks.
 */
package com.renralia.joshige.baktn.footer;

import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.WebviewActivity;
import com.renralia.joshige.baktn.util.ResIdGetter;
import com.renralia.joshige.baktn.util.XPathEvaluator;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import net.vvakame.util.jsonpullparser.JsonFormatException;

import org.xml.sax.SAXException;

public class FooterBackgroundFactory {
    private final String backgroundSettingFileName = "footer/footer_background.xml";
    private WebviewActivity webviewActivity;

    public FooterBackgroundFactory(WebviewActivity webviewActivity) {
        this.webviewActivity = webviewActivity;
    }

    /**
     * The argument goes to FooterImageSettingGen.get, the same parser setBackGroundFromAssets
     * feeds with the asset's text.
     */
    public void create(String fileName) throws IOException, JsonFormatException, SAXException, ParserConfigurationException {
        FooterImageSetting imageSetting = FooterImageSettingGen.get(fileName);
        createFooterBackground(imageSetting);
    }

    /**
     * 1. Glideを利用し、フッターの背景画像を取得して設定する。失敗時はローカルの画像を使う。
     * @param imageSetting フッター背景画像の設定
     */
    private void createFooterBackground(FooterImageSetting imageSetting) {
        final LinearLayout footerLayout = (LinearLayout) webviewActivity.findViewById(R.id.footerBarLayout);
        String url = imageSetting.getFileName() + imageSetting.getDatetimeParam();
        // A non-positive id skips the fallback and leaves the current background.
        final int localImageId = ResIdGetter.toImgId(imageSetting.getBaseFileName());

        Glide.with(webviewActivity).load(url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                if(localImageId > 0) {
                    footerLayout.setBackgroundResource(localImageId);
                 }
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                footerLayout.setBackground(resource);
                return false;
            }
        }).into(footerLayout.getWidth(), footerLayout.getHeight());
    }

    public void setBackGroundFromAssets() throws IOException, JsonFormatException, SAXException, ParserConfigurationException {
        InputStream is = webviewActivity.getResources().getAssets().open(backgroundSettingFileName);
        XPathEvaluator xPathEvaluator = new XPathEvaluator(is);
        // Only the text of the background entry is used as the settings string.
        FooterImageSetting imageSetting = FooterImageSettingGen.get(xPathEvaluator.getString("background"));
        createFooterBackground(imageSetting);
    }
}
