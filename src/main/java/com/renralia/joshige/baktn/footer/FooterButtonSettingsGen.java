/*
 * Converts FooterButtonSettings to and from JSON with a pull parser, the same way as the action
 * setting converter. The numeric keys are read as long and narrowed to int. The image,
 * active_image, inactive_image and action values are parsed by handing the same parser and
 * listener to FooterImageSettingGen and FooterButtonActionSettingGen. Those nested get calls
 * report to the listener too, so nested objects reach it before the settings that contain them.
 * Encoding writes the nested objects through the same helper classes.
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

public class FooterButtonSettingsGen {

	public static List<FooterButtonSettings> getList(String jsonAsString) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(jsonAsString), null);
	}

	public static List<FooterButtonSettings> getList(String jsonAsString, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(jsonAsString), listener);
	}

	public static List<FooterButtonSettings> getList(InputStream stream) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(stream), null);
	}

	public static List<FooterButtonSettings> getList(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(stream), listener);
	}

	public static List<FooterButtonSettings> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * Returns null for a JSON null and an empty list for "[]". Any other non-array start throws
	 * JsonFormatException.
	 */
	public static List<FooterButtonSettings> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		List<FooterButtonSettings> list = new ArrayList<FooterButtonSettings>();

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
		// lookAhead leaves the element's first token for get to consume. A null element becomes a
		// null list entry.
		while (parser.lookAhead() != net.vvakame.util.jsonpullparser.JsonPullParser.State.END_ARRAY) {
			list.add(get(parser, listener));
		}
		// Consumes the closing bracket so the parser ends just past the array.
		parser.getEventType(); // skip END_ARRAY

		return list;
	}

	public static FooterButtonSettings get(String jsonAsString) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(jsonAsString), null);
	}

	public static FooterButtonSettings get(String jsonAsString, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(jsonAsString), listener);
	}

	public static FooterButtonSettings get(InputStream stream) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(stream), null);
	}

	public static FooterButtonSettings get(InputStream stream, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(stream), listener);
	}

	public static FooterButtonSettings get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * Take an object holding image then action: the listener receives the image, then the action,
	 * then this setting, because each nested object finishes before its parent's closing brace is
	 * read.
	 */
	public static FooterButtonSettings get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
		FooterButtonSettings setting = new FooterButtonSettings();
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

			// A value whose key is unknown is skipped whole, so extra fields in the input are
			// tolerated.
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
	 * For scalar keys, getEventType steps from KEY onto the value. Nested keys skip that step,
	 * because the nested get reads the opening '{' or null itself. A nested JSON null sets a null
	 * field, and the getters later replace it with a new empty object.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, FooterButtonSettings setting) throws IOException, JsonFormatException {
		if ("sort_number".equals(key)) {
			parser.getEventType();
			// The cast keeps only the low 32 bits, so 4294967297 becomes 1.
			setting.setSortNumber((int)parser.getValueLong());
			return true;
		}

		if ("enable_flag".equals(key)) {
			parser.getEventType();
			setting.setEnableFlag((int)parser.getValueLong());
			return true;
		}

		if ("visible_flag".equals(key)) {
			parser.getEventType();
			setting.setVisibleFlag((int)parser.getValueLong());
			return true;
		}

		if ("image".equals(key)) {
			setting.setImage(FooterImageSettingGen.get(parser, listener));
			return true;
		}

		if ("active_image".equals(key)) {
			setting.setActiveImage(FooterImageSettingGen.get(parser, listener));
			return true;
		}

		if ("inactive_image".equals(key)) {
			setting.setInactiveImage(FooterImageSettingGen.get(parser, listener));
			return true;
		}

		if ("action".equals(key)) {
			setting.setAction(FooterButtonActionSettingGen.get(parser, listener));
			return true;
		}

		return false;
	}

	public static void encodeList(OutputStream out, List<? extends FooterButtonSettings> src) throws IOException {
		encodeListNullToBlank(new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET), src);
	}

	public static void encodeList(Writer writer, List<? extends FooterButtonSettings> src) throws IOException {
		encodeListNullToBlank(writer, src);
	}

	public static void encodeListNullToBlank(Writer writer, List<? extends FooterButtonSettings> src) throws IOException {
		if (null == src) {
			writer.write("[]");
			writer.flush();
			return;
		}

		encodeListNullToNull(writer, src);
	}

	public static void encodeListNullToNull(Writer writer, List<? extends FooterButtonSettings> src) throws IOException {
		if (null == src) {
			writer.write("null");
			writer.flush();
			return;
		}

		JsonUtil.startArray(writer);
		// Separators go between elements only, and null elements are written as null.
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

	public static void encode(OutputStream out, FooterButtonSettings src) throws IOException {
		encodeNullToBlank(new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET), src);
	}

	public static void encode(Writer writer, FooterButtonSettings src) throws IOException {
		encodeNullToBlank(writer, src);
	}

	/**
	 * A null object is written as "{}" here, while encodeNullToNull writes "null".
	 */
	public static void encodeNullToBlank(Writer writer, FooterButtonSettings src) throws IOException {
		if (null == src) {
			writer.write("{}");
			writer.flush();
			return;
		}
		encodeNullToNull(writer, src);
	}

	public static void encodeNullToNull(Writer writer, FooterButtonSettings src) throws IOException {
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
	 * Values come from the getters, so an unset image, active_image, inactive_image or action is
	 * written as a fresh empty object and never as null. visible_flag is 1 unless it was set, and
	 * enable_flag is 0. The action passes through FooterButtonActionSetting's getter rules, so its
	 * url and function depend on its command. A separator goes between keys but not after the last
	 * one.
	 */
	public static boolean encodeValue(Writer writer, FooterButtonSettings src) throws IOException {
		JsonUtil.putKey(writer, "sort_number");
		JsonUtil.put(writer, src.getSortNumber());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "enable_flag");
		JsonUtil.put(writer, src.getEnableFlag());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "visible_flag");
		JsonUtil.put(writer, src.getVisibleFlag());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "image");
		FooterImageSettingGen.encodeNullToNull(writer, src.getImage());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "active_image");
		FooterImageSettingGen.encodeNullToNull(writer, src.getActiveImage());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "inactive_image");
		FooterImageSettingGen.encodeNullToNull(writer, src.getInactiveImage());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "action");
		FooterButtonActionSettingGen.encodeNullToNull(writer, src.getAction());

		return true;
	}
}
