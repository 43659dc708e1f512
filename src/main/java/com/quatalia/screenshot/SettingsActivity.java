/*
 * Drives the screenshot app's settings screen. onCreate wires buttons for taking a delayed
 * screenshot, opening the image tutorial, picking an existing image and buying the full version,
 * and binds the shake-strength seek bar. On API levels up to Gingerbread it also loads the XML
 * preferences and routes their changes through onPreferenceChange, which starts or stops
 * ScreenshotService and saves values through PrefStore; on newer levels the seek bar is hidden.
 * Dialogs are built by id in onCreateDialog, and a picked image goes on to ActionsActivity from
 * onActivityResult. Billing is set up in onCreate before any purchase click, so
 * purchaseFullVersion can choose between an in-app purchase and a store link.
 */
package com.quatalia.screenshot;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.smsbackupandroid.lib.AccelerometerManager;
import com.smsbackupandroid.lib.FreeWatcher;
import com.smsbackupandroid.lib.ImagesTutorialActivity;
import com.smsbackupandroid.lib.MarketingHelper;
import com.smsbackupandroid.lib.PickImageActivity;
import com.smsbackupandroid.lib.Utils;
import com.tapjoy.TapjoyConnect;
import com.wisesharksoftware.billing.Banner;
import com.wisesharksoftware.billing.BillingService;
import com.wisesharksoftware.billing.Consts;
import com.wisesharksoftware.billing.IPurchaseObserverListener;
import com.wisesharksoftware.billing.ResponseHandler;
import com.wisesharksoftware.billing.SimplePurchaseObserver;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, IPurchaseObserverListener {

	private static final int maxUseCount = 10;
	private Context ctx;
	private MarketingHelper marketingHelper;
	private DialogHandler dlgHandler;
	private SeekBar shakeStrength;
	/**
	 * Guards onStart so the interstitial Banner is created only on the first start of this
	 * activity instance, not each time the user returns from another screen.
	 */
	private boolean isFirstTime = true;
	/**
	 * Offset between seek bar progress and the stored shake constant: progress 0 means 6, and a
	 * stored constant of 9 shows as progress 3.
	 */
	private int minStrength = 6;
	private BillingService mBillingService;
	private SimplePurchaseObserver mPurchaseObserver;
    /**
     * Set by checkBillingSupported in initBilling and may be overwritten later by
     * onBillingSupported; while false, purchaseFullVersion opens the store link instead.
     */
    private boolean supportedBilling = false;
    /**
     * Created during construction on the main thread, so it is bound to that thread's looper; it
     * is handed to the purchase observer.
     */
    private final Handler mHandler = new Handler();
	String mPayloadContents = null;

	IScreenshoter screenshoter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getApplicationContext();
		marketingHelper = new MarketingHelper(ctx, this);
		
		// The analytics session opened here is closed in onStop only when the screenshot service
		// is not running.
		FlurryAgent.onStartSession(ctx, ctx.getString(R.string.flurryApiKey));
		
		FreeWatcher.disable();
		
		try {
			// Tapjoy connection runs on its own thread so its network work does not block
			// onCreate; failures are logged and reported rather than thrown.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						boolean result = TapjoyConnect.requestTapjoyConnect(SettingsActivity.this.getApplicationContext(), getString(R.string.tapjoyAppId), 
								getString(R.string.tapjoySecretKey));
						Utils.reportFlurryEvent("TapjoyConnect", Boolean.toString(result));
						Log.d("TapJoyConnect", "connect result: " + result);
					} catch (Exception e) {
						e.printStackTrace();
						new com.smsbackupandroid.lib.ExceptionHandler(e, "TapJoyError");
						FlurryAgent.logEvent("TapJoyError");
					}
				}
			}).start();
		} catch (Throwable th) {
			th.printStackTrace();
		}
		
		// XML preferences are loaded only on Gingerbread and older, and the preference lookups
		// further down sit in the matching branch, so newer versions never look them up.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
			addPreferencesFromResource(R.xml.settings);
		}
		setContentView(R.layout.settings_layout_file);
		// The factory picks the device's screenshoter; its isScreenshotAllowed result gates the
		// screenshot button, the service toggle and the startup dialog.
		screenshoter = ScreenshoterFactory.getScreenshoter(this);

		dlgHandler = new DialogHandler(ctx);
		initBilling();

		AdView adView = findViewById(R.id.adView);

		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		findViewById(R.id.settingsTakeScreenshotButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks run in order: permission first, then the free-version expiry, and
						// only then the screenshot with the delay stored in PrefStore.
						if (screenshoter.isScreenshotAllowed()) {
							if (FreeWatcher.expired(ctx)) {
								showDialog(Dialogs.EXPIRED);
							} else {
								DelayedScreenshoter.makeScreenshot(
										SettingsActivity.this,
										PrefStore.getDelayInterval(ctx));
							}
						} else {
							dlgHandler.createRootRequiredDialog(
									SettingsActivity.this).show();
						}
					}
				});
		findViewById(R.id.settingsOpenTutorial).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tutorial shows these five drawables in the listed order.
						Intent intent = ImagesTutorialActivity
								.getIntent(SettingsActivity.this,
										new int[] { R.drawable.tuta,
												R.drawable.tutb, R.drawable.tutc,
												R.drawable.tutd, R.drawable.tute });
						startActivity(intent);
					}
				});
		shakeStrength = findViewById(R.id.shakeStrength);
		shakeStrength
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Applied only when the drag ends, not on every step; for example progress
						// 4 becomes constant 10, which is stored and passed to the accelerometer
						// with 1000 as the second argument.
						int const_ = shakeStrength.getProgress() + minStrength;
						PrefStore.setShakeConst(ctx, const_);
						AccelerometerManager.configure(const_, 1000);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});
		findViewById(R.id.purchaseFullBtn).setOnClickListener(
				new View.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						purchaseFullVersion();
					}
				});

		// The button is wired above but hidden from the start; the successful Facebook post path
		// also hides it.
		findViewById(R.id.purchaseFullBtn).setVisibility(View.GONE);
		
		findViewById(R.id.settingsSelectExistingImage).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Newer versions open the picker on the Pictures/Screenshots folder of
						// external storage; older ones use the folder path saved in PrefStore.
						if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
							Intent intent = PickImageActivity.getIntent(SettingsActivity.this, Environment
									.getExternalStorageDirectory()
									.getAbsolutePath() + "/Pictures/Screenshots/");
							startActivityForResult(intent, ActivityRequestCode.PICK_IMAGE);
						} else {
							Intent intent = PickImageActivity.getIntent(SettingsActivity.this, PrefStore.getFolderPath(SettingsActivity.this));
							startActivityForResult(intent, ActivityRequestCode.PICK_IMAGE);					
						}
					}
				}
				);
		// Restores the seek bar from the stored constant minus the offset, and it is enabled only
		// while the service is marked started.
		shakeStrength.setProgress(PrefStore.getShakeConst(ctx)  - minStrength);
		shakeStrength.setEnabled(PrefStore.getServiceStarted(ctx));
		if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			shakeStrength.setVisibility(View.GONE);
			findViewById(R.id.shakeStrengthDesc).setVisibility(View.GONE);
		} else {
			PreferenceManager prefMgr = getPreferenceManager();
			Preference pref = prefMgr.findPreference("SERVICE_ENABLED");
			// All three preferences share this activity as listener; onPreferenceChange tells them
			// apart by key.
			pref.setOnPreferenceChangeListener(this);

			pref = prefMgr.findPreference("DELAY_INTERVAL");
			pref.setOnPreferenceChangeListener(this);
			pref.setSummary(PrefStore.getDelayInterval(ctx) + ctx.getString(R.string.seconds));

			prefMgr.findPreference("SHOW_PREVIEW").setOnPreferenceChangeListener(
			    this);
		}		

		// At startup, a device without screenshot permission gets the root dialog; otherwise the
		// rate condition is updated first, and the rate dialog appears only if it is then met.
		if (!screenshoter.isScreenshotAllowed()) {
			showDialog(Dialogs.ROOT);
		} else {
			marketingHelper.updateRateCondition();
			if (marketingHelper.showRate()) {
				showDialog(Dialogs.RATE);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		if(isFirstTime) {
			new Banner(this, 1, getString(R.string.adUnitIdInterstitial), true);
			isFirstTime = false;
		}
	}


	@SuppressWarnings("deprecation")
	private void purchaseFullVersion() {
		// Built before the branch but only started when billing is unsupported.
		Intent viewIntent = new Intent("android.intent.action.VIEW", 
				Uri.parse(getString(R.string.purchiseLink)));
		
		FlurryAgent.logEvent("buy full clicked");
		
		if(!supportedBilling) {
			startActivity(viewIntent);
		}
		else {
			mBillingService.requestPurchase(getBillingProductID(), mPayloadContents);
		}
	}

	public void onStop() {
		super.onStop();
		
		// The analytics session stays open while the service runs.
		if(!PrefStore.getServiceStarted(getApplicationContext())) {
			FlurryAgent.onEndSession(ctx);
		}
	}

	/*
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    // Ids not listed below fall through and return null.
	    Dialog dialog = null;
	    switch (id) {
		    case Dialogs.RATE:
			dialog =  marketingHelper.createRateDialog(ctx.getString(R.string.rateTitle), ctx.getPackageName());
			break;
		    case Dialogs.EXPIRED:
		    	dialog = marketingHelper.createExpiredDialog(ctx.getString(R.string.purchiseLink), 
		    			"YOUR_FACEBOOK_APP_ID",
		    			ctx.getString(R.string.siteLink),
		    			new MarketingHelper.OnFacebookPost() {
							@Override
							public void onSuccessfulPost() {
								// A successful post lifts the free limits: it disables
								// FreeWatcher, hides the purchase button and stores the non-free
								// flag.
								Toast toast = Toast.makeText(ctx, ctx.getString(R.string.txtPostConfirmation), 3 * 10000);
								toast.show();
								FreeWatcher.disable();
								findViewById(R.id.purchaseFullBtn).setVisibility(View.GONE);
								PrefStore.setIsFree(ctx, false);
							}
													
							@Override
							public void onFailedPost() {
								Toast toast = Toast.makeText(ctx, ctx.getString(R.string.txtFailedPost), 3 * 10000);
								toast.show();
							}
						});
	    	break;
		case Dialogs.ROOT:
			dialog = dlgHandler.createRootRequiredDialog(this);
			break;
	    }
	    return dialog;
	}

	/**
	 * Ids passed to showDialog and matched in onCreateDialog, so each must stay distinct.
	 */
	private static class Dialogs {
	    public static final int RATE = 1;
	    public static final int EXPIRED = 2;
	    public static final int ROOT = 3;
	}

	private static class ActivityRequestCode {
		public static final int PICK_IMAGE = 1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; for PICK_IMAGE the path of the returned URI is
		// handed to ActionsActivity.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ActivityRequestCode.PICK_IMAGE:
				Uri uri = data.getData();
				Intent intent = ActionsActivity.getIntent(this, uri.getPath());
				startActivity(intent);
				break;
			}
		}
	}

	private boolean isFree() {
		// When R.string.free is "true" the answer comes from PrefStore; otherwise the second
		// branch repeats the same comparison, which is false, so a non-free build returns false.
		return getString(R.string.free).equals("true") ? PrefStore
				.getIsFree(ctx) : getString(R.string.free).equals("true");
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object val) {
		// Returning true lets the preference keep its new value; false rejects the change.
		boolean handled = true;
		if ("SERVICE_ENABLED".equals(pref.getKey())) {
			Boolean start = (Boolean) val;
			shakeStrength.setEnabled(start);

			if (!screenshoter.isScreenshotAllowed()) {
				Intent intent = new Intent(ctx, ScreenshotService.class);
				ctx.stopService(intent);
				PrefStore.setServiceEnabled(ctx, false);
				dlgHandler.createRootRequiredDialog(this).show();
				// Enabling is rejected so the checkbox stays off, while disabling is accepted.
				handled = !start;
			} else {
				// The expired dialog does not stop the toggle; the new state is still saved and
				// the service started or stopped.
				if (FreeWatcher.expired(ctx)) {
					showDialog(Dialogs.EXPIRED);
				}
				PrefStore.setServiceEnabled(ctx, start);
				if (start) {
					Intent intent = new Intent(ctx, ScreenshotService.class);
					ctx.startService(intent);
					FlurryAgent.onEvent("StartService");
				} else {
					Intent intent = new Intent(ctx, ScreenshotService.class);
					ctx.stopService(intent);
					FlurryAgent.onEvent("StopService");
				}
			}
		} else if ("DELAY_INTERVAL".equals(pref.getKey())) {
			// The value arrives as a String, e.g. "5" is stored as 5 and the summary becomes "5"
			// followed by the seconds text; a non-numeric value makes parseInt throw.
			int intVal = Integer.parseInt((String) val);
			PrefStore.setDelayInterval(ctx, intVal);
			pref.setSummary(val
					+ getApplicationContext().getString(R.string.seconds));
		} else if ("SHOW_PREVIEW".equals(pref.getKey())) {
			Boolean show = (Boolean) val;
			PrefStore.setShowPreview(ctx, show);
		} else {
			handled = false;
		}
		return handled;
	}
	
    private String getBillingProductID() {
    	// A fixed product id used for every purchase request.
    	return "no_ad_version";
    }
    
    private void initBilling() {
    	// This activity is both context and listener, so billing callbacks reach the methods
    	// below; the observer is registered with ResponseHandler before support is checked.
    	mPurchaseObserver = new SimplePurchaseObserver(this, mHandler, this);
		mBillingService = new BillingService();
	    mBillingService.setContext(this);

        ResponseHandler.register(mPurchaseObserver);
        supportedBilling = mBillingService.checkBillingSupported();
    }

	@Override
	public void onBillingSupported(boolean supported) {
		// Replaces the value from initBilling once the asynchronous check answers.
		supportedBilling = supported;
	}

	/**
	 * This and the following callbacks have empty bodies, so purchase results change no state in
	 * this activity.
	 */
	@Override
	public void onRequestPurchaseResponseOk() {
	}

	@Override
	public void onRequestPurchaseResponseError(Consts.ResponseCode response) {
	}

	@Override
	public void onRestoreTransactionsResponseOk() {
	}

	@Override
	public void onRestoreTransactionsResponseError(Consts.ResponseCode response) {
	}

	@Override
	public void onCanceled(String productId) {
	}

	@Override
	public void onNone(String productId) {
	}

	@Override
	public void onPurchased(String productId) {
	}

	@Override
	public void onRefunded(String productId) {	
	}
}
