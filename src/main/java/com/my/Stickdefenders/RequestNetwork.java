/*
 * Runs one HTTP request per call on a new thread and reports back on the main thread through the
 * activity's runOnUiThread. The UTF-8 body and the headers go to onResponse, and any exception's
 * message goes to onErrorResponse; the tag is passed back as given in both cases.
 */
package com.my.Stickdefenders;

import android.app.Activity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class RequestNetwork {
	
	private Activity activity;
	
	public RequestNetwork(Activity _activity) {
		activity = _activity;
	}
	
	/** Sends the request off the main thread and calls the listener back on the main thread. */
	public void startRequestNetwork(final String _method, final String _url, final String _tag, final RequestListener _listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection _connection = (HttpURLConnection) new URL(_url).openConnection();
					_connection.setRequestMethod(_method);
					final HashMap<String, Object> _headers = new HashMap<>();
					// getInputStream sends the request and throws on a failed connection or an
					// error status such as 404, so both end in the catch below.
					final String _response = new String(_connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
					for (String _key : _connection.getHeaderFields().keySet()) {
						// getHeaderFields lists the status line under a null key, which is skipped
						// here; getHeaderField keeps only the last value of a repeated header.
						if (_key != null) _headers.put(_key, _connection.getHeaderField(_key));
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_listener.onResponse(_tag, _response, _headers);
						}
					});
				} catch (final Exception e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_listener.onErrorResponse(_tag, e.getMessage());
						}
					});
				}
			}
		}).start();
	}
	
	public interface RequestListener {
		void onResponse(String tag, String response, HashMap<String, Object> responseHeaders);
		
		void onErrorResponse(String tag, String message);
	}
}
