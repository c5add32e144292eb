package com.soltetra.evsavel.util.json;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's own JSON object (org.json style) with unchecked errors. Collections, arrays, maps and
 * beans given to put are wrapped: a bean becomes an object of its getter values.
 */
public class JSONObject {

    /** Stands for JSON null. */
    public static final Object NULL = new Object() {
        @Override
        public String toString() {
            return "null";
        }
    };

    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public JSONObject() {
    }

    public JSONObject(String source) {
        this(new Tokener(source));
    }

    JSONObject(Tokener t) {
        if (t.next() != '{') throw t.error("A JSONObject text must begin with '{'");
        if (t.next() == '}') return;
        t.back();
        while (true) {
            Object key = t.nextValue();
            if (!(key instanceof String)) throw t.error("Expected a key");
            if (t.next() != ':') throw t.error("Expected ':' after a key");
            map.put((String) key, t.nextValue());
            char c = t.next();
            if (c == '}') return;
            if (c != ',' && c != ';') throw t.error("Expected ',' or '}'");
        }
    }

    /** Wraps a bean: each public getter getX/isX gives key x. */
    public JSONObject(Object bean) {
        for (Method m : bean.getClass().getMethods()) {
            String n = m.getName();
            if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length > 0
                    || m.getDeclaringClass() == Object.class || m.getReturnType() == void.class) continue;
            String key = n.startsWith("get") && n.length() > 3 ? n.substring(3) : n.startsWith("is") && n.length() > 2 ? n.substring(2) : null;
            if (key == null) continue;
            key = key.length() == 1 || !Character.isUpperCase(key.charAt(1)) ? Character.toLowerCase(key.charAt(0)) + key.substring(1) : key;
            try {
                Object v = m.invoke(bean);
                if (v != null) map.put(key, wrap(v));
            } catch (Exception ignored) {
            }
        }
    }

    static Object wrap(Object o) {
        if (o == null) return NULL;
        if (o instanceof JSONObject || o instanceof JSONArray || o == NULL || o instanceof String || o instanceof Number
                || o instanceof Boolean || o instanceof Character) return o;
        if (o instanceof Collection) return new JSONArray((Collection<?>) o);
        if (o.getClass().isArray()) return new JSONArray(o);
        if (o instanceof Map) {
            JSONObject j = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.map.put(String.valueOf(e.getKey()), wrap(e.getValue()));
            return j;
        }
        if (o instanceof Enum) return o.toString();
        String p = o.getClass().getPackage() == null ? "" : o.getClass().getPackage().getName();
        if (p.startsWith("java.") || p.startsWith("javax.")) return o.toString();
        return new JSONObject(o);
    }

    public JSONObject put(String key, Object value) {
        if (key == null) throw new JSONException("Null key.");
        if (value == null) {
            map.remove(key);
        } else {
            if (value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite()))
                throw new JSONException("JSON does not allow non-finite numbers.");
            map.put(key, wrap(value));
        }
        return this;
    }

    public JSONObject put(String key, int value) {
        return put(key, Integer.valueOf(value));
    }

    public JSONObject put(String key, long value) {
        return put(key, Long.valueOf(value));
    }

    public JSONObject put(String key, double value) {
        return put(key, Double.valueOf(value));
    }

    public JSONObject put(String key, boolean value) {
        return put(key, Boolean.valueOf(value));
    }

    public Object opt(String key) {
        return key == null ? null : map.get(key);
    }

    public Object get(String key) {
        Object o = opt(key);
        if (o == null) throw new JSONException("JSONObject[" + quote(key) + "] not found.");
        return o;
    }

    public boolean has(String key) {
        return map.containsKey(key);
    }

    public Object remove(String key) {
        return map.remove(key);
    }

    public int length() {
        return map.size();
    }

    public Iterator<String> keys() {
        return map.keySet().iterator();
    }

    /** The value as text, whatever its type. */
    public String getString(String key) {
        return get(key).toString();
    }

    public int getInt(String key) {
        return (int) number(key, get(key));
    }

    static double number(String key, Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            throw new JSONException("JSONObject[" + quote(key) + "] is not a number.");
        }
    }

    public String optString(String key) {
        return optString(key, "");
    }

    public String optString(String key, String defaultValue) {
        Object o = opt(key);
        return o == null || o == NULL ? defaultValue : o.toString();
    }

    public int optInt(String key) {
        return optInt(key, 0);
    }

    public int optInt(String key, int defaultValue) {
        Object o = opt(key);
        if (o == null || o == NULL) return defaultValue;
        try {
            return (int) number(key, o);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public long optLong(String key) {
        Object o = opt(key);
        try {
            return o == null ? 0 : (long) number(key, o);
        } catch (JSONException e) {
            return 0;
        }
    }

    public JSONObject optJSONObject(String key) {
        Object o = opt(key);
        return o instanceof JSONObject ? (JSONObject) o : null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(quote(e.getKey())).append(':').append(valueToString(e.getValue()));
        }
        return sb.append('}').toString();
    }

    static String valueToString(Object v) {
        if (v == null || v == NULL) return "null";
        if (v instanceof Number) {
            String s = v.toString();
            if ((v instanceof Double || v instanceof Float) && s.endsWith(".0")) s = s.substring(0, s.length() - 2);
            return s;
        }
        if (v instanceof Boolean || v instanceof JSONObject || v instanceof JSONArray) return v.toString();
        return quote(v.toString());
    }

    public static String quote(String s) {
        if (s == null) return "\"\"";
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '/': sb.append(i > 0 && s.charAt(i - 1) == '<' ? "\\/" : "/"); break;
                case '\b': sb.append("\\b"); break;
                case '\t': sb.append("\\t"); break;
                case '\n': sb.append("\\n"); break;
                case '\f': sb.append("\\f"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < ' ') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** Reads JSON text. */
    static class Tokener {
        private final String s;
        private int i;
        private boolean eof;

        Tokener(String s) {
            if (s == null) throw new JSONException("Null source");
            this.s = s;
        }

        JSONException error(String msg) {
            return new JSONException(msg + " at " + i + " of " + s);
        }

        char next() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            eof = i >= s.length();
            return eof ? 0 : s.charAt(i++);
        }

        void back() {
            if (!eof) i--;
        }

        Object nextValue() {
            char c = next();
            if (c == '"' || c == '\'') return string(c);
            if (c == '{') { back(); return new JSONObject(this); }
            if (c == '[') { back(); return new JSONArray(this); }
            back();
            int start = i;
            while (i < s.length() && ",:]}/\\\"[{;=#".indexOf(s.charAt(i)) < 0 && !Character.isWhitespace(s.charAt(i))) i++;
            String t = s.substring(start, i);
            if (t.isEmpty()) throw error("Missing value");
            if (t.equalsIgnoreCase("true")) return Boolean.TRUE;
            if (t.equalsIgnoreCase("false")) return Boolean.FALSE;
            if (t.equalsIgnoreCase("null")) return NULL;
            char b = t.charAt(0);
            if ((b >= '0' && b <= '9') || b == '-') {
                try {
                    if (t.indexOf('.') < 0 && t.indexOf('e') < 0 && t.indexOf('E') < 0) {
                        long l = Long.parseLong(t);
                        return l == (int) l ? (Object) (int) l : (Object) l;
                    }
                    return Double.valueOf(t);
                } catch (NumberFormatException ignored) {
                }
            }
            return t;
        }

        private String string(char quote) {
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw error("Unterminated string");
                char c = s.charAt(i++);
                if (c == quote) return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                c = s.charAt(i++);
                switch (c) {
                    case 'b': sb.append('\b'); break;
                    case 't': sb.append('\t'); break;
                    case 'n': sb.append('\n'); break;
                    case 'f': sb.append('\f'); break;
                    case 'r': sb.append('\r'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(c);
                }
            }
        }
    }
}
