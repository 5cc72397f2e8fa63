/*
 * Tests of the PIN screen in each of its modes: OTP followed by a new PIN on first sign-in, plain
 * PIN entry, a refused PIN with the server's custom message, the forgot-PIN logout, the time-based
 * ASP code, and having no network. The screen is opened in one of three ways: through the splash
 * for a stored user (reopenFromSplash, after signInWithPin), directly with extras (openPin), or
 * from a real login. Digits go in through typeDigits. Assertions read the server's received
 * requests filtered by path, the last request body, toasts, dialogs, and the SqLite store the app
 * writes.
 */
package com.valtefen.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valtefen.reporting.backend.BackendServer;
import com.valtefen.reporting.core.AppUtility;
import com.valtefen.reporting.core.SqLite;
import com.valtefen.reporting.model.Menu;
import com.valtefen.reporting.model.Person;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PinActivityTest extends AppTestSupport {

    /** The PIN screen as the splash opens it for the stored user. */
    private static PinActivity reopenFromSplash() {
        // The splash opens the PIN screen only when a user is stored, so callers first sign in
        // with signInWithPin.
        return start(PinActivity.class, nextStarted(start(SplashActivity.class, new Intent())));
    }

    private static PinActivity openPin(String code, char type) {
        // The splash runs first so the API base is seeded before the PIN screen talks to the
        // server.
        start(SplashActivity.class, new Intent());
        return start(PinActivity.class, new Intent().putExtra("EmployeeId", code).putExtra("UserType", type).putExtra("Number", "9876543210"));
    }

    private static String text(PinActivity pin, int id) {
        return ((TextView) pin.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private List<BackendServer.Request> requests(String path) {
        // Matches the path exactly, and the query is kept apart (see query() below), so counting
        // the matches shows whether a call happened once or not at all.
        return server.getReceived().stream().filter(r -> r.path().equals(path)).toList();
    }

    /**
     * Job 5, from the real sign-in: OTP, new PIN, confirm dialog, a mismatched confirmation, then
     * the matching one; the person and only the Reporting Application's menus are stored
     * (PinActivity.validate's filtering: the Attendance service's 'Mark Attendance' is left out).
     */
    @Test
    public void firstSignInSetsPinAfterOtpAndOpensDashboard() throws Exception {
        // A real sign-in is used so the PIN screen gets the extras LoginActivity builds, including
        // FirstTime.
        LoginActivity login = start(LoginActivity.class, nextStarted(start(SplashActivity.class, new Intent())));
        ((EditText) login.findViewById(R.id.editTextLoginCode)).setText("EMP103");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("priya@123");
        login.findViewById(R.id.buttonLogin).performClick();
        settle();
        PinActivity pin = start(PinActivity.class, nextStarted(login));
        assertEquals("Enter OTP", text(pin, R.id.textViewTitlePin));
        assertEquals("OTP sent to mobile number ending with 03\nWaiting for OTP...", text(pin, R.id.textViewSecurityCode));

        // Six digits in OTP mode go out as /api/matchotpnew with the code, type and OTP in the
        // path; once verified, the screen switches to setting a new PIN.
        typeDigits(pin, "333333");
        assertEquals(1, requests("/api/matchotpnew/EMP103/E/333333/2").size());
        assertEquals("OTP verified", toast());
        assertEquals("Set New PIN", text(pin, R.id.textViewTitlePin));

        // Four digits of a new PIN open a confirm dialog, and its positive button switches the
        // screen to confirmation.
        typeDigits(pin, "4321");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Confirm PIN", text(pin, R.id.textViewTitlePin));

        // A confirmation that differs from the new PIN gets a toast and sends no setpin request.
        typeDigits(pin, "4322");
        assertEquals("Please enter same PIN", toast());
        assertTrue(requests("/api/setpinnew/EMP103/E/333333/4322/2").isEmpty());
        typeDigits(pin, "4321");

        // The setpin path carries the verified OTP as well as the new PIN, and the sign-in that
        // follows is marked IsFirst.
        assertEquals(1, requests("/api/setpinnew/EMP103/E/333333/4321/2").size());
        JSONObject body = new JSONObject(server.lastBody("/api/loginbypin"));
        assertEquals("EMP103", body.getString("Code"));
        assertEquals("4321", body.getString("Pin"));
        assertTrue(body.getBoolean("IsFirst"));
        assertEquals(DashboardActivity.class.getName(), nextStarted(pin).getComponent().getClassName());

        SqLite sqLite = new SqLite(pin);
        Person person = sqLite.getPerson();
        assertEquals("EMP103", person.getLoginCode());
        assertEquals("Priya Nair", person.getUserName());
        assertFalse(person.getApiKey().isEmpty());
        // Each menu is flattened to "appId name activity", so the exact list and its order are
        // compared; every stored entry has AppId 20.
        List<String> menus = new ArrayList<>();
        for (Menu menu : sqLite.getPersonServiceList())
            menus.add(menu.getAppId() + " " + menu.getMenuName() + " " + menu.getActivityName());
        assertEquals(List.of("20 Video Lecture Report emp.student.VideoFragment", "20 Live Class Videos emp.student.LiveClassActivity",
                "20 Users UsersFragment", "20 Lecture Upload emp.student.LectureUpload"), menus);
    }

    /** Job 6: a wrong PIN is refused and the field clears; the right one signs in as a plain PIN login. */
    @Test
    public void wrongPinRefusedThenRightPinOpensDashboard() throws Exception {
        PinActivity pin = openPin("EMP101", 'E');
        assertEquals("Enter PIN", text(pin, R.id.textViewTitlePin));
        // The security code line is hidden for EMP101, who has no ASP.
        assertEquals(View.GONE, pin.findViewById(R.id.textViewSecurityCode).getVisibility()); // no ASP for EMP101
        typeDigits(pin, "9999");
        // A wrong PIN gets a toast and the screen stays open.
        assertEquals("Enter Correct PIN", toast());
        assertFalse(pin.isFinishing());

        typeDigits(pin, "1234");
        JSONObject body = new JSONObject(server.lastBody("/api/loginbypin"));
        assertEquals("EMP101", body.getString("Code"));
        assertEquals("E", body.getString("LoginType"));
        assertEquals("1234", body.getString("Pin"));
        assertFalse(body.getBoolean("IsFirst"));
        // NameSpace is the app's package name.
        assertEquals("com.valtefen.reporting", body.getString("NameSpace"));
        assertEquals(DashboardActivity.class.getName(), nextStarted(pin).getComponent().getClassName());
        // After a successful PIN sign-in the person is stored in SqLite.
        assertEquals("EMP101", new SqLite(pin).getPerson().getLoginCode());
    }

    /** Job 6: "Technical issue" (a locked account) fetches the custom message and shows its text. */
    @Test
    public void technicalIssueShowsServersCustomMessage() {
        PinActivity pin = openPin("EMP102", 'E');
        // The PIN reply for EMP102 leads the screen to ask /custommessage with a KeyCode query and
        // toast the text it returns.
        typeDigits(pin, "2222");
        List<BackendServer.Request> asked = requests("/custommessage");
        assertEquals(1, asked.size());
        assertEquals("KeyCode=YOUR_KEY_CODE", asked.get(0).query());
        assertEquals("Your account is on hold. Please contact the administration office.", toast());
        assertFalse(pin.isFinishing());
    }

    /** Job 7: Forgot pin, Cancel keeps the user; OK logs out, drops the stored person and restarts. */
    @Test
    public void forgotPinLogsOutAndRestarts() throws Exception {
        signInWithPin("EMP101", 'E', "1234");
        PinActivity pin = reopenFromSplash();
        // The key is read before logout so the token sent with the logout request can be compared
        // with it.
        String apiKey = new SqLite(pin).getPerson().getApiKey();
        View forgot = pin.findViewById(R.id.textViewForgot);
        forgot.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());

        forgot.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the screen finishes, because the logout completes some time after the click
        // rather than during it.
        waitFor(pin::isFinishing);
        List<BackendServer.Request> logout = requests("/api/logout/EMP101");
        assertEquals(1, logout.size());
        // The logout request carries the stored ApiKey as its token.
        assertEquals(apiKey, logout.get(0).token());
        // The person row is kept, but its status becomes false.
        assertFalse(new SqLite(pin).getPerson().getStatus());
        assertEquals(SplashActivity.class.getName(), nextStarted(pin).getComponent().getClassName());
    }

    /**
     * Job 8: with an ApiKey and ASPEnable the PIN screen shows "ASP - code", recomputed each
     * second; the dashboard card shows the code and the Aks item opens the ASP dialog.
     */
    @Test
    public void aspCodeOnPinScreenDashboardCardAndDialog() {
        // ADM001 has ASP enabled; the returned dashboard intent is reused further down.
        Intent dashboard = signInWithPin("ADM001", 'A', "1111");
        PinActivity pin = reopenFromSplash();
        String apiKey = new SqLite(pin).getPerson().getApiKey();
        TextView pinCode = pin.findViewById(R.id.textViewSecurityCode);
        assertEquals(View.VISIBLE, pinCode.getVisibility());
        // Clearing the text makes the next check prove that the tick rewrote it, not that an
        // earlier value was still there.
        pinCode.setText("");
        assertNextTickShows(apiKey, "ASP - ", pinCode);

        DashboardActivity dash = start(DashboardActivity.class, dashboard);
        assertEquals(View.VISIBLE, dash.findViewById(R.id.cardViewASP).getVisibility());
        // The dashboard card shows the bare code with no prefix.
        assertNextTickShows(apiKey, "", dash.findViewById(R.id.textViewASP));
        dash.findViewById(R.id.itemAks).performClick();
        settle();
        AlertDialog asp = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(asp.isShowing());
        assertNextTickShows(apiKey, "", asp.findViewById(R.id.textViewDialogASP));
    }

    /** The code follows the clock (it changes every two minutes), so either side of the tick is right. */
    private static void assertNextTickShows(String apiKey, String prefix, TextView view) {
        // Reads the code both before and after settle. If settle crosses a window boundary, for
        // example from minute 13 to minute 14 (13/2 = 6, 14/2 = 7), the code changes, so either
        // value is accepted.
        int before = AppUtility.getCode(apiKey);
        settle();
        String shown = view.getText().toString();
        assertTrue(shown, shown.equals(prefix + before) || shown.equals(prefix + AppUtility.getCode(apiKey)));
    }

    /** Job 25: neither Wi-Fi nor mobile connected: the toast, and the screen sends nothing. */
    @Test
    public void noNetworkOnPinScreen() {
        start(SplashActivity.class, new Intent());
        // Both connection types are marked DISCONNECTED before the PIN screen starts, so its check
        // already sees no network.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        int sent = server.getReceived().size();
        PinActivity pin = start(PinActivity.class, new Intent().putExtra("EmployeeId", "EMP101").putExtra("UserType", 'E'));
        assertEquals("Please Check your Internet Connection", toast());
        typeDigits(pin, "1234");
        assertEquals(sent, server.getReceived().size());
    }
}
