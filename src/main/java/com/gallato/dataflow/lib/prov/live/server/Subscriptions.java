package com.gallato.dataflow.lib.prov.live.server;

import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.dataflow.lib.api.live.server.ISubscriptionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The subscribers of a live data server, by type. A subscribed type has one handle, the number
 * its data records carry in place of the type; a type that loses its last subscriber loses its
 * handle. Not synchronized: callers guard it.
 */
public class Subscriptions<T> {

	/** Thrown when an object subscribes to a type twice. */
	public static class AlreadySet extends Exception {
		public AlreadySet(String message) {
			super(message);
		}
	}

	/** Thrown when an object unsubscribes from a type it is not subscribed to. */
	public static class NotSet extends Exception {
		public NotSet(String message) {
			super(message);
		}
	}

	/** A subscribed type's handle and subscribers. */
	public static class Entry<T> {
		public final int handle;
		public final Set<T> objects = new LinkedHashSet<>();

		Entry(int handle) {
			this.handle = handle;
		}
	}

	private final Map<TypeDescriptor, Entry<T>> entries = new HashMap<>();

	private final List<ISubscriptionInfo> infos = new ArrayList<>();

	private int lastHandle;

	public void addSubscriptionInfo(ISubscriptionInfo info) {
		infos.add(info);
	}

	public void removeSubscriptionInfo(ISubscriptionInfo info) {
		infos.remove(info);
	}

	/**
	 * @return the type's handle and subscribers, or null when it has none
	 */
	public Entry<T> getObjects(TypeDescriptor td) {
		return entries.get(td);
	}

	/**
	 * @return the type's handle
	 */
	public int addObject(TypeDescriptor td, T object) throws AlreadySet {
		Entry<T> entry = entries.computeIfAbsent(td, k -> new Entry<>(++lastHandle));
		if (!entry.objects.add(object)) {
			throw new AlreadySet(object + " already subscribed to " + td);
		}
		if (entry.objects.size() == 1) {
			for (ISubscriptionInfo info : infos) {
				info.subscribed(td);
			}
		}
		return entry.handle;
	}

	public void removeObject(TypeDescriptor td, T object) throws NotSet {
		Entry<T> entry = entries.get(td);
		if (entry == null || !entry.objects.remove(object)) {
			throw new NotSet(object + " not subscribed to " + td);
		}
		if (entry.objects.isEmpty()) {
			entries.remove(td);
			unsubscribed(td);
		}
	}

	/** Removes the object from every type it is subscribed to. */
	public void removeAll(T object) {
		Iterator<Map.Entry<TypeDescriptor, Entry<T>>> it = entries.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<TypeDescriptor, Entry<T>> e = it.next();
			if (e.getValue().objects.remove(object) && e.getValue().objects.isEmpty()) {
				it.remove();
				unsubscribed(e.getKey());
			}
		}
	}

	private void unsubscribed(TypeDescriptor td) {
		for (ISubscriptionInfo info : infos) {
			info.unsubscribed(td);
		}
	}
}
