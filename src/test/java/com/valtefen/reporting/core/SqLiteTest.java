/*
 * Tests SqLite's key-value store and its person and menu tables on the Robolectric application's
 * database. Each test works through one helper that is built per test instance and closed
 * afterwards. person and menus build the fixtures that insertNewPerson stores. The tests cover
 * which person is active after insertNewPerson, unActiveAndDeletePerson and ActivePerson, and
 * getPerson's fallback when no person is active.
 */
package com.valtefen.reporting.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtefen.reporting.model.Menu;
import com.valtefen.reporting.model.Person;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SqLiteTest {
    /**
     * Built once per test instance, against the same database that a second helper opens.
     */
    private final SqLite sqLite = new SqLite(RuntimeEnvironment.getApplication());

    @After
    public void close() {
        // Closing after each test leaves no helper open when the next test starts.
        sqLite.close();
    }

    /**
     * Derives the name as "User " plus the code and the API key as "KEY-" plus the code (EMP101
     * gives KEY-EMP101), with a null image.
     */
    private static Person person(int id, String code, char type, boolean asp) {
        Person p = new Person();
        p.setPersonID(id);
        p.setLoginCode(code);
        p.setUserName("User " + code);
        p.setLoginType(type);
        p.setApiKey("KEY-" + code);
        p.setASPEnable(asp);
        p.setImage(null);
        return p;
    }

    /**
     * Builds a one-item list: a top-level menu with id 7 opening the video fragment, plus one
     * child opening LiveClassActivity for each name, in the order given.
     */
    private static ArrayList<Menu> menus(String name, String... children) {
        Menu menu = new Menu(name, 7, 0);
        menu.setActivityName("emp.student.VideoFragment");
        for (String child : children)
            menu.getChildMenu().add(new Menu.ChildMenu(child, "emp.student.LiveClassActivity"));
        ArrayList<Menu> list = new ArrayList<>();
        list.add(menu);
        return list;
    }

    @Test
    public void valuesRoundTripAndOverwrite() {
        // A key that was never set reads back as "", not null.
        assertEquals("", sqLite.getValues("API"));
        sqLite.setValues("API", "http://a/api/");
        // A second key shows that overwriting "API" leaves other keys alone.
        sqLite.setValues("Other", "x");
        assertEquals("http://a/api/", sqLite.getValues("API"));
        sqLite.setValues("API", "http://b/api/");
        assertEquals("http://b/api/", sqLite.getValues("API"));
        assertEquals("x", sqLite.getValues("Other"));
        // a new helper on the same database sees the stored value
        SqLite other = new SqLite(RuntimeEnvironment.getApplication());
        assertEquals("http://b/api/", other.getValues("API"));
        other.close();
    }

    @Test
    public void insertedPersonIsActiveWithItsMenusAndChildren() {
        // With no stored persons, getPerson returns a Person with id 0 rather than null, and there
        // are no menus.
        assertEquals(0, sqLite.getPerson().getPersonID());
        assertTrue(sqLite.getPersonServiceList().isEmpty());

        sqLite.insertNewPerson(person(11, "EMP101", 'E', true), menus("Reports", "Live", "Video"));
        Person stored = sqLite.getPerson();
        assertEquals(11, stored.getPersonID());
        assertEquals("EMP101", stored.getLoginCode());
        assertEquals('E', stored.getLoginType());
        assertEquals("KEY-EMP101", stored.getApiKey());
        // A null image is read back as "".
        assertEquals("", stored.getImage());
        // insertNewPerson stores the person as active, so its menus are the ones
        // getPersonServiceList serves.
        assertTrue(stored.getStatus());
        assertTrue(stored.isASPEnable());

        // Children come back in the order they were inserted, so index 1 is "Video".
        ArrayList<Menu> list = sqLite.getPersonServiceList();
        assertEquals(1, list.size());
        assertEquals("Reports", list.get(0).getMenuName());
        assertEquals(7, list.get(0).getMenuID());
        assertEquals("emp.student.VideoFragment", list.get(0).getActivityName());
        assertEquals(2, list.get(0).getChildMenu().size());
        assertEquals("Video", list.get(0).getChildMenu().get(1).getMenuName());
        assertEquals("emp.student.LiveClassActivity", list.get(0).getChildMenu().get(1).getActivityName());
    }

    @Test
    public void switchingActivePerson() {
        sqLite.insertNewPerson(person(11, "EMP101", 'E', true), menus("Reports"));
        // sign-in as PinActivity does it: deactivate all, drop this person's old row, insert
        Person admin = person(1, "ADM001", 'A', false);
        // An id of 0 deactivates everyone; passing the admin also deletes the admin's earlier row,
        // so the second insert replaces it and the count stays at 2.
        sqLite.unActiveAndDeletePerson(0, admin);
        sqLite.insertNewPerson(admin, menus("Admin"));
        sqLite.unActiveAndDeletePerson(0, admin);
        sqLite.insertNewPerson(admin, menus("Admin 2"));
        List<Person> all = sqLite.getPersons();
        assertEquals(2, all.size());
        // EMP101 is listed first and stays inactive after the admin signs in.
        assertEquals("EMP101", all.get(0).getLoginCode());
        assertFalse(all.get(0).getStatus());
        assertEquals("ADM001", sqLite.getPerson().getLoginCode());
        assertFalse(sqLite.getPerson().isASPEnable());
        // Only the menus from the latest insert are served, so "Admin 2" has replaced "Admin".
        assertEquals("Admin 2", sqLite.getPersonServiceList().get(0).getMenuName());

        // the users list: deactivate all, activate the one tapped
        sqLite.unActiveAndDeletePerson(0, null);
        // Reactivating by id brings back EMP101's stored menus.
        sqLite.ActivePerson(11);
        assertEquals("EMP101", sqLite.getPerson().getLoginCode());
        assertEquals("Reports", sqLite.getPersonServiceList().get(0).getMenuName());
        assertEquals(2, sqLite.getPersons().size());

        // a non-zero id deactivates only that person; ActivePerson(0) does nothing
        sqLite.ActivePerson(1);
        // After ActivePerson(1) both persons are briefly active; deactivating id 11 leaves only
        // the admin, and ActivePerson(0) changes nothing.
        sqLite.unActiveAndDeletePerson(11, null);
        sqLite.ActivePerson(0);
        assertEquals("ADM001", sqLite.getPerson().getLoginCode());
        assertFalse(sqLite.getPersons().get(0).getStatus());
    }

    @Test
    public void getPersonWithNoActiveOneActivatesTheFirstInactive() {
        sqLite.insertNewPerson(person(11, "EMP101", 'E', true), menus("Reports"));
        sqLite.unActiveAndDeletePerson(0, null);
        sqLite.insertNewPerson(person(1, "ADM001", 'A', false), menus("Admin"));
        // Both persons are now inactive, so no menus are served.
        sqLite.unActiveAndDeletePerson(0, null);
        assertTrue(sqLite.getPersonServiceList().isEmpty());

        // With no active person, getPerson activates the first inactive one (EMP101) and stores
        // that state.
        Person first = sqLite.getPerson();
        assertEquals("EMP101", first.getLoginCode());
        assertTrue(first.getStatus());
        assertTrue(first.isASPEnable());
        // it is now stored as active, so its menus are served and the other stays inactive
        assertEquals("Reports", sqLite.getPersonServiceList().get(0).getMenuName());
        // Only the first person was activated; the second stays inactive.
        assertTrue(sqLite.getPersons().get(0).getStatus());
        assertFalse(sqLite.getPersons().get(1).getStatus());
        assertEquals("EMP101", sqLite.getPerson().getLoginCode());
    }
}
