/*
 * Main game activity built on the cocos2d-x Lua AppActivity. It registers itself with
 * PermissionsManager before the parent onCreate runs and stores itself in Wrapper's
 * m_app_activity. checkPermission asks for write-external-storage with request code 2047.
 */
package com.lanrevo;

import android.Manifest;
import android.os.Bundle;

import com.playcrab.kof.Wrapper;

import org.cocos2dx.lua.AppActivity;

public class VieMainActivity extends AppActivity {
	public static final int REQUEST_WRITE_EXTERNAL_STORAG = 2047;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PermissionsManager.getInstance().init(this);
		super.onCreate(savedInstanceState);
		Wrapper.getInstance().m_app_activity = this;
	}

	public void checkPermission(){
		String[] permission = new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
		PermissionsManager.getInstance().requestPermissions(this, permission, REQUEST_WRITE_EXTERNAL_STORAG);
	}



}
