/*
 * Launch screen that fades the splash image in and out, then after a fixed one-second delay opens
 * VieMainActivity and closes itself. The delayed callback calls checkPermission, which goes
 * straight to startMainActivity. The settings path (ShowPermissionTip, goIntentSetting and the
 * onResume retry) leads back into the same checkPermission. isGotoSettingView carries state from
 * goIntentSetting to the next onResume.
 */
package com.lanrevo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.and.vieproj.R;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends Activity {
	static final String TAG = "Splash";
	private boolean isTryRequestPermissions = false;
	private boolean isGotoSettingView = false;
	private ImageView mSplahImg = null;

	
	/**
	 * The request code that onRequestPermissionsResult acts on; other codes are ignored.
	 */
	static final int REQUEST_WRITE_EXTERNAL_STORAG = 1;
	interface SplashAnimationCallBack {
		 void run();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		PermissionsManager.getInstance().init(this);

		mSplahImg = findViewById(R.id.anim_view);
		// The permission check waits for the splash timer instead of running right away.
		playSplashAnim(new SplashAnimationCallBack() {
			@Override
			public void run() {
				checkPermission();
			}
		});
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
    	switch(requestCode){
    	case REQUEST_WRITE_EXTERNAL_STORAG:
			checkPermission();
    		break;
    	}
    }
	@Override
	public void onResume(){
		super.onResume();
		// Only a return from the settings page opened by goIntentSetting starts a retry; an
		// ordinary resume does nothing extra.
		if(isGotoSettingView)
			retryCheckPermission();
	}

	/**
	 * The timer and the fade run independently. Each fade step lasts 450 ms, so the image is gone
	 * at about 900 ms, just before the 1000 ms timer moves on.
	 */
	private void playSplashAnim(final SplashAnimationCallBack callback){
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				Log.d(TAG, "TimerTask run: ");
				if (callback != null)
					callback.run();
				timer.cancel();
			}
		};
		// The callback runs on the Timer's own thread, not the main thread. The timer ends its
		// thread after this one run.
		timer.schedule(task, 1000);

		// Without an anim_view the fade is skipped, but the timer still calls back.
		if(mSplahImg != null) {
			AlphaAnimation animation = new AlphaAnimation(0,0.5f);
			animation.setDuration(450);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					AlphaAnimation animation2 = new AlphaAnimation(0.5f,0);
					animation2.setDuration(450);
					mSplahImg.startAnimation(animation2);
					animation2.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								@Override
								public void onAnimationEnd(Animation animation) {
									// Hiding the view after the fade-out keeps it from returning
									// to full opacity, since the animation does not persist its
									// end state.
									mSplahImg.setVisibility(View.INVISIBLE);
								}
					});
				}
			});
			mSplahImg.startAnimation(animation);
		}
	}


	/**
	 * The dialog's single button leads to this app's system settings page.
	 */
	private void ShowPermissionTip(){
		KrGameUtils.showAlertDialog(this, getString(R.string.PopView_PermissionsTitle), getString(R.string.PopView_PermissionsDes),
				getString(R.string.PopView_PermissionsBtnText), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goIntentSetting();
			}
		});
	}

	private void goIntentSetting() {
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package" scheme with this app's package name selects this app's details page.
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		try {
			// The flag is set before startActivity so that onResume retries on return; if the
			// launch throws, the flag stays set and the next resume retries anyway.
			isGotoSettingView = true;
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	//重新重置状态，进行权限检测
	public void retryCheckPermission(){
		// Both flags are cleared before the recheck, so a later resume does not retry again.
		isGotoSettingView = false;
		isTryRequestPermissions = false;
		checkPermission();
	}

	public void checkPermission(){
		startMainActivity();
    }

	public void startMainActivity(){
		// Finishing after the start takes the splash off the back stack, so Back from the main
		// activity does not return here.
		Intent intent = new Intent(Splash.this, VieMainActivity.class);
		startActivity(intent);
		this.finish();
	}

}
