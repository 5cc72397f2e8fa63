/*
 * Robolectric tests of the login screen. Each test reaches the screen through openLogin, which
 * runs the splash and then starts the intent the splash launched. The tests drive the screen
 * through signIn, which fills both fields, clicks the button and calls settle so the request and
 * its reply finish before any assertion. Results are read from three places: what the backend
 * server recorded (server.lastBody), what the screen showed (the latest toast or dialog), and
 * which intent it started next. The update-dialog test keeps lastUpdateDialog across three screens
 * so each check proves a new dialog appeared rather than re-reading the previous one.
 */
package com.valtefen.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valtefen.reporting.core.SqLite;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestSupport {

    /** The app's start: the splash seeds the API base and opens the login screen. */
    private static LoginActivity openLogin() {
        // nextStarted(splash) is the intent the splash launched, so the login screen gets whatever
        // extras the splash put on it.
        SplashActivity splash = start(SplashActivity.class, new Intent());
        return start(LoginActivity.class, nextStarted(splash));
    }

    private static void signIn(LoginActivity login, String code, String password) {
        ((EditText) login.findViewById(R.id.editTextLoginCode)).setText(code);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        // Lets the sign-in request and its reply run before the caller reads toasts, request
        // bodies or started intents; without it those reads would see the state from before the
        // click.
        settle();
    }

    /** Job 2: empty fields are refused; an employee goes on to the first-time PIN screen. */
    @Test
    public void employeeSignInOpensFirstTimePinScreen() throws Exception {
        LoginActivity login = openLogin();
        assertNull(ShadowDialog.getLatestDialog()); // the server's version equals the app's: no update dialog
        signIn(login, "EMP101", "  ");
        assertEquals("Please enter credentials !", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastBody("/api/loginfirst"));

        // The code is trimmed and upper-cased, so " emp101 " reaches both the intent extra and the
        // request body as "EMP101", while the password goes out exactly as typed.
        signIn(login, " emp101 ", "ravi@123");
        Intent pin = nextStarted(login);
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("EMP101", pin.getStringExtra("EmployeeId"));
        // The '?' default makes a missing UserType extra fail the assertion instead of matching by
        // accident.
        assertEquals('E', pin.getCharExtra("UserType", '?'));
        assertEquals("9876543210", pin.getStringExtra("Number"));
        assertTrue(pin.getBooleanExtra("FirstTime", false));
        assertTrue(login.isFinishing());
        JSONObject body = new JSONObject(server.lastBody("/api/loginfirst"));
        assertEquals("EMP101", body.getString("LoginCode"));
        assertEquals("ravi@123", body.getString("Password"));
        // 6 is the app's own versionCode, the same value AppUtilityTest treats as "same" in
        // compareVersionCode.
        assertEquals(6, body.getInt("VersionCode"));
        // These device-description keys are checked only for presence, because their values come
        // from the Robolectric device.
        for (String key : new String[]{"DeviceName", "Platform", "MAC", "Brand", "Manufacturer", "Model", "Product", "IMEINumber", "AndroidAppID"})
            assertTrue(key, body.has(key));
    }

    /** Job 2: a bad password shows the server's message; students and other types are not let in. */
    @Test
    public void refusedSignInsShowWhy() {
        LoginActivity login = openLogin();
        signIn(login, "EMP101", "wrong");
        // The wrong-password toast carries the server's message text.
        assertEquals("Invalid Login Code or Password", ShadowToast.getTextOfLatestToast());
        signIn(login, "STU201", "student@123");
        assertEquals("Students Login not allowed in this app", ShadowToast.getTextOfLatestToast());
        // An account of another type gets the generic "Error in login" toast.
        signIn(login, "PAR301", "parent@123");
        assertEquals("Error in login", ShadowToast.getTextOfLatestToast());
        // None of the three refusals finishes the login screen.
        assertFalse(login.isFinishing());
    }

    /** Job 3: three long presses on the logo, the admin code, then an address the server confirms. */
    @Test
    public void apiAddressChangeNeedsCodeAndWorkingAddress() {
        LoginActivity login = openLogin();
        Dialog dialog = openApiDialog(login);
        EditText field = dialog.findViewById(R.id.editTextApiUssd);
        // "AKSU8I" is not accepted: the dialog closes without revealing the address.
        field.setText("AKSU8I");
        dialog.findViewById(R.id.buttonOK).performClick();
        assertFalse(dialog.isShowing());

        dialog = openApiDialog(login);
        field = dialog.findViewById(R.id.editTextApiUssd);
        field.setText("AKSU8IT");
        dialog.findViewById(R.id.buttonOK).performClick();
        SqLite sqLite = new SqLite(login);
        String seeded = sqLite.getValues("API");
        // With "AKSU8IT" the dialog stays open and its field is filled with the address stored in
        // SqLite under "API".
        assertEquals(seeded, field.getText().toString());

        // Nothing answers on port 1, so the server check fails: a toast appears, the dialog stays
        // open and the stored address is left unchanged.
        field.setText("http://127.0.0.1:1/api/");
        dialog.findViewById(R.id.buttonOK).performClick();
        settle();
        assertEquals("URL not Working...", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(seeded, sqLite.getValues("API"));

        field.setText("http://localhost:" + server.getPort() + "/api");
        dialog.findViewById(R.id.buttonOK).performClick();
        settle();
        assertEquals("Success...", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals("http://localhost:" + server.getPort() + "/api/", sqLite.getValues("API"));
    }

    /**
     * Two long presses leave the latest dialog unchanged and only the third opens one. Because the
     * test calls this twice, it also shows that the press count starts over after the dialog has
     * opened.
     */
    private static Dialog openApiDialog(LoginActivity login) {
        View logo = login.findViewById(R.id.imageViewAKS);
        Dialog before = ShadowDialog.getLatestDialog();
        logo.performLongClick();
        logo.performLongClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        logo.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Job 4: a higher server VersionCode shows the update dialog at the login screen, the PIN
     * screen and the dashboard; SKIP and cancelling only when the update is not forced.
     */
    @Test
    public void newerVersionShowsUpdateDialogEverywhere() {
        // The server reports 7, above the app's 6, and the update is not forced, so the login
        // screen shows the optional dialog.
        server.setAppVersion(7, false);
        openLogin();
        assertUpdateDialog(false);

        // From here the server reports a forced update, so both the PIN screen and the dashboard
        // must show the forced form.
        server.setAppVersion(7, true);
        // The PIN screen is started directly with extras rather than through the splash.
        PinActivity pin = start(PinActivity.class, new Intent().putExtra("EmployeeId", "EMP101").putExtra("UserType", 'E'));
        assertUpdateDialog(true);
        typeDigits(pin, "1234");
        start(DashboardActivity.class, nextStarted(pin));
        assertUpdateDialog(true);
    }

    /**
     * Holds the dialog checked last, so assertNotSame proves that each screen opened its own
     * dialog. JUnit makes a new instance for each test method, so the field starts null in every
     * test.
     */
    private Dialog lastUpdateDialog;

    private void assertUpdateDialog(boolean forced) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(lastUpdateDialog, dialog);
        lastUpdateDialog = dialog;
        assertTrue(dialog.isShowing());
        assertEquals("New update available.", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Only a fragment of the message is checked, not the whole text.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Live class videos"));
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        // A forced update hides the negative button and makes the dialog non-cancelable; an
        // optional update shows SKIP and can be cancelled.
        assertEquals(forced ? View.GONE : View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        if (!forced) assertEquals("SKIP", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(!forced, shadowOf(dialog).isCancelable());
    }
}
