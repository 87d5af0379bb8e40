/*
 * Tests the email login dialog, reached through LoginDialog button 3 and then SettingsDialog
 * button 2: an accepted address, an empty one, a refused one, and the back path to the login view.
 */
package com.lanrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import login.EmailLoginDialog;
import login.LoginDialog;
import login.SettingsDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class EmailTest extends GameHarness {
    /**
     * Every test starts here: launch the game, call login, and open Settings and then email login.
     */
    private EmailLoginDialog openEmailLogin() throws Exception {
        launchGame();
        game("login", "{}");
        click(awaitDialog(LoginDialog.class), 3);
        click(awaitDialog(SettingsDialog.class), 2);
        return awaitDialog(EmailLoginDialog.class);
    }

    @Test
    public void aCheckedAddressShowsTheSuccessAlertWhoseOkReturnsToSettings() throws Exception {
        EmailLoginDialog email = openEmailLogin();
        email.emailInput.setText("ann@example.com");
        click(email, 5);
        // The answer comes after background work, so the test runs the looper until the success
        // alert shows.
        await(() -> alert().startsWith("Success"));
        assertEquals("Success / A verification email has been sent to ann@example.com", alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog(SettingsDialog.class);
        assertFalse(email.isShowing());
    }

    @Test
    public void emptyAndRefusedAddressesAndBack() throws Exception {
        EmailLoginDialog email = openEmailLogin();
        click(email, 5);
        assertEquals("Notice / Please enter your email", alert());
        // An empty field is caught before any request is made, so no progress dialog is ever
        // shown.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));

        email.emailInput.setText("not-an-address");
        click(email, 5);
        await(() -> alert().startsWith("Error (4)"));

        // Button 1 steps back to Settings, and Settings' button 1 steps back to the login view.
        click(email, 1);
        SettingsDialog settings = awaitDialog(SettingsDialog.class);
        click(settings, 1);
        awaitDialog(LoginDialog.class);
    }
}
