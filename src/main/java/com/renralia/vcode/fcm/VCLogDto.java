/*
 * Pairs a name with a value for logging and prints them as key=value, with a null shown as "null".
 */
package com.renralia.vcode.fcm;

/**
 * ログ出力用の名前と値
 */
public class VCLogDto {
    private final String key;
    private final String value;

    public VCLogDto(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
