// Stand-in for the Facebook SDK's LoginButton (the real SDK is not available here).
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * performClick starts the sign-in for a result; the result reaches the callback registered here
 * when it comes back through CallbackManager.onActivityResult.
 */
public class LoginButton extends Button {
    private List<String> permissions = new ArrayList<>();
    private String authType;

    public LoginButton(Context context) {
        super(context);
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    /**
     * Unlike Android's View.performClick, which the real LoginButton relies on, this does not call
     * super, so a listener set with setOnClickListener never runs and no click accessibility event
     * is sent; only the sign-in intent is started.
     */
    @Override
    public boolean performClick() {
        Intent intent = new Intent(LoginManager.ACTION_LOGIN);
        intent.putStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        intent.putExtra(LoginManager.EXTRA_AUTH_TYPE, authType);
        ((Activity) getContext()).startActivityForResult(intent, LoginManager.LOGIN_REQUEST_CODE);
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LoginManager.LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra(LoginManager.EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(LoginManager.EXTRA_ERROR)));
                } else if (resultCode == Activity.RESULT_OK && data != null) {
                    AccessToken token = new AccessToken(data.getStringExtra(LoginManager.EXTRA_TOKEN),
                            data.getStringExtra(LoginManager.EXTRA_USER_ID),
                            data.getStringExtra(LoginManager.EXTRA_NAME),
                            data.getStringExtra(LoginManager.EXTRA_EMAIL));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }
}
