/*
 * Wraps one node of a parsed property list: type is "array" or "dict" and value is a HashMap for
 * those, or a plain value otherwise. Arrays store their elements under keys "item0", "item1" and
 * so on, dicts under their own keys. The typed getters read by key or by index, convert Float,
 * Integer and String entries to the asked type, and swallow failures by returning 0, false or
 * null.
 */
package com.renvozo.realtimefilter.parse;

import android.graphics.Color;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MTDict<T> {
    public T value = null;
    public String type = "";

    public enum DICT_TYPE {
        TYPE_ARRAY,
        TYPE_DICT
    }

    public MTDict() {
    }

    public MTDict(String type2, T value2) {
        this.type = type2;
        this.value = value2;
    }

    /**
     * A HashMap counts its entries, null counts 0 and any other value counts 1.
     */
    public int size() {
        if (this.value == null) {
            return 0;
        }
        if (this.value instanceof HashMap) {
            return ((HashMap) this.value).size();
        }
        return 1;
    }

    /**
     * An array looks up TAG_ITEM plus idx, so idx 2 reads "item2"; a dict walks its entries in
     * HashMap iteration order, which is not the key order of the source. A negative or too large
     * idx, or any other type, gives null.
     */
    public Object getItem(int idx) {
        if (this.type.equals("array")) {
            if (this.value != null && (this.value instanceof HashMap) && idx < this.size()) {
                return ((HashMap) this.value).get(String.valueOf(PlistParser.TAG_ITEM) + idx);
            }
        } else if (this.type.equals("dict") && this.value != null && (this.value instanceof HashMap) && idx < this.size()) {
            int n = 0;
            Iterator<Map.Entry<String, Object>> it = ((HashMap) this.value).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                Object dictValue = entry.getValue();
                if (idx == n) {
                    return dictValue;
                }
                n++;
            }
        }
        return null;
    }

    /**
     * For a non-map value the key is compared with the value itself; a null value throws inside
     * the try and the result is null.
     */
    public Object getValue(String key) {
        Object obj = null;
        try {
            if (this.value != null && (this.value instanceof HashMap)) {
                obj = ((HashMap) this.value).get(key);
            } else if (this.value.equals(key)) {
                obj = this.value;
            }
        } catch (Exception e) {
        }
        return obj;
    }

    /**
     * Writes only into a map value; for null or a plain value the call does nothing. The value
     * comes first and the key second.
     */
    public void put(Object val, String key) {
        if (this.value != null) {
            try {
                if (this.value instanceof HashMap) {
                    ((HashMap) this.value).put(key, val);
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public void putInt(int val, String key) {
        put(new Integer(val), key);
    }

    public void putFloat(float val, String key) {
        put(new Float(val), key);
    }

    public void putString(String val, String key) {
        put(val, key);
    }

    public void putBoolean(boolean val, String key) {
        put(new Boolean(val), key);
    }

    /**
     * Strings are parsed here because the parser keeps real values as text; a string that does not
     * parse, or any other type, gives 0.
     */
    public float getFloatAt(int index) {
        try {
            Object value2 = getItem(index);
            if (value2 != null) {
                if (value2 instanceof Float) {
                    return ((Float) value2).floatValue();
                }
                if (value2 instanceof Integer) {
                    return ((Integer) value2).floatValue();
                }
                if (value2 instanceof String) {
                    return Float.parseFloat((String) value2);
                }
            }
            return 0.0f;
        } catch (Exception e) {
            return 0.0f;
        }
    }

    /**
     * Anything but "dict", including the empty default type, counts as an array.
     */
    public DICT_TYPE getDictType() {
        DICT_TYPE dict_type = DICT_TYPE.TYPE_ARRAY;
        if (this.type.equals("dict")) {
            return DICT_TYPE.TYPE_DICT;
        }
        return dict_type;
    }

    public MTDict getDict(String name) {
        try {
            Object value2 = getValue(name);
            if (value2 instanceof MTDict) {
                return (MTDict) value2;
            }
            return null;
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    public float getFloat(String name) {
        try {
            Object value2 = getValue(name);
            if (value2 != null) {
                if (value2 instanceof Float) {
                    return ((Float) value2).floatValue();
                }
                if (value2 instanceof Integer) {
                    return ((Integer) value2).floatValue();
                }
                if (value2 instanceof String) {
                    return Float.parseFloat((String) value2);
                }
            }
            return 0.0f;
        } catch (Exception e) {
            return 0.0f;
        }
    }

    /**
     * The cast truncates toward zero: "3.9" gives 3 and "-2.7" gives -2; Integers above 16777216
     * can lose precision through the float step, so 16777217 reads as 16777216.
     */
    public int getIntAt(int index) {
        int value2 = 0;
        try {
            value2 = (int) getFloatAt(index);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return value2;
    }

    /**
     * Goes through getFloat, with the same truncation and float rounding as getIntAt.
     */
    public int getInt(String name) {
        int value2 = 0;
        try {
            value2 = (int) getFloat(name);
        } catch (Exception e) {
        }
        return value2;
    }

    public String getStringAt(int index) {
        String str = null;
        try {
            str = (String) getItem(index);
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * A non-String entry makes the cast throw, which is caught and gives null.
     */
    public String getString(String name) {
        String str = null;
        try {
            str = (String) getValue(name);
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * A non-Boolean counts as true only when its truncated number is above zero, so "0.5" and
     * "abc" both give false.
     */
    public boolean getBooleanAt(int index) {
        try {
            Object value2 = getItem(index);
            if (value2 != null) {
                if (value2 instanceof Boolean) {
                    return ((Boolean) value2).booleanValue();
                }
                if (getIntAt(index) > 0) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean getBoolean(String name) {
        boolean result = false;
        try {
            Object value2 = getValue(name);
            if (value2 != null) {
                if (value2 instanceof Boolean) {
                    return ((Boolean) value2).booleanValue();
                }
                if (getInt(name) > 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Only a stored Date is returned; the parser builds these from date tags, and a date held as
     * text gives null.
     */
    public Date getDate(String name) {
        try {
            Object value2 = getValue(name);
            if (value2 == null || !(value2 instanceof Date)) {
                return null;
            }
            return (Date) value2;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing or unparsable colour makes parseColor throw and gives 0, the same result as a
     * fully transparent black.
     */
    public int getColor(String name) {
        try {
            String color = getString(name);
            return Color.parseColor(color);
        } catch (Exception e) {
            return 0;
        }
    }
}
