// Stand-in for Unity Ads' banners, not rebuilt here: a loaded banner is a plain placeholder view handed to
// the listener on the main thread, and destroy takes it off the screen.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class UnityBanners {
	
	private static IUnityBannerListener listener;
	private static View banner;
	
	public static void setBannerListener(IUnityBannerListener _listener) {
		listener = _listener;
	}
	
	public static void loadBanner(final Activity _activity, final String _placementId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				TextView _view = new TextView(_activity);
				_view.setText("Ad");
				banner = _view;
				listener.onUnityBannerLoaded(_placementId, banner);
			}
		});
	}
	
	public static void destroy() {
		if (banner != null && banner.getParent() != null) {
			((ViewGroup) banner.getParent()).removeView(banner);
		}
		banner = null;
	}
}
