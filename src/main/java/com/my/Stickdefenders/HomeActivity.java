/*
 * Shows a web page in the home layout's WebView, loading whatever address the starting intent
 * carries in its url extra.
 */
package com.my.Stickdefenders;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class HomeActivity extends AppCompatActivity {
	
	private WebView webview1;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.home);
		webview1 = findViewById(R.id.webview1);
		// The page is a browser game, so JavaScript is on.
		webview1.getSettings().setJavaScriptEnabled(true);
		webview1.loadUrl(getIntent().getStringExtra("url"));
	}
}
