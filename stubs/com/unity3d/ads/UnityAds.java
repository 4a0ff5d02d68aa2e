// Stand-in for the Unity Ads service, an ad service that is not rebuilt here. A loaded placement is ready a
// moment later on the main thread until it is shown; showing it plays no ad and reports it watched whole.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;

public class UnityAds {
	
	public enum FinishState { ERROR, SKIPPED, COMPLETED }
	
	public enum UnityAdsError { SHOW_ERROR }
	
	private static IUnityAdsListener listener;
	private static final HashSet<String> ready = new HashSet<>();
	
	/**
	 * Ignores all arguments, unlike Unity Ads, which starts its SDK with the game ID.
	 */
	public static void initialize(Activity _activity, String _gameId, boolean _testMode, boolean _perPlacementLoad) {
	}
	
	public static void setListener(IUnityAdsListener _listener) {
		listener = _listener;
	}
	
	public static void load(final String _placementId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ready.add(_placementId);
				listener.onUnityAdsReady(_placementId);
			}
		});
	}
	
	public static boolean isReady(String _placementId) {
		return ready.contains(_placementId);
	}
	
	public static void show(Activity _activity, String _placementId) {
		if (!ready.remove(_placementId)) {
			listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + _placementId + " is not ready");
			return;
		}
		listener.onUnityAdsStart(_placementId);
		listener.onUnityAdsFinish(_placementId, FinishState.COMPLETED);
	}
}
