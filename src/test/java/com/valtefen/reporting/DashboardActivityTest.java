/*
 * Robolectric tests that drive DashboardActivity after a real PIN sign-in against the local
 * backend server on the port AppTestSupport opens. They tap grid cells, the toolbar home button
 * and drawer items. Results are checked through the fragment in R.id.frameLayout, the intents the
 * activity started, the latest toast, the stored persons and the last request the server received.
 * The cell helpers read only the children the grid or list has laid out, and homeButton requires
 * exactly one toolbar view with the given content description. Two tests write persons straight
 * into SqLite to reach states that no sign-in produces.
 */
package com.valtefen.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtefen.reporting.backend.BackendServer;
import com.valtefen.reporting.core.SqLite;
import com.valtefen.reporting.custom.ImagePopUp;
import com.valtefen.reporting.emp.Profile;
import com.valtefen.reporting.emp.student.LiveClassActivity;
import com.valtefen.reporting.emp.student.VideoFragment;
import com.valtefen.reporting.model.Menu;
import com.valtefen.reporting.model.Person;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Every test inherits a fresh server and a synchronous AsyncTask executor, so a reply is handled
 * at the next settle().
 */
public class DashboardActivityTest extends AppTestSupport {

    @Test
    public void menusOpenTheirActivityOrFragment() { // job 9
        // Starts the dashboard with the intent the PIN screen launched, so its extras match a real
        // sign-in.
        DashboardActivity dashboard = start(DashboardActivity.class, signInWithPin("EMP101", 'E', "1234"));
        // The label order is the grid's child order, so this checks both which menus are stored
        // and their order.
        assertEquals("[Video Lecture Report, Live Class Videos, Users, Lecture Upload]", labels(dashboard, R.id.textViewMenu).toString());

        tap(dashboard, R.id.textViewMenu, "Video Lecture Report");
        assertTrue(top(dashboard) instanceof VideoFragment);
        // While a menu fragment is on top, the home button is described as BACK, and tapping it
        // returns to DashboardFragment.
        tapHome(dashboard, "BACK");
        assertTrue(top(dashboard) instanceof DashboardFragment);

        tap(dashboard, R.id.textViewMenu, "Live Class Videos");
        // Robolectric records the launch instead of running LiveClassActivity, so only the target
        // class is checked.
        assertEquals(LiveClassActivity.class.getName(), nextStarted(dashboard).getComponent().getClassName());

        tap(dashboard, R.id.textViewMenu, "Lecture Upload");
        // The toast is how the dashboard answers a menu it has nothing to open for.
        assertEquals("Update your application for this feature.", ShadowToast.getTextOfLatestToast());
    }

    /** The backend's menus never carry children (PinActivity builds none), so the person is stored as the app stores one. */
    @Test
    public void menuWithChildrenOpensThemInPlace() { // job 9
        // The splash screen must run first so the API base is stored before the dashboard reads
        // it.
        start(SplashActivity.class, new Intent());
        Menu parent = new Menu("Reports", 1, 0);
        parent.getChildMenu().add(new Menu.ChildMenu("Users", "UsersFragment"));
        ArrayList<Menu> menus = new ArrayList<>();
        menus.add(parent);
        // Stores the person together with the one-parent menu list, which the dashboard then reads
        // at start.
        new SqLite(RuntimeEnvironment.getApplication()).insertNewPerson(person("EMP101", 'E'), menus);
        DashboardActivity dashboard = start(DashboardActivity.class, new Intent());

        // Tapping a parent with children refills the same grid in place and titles the screen with
        // the parent's name.
        tap(dashboard, R.id.textViewMenu, "Reports");
        assertEquals("[Users]", labels(dashboard, R.id.textViewMenu).toString());
        assertEquals("Reports", dashboard.getTitle().toString());
        tap(dashboard, R.id.textViewMenu, "Users");
        assertTrue(top(dashboard) instanceof UsersFragment);

        // The first BACK leaves the child's fragment for the child grid, and the second returns to
        // the top-level grid.
        tapHome(dashboard, "BACK");
        assertEquals("[Users]", labels(dashboard, R.id.textViewMenu).toString());
        tapHome(dashboard, "BACK");
        assertEquals("[Reports]", labels(dashboard, R.id.textViewMenu).toString());
        // Only asserts that the home button reads MENU again, meaning no child grid is open any
        // more.
        homeButton(dashboard, "MENU");

        // After a rotation the restored dashboard still opens a menu's children.
        DashboardActivity rotated = Robolectric.buildActivity(DashboardActivity.class, new Intent()).setup().recreate().get();
        settle();
        tap(rotated, R.id.textViewMenu, "Reports");
        assertEquals("[Users]", labels(rotated, R.id.textViewMenu).toString());
        // The assertion is inside homeButton: a restored dashboard showing children must offer
        // exactly one BACK button.
        homeButton(rotated, "BACK");
    }

    @Test
    public void toolbarProfileButtonOpensProfileExceptForParents() { // job 10
        DashboardActivity dashboard = start(DashboardActivity.class, signInWithPin("EMP101", 'E', "1234"));
        // For an employee, tapping MENU opens the Profile fragment.
        tapHome(dashboard, "MENU");
        assertTrue(top(dashboard) instanceof Profile);
        tapHome(dashboard, "BACK");
        assertTrue(top(dashboard) instanceof DashboardFragment);
        homeButton(dashboard, "MENU");

        // No sign-in flow stores an S or P person; one is stored the way PinActivity stores people.
        SqLite sqLite = new SqLite(dashboard);
        // Removes the signed-in employee, so the next dashboard runs as the parent-type person
        // stored below.
        sqLite.unActiveAndDeletePerson(0, null);
        sqLite.insertNewPerson(person("PAR301", 'P'), new ArrayList<>());
        DashboardActivity parent = start(DashboardActivity.class, new Intent());
        tapHome(parent, "MENU");
        // For a parent the MENU tap leaves DashboardFragment on top, with no Profile opened.
        assertTrue(top(parent) instanceof DashboardFragment);
    }

    @Test
    public void profileShowsTheEmployeeAndOpensPhotoAndMail() { // job 11
        DashboardActivity dashboard = start(DashboardActivity.class, signInWithPin("EMP101", 'E', "1234"));
        tapHome(dashboard, "MENU");
        // These values come from the employee record the server returns for the signed-in code.
        assertEquals("Ravi Kumar", text(dashboard, R.id.txtEmployeeNameValue));
        assertEquals("EMP101", text(dashboard, R.id.txtEmployeeCodeValue));
        assertEquals(": 9876543210", text(dashboard, R.id.txtEmployeePrimaryMobileValue));
        // A tap on the email value starts a chooser that wraps the mail intent, read back from
        // EXTRA_INTENT.
        dashboard.findViewById(R.id.txtEmployeeEmailValue).performClick();
        Intent chooser = nextStarted(dashboard);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ravi.kumar@college.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // A photo tap adds an ImagePopUp tagged "Image", whose request path confirms the photo was
        // fetched by this person's id.
        dashboard.findViewById(R.id.imgStudentImage).performClick();
        settle();
        ImagePopUp popUp = (ImagePopUp) dashboard.getSupportFragmentManager().findFragmentByTag("Image");
        assertNotNull(popUp);
        assertEquals("/api/utility/photo/PersonID/101", last().path());
        // The image view is visible only if the reply decoded to a bitmap. Otherwise ImagePopUp
        // shows its text instead.
        assertEquals(View.VISIBLE, popUp.requireView().findViewById(R.id.imageViewPopUp).getVisibility());
        // Dismissing and settling clears the tag, so the null check at the second profile sees no
        // leftover popup.
        popUp.dismiss();
        settle();

        dashboard.openFragment(Profile.newInstance("EMP103", false));
        settle();
        assertEquals("Priya Nair", text(dashboard, R.id.txtEmployeeNameValue));
        dashboard.findViewById(R.id.imgStudentImage).performClick();
        settle();
        // With no picture on file, the profile toasts and opens no popup.
        assertEquals("Image not available", ShadowToast.getTextOfLatestToast());
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("Image"));

        dashboard.openFragment(Profile.newInstance("EMP999", false));
        settle();
        // An unknown code only toasts.
        assertEquals("No data for that person", ShadowToast.getTextOfLatestToast());

        // A loaded profile is still filled after a rotation (the dashboard the new activity opens is left first).
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, new Intent()).setup();
        settle();
        tapHome(controller.get(), "MENU");
        DashboardActivity rotated = controller.recreate().get();
        settle();
        rotated.onBackPressed();
        settle();
        assertTrue(top(rotated) instanceof Profile);
        // The name surviving recreation shows the restored Profile kept its loaded data instead of
        // starting empty.
        assertEquals("Ravi Kumar", text(rotated, R.id.txtEmployeeNameValue));
    }

    @Test
    public void usersListSwitchesTheActiveUserOrAddsOne() { // job 12
        // Signing in twice stores two persons, and the second one stays the active user.
        signInWithPin("ADM001", 'A', "1111");
        DashboardActivity dashboard = start(DashboardActivity.class, signInWithPin("EMP101", 'E', "1234"));
        dashboard.findViewById(R.id.itemUsers).performClick();
        settle();
        assertTrue(top(dashboard) instanceof UsersFragment);
        // Both stored persons are listed by user name in the order the list shows them.
        assertEquals("[Anil Verma, Ravi Kumar]", labels(dashboard, R.id.textViewName).toString());

        // Tapping another person makes them the active user and restarts the dashboard.
        tap(dashboard, R.id.textViewName, "Anil Verma");
        assertEquals("ADM001", new SqLite(dashboard).getPerson().getLoginCode());
        assertEquals(DashboardActivity.class.getName(), nextStarted(dashboard).getComponent().getClassName());

        // Adding a user goes to the login screen, not the PIN screen.
        dashboard.findViewById(R.id.textViewAddNew).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(dashboard).getComponent().getClassName());
    }

    @Test
    public void infoShareAndLogoutItems() { // job 13
        DashboardActivity dashboard = start(DashboardActivity.class, signInWithPin("EMP101", 'E', "1234"));
        dashboard.findViewById(R.id.itemInfo).performClick();
        settle();
        // The about dialog is the latest dialog shown, so this must run right after the info tap.
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("Version AKS 1.06", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());

        dashboard.findViewById(R.id.itemShare).performClick();
        Intent share = nextStarted(dashboard);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text holds a link containing the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.valtefen.reporting"));

        dashboard.findViewById(R.id.itemLogout).performClick();
        // Logging out finishes the dashboard.
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void staleTokenEndsTheSession() { // job 20
        DashboardActivity dashboard = start(DashboardActivity.class, signInWithPin("EMP101", 'E', "1234"));
        server.issueApiKey("EMP101"); // the stored ApiKey is no longer live
        tapHome(dashboard, "MENU");
        // The profile's employee request is the one that meets the stale key.
        assertEquals("/api/employee/EMP101", last().path());
        assertEquals("Session Expire...", ShadowToast.getTextOfLatestToast());
        // An expired session removes every stored person, sends the user to the splash screen and
        // finishes the dashboard.
        assertTrue(new SqLite(dashboard).getPersons().isEmpty());
        assertEquals(SplashActivity.class.getName(), nextStarted(dashboard).getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    private BackendServer.Request last() {
        // The newest request the server recorded. It assumes at least one request arrived.
        return server.getReceived().get(server.getReceived().size() - 1);
    }

    /**
     * Builds a minimal stored person: the user name repeats the code, and the id is the code after
     * its first three characters, so "EMP101" gives 101 and "PAR301" gives 301.
     */
    private static Person person(String code, char type) {
        Person person = new Person();
        person.setLoginCode(code);
        person.setUserName(code);
        person.setLoginType(type);
        person.setPersonID(Integer.parseInt(code.substring(3)));
        return person;
    }

    private static Fragment top(DashboardActivity dashboard) {
        // The fragment now in the dashboard's content container, or null if none.
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private static String text(DashboardActivity dashboard, int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    /** Taps the toolbar's home button, found by the content description the app gives it. */
    private static void tapHome(DashboardActivity dashboard, String description) {
        homeButton(dashboard, description).performClick();
        // Settling lets the fragment transaction and any request reply finish before the caller
        // asserts.
        settle();
    }

    private static View homeButton(DashboardActivity dashboard, String description) {
        ArrayList<View> found = new ArrayList<>();
        // Matches content descriptions, not visible text, and asserting exactly one match makes an
        // ambiguous or missing button fail here.
        dashboard.findViewById(R.id.toolbar).findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** The texts of the shown list or grid cells' label views. */
    private static ArrayList<String> labels(DashboardActivity dashboard, int labelId) {
        ArrayList<String> labels = new ArrayList<>();
        // Reads only laid-out cells, so items scrolled out of view are not listed.
        for (View cell : cells(dashboard, labelId))
            labels.add(((TextView) cell.findViewById(labelId)).getText().toString());
        return labels;
    }

    /** Taps the shown cell whose label reads the text, as a user does. */
    private static void tap(DashboardActivity dashboard, int labelId, String label) {
        for (View cell : cells(dashboard, labelId))
            if (((TextView) cell.findViewById(labelId)).getText().toString().equals(label)) {
                // Clicks the cell itself, where the adapters attach their listeners, not the label
                // inside it.
                cell.performClick();
                settle();
                return;
            }
        // Fails loudly, so a missing label is never mistaken for a tap that did nothing.
        throw new AssertionError("no cell " + label);
    }

    private static ArrayList<View> cells(DashboardActivity dashboard, int labelId) {
        ArrayList<View> cells = new ArrayList<>();
        // Menu labels live in the grid, and any other label id is looked up in the list view.
        ViewGroup list = (ViewGroup) dashboard.findViewById(labelId == R.id.textViewMenu ? R.id.gridVewList : R.id.listView);
        // getChildCount counts only the views the AdapterView has created, not every item of its
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++)
            cells.add(list.getChildAt(i));
        return cells;
    }
}
