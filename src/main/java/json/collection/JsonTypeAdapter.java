package json.collection;

import java.lang.reflect.Type;

/**
 * Converts one kind of value to the plain form that JSON text is written from (String, Number,
 * Boolean, List, Map) and back from the parsed org.json form (JSONObject, JSONArray, values).
 */
public interface JsonTypeAdapter {
    Object serialize(Object src);

    Object deserialize(Object src, Type type);
}
