/*
 * Converts between Java collections and org.json arrays. Serialization walks any Iterable and
 * returns an ArrayList whose items each pass through JsonSerializer.serializeItem. Deserialization
 * picks a concrete collection class with createCollection, then fills it by deserializing each
 * array element against the declared element type. supports admits every Collection subtype, so
 * all collection classes route here.
 */
package json.collection;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.TreeSet;

import org.json.JSONArray;

import reflect.TypeUtils;

/**
 * 集合类型适配器
 */
public class CollectionAdapter implements JsonTypeAdapter, JsonTypeFactory {

    @Override
    public Object serialize(Object src) {
        Iterable list = (Iterable) src;
        Collection retCollection = new ArrayList();
        for (Object o : list) {
            retCollection.add(JsonSerializer.serializeItem(o));
        }
        return retCollection;
    }

    @Override
    public Object deserialize(Object src, Type type) {
        // Only an exact JSONArray instance is handled. Subclasses and any other input give null
        // instead of an exception.
        if (!src.getClass().equals(JSONArray.class)) {
            return null;
        }
        // The full generic type is passed as the second argument so createCollection can read the
        // element class when it has to build an EnumSet.
        Class typeClass = TypeUtils.getRawType(type);
        JSONArray jsonArray = (JSONArray) src;
        Collection collection = createCollection(typeClass, type);
        // The collection is already built before this check, yet a raw type such as plain List
        // still ends in the exception below rather than an untyped fill.
        if (type instanceof ParameterizedType) {
            Type itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
            for (int i = 0; i < jsonArray.length(); i++) {
                // opt reads element i without throwing, and each element is converted against the
                // first type argument, for example String for List<String>.
                collection.add(JsonDeserializer.deserialize(jsonArray.opt(i), itemType));
            }
            return collection;
        }
        throw new IllegalArgumentException("Does not support the implement for generics.");
    }

    @Override
    public boolean supports(Class<?> type) {
        return Collection.class.isAssignableFrom(type);
    }

    /**
     * Checks run in order, and isAssignableFrom asks whether the requested type can hold the
     * candidate, so the first fit wins: Collection and Set give HashSet, SortedSet gives TreeSet,
     * and List gives ArrayList. AbstractCollection is caught first because it would otherwise
     * match HashSet. Anything unmatched must be instantiable through its no-argument constructor,
     * otherwise an IllegalArgumentException is thrown.
     */
    public static Collection createCollection(Class type, Type itemType) {
        Collection retCollection;
        if (type == AbstractCollection.class) {
            retCollection = new ArrayList();
        } else if (type.isAssignableFrom(HashSet.class)) {
            retCollection = new HashSet();
        } else if (type.isAssignableFrom(LinkedHashSet.class)) {
            retCollection = new LinkedHashSet();
        } else if (type.isAssignableFrom(TreeSet.class)) {
            retCollection = new TreeSet();
        } else if (type.isAssignableFrom(ArrayList.class)) {
            retCollection = new ArrayList();
        } else if (type.isAssignableFrom(EnumSet.class)) {
            Class<?> itemClass;
            if (itemType instanceof ParameterizedType) {
                itemClass = (Class<?>) ((ParameterizedType) itemType).getActualTypeArguments()[0];
            } else {
                itemClass = Object.class;
            }
            retCollection = EnumSet.noneOf((Class<Enum>) itemClass);
        } else {
            try {
                retCollection = (Collection) type.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("create instane error, class " + type.getName());
            }
        }

        return retCollection;
    }
}
