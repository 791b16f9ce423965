/*
 * Configures one footer button of a WebviewActivity from a settings string, which is read from the
 * footer/button.xml asset by button name or passed in directly. The string is parsed into
 * FooterButtonSettings, which drive the button's view id, enabled and visible state, background
 * images and click action. Backgrounds load through Glide from a URL and fall back to a bundled
 * drawable when loading fails. With separate active and inactive images, both drawables wait in
 * fields until both arrive, then become one background keyed on the enabled state. Touches also
 * play the default sound effect and fade the button.
 */
package com.renralia.joshige.baktn.footer;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renralia.joshige.baktn.WebviewActivity;
import com.renralia.joshige.baktn.bgm.SePlayer;
import com.renralia.joshige.baktn.util.ResIdGetter;
import com.renralia.joshige.baktn.util.XPathEvaluator;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import net.vvakame.util.jsonpullparser.JsonFormatException;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

public class ButtonFactory {

    private final String buttonSettingFileName = "footer/button.xml";
    private WebviewActivity webviewActivity;
    /**
     * Used as the view id of the button to configure; it replaces whatever number the parsed
     * settings held.
     */
    private int buttonNumber;
    private String buttonName;
    /**
     * Hold the drawables of a pending two-state load; createButton resets them, and both Glide
     * callbacks for one button write into them.
     */
    private Drawable activeImageDrawable = null;
    private Drawable inactiveImageDrawable = null;

    private final String KEY_RESOURCE_ID = "id";
    private final String KEY_RESOURCE_URL = "url";

    public ButtonFactory(WebviewActivity webviewActivity, int buttonNumber) {
        this.webviewActivity = webviewActivity;
        this.buttonNumber = buttonNumber;
    }

    public ButtonFactory(WebviewActivity webviewActivity, String buttonName, int buttonNumber) {
        this.webviewActivity = webviewActivity;
        this.buttonName = buttonName;
        this.buttonNumber = buttonNumber;
    }

    /**
     * Needs the constructor that takes a name; with the other one buttonName is null and the XPath
     * becomes /button/null.
     */
    public void create() throws IOException, JsonFormatException, SAXException, ParserConfigurationException {
        String footerParam = getFooterParamForButtonName(this.buttonName);
        createForParam(footerParam);
    }

    public void createForParam(String footerParam) throws IOException, JsonFormatException, SAXException, ParserConfigurationException {
        // The factory's number overrides the parsed one so that createButton looks up this
        // factory's button.
        FooterButtonSettings settings = FooterButtonSettingsGen.get(footerParam);
        settings.setButtonNumber(buttonNumber);
        createButton(settings);
    }

    public void createButton(FooterButtonSettings settings) {
        // The button number is used directly as the view id.
        final Button button = (Button) webviewActivity.findViewById(settings.getButtonNumber());
        // Clearing both drawables first stops a previous call's image from completing the new
        // pair.
        initImageStatus();
        setImageOfButton(button, settings);
        setOnClickListenerOfButton(button, settings);
        // Only an enable flag of exactly 1 enables the button; only a visible flag of 0 hides it
        // with GONE, and any other value shows it.
        button.setEnabled(settings.getEnableFlag() == 1);
        if(settings.getVisibleFlag() == 0) {
            button.setVisibility(View.GONE);
        }
        else {
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 1. ボタンに設定されている画像ファイル名から画像URLとドローワブルリソースIDを取得
     * 2. Glideを利用して1の画像URLから、ボタンに画像をロード
     * @param button ボタン
     * @param settings ボタン設定
     */
    private void setImageOfButton(Button button, FooterButtonSettings settings) {
        // The two-state path runs only when both active and inactive file names are non-empty;
        // otherwise the single image serves every state.
        if (hasAllButtonImageFileName(settings)) {
            // 1.
            Map<String, Object> activeImageParam = setImageParam(settings.getActiveImage().getFileName() + settings.getActiveImage().getDatetimeParam(), ResIdGetter.toImgId(settings.getActiveImage().getBaseFileName()));
            // 2.
            loadImageWithStatus(button, activeImageParam, true, true);

            // 1.
            Map<String, Object> inactiveImageParam = setImageParam(settings.getInactiveImage().getFileName() + settings.getInactiveImage().getDatetimeParam(), ResIdGetter.toImgId(settings.getInactiveImage().getBaseFileName()));
            // 2.
            loadImageWithStatus(button, inactiveImageParam, false, true);
        } else {
            // 1.
            Map<String, Object> imageParam = setImageParam(settings.getImage().getFileName() + settings.getImage().getDatetimeParam(), ResIdGetter.toImgId(settings.getImage().getBaseFileName()));
            // A single image goes straight to the background, with no switching on the enabled
            // state.
            loadImageWithStatus(button, imageParam, false, false);
        }
    }

    /**
     * 1. 画像URLとドローワブルリソースIDをマップにまとめる
     * @param fileName 画像URL
     * @param resImgId ドローワブルリソースID
     */
    private Map<String, Object> setImageParam(String fileName, int resImgId) {
        Map<String, Object> imageParam = new HashMap<String, Object>();
        imageParam.put(KEY_RESOURCE_ID, resImgId);
        imageParam.put(KEY_RESOURCE_URL, fileName);

        return imageParam;
    }

    /**
     * 2. Glideを利用して画像URLから、ボタンに画像をロード
     * 3. ロードに失敗した場合は、ドローワブルリソースIDが有効ならそのドローワブルリソースを取得
     * 4. 取得した画像をボタンの背景に設定
     * @param button ボタン
     * @param imageParam 画像情報
     * @param isStatusActive true -> active画像 / false -> inactive画像
     * @param hasButtonStatus true -> 画像がactiveとinactiveの2種類 / false -> 画像が1種類のみ
     */
    private void loadImageWithStatus(final Button button, Map<String, Object> imageParam, final Boolean isStatusActive, final Boolean hasButtonStatus) {
        // Unboxes the stored Integer; a non-positive id turns off the bundled-drawable fallback.
        final int imageId = (int) imageParam.get(KEY_RESOURCE_ID);
        String url = (String) imageParam.get(KEY_RESOURCE_URL);

        Glide.with(webviewActivity).load(url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // On failure with a usable id, the bundled drawable takes the same route a loaded
                // image would, single or two-state.
                if (imageId > 0) {
                    Log.d("Glide", "[st]" + String.valueOf(isStatusActive) + " onException:" + model);
                    Drawable drawable = ResourcesCompat.getDrawable(webviewActivity.getBaseContext().getResources(), imageId, null);
                    if (hasButtonStatus) {
                        setDrawableWithStatus(button, drawable, isStatusActive);
                    } else {
                        setDrawable(button, drawable);
                    }
                }
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                Log.d("Glide", "[st]" + String.valueOf(isStatusActive) + " onResourceReady:" + model);
                if (hasButtonStatus) {
                    setDrawableWithStatus(button, resource, isStatusActive);
                } else {
                    setDrawable(button, resource);
                }
                return false;
            }
        }).into(button.getWidth(), button.getHeight());
    }

    private void setDrawable(Button button, Drawable drawable) {
        button.setBackground(drawable);
    } 

    /**
     * 4. activeとinactiveの2種類の画像のドローワブルを、それぞれinitImageStatusで初期化した変数に保存し、
     * 両方揃ったら状態別の背景としてボタンに設定
     */
    private void setDrawableWithStatus(Button button, Drawable drawable, Boolean isActive) {
        setEachDrawableByStatus(isActive, drawable);
        // The background is set only once both drawables are present, so it updates when the
        // second load finishes, in either order; enabled shows the active image and disabled shows
        // the inactive one.
        if (activeImageDrawable != null && inactiveImageDrawable != null) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, activeImageDrawable);
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, inactiveImageDrawable);
            button.setBackground(stateListDrawable);
        }
    }

    private void setEachDrawableByStatus(Boolean isActive, Drawable drawable) {
        if (isActive)
            activeImageDrawable = drawable;
        else
            inactiveImageDrawable = drawable;
    }

    private void setOnClickListenerOfButton(Button button, final FooterButtonSettings buttonInfo) {
    	button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commands other than back, reload and weblink make the click do nothing.
                if (buttonInfo.getAction().getCommand().equals("back")) {
                    webviewActivity.back();
                } else if (buttonInfo.getAction().getCommand().equals("reload")) {
                    webviewActivity.reload();
                } else if (buttonInfo.getAction().getCommand().equals("weblink")) {
                    // weblink opens the action's own URL in the same web view activity.
                    webviewActivity.loadUrl(buttonInfo.getAction().getUrl());
                }

            }
        });

        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A press plays the default sound and fades the button to 20% opacity over 200 ms;
                // a release fades it back to full over 200 ms.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        SePlayer.getInstance().defaultSePlay();
                        fadeButton(1f,0.2f,200,button);
                        break;
                    case MotionEvent.ACTION_UP:
                        fadeButton(0.2f,1f,200,button);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // fires.
                return false;
            }
        });
    }

    /**
     * Reads the text at /button/<buttonName> in the asset XML; that text is the settings string
     * createForParam parses.
     */
    String getFooterParamForButtonName(String buttonName) throws IOException, JsonFormatException, SAXException, ParserConfigurationException  {
        InputStream is = webviewActivity.getResources().getAssets().open(buttonSettingFileName);
        XPathEvaluator xPathEvaluator = new XPathEvaluator(is);
        String xPath = "/button/" + buttonName;
        return xPathEvaluator.getString(xPath);
    }

    private boolean hasAllButtonImageFileName(FooterButtonSettings settings) {
        return !StringUtils.isEmpty(settings.getActiveImage().getFileName()) && !StringUtils.isEmpty(settings.getInactiveImage().getFileName());
    }

    private void initImageStatus() {
        activeImageDrawable = null;
        inactiveImageDrawable = null;
    }

    /**
     * setFillAfter keeps the end alpha after the animation finishes, so the button stays dimmed
     * while held.
     */
    private void fadeButton(float from , float to , int duration, Button button){
        AlphaAnimation fadeAnimation = new AlphaAnimation(from,to);
        fadeAnimation.setDuration(duration);
        fadeAnimation.setFillAfter(true);
        button.startAnimation(fadeAnimation);
    }

}
