/*
 * Keeps each value behind a soft reference so the garbage collector may reclaim it. Values live in
 * the private softMap rather than in the inherited HashMap storage. Every reference is registered
 * with one queue, and most reads first drain that queue to drop keys whose values are gone.
 * entrySet and values return copies that hold only the values still reachable.
 */
package com.lanvenix.midetec.cache.db;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 以软引用保存值的HashMap，已被回收的条目在访问时清除
 */
@SuppressWarnings("hiding")
public class SoftHashMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 3736178493668822268L;
	private HashMap<K, MySoftReference<K, V>> softMap;
	private ReferenceQueue<V> queue;

	public SoftHashMap() {
		super();
		softMap = new HashMap<K, MySoftReference<K, V>>();
		queue = new ReferenceQueue<V>();
	}

	@Override
	public V put(K key, V value) {
		MySoftReference<K, V> srValue = new MySoftReference<K, V>(key, value, queue);
		MySoftReference<K, V> old = softMap.put(key, srValue);
		// Gives back the previous value only if it has not been reclaimed; otherwise null, the
		// same as for a new key.
		return old != null ? old.get() : null;
	}

	@Override
	public V remove(Object key) {
		clearNullSR();
		MySoftReference<K, V> sr = softMap.remove(key);
		return sr != null ? sr.get() : null;
	}

	@Override
	public void clear() {
		softMap.clear();
	}

	@Override
	public int size() {
		clearNullSR();
		return softMap.size();
	}

	@Override
	public boolean isEmpty() {
		// Goes through size so reclaimed entries are purged before the count is tested.
		return size() == 0;
	}

	@Override
	public Set<K> keySet() {
		clearNullSR();
		return softMap.keySet();
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return held().entrySet();
	}

	@Override
	public Collection<V> values() {
		return held().values();
	}

	/**
	 * The values still held, as a copy: changing it does not change this map.
	 */
	private HashMap<K, V> held() {
		clearNullSR();
		HashMap<K, V> held = new HashMap<K, V>();
		for (Map.Entry<K, MySoftReference<K, V>> e : softMap.entrySet()) {
			V value = e.getValue().get();
			if (value != null) {
				held.put(e.getKey(), value);
			}
		}
		return held;
	}

	@Override
	public V get(Object key) {
		clearNullSR();
		MySoftReference<K, V> sr = softMap.get(key);
		return sr != null ? sr.get() : null;
	}

	@Override
	public boolean containsKey(Object key) {
		clearNullSR();
		return softMap.containsKey(key);
	}

	private void clearNullSR() {
		// Each polled reference carries its own key, so the dead entry is removed without
		// searching the map.
		MySoftReference<K, V> sr = (MySoftReference<K, V>) queue.poll();
		while (sr != null) {
			softMap.remove(sr.key);
			sr = (MySoftReference<K, V>) queue.poll();
		}
	}

	private class MySoftReference<K, V> extends SoftReference<V> {
		private Object key;

		public MySoftReference(K key, V r, ReferenceQueue<? super V> q) {
			super(r, q);
			this.key = key;
		}
	}
}
