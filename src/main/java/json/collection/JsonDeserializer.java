package json.collection;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import reflect.TypeUtils;

/**
 * Builds a value of a declared type from parsed org.json data: JSONArray into collections and
 * arrays, JSONObject into maps and into objects field by field, plain values into strings,
 * numbers, booleans and enums. A JSON null gives null (0 or false for primitives).
 */
public final class JsonDeserializer {
    private static final CollectionAdapter COLLECTIONS = new CollectionAdapter();

    private JsonDeserializer() {
    }

    public static Object deserialize(Object src, Type type) {
        Class raw = TypeUtils.getRawType(type);
        if (src == null || src == JSONObject.NULL) {
            return raw.isPrimitive() ? primitiveDefault(raw) : null;
        }
        if (raw == Object.class || raw.isInstance(src) && !(src instanceof JSONArray) && !(src instanceof JSONObject)) {
            return src;
        }
        if (COLLECTIONS.supports(raw)) {
            return COLLECTIONS.deserialize(src, type);
        }
        if (raw == String.class || raw == CharSequence.class) {
            return String.valueOf(src);
        }
        if (raw == boolean.class || raw == Boolean.class) {
            return src instanceof Boolean ? src : Boolean.valueOf(String.valueOf(src));
        }
        if (raw == char.class || raw == Character.class) {
            String s = String.valueOf(src);
            return s.isEmpty() ? null : s.charAt(0);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            return toNumber(src, raw);
        }
        if (raw.isEnum()) {
            return Enum.valueOf(raw, String.valueOf(src));
        }
        if (raw.isArray() && src instanceof JSONArray) {
            JSONArray array = (JSONArray) src;
            Class component = raw.getComponentType();
            Object out = Array.newInstance(component, array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(out, i, deserialize(array.opt(i), component));
            }
            return out;
        }
        if (src instanceof JSONObject) {
            JSONObject json = (JSONObject) src;
            if (Map.class.isAssignableFrom(raw)) {
                Type valueType = type instanceof ParameterizedType
                        ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
                Map out = raw.isInterface() || Modifier.isAbstract(raw.getModifiers())
                        ? new LinkedHashMap() : (Map) newInstance(raw);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    out.put(key, deserialize(json.opt(key), valueType));
                }
                return out;
            }
            Object out = newInstance(raw);
            for (Class c = raw; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || !json.has(field.getName())) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        field.set(out, deserialize(json.opt(field.getName()), field.getGenericType()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalArgumentException("cannot set field " + field.getName(), e);
                    }
                }
            }
            return out;
        }
        throw new IllegalArgumentException("cannot read " + src.getClass().getName() + " as " + raw.getName());
    }

    private static Object newInstance(Class raw) {
        try {
            Constructor constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("create instance error, class " + raw.getName(), e);
        }
    }

    private static Object primitiveDefault(Class raw) {
        if (raw == boolean.class) {
            return Boolean.FALSE;
        }
        if (raw == char.class) {
            return '\0';
        }
        return toNumber(0, raw);
    }

    private static Object toNumber(Object src, Class raw) {
        Number n = src instanceof Number ? (Number) src : new BigDecimal(String.valueOf(src).trim());
        if (raw == int.class || raw == Integer.class) {
            return n.intValue();
        }
        if (raw == long.class || raw == Long.class) {
            return n.longValue();
        }
        if (raw == double.class || raw == Double.class) {
            return n.doubleValue();
        }
        if (raw == float.class || raw == Float.class) {
            return n.floatValue();
        }
        if (raw == short.class || raw == Short.class) {
            return n.shortValue();
        }
        if (raw == byte.class || raw == Byte.class) {
            return n.byteValue();
        }
        return n;
    }
}
