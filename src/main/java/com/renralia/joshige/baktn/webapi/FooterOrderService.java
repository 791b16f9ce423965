/*
 * Sets up the footer from the request: whether it is visible, an optional background image
 * description, and a list of button entries. All parsing happens in the constructor, which also
 * hands the button list to WebviewActivity. Run then animates the visibility, builds the
 * background if one was given, builds the buttons and reports completion. Exceptions from building
 * the background or the buttons are caught, so completion is reported even when they fail.
 */
package com.renralia.joshige.baktn.webapi;

import android.util.Log;

import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.WebviewActivity;
import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;
import com.renralia.joshige.baktn.footer.FooterBackgroundFactory;
import com.renralia.joshige.baktn.footer.FooterButtonSetter;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * フッターパラメータを設定する
 *
 * ＜コールバック＞
 *      ・なし
 */
public class FooterOrderService extends BaseService {
    private boolean footerVisibleFlag = true;
    /**
     * Filled from the "footer" JSON array, one string per element, in array order.
     */
    ArrayList<String> footerParams = new ArrayList<String>();
    private String footerBackgroundImageInfo = "";

    public FooterOrderService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setFooterParams(dto);
    }

    @Override
    public void run() {
        // Runs first, and also when no visible_flag was sent; in that case the footer is shown,
        // because the flag defaults to true.
        WebviewActivity.getInstance().executeFooterAnimation(footerVisibleFlag);

        if (footerBackgroundImageInfo != null && footerBackgroundImageInfo.length() > 0) {
            FooterBackgroundFactory footerBackgroundFactory = new FooterBackgroundFactory(WebviewActivity.getInstance());
            try {
                footerBackgroundFactory.create(footerBackgroundImageInfo);
            } catch (Exception e) {
                // The error is logged only when the debug_flag string resource equals "1";
                // otherwise it is dropped.
                if (WebviewActivity.getInstance().getString(R.string.debug_flag).equals("1")) {
                    Log.d("FooterBackgroundError:", String.valueOf(e.getMessage()));
                }
            }
        }

        FooterButtonSetter setter = new FooterButtonSetter(WebviewActivity.getInstance());
        try {
            setter.createFooterForParams(footerParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        onCompleted();
    }

    private void setFooterParams(WebDTO dto) throws Exception {
        if (dto.getParams().has("visible_flag")) {
            int isVisible = dto.getParams().getInt("visible_flag");
            // Only the value 1 means visible. A value of 0, 2 or any other integer hides the
            // footer.
            footerVisibleFlag= (isVisible == 1)?  true: false;
        }

        if (dto.getParams().has("background_image")) {
            footerBackgroundImageInfo = dto.getParams().getString("background_image");
        }

        if (dto.getParams().has("footer")) {
            String footer = dto.getParams().getString("footer");
            // The "footer" value is a string that itself holds a JSON array; for example,
            // "[\"a\",\"b\"]" gives two entries. A string that doesn't parse as a JSON array makes
            // the constructor throw.
            JSONArray footerJson = new JSONArray(footer);
            for (int i = 0; i < footerJson.length(); i++) {
                footerParams.add(footerJson.getString(i));
            }
            WebviewActivity.getInstance().setFooterParams(footerParams);
        }
    }
}
