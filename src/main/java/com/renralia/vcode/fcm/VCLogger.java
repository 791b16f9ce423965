/*
 * Wraps android.util.Log. Debug output is dropped unless VCDefine.DEBUG is true, while info output
 * is always written. Each method ignores a null or empty tag. Several strings, or a list of
 * VCLogDto objects, are joined with ", " by the createMessage helpers. A single VCLogDto is logged
 * through its toString, and a null one is replaced by a VCLogDto built from two empty strings.
 */
package com.renralia.vcode.fcm;

import android.util.Log;

import java.util.List;

/**
 * 自前ロガー.
 *
 */
public class VCLogger {
    public static void debug(String tag, String... infos) {
        // With DEBUG set to false, each debug overload returns here.
        if (!VCDefine.DEBUG) {
            return;
        }
        if (tag == null || tag.length() == 0) {
            return;
        }
        Log.d(tag, createMessage(infos));
    }

    public static void debug(String tag, VCLogDto logDto) {
        if (!VCDefine.DEBUG) {
            return;
        }
        if (tag == null || tag.length() == 0) {
            return;
        }
        if (logDto == null) {
            logDto = new VCLogDto("", "");
        }
        Log.d(tag, logDto.toString());
    }

    public static void debug(String tag, List<VCLogDto> logDtoList) {
        if (!VCDefine.DEBUG) {
            return;
        }
        if (tag == null || tag.length() == 0) {
            return;
        }
        Log.d(tag, createMessage(logDtoList));
    }

    public static void info(String tag, String... infos) {
        if (tag == null || tag.length() == 0) {
            return;
        }
        if (infos == null || infos.length == 0) {
            Log.i(tag, "");
            return;
        }
        // A single value is logged as is, without going through createMessage.
        if (infos.length == 1) {
            Log.i(tag, infos[0]);
        } else {
            Log.i(tag, createMessage(infos));
        }
    }

    /**
     * Joins values with ", ", e.g. ("a", "b", "c") gives "a, b, c"; null or empty input gives an
     * empty string.
     */
    private static String createMessage(String... infos) {
        if (infos == null || infos.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int infoSize = infos.length;
        for (int i = 0; i < infoSize; i++) {
            if (i != 0) {
                builder.append(", ");
            }
            builder.append(infos[i]);
        }
        return builder.toString();
    }

    public static void info(String tag, VCLogDto logDto) {
        if (tag == null || tag.length() == 0) {
            return;
        }
        if (logDto == null) {
            logDto = new VCLogDto("", "");
        }
        Log.i(tag, logDto.toString());
    }

    public static void info(String tag, List<VCLogDto> logDtoList) {
        if (tag == null || tag.length() == 0) {
            return;
        }
        Log.i(tag, createMessage(logDtoList));
    }

    /**
     * Same joining for VCLogDto objects, using each one's toString.
     */
    private static String createMessage(List<VCLogDto> logDtoList) {
        if (logDtoList == null || logDtoList.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int infoSize = logDtoList.size();
        for (int i = 0; i < infoSize; i++) {
            if (i != 0) {
                builder.append(", ");
            }
            builder.append(logDtoList.get(i).toString());
        }
        return builder.toString();
    }
}
