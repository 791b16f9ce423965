/*
 * Converts FooterButtonActionSetting objects to and from JSON with a pull parser. Every get and
 * getList overload ends in the parser-based version. getList checks for '[' and calls get for each
 * element. get checks for '{' and passes each key to parseValue, which either fills the matching
 * setter or reports the key as unknown so that get can discard its value. Encoding runs the other
 * way, from the list and object wrappers down to encodeValue, which writes the five keys in a
 * fixed order.
 */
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

public class FooterButtonActionSettingGen {

	public static List<FooterButtonActionSetting> getList(String jsonAsString) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(jsonAsString), null);
	}

	public static List<FooterButtonActionSetting> getList(String jsonAsString, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(jsonAsString), listener);
	}

	public static List<FooterButtonActionSetting> getList(InputStream stream) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(stream), null);
	}

	public static List<FooterButtonActionSetting> getList(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(stream), listener);
	}

	public static List<FooterButtonActionSetting> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * Returns null, not an empty list, when the input is a JSON null, while "[]" yields an empty
	 * list. Any other first token throws JsonFormatException, with a hint when an object start was
	 * found instead.
	 */
	public static List<FooterButtonActionSetting> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		List<FooterButtonActionSetting> list = new ArrayList<FooterButtonActionSetting>();

		net.vvakame.util.jsonpullparser.JsonPullParser.State state = parser.getEventType();
		if (state == net.vvakame.util.jsonpullparser.JsonPullParser.State.VALUE_NULL) {
			if (null != listener) {
				listener.onAdd(null);
			}
			return null;
		}

		if (state != net.vvakame.util.jsonpullparser.JsonPullParser.State.START_ARRAY) {
			if (state == net.vvakame.util.jsonpullparser.JsonPullParser.State.START_HASH) {
				throw new JsonFormatException("not started '['!, Do you want the json hash?");
			} else {
				throw new JsonFormatException("not started '['!");
			}
		}
		// lookAhead peeks without consuming, so get still reads the element's own first token. A
		// null element adds a null entry, so "[{},null]" gives a list of two whose second entry is
		// null.
		while (parser.lookAhead() != net.vvakame.util.jsonpullparser.JsonPullParser.State.END_ARRAY) {
			list.add(get(parser, listener));
		}
		// Consumes the closing bracket so the parser ends just past the array, which matters when
		// the array sits inside a larger document.
		parser.getEventType(); // skip END_ARRAY

		return list;
	}

	public static FooterButtonActionSetting get(String jsonAsString) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(jsonAsString), null);
	}

	public static FooterButtonActionSetting get(String jsonAsString, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(jsonAsString), listener);
	}

	public static FooterButtonActionSetting get(InputStream stream) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(stream), null);
	}

	public static FooterButtonActionSetting get(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(stream), listener);
	}

	public static FooterButtonActionSetting get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Reads one object starting at the parser's current token. The listener gets the object only
	 * after its closing brace has been read, or gets null for a JSON null.
	 */
	public static FooterButtonActionSetting get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
		FooterButtonActionSetting setting = new FooterButtonActionSetting();
		net.vvakame.util.jsonpullparser.JsonPullParser.State state = parser.getEventType();

		if (state == net.vvakame.util.jsonpullparser.JsonPullParser.State.VALUE_NULL) {
			if (null != listener) {
				listener.onAdd(null);
			}
			return null;
		}

		if (state != net.vvakame.util.jsonpullparser.JsonPullParser.State.START_HASH) {
			if (state == net.vvakame.util.jsonpullparser.JsonPullParser.State.START_ARRAY) {
				throw new JsonFormatException("not started '{'! Do you want the json array?");
			} else {
				throw new JsonFormatException("not started '{'!");
			}
		}

		while (true) {
			state = parser.getEventType();

			if (state == net.vvakame.util.jsonpullparser.JsonPullParser.State.END_HASH) {
				break;
			} else if (state != net.vvakame.util.jsonpullparser.JsonPullParser.State.KEY) {
				throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
			}

			// A value whose key parseValue does not handle is skipped whole, nested arrays or
			// objects included, so extra fields in the input are tolerated.
			if (!parseValue(parser, listener, parser.getValueString(), setting)) {
				parser.discardValue();
			}
		}

		if (null != listener) {
			listener.onAdd(setting);
		}

		return setting;
	}

	/**
	 * Returns true when the key was handled and its value consumed. For each known key,
	 * getEventType steps from the KEY token onto the value before it is read as a string.
	 * Returning false leaves the value unread, and get relies on that to discard it.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, FooterButtonActionSetting setting) throws IOException, JsonFormatException {
		if ("command".equals(key)) {
			parser.getEventType();
			setting.setCommand(parser.getValueString());
			return true;
		}

		if ("url".equals(key)) {
			parser.getEventType();
			setting.setUrl(parser.getValueString());
			return true;
		}

		if ("function".equals(key)) {
			parser.getEventType();
			setting.setFunction(parser.getValueString());
			return true;
		}

		if("url_info".equals(key)) {
			parser.getEventType();
			setting.setUrlInfo(parser.getValueString());
			return true;
		}

		if("url_type".equals(key)) {
			parser.getEventType();
			setting.setUrlType(parser.getValueString());
			return true;
		}

		return false;
	}

	/**
	 * The stream form wraps the stream in a writer using the parser's default charset. Both forms
	 * write "[]" for a null list.
	 */
	public static void encodeList(OutputStream out, List<? extends FooterButtonActionSetting> src) throws IOException {
		encodeListNullToBlank(new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET), src);
	}

	public static void encodeList(Writer writer, List<? extends FooterButtonActionSetting> src) throws IOException {
		encodeListNullToBlank(writer, src);
	}

	public static void encodeListNullToBlank(Writer writer, List<? extends FooterButtonActionSetting> src) throws IOException {
		if (null == src) {
			writer.write("[]");
			writer.flush();
			return;
		}

		encodeListNullToNull(writer, src);
	}

	public static void encodeListNullToNull(Writer writer, List<? extends FooterButtonActionSetting> src) throws IOException {
		if (null == src) {
			writer.write("null");
			writer.flush();
			return;
		}

		JsonUtil.startArray(writer);
		// For a list of three, separators go after indexes 0 and 1 only, because i + 1 < 3 fails
		// at i = 2. Null elements are written as null.
		for (int i = 0, max = src.size(); i < max; i++) {
			encodeNullToNull(writer, src.get(i));
			if (i + 1 < max) {
				// comma
				JsonUtil.addSeparator(writer);
			}
		}
		JsonUtil.endArray(writer);
		writer.flush();
	}

	public static void encode(OutputStream out, FooterButtonActionSetting src) throws IOException {
		encodeNullToBlank(new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET), src);
	}

	public static void encode(Writer writer, FooterButtonActionSetting src) throws IOException {
		encodeNullToBlank(writer, src);
	}

	/**
	 * A null object is written as "{}" here but as "null" by encodeNullToNull, which is the form
	 * list and nested encoding use.
	 */
	public static void encodeNullToBlank(Writer writer, FooterButtonActionSetting src) throws IOException {
		if (null == src) {
			writer.write("{}");
			writer.flush();
			return;
		}
		encodeNullToNull(writer, src);
	}

	public static void encodeNullToNull(Writer writer, FooterButtonActionSetting src) throws IOException {
		if (null == src) {
			writer.write("null");
			return;
		}
		JsonUtil.startHash(writer);
		encodeValue(writer, src);
		JsonUtil.endHash(writer);
		writer.flush();
	}

	/**
	 * A separator goes between keys but not after the last one, so a new field must keep that
	 * pattern. Values come from the getters, not the fields. A null command is written as "". url
	 * is written only when command is "weblink", and may be rebuilt from url_info and url_type;
	 * otherwise it is "". function is written only when command is "callback". So decoding the
	 * output need not give back the same url or function.
	 */
	public static boolean encodeValue(Writer writer, FooterButtonActionSetting src) throws IOException {
		JsonUtil.putKey(writer, "command");
		JsonUtil.put(writer, src.getCommand());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "url");
		JsonUtil.put(writer, src.getUrl());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "function");
		JsonUtil.put(writer, src.getFunction());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "url_info");
		JsonUtil.put(writer, src.getUrlInfo());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "url_type");
		JsonUtil.put(writer, src.getUrlType());

		return true;
	}
}
