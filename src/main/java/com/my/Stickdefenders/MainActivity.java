/*
 * Runs the app's start screen. It loads two packaged images, sets up Unity rewarded, interstitial
 * and banner ads, and compares the installed version with each record under the Realtime Database
 * node "update". Taps on linear2, linear3, linear4 and imageview1, as well as start, resume, back
 * and activity results, show any ad placement that reports ready. When an ad ends as completed or
 * skipped, its listener opens HomeActivity with a game page address in the "url" extra. The
 * version check relies on initializeLogic filling installed_version before the child listener's
 * callbacks arrive, and onDestroy detaches that listener and removes the banner.
 */
package com.my.Stickdefenders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
	
	private Timer _timer = new Timer();
	
	private LinearLayout linear2;
	private LinearLayout linear3;
	private LinearLayout linear4;
	private LinearLayout linear6;
	private ImageView images;
	private LinearLayout linear7;
	private LinearLayout linear8;
	private LinearLayout linear9;
	private ImageView imagess;
	private ImageView imageview1;
	
	private RequestNetwork in;
	private AlertDialog.Builder d;
	private TimerTask tim;
	
	private FirebaseDatabase _firebase = FirebaseDatabase.getInstance();
	
	private double n = 0;
	private boolean check = false;
	private String p_name = "";
	private String installed_version = "";
	private String published_version = "";
	private String message = "";
	private HashMap<String, Object> map = new HashMap<>();
	private String url = "";
	private ArrayList<HashMap<String, Object>> lm = new ArrayList<>();
	/**
	 * Shared by both ad listeners to open HomeActivity; putExtra on the same "url" key overwrites
	 * the earlier value, so reusing the Intent keeps a single extra.
	 */
	private Intent i = new Intent();
	private RequestNetwork.RequestListener _in_request_listener;
	/**
	 * The child listener attached in initialize handles each child of this node as one version
	 * record.
	 */
	private DatabaseReference update = _firebase.getReference("update");
	private ChildEventListener _update_child_listener;
	/**
	 * Used only by the update dialog's positive button to open the record's link.
	 */
	private Intent ii = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.main);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear2 = findViewById(R.id.linear2);
		linear3 = findViewById(R.id.linear3);
		linear4 = findViewById(R.id.linear4);
		linear6 = findViewById(R.id.linear6);
		images = findViewById(R.id.images);
		linear7 = findViewById(R.id.linear7);
		linear8 = findViewById(R.id.linear8);
		linear9 = findViewById(R.id.linear9);
		imagess = findViewById(R.id.imagess);
		imageview1 = findViewById(R.id.imageview1);
		in = new RequestNetwork(this);
		d = new AlertDialog.Builder(this);
		
		linear2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// isReady guards show, so a tap before the placement has loaded does nothing, with
				// no retry and no message.
				if (UnityAds.isReady("Rewarded_Android")) {
					UnityAds.show(MainActivity.this, "Rewarded_Android");
				}
			}
		});
		
		linear3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (UnityAds.isReady("Rewarded_Android")) {
					UnityAds.show(MainActivity.this, "Rewarded_Android");
				}
			}
		});
		
		linear4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (UnityAds.isReady("Interstitial_Android")) {
					UnityAds.show(MainActivity.this, "Interstitial_Android");
				}
			}
		});
		
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (UnityAds.isReady("Rewarded_Android")) {
					UnityAds.show(MainActivity.this, "Rewarded_Android");
				}
				// This toast shows on every tap, whether or not an ad was shown.
				SketchwareUtil.showMessage(getApplicationContext(), "Please wait");
			}
		});
		
		_in_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
		
		// onChildAdded fires once for each child already stored and again for each child added
		// later, so two records mean two comparisons and possibly two dialogs. The shared builder
		// d is re-set each time and each create() builds a new dialog.
		_update_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final HashMap<String, Object> _childValue = snapshot.getValue(_ind);
				// Each record must hold "version", "message" and "link" keys; get returns null for
				// a missing key, and toString on null throws.
				published_version = _childValue.get("version").toString();
				message = _childValue.get("message").toString();
				// Versions compare part by part as whole numbers, so "1.10" is newer than "1.9", and
				// "1.0" equals "1". Each part must parse as an int, or parseInt throws.
				int _order = _compareVersion(installed_version, published_version);
				// Equal and newer installed versions get the same toast; only an older one opens
				// the dialog. Example: installed "2.0" against published "1.9" gives 1, so only
				// the toast appears.
				if (_order == 0) {
					SketchwareUtil.showMessage(getApplicationContext(), "Powered by\n                  Alex Rowan ");
				}
				else {
					if (_order > 0) {
						SketchwareUtil.showMessage(getApplicationContext(), "Powered by\n                  Alex Rowan ");
					}
					else {
						if (_order < 0) {
							d.setTitle("!! New Version is Available !!");
							d.setMessage("*WHATS NEW*\n\n".concat(message));
							// Not cancelable, so back or an outside tap cannot dismiss it; only
							// the two buttons close it.
							d.setCancelable(false);
							d.setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface _dialog, int _which) {
									// ACTION_VIEW hands the record's link to whichever app handles
									// that URI.
									ii.setAction(Intent.ACTION_VIEW);
									ii.setData(Uri.parse(_childValue.get("link").toString()));
									startActivity(ii);
								}
							});
							d.setNegativeButton("LATER", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface _dialog, int _which) {
									// finishAffinity finishes this activity and those below it in
									// the task, so choosing LATER exits the app.
									finishAffinity();
								}
							});
							d.create().show();
						}
					}
				}
			}
			
			@Override
			public void onChildChanged(DataSnapshot snapshot, String previousChildKey) {
				
			}
			
			@Override
			public void onChildMoved(DataSnapshot snapshot, String previousChildKey) {
				
			}
			
			@Override
			public void onChildRemoved(DataSnapshot snapshot) {
				
			}
			
			@Override
			public void onCancelled(DatabaseError databaseError) {
				
			}
		};
		update.addChildEventListener(_update_child_listener);
	}
	
	private void initializeLogic() {
		in.startRequestNetwork("GET", "https://www.google.com", "a", _in_request_listener);
		UnityAds.initialize(MainActivity.this, "YOUR_UNITY_GAME_ID", false,  false);
		// The listener is set before loadBanner is called, so the load callback is in place when
		// the banner arrives.
		UnityBanners.setBannerListener(new IUnityBannerListener() {
			@Override
			public void onUnityBannerLoaded(String placementId, View view) {
				((ViewGroup) findViewById(R.id.linear2)).removeView(view);
				((ViewGroup) findViewById(R.id.linear2)).addView(view);
			}
			
			@Override
			public void onUnityBannerUnloaded(String p1) {
				
			}
			
			@Override
			public void onUnityBannerShow(String p1) {
				
			}
			
			@Override
			public void onUnityBannerClick(String p1) {
				
			}
			
			@Override
			public void onUnityBannerError(String p1) {
				
			}
			
			@Override
			public void onUnityBannerHide(String p1) {
				
			}
		});
		UnityBanners.loadBanner(MainActivity.this, "Banner_Android");
		_RewardedAds();
		_InterstitialAd();
		p_name = "com.my.Stickdefenders";
		PackageManager packageManager = getPackageManager();
		try {
			// The package name is fixed in the code, so this reads this app's version only while
			// the name matches the installed package. A failure leaves installed_version empty and
			// shows the exception text.
			PackageInfo packageInfo = packageManager.getPackageInfo(p_name, PackageManager.GET_ACTIVITIES);
			installed_version = packageInfo.versionName;
		} catch (Exception e) {
			showMessage(e.toString());
		}
		// Builds an android.resource URI for the raw resource img1. Glide parses it at call time,
		// so reusing url for img2 does not change the first load.
		url = "android.resource://" + getPackageName() + "/raw/img1";
		Glide.with(getApplicationContext()).load(Uri.parse(url)).into(imagess);
		url = "android.resource://" + getPackageName() + "/raw/img2";
		Glide.with(getApplicationContext()).load(Uri.parse(url)).into(images);
	}
	/**
	 * Tries the rewarded placement first, then the interstitial; each show depends only on its own
	 * isReady check.
	 */
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
		
		if (UnityAds.isReady("Rewarded_Android")) {
			UnityAds.show(MainActivity.this, "Rewarded_Android");
		}
		if (UnityAds.isReady("Interstitial_Android")) {
			UnityAds.show(MainActivity.this, "Interstitial_Android");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the child listener stops the update dialog from being raised on this activity
		// after it is destroyed.
		UnityBanners.destroy();
		update.removeEventListener(_update_child_listener);
		_timer.cancel();
	}
	@Override
	public void onBackPressed() {
		if (UnityAds.isReady("Interstitial_Android")) {
			UnityAds.show(MainActivity.this, "Interstitial_Android");
		}
		if (UnityAds.isReady("Rewarded_Android")) {
			UnityAds.show(MainActivity.this, "Rewarded_Android");
		}
		// Called after the show attempts, so the back press still goes ahead whether or not an ad
		// appeared.
		super.onBackPressed();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onResume follows onStart, so on each start these same checks run twice in a row.
		if (UnityAds.isReady("Rewarded_Android")) {
			UnityAds.show(MainActivity.this, "Rewarded_Android");
		}
		if (UnityAds.isReady("Interstitial_Android")) {
			UnityAds.show(MainActivity.this, "Interstitial_Android");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (UnityAds.isReady("Rewarded_Android")) {
			UnityAds.show(MainActivity.this, "Rewarded_Android");
		}
		if (UnityAds.isReady("Interstitial_Android")) {
			UnityAds.show(MainActivity.this, "Interstitial_Android");
		}
	}
	
	public void _extra() {
	}
	
	/**
	 * Returns negative, zero or positive from Integer.compare on the first differing part,
	 * counting missing trailing parts as 0. Example: "1.2" against "1.2.1" splits into [1,2] and
	 * [1,2,1]; parts 0 and 1 tie, and part 2 compares 0 with 1, giving -1. The dot is escaped
	 * because split takes a regex, and a bare "." would match every character. An empty string
	 * splits into one empty part, which parseInt rejects with NumberFormatException.
	 */
	private int _compareVersion(String _installed, String _published) {
		String[] _a = _installed.split("\\.");
		String[] _b = _published.split("\\.");
		for (int _idx = 0; _idx < Math.max(_a.length, _b.length); _idx++) {
			int _diff = Integer.compare(_idx < _a.length ? Integer.parseInt(_a[_idx]) : 0, _idx < _b.length ? Integer.parseInt(_b[_idx]) : 0);
			if (_diff != 0) {
				return _diff;
			}
		}
		return 0;
	}
	
	/**
	 * On a COMPLETED or SKIPPED finish it opens HomeActivity; on ERROR it only shows a toast. The
	 * ready callback shows "Play Now" with the placement id ignored.
	 */
	public void _RewardedAds() {
		UnityAds.setListener(new IUnityAdsListener() {
			@Override
			public void onUnityAdsReady(String zone) {
				SketchwareUtil.showMessage(getApplicationContext(), "Play Now");
			}
			
			@Override
			public void onUnityAdsStart(String zone) {
			}
			
			@Override
			public void onUnityAdsFinish(String zone, UnityAds.FinishState result) {
				// equals and == behave the same on enum constants, so the branches differ only in
				// the state they test.
				if (result.equals(UnityAds.FinishState.COMPLETED)) {
					SketchwareUtil.showMessage(getApplicationContext(), "Complete");
					i.setClass(getApplicationContext(), HomeActivity.class);
					i.putExtra("url", "https://poki.com/en/g/stick-defenders#fullscreen");
					startActivity(i);
				} else if (result == UnityAds.FinishState.SKIPPED) {
					i.setClass(getApplicationContext(), HomeActivity.class);
					i.putExtra("url", "https://poki.com/en/g/stick-defenders#fullscreen");
					startActivity(i);
					SketchwareUtil.showMessage(getApplicationContext(), "Skipped");
				} else if (result == UnityAds.FinishState.ERROR) {
					SketchwareUtil.showMessage(getApplicationContext(), "Error ");
				}
			}
			
			@Override
			public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
				SketchwareUtil.showMessage(getApplicationContext(), message);
			}
		});
		// Requests the placement; isReady checks elsewhere return true only once this load has
		// finished.
		UnityAds.load("Rewarded_Android");
	}
	
	
	/**
	 * Follows the same pattern as _RewardedAds for the interstitial placement, with a different
	 * ready toast text and no toast on ERROR.
	 */
	public void _InterstitialAd() {
		UnityAds.setListener(new IUnityAdsListener() {
			@Override
			public void onUnityAdsReady(String zone) {
				SketchwareUtil.showMessage(getApplicationContext(), "Play Now ");
			}
			
			@Override
			public void onUnityAdsStart(String zone) {
			}
			
			@Override
			public void onUnityAdsFinish(String zone, UnityAds.FinishState result) {
				if (result.equals(UnityAds.FinishState.COMPLETED)) {
					SketchwareUtil.showMessage(getApplicationContext(), "Complete");
					i.setClass(getApplicationContext(), HomeActivity.class);
					i.putExtra("url", "https://poki.com/en/g/stick-defenders#fullscreen");
					startActivity(i);
				} else if (result == UnityAds.FinishState.SKIPPED) {
					i.setClass(getApplicationContext(), HomeActivity.class);
					i.putExtra("url", "https://poki.com/en/g/stick-defenders#fullscreen");
					startActivity(i);
					SketchwareUtil.showMessage(getApplicationContext(), "Skipped");
				} else if (result == UnityAds.FinishState.ERROR) {
				}
			}
			
			@Override
			public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
				SketchwareUtil.showMessage(getApplicationContext(), message);
			}
		});
		UnityAds.load("Interstitial_Android");
	}
	
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		// getLocationInWindow fills x and y relative to the window, not the screen; index 0 holds
		// x.
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels with the current display density. Example: 10 at density 2.0 gives
		// 20.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		// Reads the current display metrics, so width and height swap when the screen rotates.
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	
}
