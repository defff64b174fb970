/*
 * Null-tolerant readers over org.json objects and arrays that return a default (null, false or 0)
 * instead of throwing when a key is missing, holds JSON null or has the wrong type. The numeric
 * and boolean readers try the typed getter first. On JSONException they re-read the raw value and
 * parse its text. toJsonString goes the other way, turning a map into JSON text.
 */
package app.util2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	public static JSONArray getJsonArray(JSONObject obj, String key) {
		JSONArray array = null;
		try {
			if (!obj.isNull(key)) {
				array = obj.getJSONArray(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Missing or JSON-null keys give false. A value getBoolean rejects is retried as an int where
	 * only 1 is true, e.g. 1 gives true, 2 gives false, and "yes" gives false.
	 */
	public static boolean getJsonBoolean(JSONObject obj, String key) {
		boolean result = false;
		try {
			if (!obj.isNull(key)) {
				result = obj.getBoolean(key);
			} else {
				return false;
			}
		} catch (JSONException e1) {
			try {
				if (!obj.isNull(key)) {
					int isTrue = obj.getInt(key);
					result = (isTrue == 1);
				} else {
					return false;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
				return false;
			}
		}
		return result;
	}

	public static boolean isJsonStringEqual(JSONObject obj, String key,
			String val) {
		try {
			if (!obj.isNull(key)) {
				return val.equals(obj.getString(key));
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * If parsing the raw text in the fallback also fails, the 0 default is kept, e.g. "abc"
	 * returns 0.0.
	 */
	public static double getJsonDouble(JSONObject obj, String key) {
		double value = 0;
		try {
			if (!obj.isNull(key)) {
				value = obj.getDouble(key);
			}
		} catch (JSONException e1) {
			try {
				if (!obj.isNull(key)) {
					value = Double.parseDouble(obj.get(key).toString());
				}
			} catch (Exception e2) {
			}
		}
		return value;
	}

	public static float getJsonFloat(JSONObject obj, String key) {
		float value = 0;
		try {
			if (!obj.isNull(key)) {
				value = (float) obj.getDouble(key);
			}
		} catch (JSONException e1) {
			try {
				if (!obj.isNull(key)) {
					value = Float.parseFloat(obj.get(key).toString());
				}
			} catch (Exception e2) {
			}
		}
		return value;
	}

	/**
	 * Values getInt rejects are re-parsed from their text; text that Integer.parseInt also rejects
	 * gives 0.
	 */
	public static int getJsonInt(JSONObject obj, String key) {
		int value = 0;
		try {
			if (!obj.isNull(key)) {
				value = obj.getInt(key);
			}
		} catch (JSONException e1) {
			try {
				if (!obj.isNull(key)) {
					value = Integer.parseInt(obj.get(key).toString());
				}
			} catch (Exception e2) {
			}
		}
		return value;
	}

	public static long getJsonLong(JSONObject obj, String key) {
		long value = 0;
		try {
			if (!obj.isNull(key)) {
				value = obj.getLong(key);
			}
		} catch (JSONException e1) {
			try {
				if (!obj.isNull(key)) {
					value = Long.parseLong(obj.get(key).toString());
				}
			} catch (Exception e2) {
			}
		}
		return value;
	}

	/**
	 * Returns null both for a missing key and for JSON null, so callers cannot tell them apart.
	 */
	public static String getJsonString(JSONObject obj, String key) {
		try {
			if (!obj.isNull(key)) {
				return obj.getString(key);
			}
		} catch (JSONException e) {
		}
		return null;
	}

	public static JSONObject getJsonObject(JSONObject obj, String key) {
		try {
			if (!obj.isNull(key)) {
				return obj.getJSONObject(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null for an index out of range or for an element that is not an object.
	 */
	public static JSONObject getJsonObjectAt(JSONArray arr, int pos) {
		JSONObject obj = null;
		try {
			obj = arr.getJSONObject(pos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static Object getJsonValueAt(JSONArray arr, int pos) {
		Object value = null;
		try {
			value = arr.get(pos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Copies each entry into a new object. If a put throws (such as for a NaN double) or the map
	 * is null, the entries copied so far are still serialized, so a null map gives "{}".
	 */
	public static String toJsonString(HashMap<String, Object> map) {
		JSONObject ret = new JSONObject();
		try {
			Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				ret.put(entry.getKey(), entry.getValue());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret.toString();
	}
}
