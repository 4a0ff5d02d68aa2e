// Stand-in for Firebase's DataSnapshot: one child of a node, its JSON object given as a HashMap of its fields.
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class DataSnapshot {
	
	private final Object value;
	
	DataSnapshot(Object _value) {
		value = _value;
	}
	
	/**
	 * Ignores _type, unlike Firebase, which converts to that type.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue(GenericTypeIndicator<T> _type) {
		HashMap<String, Object> _map = new HashMap<>();
		JSONObject _object = (JSONObject) value;
		for (Iterator<String> _keys = _object.keys(); _keys.hasNext();) {
			String _key = _keys.next();
			_map.put(_key, _object.opt(_key));
		}
		return (T) _map;
	}
}
