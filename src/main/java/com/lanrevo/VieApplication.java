/*
 * Passes the Application to SDKUtils.initApp when the process starts.
 */
package com.lanrevo;

import android.app.Application;

import com.utils.core.SDKUtils;

public class VieApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		SDKUtils.initApp(this);
	}
}
