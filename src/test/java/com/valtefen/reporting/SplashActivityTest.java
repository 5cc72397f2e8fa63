/*
 * Tests of where the splash sends the user: with no stored person it opens login; with a stored
 * person it opens the PIN screen without FirstTime; with the service unreachable it shows a
 * non-cancelable retry dialog whose OK runs the check again.
 */
package com.valtefen.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valtefen.reporting.backend.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTestSupport {

    @Test
    public void noStoredUserOpensLoginWhenServiceIsUp() {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void storedUserOpensPinMode() {
        signInWithPin("EMP101", 'E', "1234");
        SplashActivity splash = start(SplashActivity.class, new Intent());
        Intent pin = nextStarted(splash);
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("EMP101", pin.getStringExtra("EmployeeId"));
        // FirstTime is absent here, which sets a returning user apart from the first sign-in,
        // where LoginActivity sets it to true.
        assertEquals(false, pin.hasExtra("FirstTime"));
    }

    /** Job 1: the service down, the retry dialog; its OK repeats the check, which then opens login. */
    @Test
    public void serviceDownShowsRetryDialog() {
        // The port is kept so the server can be restarted at the same address the app already
        // stored.
        int port = server.getPort();
        server.stop();
        SplashActivity splash = start(SplashActivity.class, new Intent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Something is wrong", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // While the service is down, the splash starts nothing.
        assertEquals(null, nextStarted(splash));

        // Restarting the server before OK lets the repeated check succeed and open login.
        server = BackendServer.start(port);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
