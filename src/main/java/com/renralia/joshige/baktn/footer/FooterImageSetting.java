/*
 * Holds one footer image's file name and update time as strings and derives values from them: the
 * name with a resource domain added when absent, the bare base name, and a query parameter built
 * from the update time. Null or empty fields come back as empty strings rather than null.
 */
package com.renralia.joshige.baktn.footer;

import android.net.Uri;

import com.renralia.joshige.baktn.util.UriWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * FooterImageSetting
 * 
 */
public class FooterImageSetting {

    /** 画像ファイル名 */
    private String fileName;
    /** 最終更新日時 */
    private String updateAt;

    public String getFileName() {
        if (StringUtils.isEmpty(fileName)) {
            return "";
        }
        return UriWrapper.addResourceDomainIfNotExists(fileName);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     *
     * ファイル名のベースを返す
     *
     * @return ベースファイル名
     */
    public String getBaseFileName() {
        if (StringUtils.isEmpty(fileName)) {
            return "";
        }
        // The base name is the text between the last '/' and the last '.'; e.g. img/foot.png gives
        // 3 and 8, so "foot". With no dot, a dot inside a directory part, or a leading dot, the
        // raw name is returned.
        int startPos = fileName.lastIndexOf( '.' );
        int endPos   = fileName.lastIndexOf( '/' );
        if (startPos == -1 || startPos < endPos) {
            // ベースファイル名を取得できない
            return fileName;
        } else if( startPos == 0 ){
            // ベースファイル名を取得できない
            return fileName;
        }else{
            // ベースファイル名を取得できる
            return fileName.substring( endPos + 1, startPos );
        }
    }

    public String getUpdateAt() {
        if (StringUtils.isEmpty(updateAt)) {
            return "";
        }
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    /**
     * getUpdateAtを元にdatetimeパラメータを作成して返す
     *
     * @return datetimeパラメータ
     */
    public String getDatetimeParam() {
        if (StringUtils.isEmpty(getUpdateAt())) {
            return "";
        }

        String datetimeParam = "";
        // Strict parse in the default time zone to epoch milliseconds; an unparseable or
        // out-of-range value leaves the parameter empty, so nothing is appended.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setLenient(false);

        try {
            datetimeParam = "datatime=" + format.parse(getUpdateAt()).getTime();
        } catch (ParseException ignore) {
            // no-op
        }

        if (StringUtils.isEmpty(datetimeParam) == false) {
            // ファイル名にパラメータがすでにある場合は「&」区切り、ない場合は「?」区切りで連結
            datetimeParam = getAddParamKey(getFileName()) + datetimeParam;
        }

        return datetimeParam;
    }

    // 連結パラメータのキーを返す
    private String getAddParamKey(String url) {
        // Decided on the getFileName form, with the domain added, not on the raw field; Uri gives
        // a null query when the name has none.
        Uri uri = Uri.parse(url);
        if (uri.getQuery() != null) {
            return "&";
        }
        return "?";
    }

}
