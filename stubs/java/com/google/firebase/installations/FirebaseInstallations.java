// Stand-in for Firebase Installations (the real Firebase SDK is not available here).
package com.google.firebase.installations;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Hands out one token per install, made once; each hand-out is logged under "FirebaseInstallations".
 */
public class FirebaseInstallations {
    private static final FirebaseInstallations instance = new FirebaseInstallations();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstallations getInstance() {
        return instance;
    }

    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        Log.d("FirebaseInstallations", "getToken " + token);
        return new Task<>(new InstallationTokenResult(token), null);
    }
}
