package json.collection;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a value into the plain form JSON text is written from: strings, numbers and booleans as
 * they are, enums by name, collections and arrays as lists, maps and other objects as maps of
 * their fields (static and transient fields left out).
 */
public final class JsonSerializer {
    private static final CollectionAdapter COLLECTIONS = new CollectionAdapter();

    private JsonSerializer() {
    }

    public static Object serializeItem(Object o) {
        if (o == null || o == JSONObject.NULL) {
            return null;
        }
        if (o instanceof String || o instanceof Number || o instanceof Boolean
                || o instanceof JSONObject || o instanceof JSONArray) {
            return o;
        }
        if (o instanceof Character) {
            return String.valueOf(o);
        }
        if (o instanceof Enum) {
            return ((Enum) o).name();
        }
        if (o instanceof Iterable) {
            return COLLECTIONS.serialize(o);
        }
        if (o.getClass().isArray()) {
            List list = new ArrayList();
            for (int i = 0; i < Array.getLength(o); i++) {
                list.add(serializeItem(Array.get(o, i)));
            }
            return list;
        }
        if (o instanceof Map) {
            Map out = new LinkedHashMap();
            for (Object entry : ((Map) o).entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                out.put(String.valueOf(e.getKey()), serializeItem(e.getValue()));
            }
            return out;
        }
        Map out = new LinkedHashMap();
        for (Class c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || out.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    out.put(field.getName(), serializeItem(field.get(o)));
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException("cannot read field " + field.getName(), e);
                }
            }
        }
        return out;
    }
}
