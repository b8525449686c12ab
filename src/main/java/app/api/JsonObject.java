package app.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Vector;

/**
 * JSON value used by the whole app: holds either a JSON object or a JSON array (org.json).
 * Reading never throws: a missing key or index gives "" for strings, 0 for numbers, false for
 * booleans and null for nested objects. Nested objects and arrays are returned as live views, so
 * writing into them changes this value too.
 */
public class JsonObject {
    private JSONObject object;
    private JSONArray array;

    /**
     * Parses object ("{...}") or array ("[...]") text. Text that is null or no valid JSON gives an
     * empty object.
     */
    public JsonObject(String text) {
        if (text != null) {
            try {
                Object value = new JSONTokener(text).nextValue();
                if (value instanceof JSONObject) {
                    object = (JSONObject) value;
                } else if (value instanceof JSONArray) {
                    array = (JSONArray) value;
                }
            } catch (JSONException e) {
                // bad text: empty object below
            }
        }
        if (object == null && array == null) {
            object = new JSONObject();
        }
    }

    private JsonObject(JSONObject object) {
        this.object = object != null ? object : new JSONObject();
    }

    private JsonObject(JSONArray array) {
        if (array != null) {
            this.array = array;
        } else {
            this.object = new JSONObject();
        }
    }

    /** Wraps a nested value: a JsonObject for objects and arrays, otherwise null. */
    private static JsonObject wrap(Object value) {
        if (value instanceof JSONObject) {
            return new JsonObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return new JsonObject((JSONArray) value);
        }
        return null;
    }

    /** The org.json value to store for v (a JsonObject becomes the object or array it holds). */
    private static Object unwrap(Object v) {
        if (v instanceof JsonObject) {
            return ((JsonObject) v).raw();
        }
        return v == null ? JSONObject.NULL : v;
    }

    private static String asString(Object v) {
        if (v == null || v == JSONObject.NULL) {
            return "";
        }
        return v.toString();
    }

    private static long asLong(Object v, long def) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof String) {
            try {
                return (long) Double.parseDouble(((String) v).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        return def;
    }

    private static double asDouble(Object v, double def) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof String) {
            try {
                return Double.parseDouble(((String) v).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    private static boolean asBoolean(Object v, boolean def) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            if (s.equalsIgnoreCase("true") || s.equals("1")) {
                return true;
            }
            if (s.equalsIgnoreCase("false") || s.equals("0")) {
                return false;
            }
            return def;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        return def;
    }

    /** The held org.json value: a JSONObject or a JSONArray. */
    private Object raw() {
        return array != null ? array : object;
    }

    public boolean isArray() {
        return array != null;
    }

    // ---- object reads ----

    private Object value(String key) {
        if (object == null || key == null) {
            return null;
        }
        Object v = object.opt(key);
        return v == JSONObject.NULL ? null : v;
    }

    public boolean has(String key) {
        return object != null && key != null && object.has(key);
    }

    public boolean hasKey(String key) {
        return has(key);
    }

    /** The raw value of key: a JsonObject for nested objects/arrays, the plain value otherwise, or null. */
    public Object get(String key) {
        Object v = value(key);
        JsonObject nested = wrap(v);
        return nested != null ? nested : v;
    }

    public String getString(String key) {
        return asString(value(key));
    }

    public String getString(String key, String def) {
        Object v = value(key);
        return v == null ? def : asString(v);
    }

    public String optString(String key, String def) {
        return getString(key, def);
    }

    public String getStringOr(String key, String def) {
        return getString(key, def);
    }

    public String getStringOrDefault(String key, String def) {
        return getString(key, def);
    }

    public int getInt(String key) {
        return (int) asLong(value(key), 0);
    }

    public int getInt(String key, int def) {
        return (int) asLong(value(key), def);
    }

    public int optInt(String key, int def) {
        return getInt(key, def);
    }

    public int getIntOr(String key, int def) {
        return getInt(key, def);
    }

    public int getIntOrDefault(String key, int def) {
        return getInt(key, def);
    }

    public long getLong(String key) {
        return asLong(value(key), 0);
    }

    public long optLong(String key, long def) {
        return asLong(value(key), def);
    }

    public float getFloat(String key) {
        return (float) asDouble(value(key), 0);
    }

    public boolean getBoolean(String key) {
        return asBoolean(value(key), false);
    }

    /** The nested object or array under key, or null when absent or not an object/array. */
    public JsonObject getObject(String key) {
        return wrap(value(key));
    }

    public JsonObject getJson(String key) {
        return getObject(key);
    }

    public JsonObject getJsonObject(String key) {
        return getObject(key);
    }

    // ---- array reads ----

    private Object value(int index) {
        if (array == null) {
            return null;
        }
        Object v = array.opt(index);
        return v == JSONObject.NULL ? null : v;
    }

    public int length() {
        return array != null ? array.length() : object.length();
    }

    public int size() {
        return length();
    }

    public JsonObject get(int index) {
        return getObject(index);
    }

    public JsonObject getAt(int index) {
        return getObject(index);
    }

    /** The array's elements that are objects or arrays, in order. */
    public Vector<JsonObject> toVector() {
        Vector<JsonObject> list = new Vector<JsonObject>();
        for (int i = 0; i < length(); i++) {
            JsonObject item = getObject(i);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    public JsonObject getObject(int index) {
        return wrap(value(index));
    }

    public JsonObject getObjectAt(int index) {
        return getObject(index);
    }

    public JsonObject getJsonAt(int index) {
        return getObject(index);
    }

    public JsonObject getJsonObjectAt(int index) {
        return getObject(index);
    }

    public JsonObject getJsonObject(int index) {
        return getObject(index);
    }

    public JsonObject getItem(int index) {
        return getObject(index);
    }

    public String getString(int index) {
        return asString(value(index));
    }

    public String getStringAt(int index) {
        return getString(index);
    }

    public int getInt(int index) {
        return (int) asLong(value(index), 0);
    }

    public int getIntAt(int index) {
        return getInt(index);
    }

    public double getDouble(int index) {
        return asDouble(value(index), 0);
    }

    // ---- writes ----

    /** Sets key on an object (a JsonObject value is stored as the object/array it holds); returns this. */
    public JsonObject put(String key, Object value) {
        if (object != null && key != null) {
            try {
                object.put(key, unwrap(value));
            } catch (JSONException e) {
                // NaN or infinite numbers are not stored
            }
        }
        return this;
    }

    public JsonObject putString(String key, String value) {
        return put(key, value);
    }

    public JsonObject putInt(String key, int value) {
        return put(key, value);
    }

    public JsonObject putLong(String key, long value) {
        return put(key, value);
    }

    public JsonObject putBoolean(String key, boolean value) {
        return put(key, value);
    }

    public JsonObject putObject(String key, JsonObject value) {
        return put(key, value);
    }

    public JsonObject putJson(String key, JsonObject value) {
        return put(key, value);
    }

    public JsonObject putJsonObject(String key, JsonObject value) {
        return put(key, value);
    }

    /** Appends value (the object or array it holds) to an array; returns this. */
    public JsonObject add(JsonObject value) {
        if (array != null) {
            array.put(unwrap(value));
        }
        return this;
    }

    public JsonObject append(JsonObject value) {
        return add(value);
    }

    public JsonObject addObject(JsonObject value) {
        return add(value);
    }

    @Override
    public String toString() {
        return raw().toString();
    }
}
