/*
 * Classifies the page shown into a footer kind and keeps the latest result in a static field
 * shared by every caller. setFooterType resolves a URL and caches it; getFooterType() reads that
 * cache, falling back to ETC before any successful set.
 */
package com.renralia.joshige.baktn.footer;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.BaseActivity;
import com.renralia.joshige.baktn.util.UriWrapper;

public enum FooterType {
    TRANSFER,
    JSG,
    ETC,
    ;
    
    private static FooterType footerType = null;
    private static final FooterType defValue = ETC;

    /**
     * 文字列をenumに変換
     * 
     * @param value
     *            変換対象の文字列
     * @return 変換したenum
     */
    public static final FooterType toEnum(String value) {
        for (FooterType type : values()) {
            // Case-insensitive match on the constant name; text matching no constant gives ETC.
            if (value.equalsIgnoreCase(type.toString())) {
                return type;
            }
        }
        return defValue;
    }
    
    public static void setFooterType(String url){

        try{
            // On an exception the stack trace is printed and the earlier cached type is kept.
            footerType = getFooterType(url);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public static FooterType getFooterType(){
        if(footerType != null){
            return footerType;
        }
        return defValue;
    }

    public static FooterType getFooterType(String url) throws Exception{

        // JoshigeのURLを含むか判定
        if(UriWrapper.containsPath(url, App.getEnvironmentHelper().getJoshigeUrl()) ){
            // BaseActivityのtransferフラグで判定
            if(BaseActivity.getTransfer()){
                return TRANSFER;
            }else{
                return JSG;
            }
        }else{
            return ETC;
        }

    }
}
