package com.renralia.joshige.baktn.footer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * Static JSON reader and writer for FooterImageSetting. Only "file_name" and "update_at" are read
 * or written.
 */
public class FooterImageSettingGen {

    /**
     * jsonの文字列から配列を取得します<br>
     * 呼び出しパスが明らかにリスト対象の場合こちらを使用します
     *
     *
     * @param json
     *            json文字列
     * @return FooterImageSettingのリスト
     * @throws IOException
     * @throws JsonFormatException
     */
    public static List<FooterImageSetting> getList(String json) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return getList(parser, null);
    }

    /**
     * jsonの文字列から配列を取得します DIやイベント通知が必要な場合はこちらを使用します
     *
     *
     * @param json
     *            json文字列
     * @param listener
     *            リスナー
     * @return FooterImageSettingのリスト
     * @throws IOException
     * @throws JsonFormatException
     */
    public static List<FooterImageSetting> getList(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return getList(parser, listener);
    }

    /**
     * jsonのストリームから配列を取得します<br>
     * 呼び出しパスが明らかにリスト対象の場合こちらを使用します
     *
     *
     * @param stream
     *            json文字列のストリーム
     * @return FooterImageSettingのリスト
     * @throws IOException
     * @throws JsonFormatException
     */
    public static List<FooterImageSetting> getList(InputStream stream) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(stream);
        return getList(parser, null);
    }

    /**
     * jsonのストリームから配列を取得します DIやイベント通知が必要な場合はこちらを使用します
     *
     *
     * @param stream
     *            json文字列のストリーム
     * @param listener
     *            リスナー
     * @return FooterImageSettingのリスト
     * @throws IOException
     * @throws JsonFormatException
     */
    public static List<FooterImageSetting> getList(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(stream);
        return getList(parser, listener);
    }

    /**
     * JsonPullParserから配列を取得します<br>
     * 呼び出しパスが明らかにリスト対象の場合こちらを使用します
     *
     *
     * @param parser
     *            JsonPullParser
     * @return FooterImageSettingのリスト
     * @throws IOException
     * @throws JsonFormatException
     */
    public static List<FooterImageSetting> getList(JsonPullParser parser) throws IOException, JsonFormatException {
        return getList(parser, null);
    }

    /**
     * JsonPullParserから配列を取得します DIやイベント通知が必要な場合はこちらを使用します
     *
     *
     * @param parser
     *            JsonPullParser
     * @param listener
     *            リスナー
     * @return FooterImageSettingのリスト
     * @throws IOException
     * @throws JsonFormatException
     */
    public static List<FooterImageSetting> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        // The parser must be positioned just before the array. A JSON null returns null, not an
        // empty list, and the listener gets onAdd(null).
        List<FooterImageSetting> result = new ArrayList<FooterImageSetting>();

        JsonPullParser.State eventState = parser.getEventType();
        if (eventState == JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            return null;
        } else if (eventState == JsonPullParser.State.START_ARRAY) {
            // 正しく取れてそう
        } else if (eventState == JsonPullParser.State.START_HASH) {
            throw new JsonFormatException("not started '['!, Do you want the json hash?");
        } else {
            throw new JsonFormatException("not started '['!");
        }

        // lookAhead does not consume the event. Each get call reads one whole object, including
        // its closing brace, so the next lookahead sees either the next element or the end of the
        // array.
        while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
            result.add(get(parser, listener));
        }
        // 配列の終端を読み飛ばす
        parser.getEventType();

        return result;
    }

    /**
     * json文字列からオブジェクトを取得します
     *
     *
     * @param json
     *            json文字列
     * @return FooterImageSetting
     * @throws IOException
     * @throws JsonFormatException
     */
    public static FooterImageSetting get(String json) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return get(parser, null);
    }

    /**
     * json文字列からオブジェクトを取得します DIやイベント通知が必要な場合はこちらを使用します
     *
     *
     * @param json
     *            json文字列
     * @param listener
     *            リスナー
     * @return FooterImageSetting
     * @throws IOException
     * @throws JsonFormatException
     */
    public static FooterImageSetting get(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(json);
        return get(parser, listener);
    }

    /**
     * json文字列のストリームからオブジェクトを取得します
     *
     *
     * @param stream
     *            json文字列のストリーム
     * @return FooterImageSetting
     * @throws IOException
     * @throws JsonFormatException
     */
    public static FooterImageSetting get(InputStream stream) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(stream);
        return get(parser, null);
    }

    /**
     * json文字列のストリームからオブジェクトを取得します DIやイベント通知が必要な場合はこちらを使用します
     *
     *
     * @param stream
     *            json文字列のストリーム
     * @param listener
     *            リスナー
     * @return FooterImageSetting
     * @throws IOException
     * @throws JsonFormatException
     */
    public static FooterImageSetting get(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser = JsonPullParser.newParser(stream);
        return get(parser, listener);
    }

    /**
     * JsonPullParserからオブジェクトを取得します
     *
     *
     * @param parser
     *            JsonPullParser
     * @return FooterImageSetting
     * @throws IOException
     * @throws JsonFormatException
     */
    public static FooterImageSetting get(JsonPullParser parser) throws IOException, JsonFormatException {
        return get(parser, null);
    }

    /**
     * {@link JsonPullParser}からのオブジェクト構築を行います
     *
     *
     * @param parser
     *            JsonPullParser
     * @param listener
     *            リスナー
     * @return FooterImageSetting
     * @throws IOException
     * @throws JsonFormatException
     */
    public static FooterImageSetting get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
            IllegalStateException, JsonFormatException {
        // The new object is dropped when the value is a JSON null.
        FooterImageSetting result = new FooterImageSetting();
        JsonPullParser.State eventState = parser.getEventType();
        if (eventState == JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            return null;
        } else if (eventState == JsonPullParser.State.START_HASH) {
            // 無事に取れて動く
        } else if (eventState == JsonPullParser.State.START_ARRAY) {
            throw new JsonFormatException("not started '{'! Do you want the json array?");
        } else {
            throw new JsonFormatException("not started '{'!");
        }

        // Every key is followed by its value being consumed, either parsed or discarded. That
        // keeps the next event a KEY or END_HASH.
        while ((eventState = parser.getEventType()) != JsonPullParser.State.END_HASH) {
            if (eventState != JsonPullParser.State.KEY) {
                throw new JsonFormatException("expect KEY. we got unexpected value. " + eventState);
            }
            String key = parser.getValueString();
            // Unknown keys are skipped, so extra fields in the input do not cause an error.
            if (parseValue(parser, listener, key, result)) {

            } else {
                // discard value
                parser.discardValue();
            }
        }

        if (listener != null) {
            // The listener is told only after all fields are set. Within a list this happens once
            // per element, in input order.
            listener.onAdd(result);
        }
        return result;
    }

    public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, FooterImageSetting result) throws IOException, JsonFormatException {
        if ("file_name".equals(key)) {
            // Moves to the value event so that getValueString reads the value, not the key.
            parser.getEventType();
            result.setFileName(parser.getValueString());
        } else if ("update_at".equals(key)) {
            parser.getEventType();
            result.setUpdateAt(parser.getValueString());
        } else {
            return false;
        }
        return true;
    }

    /**
     * 配列のjson文字列生成<br>
     * nullは空の配列文字列([])に変換される
     *
     *
     * @param out
     *            出力ストリーム
     * @param dataList
     *            dataList
     * @throws IOException
     */
    public static void encodeList(OutputStream out, List<? extends FooterImageSetting> dataList) throws IOException {
        // The writer is not closed, so out stays open. Bytes reach out through the flushes further
        // down.
        OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

        encodeListNullToBlank(writer, dataList);
    }

    /**
     * 配列のjson文字列生成<br>
     * nullは空の配列文字列([])に変換される
     *
     *
     * @param writer
     *            出力ライタ
     * @param dataList
     *            dataList
     * @throws IOException
     */
    public static void encodeList(Writer writer, List<? extends FooterImageSetting> dataList) throws IOException {

        encodeListNullToBlank(writer, dataList);
    }

    /**
     * 配列のjson文字列生成<br>
     * nullは空の配列文字列([])に変換される
     *
     *
     * @param writer
     *            出力ライタ
     * @param dataList
     *            データ
     * @throws IOException
     */
    public static void encodeListNullToBlank(Writer writer, List<? extends FooterImageSetting> dataList) throws IOException {
        // Only a null list becomes "[]". Null elements inside a list are written as null.
        if (dataList == null) {
            writer.write("[]");

            writer.flush();
        } else {
            encodeListNullToNull(writer, dataList);
        }
    }

    /**
     * 配列のjson文字列生成<br>
     * nullは<code>null</code>に変換される
     *
     *
     * @param writer
     *            出力ライタ
     * @param dataList
     *            データ
     * @throws IOException
     */
    public static void encodeListNullToNull(Writer writer, List<? extends FooterImageSetting> dataList) throws IOException {
        if (dataList == null) {
            writer.write("null");

            writer.flush();
        } else {
            JsonUtil.startArray(writer);

            int size = dataList.size();
            for (int i = 0; i < size; i++) {
                FooterImageSetting data = dataList.get(i);
                encodeNullToNull(writer, data);

                // The separator goes only between elements: three elements get two commas.
                if (i + 1 < size) {
                    JsonUtil.addSeparator(writer);
                }
            }

            JsonUtil.endArray(writer);

            writer.flush();
        }
    }

    /**
     * json文字列生成<br>
     * nullは空のオブジェクト文字列({})に変換されます
     *
     *
     * @param out
     *            出力ストリーム
     * @param data
     *            data
     * @throws IOException
     */
    public static void encode(OutputStream out, FooterImageSetting data) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

        encodeNullToBlank(writer, data);
    }

    /**
     * json文字列生成<br>
     * nullは空のオブジェクト文字列({})に変換されます
     *
     *
     * @param writer
     *            出力ライタ
     * @param data
     *            data
     * @throws IOException
     */
    public static void encode(Writer writer, FooterImageSetting data) throws IOException {

        encodeNullToBlank(writer, data);
    }

    /**
     * json文字列生成<br>
     * nullは空のオブジェクト文字列({})に変換されます
     *
     *
     * @param writer
     *            出力ライタ
     * @param data
     *            data
     * @throws IOException
     */
    public static void encodeNullToBlank(Writer writer, FooterImageSetting data) throws IOException {
        if (data == null) {
            writer.write("{}");

            writer.flush();
        } else {
            encodeNullToNull(writer, data);
        }
    }

    /**
     * json文字列生成<br>
     * nullは<code>null</code>文字に変換されます
     *
     *
     * @param writer
     *            出力ライタ
     * @param data
     *            data
     * @throws IOException
     */
    public static void encodeNullToNull(Writer writer, FooterImageSetting data) throws IOException {
        // No flush on this path. A caller that passes null directly must flush itself; inside a
        // list, the final flush covers it.
        if (data == null) {
            writer.write("null");

            return;
        }

        JsonUtil.startHash(writer);

        encodeValue(writer, data);

        JsonUtil.endHash(writer);

        writer.flush();
    }

    /**
     * json文字列 value部のみ生成<br>
     *
     *
     * @param writer
     *            出力ライタ
     * @param data
     *            data
     * @return need_comma
     * @throws IOException
     */
    public static boolean encodeValue(Writer writer, FooterImageSetting data) throws IOException {
        // Values come from the getters, so null fields are written as "" and the file name as
        // rewritten by UriWrapper. Decoding this output does not give back the raw stored fields.
        JsonUtil.putKey(writer, "file_name");
        JsonUtil.put(writer, data.getFileName());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "update_at");
        JsonUtil.put(writer, data.getUpdateAt());

        // Always true. No trailing separator is written after the last value.
        return true;
    }
}
