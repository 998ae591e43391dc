package jp.co.beltelio.docushare.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Implements a Set whose elements are the keys of a WeakHashMap, each mapped to one shared marker
 * value. An element can vanish once nothing else holds it strongly, so size or iteration may
 * shrink without remove being called.
 */
public class WeakHashSet extends AbstractSet implements Set {
    
    private static final Object PRESENT = new Object(); 
    private WeakHashMap weakMap;

    public WeakHashSet() {
        weakMap = new WeakHashMap();
    }

    public WeakHashSet(Collection c) {
        // Capacity is twice the source size but at least 11, e.g. 3 elements give 11 and 10 give
        // 20.
        weakMap = new WeakHashMap(Math.max(2*c.size(), 11));
        addAll(c);
    }

    public WeakHashSet(int initialCapacity, float loadFactor)  {
        weakMap = new WeakHashMap(initialCapacity, loadFactor);
    }

    public WeakHashSet(int initialCapacity) {
        weakMap = new WeakHashMap(initialCapacity);
    }

    public Iterator iterator() {
        return weakMap.keySet().iterator();
    }

    public int size() {
        return weakMap.size();
    }

    public boolean isEmpty() {
        return weakMap.isEmpty();
    }

    public boolean contains(Object o) {
        return weakMap.containsKey(o);
    }

    public boolean add(Object o) {
        // True only when the element was not already a key.
        return weakMap.put(o, PRESENT)==null;
    }

    public boolean remove(Object o) {
        return weakMap.remove(o)==PRESENT;
    }

    public void clear() {
        weakMap.clear();
    }
}
