/*
 * Map whose Object-valued put turns each value into text, then passes every pair through the
 * String put, where TimeUtils.areNotEmpty decides whether it is stored.
 */
package com.drabedex.android.songgroup1.internal.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * A string-to-string map that turns values into text and stores a pair only when
 * TimeUtils.areNotEmpty accepts it.
 */
public class ObjectHashMap extends HashMap<String, String> {
	private static final long serialVersionUID = -1277791390393392630L;

	public ObjectHashMap() {
	}

	public ObjectHashMap(Map<? extends String, ? extends String> map) {
		super(map);
	}

	/**
	 * A null value stays null, a Date is formatted, and any other type uses its toString. Whether
	 * the pair is kept is then up to put(String, String).
	 */
	public String put(String name, Object value) {
		String v = null;
		if (value == null) {
			v = null;
		} else if (value instanceof String) {
			v = (String) value;
		} else if (value instanceof Integer) {
			v = value.toString();
		} else if (value instanceof Long) {
			v = value.toString();
		} else if (value instanceof Float) {
			v = value.toString();
		} else if (value instanceof Double) {
			v = value.toString();
		} else if (value instanceof Boolean) {
			v = value.toString();
		} else if (value instanceof Date) {
			// A new formatter is made on each call, so no formatter is shared between calls.
			// Because it is pinned to GMT+8, a Date at 00:00 UTC is stored as 08:00 on the same
			// day.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			v = df.format((Date)value);
		} else {
			v = value.toString();
		}
		return put(name, v);
	}

	@Override
	public String put(String name, String value) {
		// A rejected pair leaves the map unchanged, including any earlier value for the key. The
		// null returned then looks the same as a first insert.
		if (TimeUtils.areNotEmpty(name, value))
			return super.put(name, value);
		else
			return null;
	}
}
