/*
 * Names kinds of destination and builds the access URL for each from a command; toEnum maps
 * unknown names to SITE.
 */
package com.renralia.joshige.baktn.footer;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;

public enum UrlType {
        JOSHIGE,
        SITE,
        TOP,
        RECOMMEND,
        ;
        
        private static final UrlType defValue = SITE;
        
        /**
         * 文字列をenumに変換
         * 
         * @param value
         *            変換対象の文字列
         * @return 変換したenum
         */
        public static final UrlType toEnum(String value) {
            for (UrlType type : values()) {
                if (value.equalsIgnoreCase(type.toString())) {
                    return type;
                }
            }
            return defValue;
        }
        
        /**
         * SITE goes to the contents URL, TOP ignores the command and uses the stored start URL
         * with the app-id parameter, RECOMMEND appends the app ID to the command (x and 123 give
         * x123), and JOSHIGE falls to the last branch.
         */
        public String getUrl(String joshigeCommand){
            JsgCommonHelper uriHelper = new JsgCommonHelper(App.getInstance());
            if(this.equals(SITE)){
                return uriHelper.getAccessUrlForContents(joshigeCommand);
            }else if(this.equals(TOP)){
                return Preference.getStartUrl()+ "?" + App.getInstance().getString(R.string.jsg_access_param_app_id)
                        + App.getEnvironmentHelper().getAppId();
            }else if(this.equals(RECOMMEND)){
                // おすすめページ用：コマンドにアプリIDを付加する
                return uriHelper.getAccessUrlForJoshige(joshigeCommand + App.getEnvironmentHelper().getAppId());
            }else{
                return uriHelper.getAccessUrlForJoshige(joshigeCommand);
            }
        }
    }
