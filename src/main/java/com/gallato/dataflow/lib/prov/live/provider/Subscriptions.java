package com.gallato.dataflow.lib.prov.live.provider;

import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.dataflow.lib.api.live.ILiveDataListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The live data listeners of a provider, by type. Not synchronized: callers guard it.
 */
public class Subscriptions {

	/** Thrown when a listener to clear is not set for the type. */
	public static class NotSet extends Exception {
		public NotSet(String message) {
			super(message);
		}
	}

	private final Map<TypeDescriptor, List<ILiveDataListener>> listeners = new HashMap<>();

	public void setListener(TypeDescriptor td, ILiveDataListener listener) {
		listeners.computeIfAbsent(td, k -> new LinkedList<>()).add(listener);
	}

	/**
	 * @return whether the type still has listeners
	 */
	public boolean clearListener(TypeDescriptor td, ILiveDataListener listener) throws NotSet {
		List<ILiveDataListener> list = listeners.get(td);
		if (list == null || !list.remove(listener)) {
			throw new NotSet("Listener not set for " + td);
		}
		if (list.isEmpty()) {
			listeners.remove(td);
			return false;
		}
		return true;
	}

	/**
	 * @return the type's listeners, or null when it has none
	 */
	public List<ILiveDataListener> getListener(TypeDescriptor td) {
		return listeners.get(td);
	}

	public boolean isEmpty() {
		return listeners.isEmpty();
	}

	public Set<TypeDescriptor> getSubscriptions() {
		return listeners.keySet();
	}
}
