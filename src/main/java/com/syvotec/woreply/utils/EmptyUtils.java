/*
 * Decides whether null, strings, collections, maps extending AbstractMap, iterators, enumerations
 * and arrays of any element type are empty by testing types in order and answering from the first
 * match. Any other object, such as an Integer or a map not extending AbstractMap, counts as not
 * empty.
 */
package com.syvotec.woreply.utils;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Deque;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;

public class EmptyUtils {

    /**
     * 通过类型判断是否为空，支持多种常见类型
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof String) {
            return ((String) obj).isEmpty();
        }
        if (obj instanceof Collection<?>) {
            // Set, Deque and Queue are Collections too, so this branch already answers for them.
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Set<?>) {
            return ((Set<?>) obj).isEmpty();
        }
        if (obj instanceof AbstractMap<?, ?>) {
            return ((AbstractMap<?, ?>) obj).isEmpty();
        }
        if (obj instanceof Iterator<?>) {
            // Only peeks with hasNext or hasMoreElements, so no element is consumed; an iterator
            // that is already used up counts as empty.
            return !((Iterator<?>) obj).hasNext();
        }
        if (obj instanceof Enumeration<?>) {
            return !((Enumeration<?>) obj).hasMoreElements();
        }
        if (obj instanceof Deque<?>) {
            return ((Deque<?>) obj).isEmpty();
        }
        if (obj instanceof Queue<?>) {
            return ((Queue<?>) obj).isEmpty();
        }
        // 数组类型
        if (obj instanceof Object[]) {
            // Object[] matches any array of references, e.g. String[]; primitive arrays need the
            // separate checks below.
            return ((Object[]) obj).length <= 0;
        }
        if (obj instanceof int[]) {
            return ((int[]) obj).length <= 0;
        }
        if (obj instanceof long[]) {
            return ((long[]) obj).length <= 0;
        }
        if (obj instanceof float[]) {
            return ((float[]) obj).length <= 0;
        }
        if (obj instanceof double[]) {
            return ((double[]) obj).length <= 0;
        }
        if (obj instanceof char[]) {
            return ((char[]) obj).length <= 0;
        }
        if (obj instanceof boolean[]) {
            return ((boolean[]) obj).length <= 0;
        }
        if (obj instanceof byte[]) {
            return ((byte[]) obj).length <= 0;
        }
        if (obj instanceof short[]) {
            return ((short[]) obj).length <= 0;
        }
        return false;
    }
}
