// Stand-in for a Realtime Database node: reads <firebase.database.url>/<path>.json, a JSON object whose
// keys are the node's children, and hands each child to onChildAdded (or a failed read to onCancelled)
// later on the main thread, unless the listener is removed by then.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;

public class DatabaseReference {
	
	private final String path;
	private final HashSet<ChildEventListener> listeners = new HashSet<>();
	
	DatabaseReference(String _path) {
		path = _path;
	}
	
	public void addChildEventListener(final ChildEventListener _listener) {
		Handler _main = new Handler(Looper.getMainLooper());
		listeners.add(_listener);
		// Reads once and blocks the caller, unlike Firebase, which loads asynchronously and keeps
		// listening.
		try (InputStream _in = new URL(System.getProperty("firebase.database.url") + "/" + path + ".json").openStream()) {
			final JSONObject _node = new JSONObject(new String(_in.readAllBytes(), StandardCharsets.UTF_8));
			for (Iterator<String> _keys = _node.keys(); _keys.hasNext();) {
				final String _key = _keys.next();
				_main.post(new Runnable() {
					@Override
					public void run() {
						// previousChildKey is always null here; Firebase passes the preceding
						// child's key.
						if (listeners.contains(_listener)) _listener.onChildAdded(new DataSnapshot(_node.opt(_key)), null);
					}
				});
			}
		} catch (Exception e) {
			_main.post(new Runnable() {
				@Override
				public void run() {
					if (listeners.contains(_listener)) _listener.onCancelled(new DatabaseError());
				}
			});
		}
	}
	
	public void removeEventListener(ChildEventListener _listener) {
		listeners.remove(_listener);
	}
}
