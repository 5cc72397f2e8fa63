/*
 * Keeps the app's local data in one SQLite database with three tables: a pending-task table, saved
 * person records of which one is meant to be active, and a string key/value store. The constructor
 * opens a single writable handle, and every method after onUpgrade uses that shared handle, so
 * close() should come only after the last call on the instance. insertNewPerson writes a person as
 * active (status 1), with the menu list as a JSON blob. getPerson, getPersons and
 * getPersonServiceList read rows back, and unActiveAndDeletePerson and ActivePerson flip status
 * between 1 and 0. setValues and getValues form an insert-or-update store for strings.
 */
package com.valtefen.reporting.core;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.valtefen.reporting.model.Menu;
import com.valtefen.reporting.model.Person;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SqLite extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * recreates all three tables, so every stored row is lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "AksDbMain";
    /**
     * Table and column names are used to build both the schema in onCreate and every query.
     * onCreate runs only when the database file does not yet exist, so a renamed column reaches
     * existing installs only through a version bump.
     */
    private final String TABLE_PENDING_TASK = "tblPendingTask";
    private final String TABLE_PERSON = "tblPerson";
    private final String TABLE_VALUES = "tableValues";
    private final String ID = "ID";
    private final String JSON = "jsonData";
    private final String MODE = "mode";
    private final String MESSAGE = "message";
    private final String ACTIVITY_NAME = "activity_name";
    private final String PERSON_NAME = "person_name";
    private final String PERSON_TYPE = "person_type";
    private final String PERSON_CODE = "person_code";
    private final String PERSON_CODE_CAPTION = "person_code_caption";
    private final String PERSON_PASSWORD = "person_password";
    private final String PERSON_ID = "person_id";
    private final String PERSON_IMAGE = "person_image";
    private final String PERSON_LAST_LOGIN_TIME = "person_last_login_time";
    private final String PERSON_LAST_LOGIN_ACCOUNT_ACTIVITY_ID = "person_last_login_account_activity_id";
    private final String PERSON_STATUS = "person_status";
    private final String PERSON_DEVICE_ID = "person_device_id";
    private final String PERSON_SERVICE_LIST = "person_service_list";
    private final String PERSON_API_KEY = "person_api_key";
    private final String PERSON_MOBILE = "person_mobile";
    private final String PERSON_ASP = "person_asp";
    private final String VALUES_KEY = "values_key";
    private final String VALUES_VALUE = "values_value";

    private final SQLiteDatabase db;

    public SqLite(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening here makes SQLiteOpenHelper run onCreate on first use, or onUpgrade after a
        // version change, before any other method can touch the tables.
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(String.format("create table %s (%s integer primary key autoincrement, %s text not null, %s integer not null, %s text not null, %s text not null);",
                TABLE_PENDING_TASK, ID, JSON, MODE, MESSAGE, ACTIVITY_NAME));

        // Column order here is load-bearing: insertNewPerson inserts positionally with NULL for ID
        // followed by 15 placeholders. Those placeholders map in order to name, code, last login
        // time, password, type, device id, status, person id, image, service list, last account
        // activity id, code caption, api key, mobile and asp. Any added or reordered column must
        // be mirrored there.
        db.execSQL(String.format("create table %s (%s integer primary key autoincrement, %s text not null, %s text not null, %s text not null, %s text not null, %s text not null, %s integer, %s integer not null, %s integer not null, %s text, %s blob, %s text not null , %s text not null ,%s varchar,%s varchar,%s varchar);",
                TABLE_PERSON,
                ID,
                PERSON_NAME,
                PERSON_CODE,
                PERSON_LAST_LOGIN_TIME,
                PERSON_PASSWORD,
                PERSON_TYPE,
                PERSON_DEVICE_ID,
                PERSON_STATUS,
                PERSON_ID,
                PERSON_IMAGE,
                PERSON_SERVICE_LIST,
                PERSON_LAST_LOGIN_ACCOUNT_ACTIVITY_ID,
                PERSON_CODE_CAPTION,
                PERSON_API_KEY,
                PERSON_MOBILE,
                PERSON_ASP));

        // Keys are not declared unique, so setValues looks for an existing row first to keep one
        // row per key.
        db.execSQL(String.format("create table %s (%s integer primary key autoincrement, %s VARCHAR not null, %s VARCHAR not null);",
                TABLE_VALUES, ID, VALUES_KEY, VALUES_VALUE));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables are dropped whatever oldVersion is, so no data is migrated.
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_PENDING_TASK));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_PERSON));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_VALUES));
        onCreate(db);
    }

    /**
     * Looks the key up first, then updates the matching rows' value or inserts a new pair.
     * SQLException is printed and swallowed, so the caller gets no sign that the write failed.
     */
    public void setValues(String key,String value){
        // String.valueOf keeps null keys/values stored as the text "null"
        Cursor cursor = db.rawQuery("select * from " + TABLE_VALUES
                + " where " + VALUES_KEY + "=?", new String[]{String.valueOf(key)});

        try {

            if(cursor.moveToNext()){
                // The update targets every row with this key, so any duplicates all receive the
                // new value.
                db.execSQL("update " + TABLE_VALUES + " SET " +
                        VALUES_VALUE + "=? " +
                        "WHERE " + VALUES_KEY + "=?",
                        new Object[]{String.valueOf(value), String.valueOf(key)});
            }else {
                db.execSQL("insert into " + TABLE_VALUES +
                        " (" + VALUES_KEY +
                        "," + VALUES_VALUE + ") " +
                        "values " +
                        "(?,?);",
                        new Object[]{String.valueOf(key), String.valueOf(value)});
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            if(cursor!=null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the value of the first row found for the key, or "" when none exists. For example,
     * after setValues("k","5"), getValues("k") gives "5" and getValues("x") gives "".
     */
    public String getValues(String key){
        Cursor cursor = db.rawQuery("select " + VALUES_VALUE + " from " + TABLE_VALUES
                + " where " + VALUES_KEY + "=?", new String[]{String.valueOf(key)});

        String values="";
        try {
            if (cursor.moveToNext()) {
                values = cursor.getString(0);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            if(cursor!=null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return values;
    }

    /**
     * Binds the person's fields in the schema's column order and runs the insert inside a
     * transaction. The new row always gets status 1, and other rows keep whatever status they had.
     */
    public void insertNewPerson(Person person, ArrayList<Menu> menuList) {

        SQLiteStatement statement = db.compileStatement("INSERT INTO " + TABLE_PERSON +
                " VALUES (NULL,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
        try {
            db.beginTransaction();
            statement.clearBindings();
            statement.bindString(1, person.getUserName());
            statement.bindString(2, person.getLoginCode());
            statement.bindString(3, person.getLastLoginTime());
            statement.bindString(4, person.getPassword());
            // The login type char is stored as a one-character string; the readers take charAt(0)
            // to get it back.
            statement.bindString(5, String.valueOf(person.getLoginType()));
            statement.bindLong(6, person.getDeviceID());
            statement.bindLong(7, 1);
            statement.bindLong(8, person.getPersonID());
            statement.bindString(9, person.getImage()!=null ? person.getImage() : "");
            // The menu list is serialized with Gson and stored as bytes in the default charset.
            // getPersonServiceList decodes it with new String(data) and the same charset.
            statement.bindBlob(10, new Gson().toJson(menuList).getBytes());
            statement.bindString(11, person.getLastAccountActivityID()==null ? "" : person.getLastAccountActivityID());
            statement.bindString(12, person.getLoginCodeCaption());
            statement.bindString(13, person.getApiKey());
            statement.bindString(14, person.getPrimaryContact()!=null ? person.getPrimaryContact() : "");
            // The ASP flag is stored as "1" or "0"; readers turn it back into a boolean by
            // comparing with "1".
            statement.bindString(15, person.isASPEnable() ? "1" : "0");

            statement.execute();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Returns the first active row. When no row is active, it activates the first inactive one and
     * returns that instead. With an empty table it returns a fresh Person with only default field
     * values.
     */
    public Person getPerson() {
        Person person = new Person();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PERSON + " where "
                + PERSON_STATUS + "= 1", null);
        try {

            if (cursor.moveToNext()) {

                person.setUserName(cursor.getString(cursor.getColumnIndex(PERSON_NAME)));
                person.setPersonID(cursor.getInt(cursor.getColumnIndex(PERSON_ID)));
                person.setDeviceID(cursor.getInt(cursor.getColumnIndex(PERSON_DEVICE_ID)));

                person.setImage(cursor.getString(cursor.getColumnIndex(PERSON_IMAGE)));
                person.setLoginCode(cursor.getString(cursor.getColumnIndex(PERSON_CODE)));
                person.setLoginCodeCaption(cursor.getString(cursor.getColumnIndex(PERSON_CODE_CAPTION)));

                person.setPassword(cursor.getString(cursor.getColumnIndex(PERSON_PASSWORD)));
                person.setLastLoginTime(cursor.getString(cursor.getColumnIndex(PERSON_LAST_LOGIN_TIME)));
                person.setApiKey(cursor.getString(cursor.getColumnIndex(PERSON_API_KEY)));

                person.setPrimaryContact(cursor.getString(cursor.getColumnIndex(PERSON_MOBILE)));
                // The integer status comes back from getString as "1" or "0", and only "1" maps to
                // true.
                person.setStatus(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(PERSON_STATUS)).equals("1")?"true":"false"));
                person.setASPEnable(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(PERSON_ASP)).equals("1")?"true":"false"));

                person.setLoginType(cursor.getString(cursor.getColumnIndex(PERSON_TYPE)).charAt(0));
                person.setLastAccountActivityID(cursor.getString(cursor.getColumnIndex(PERSON_LAST_LOGIN_ACCOUNT_ACTIVITY_ID)));

                // Returning here still runs the finally block, which closes the cursor.
                return person;

            } else {
                // no active person: activate the first inactive one
                cursor.close();
                cursor = db.rawQuery("SELECT * FROM " + TABLE_PERSON + " where "
                        + PERSON_STATUS + "= 0", null);
                if (cursor.moveToNext()) {
                    // The update matches on person_id, so every row sharing that id becomes
                    // active. The cursor still holds the row as read before the update, which is
                    // why status is set to true directly at 224 rather than read from it.
                    db.execSQL("update " + TABLE_PERSON + " set " + PERSON_STATUS + "=1 where " + PERSON_ID + "=" + cursor.getInt(cursor.getColumnIndex(PERSON_ID)));
                    person.setUserName(cursor.getString(cursor.getColumnIndex(PERSON_NAME)));
                    person.setPersonID(cursor.getInt(cursor.getColumnIndex(PERSON_ID)));
                    person.setDeviceID(cursor.getInt(cursor.getColumnIndex(PERSON_DEVICE_ID)));

                    person.setImage(cursor.getString(cursor.getColumnIndex(PERSON_IMAGE)));
                    person.setLoginCode(cursor.getString(cursor.getColumnIndex(PERSON_CODE)));
                    person.setLoginCodeCaption(cursor.getString(cursor.getColumnIndex(PERSON_CODE_CAPTION)));

                    person.setPassword(cursor.getString(cursor.getColumnIndex(PERSON_PASSWORD)));
                    person.setLastLoginTime(cursor.getString(cursor.getColumnIndex(PERSON_LAST_LOGIN_TIME)));
                    person.setApiKey(cursor.getString(cursor.getColumnIndex(PERSON_API_KEY)));

                    person.setPrimaryContact(cursor.getString(cursor.getColumnIndex(PERSON_MOBILE)));
                    person.setStatus(Boolean.parseBoolean("true"));
                    person.setASPEnable(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(PERSON_ASP)).equals("1")?"true":"false"));

                    person.setLoginType(cursor.getString(cursor.getColumnIndex(PERSON_TYPE)).charAt(0));
                    person.setLastAccountActivityID(cursor.getString(cursor.getColumnIndex(PERSON_LAST_LOGIN_ACCOUNT_ACTIVITY_ID)));
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return person;
    }

    /**
     * Returns every stored person in query order, active or not, each with its status decoded from
     * the column. An empty table gives an empty list.
     */
    public List<Person> getPersons() {
        List<Person> personList = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PERSON, null);
        try {

            while (cursor.moveToNext()) {

                Person person = new Person();
                person.setUserName(cursor.getString(cursor.getColumnIndex(PERSON_NAME)));
                person.setPersonID(cursor.getInt(cursor.getColumnIndex(PERSON_ID)));
                person.setDeviceID(cursor.getInt(cursor.getColumnIndex(PERSON_DEVICE_ID)));

                person.setImage(cursor.getString(cursor.getColumnIndex(PERSON_IMAGE)));
                person.setLoginCode(cursor.getString(cursor.getColumnIndex(PERSON_CODE)));
                person.setLoginCodeCaption(cursor.getString(cursor.getColumnIndex(PERSON_CODE_CAPTION)));

                person.setPassword(cursor.getString(cursor.getColumnIndex(PERSON_PASSWORD)));
                person.setLastLoginTime(cursor.getString(cursor.getColumnIndex(PERSON_LAST_LOGIN_TIME)));
                person.setApiKey(cursor.getString(cursor.getColumnIndex(PERSON_API_KEY)));

                person.setPrimaryContact(cursor.getString(cursor.getColumnIndex(PERSON_MOBILE)));
                person.setStatus(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(PERSON_STATUS)).equals("1")?"true":"false"));
                person.setASPEnable(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(PERSON_ASP)).equals("1")?"true":"false"));

                person.setLoginType(cursor.getString(cursor.getColumnIndex(PERSON_TYPE)).charAt(0));
                person.setLastAccountActivityID(cursor.getString(cursor.getColumnIndex(PERSON_LAST_LOGIN_ACCOUNT_ACTIVITY_ID)));
                personList.add(person);

            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return personList;
    }

    /**
     * Decodes the menu JSON stored with the first active row. When no row is active, the empty
     * list created here is returned.
     */
    public ArrayList<Menu> getPersonServiceList() {
        ArrayList<Menu> personServiceList=new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT person_service_list FROM " + TABLE_PERSON +
                " where " + PERSON_STATUS + "= 1", null);
        try {
            cursor.moveToFirst();
            if(!cursor.isAfterLast()) {
                byte[] data = cursor.getBlob(cursor.getColumnIndex(PERSON_SERVICE_LIST));
                String json = new String(data);
                personServiceList = new Gson().fromJson(json, new TypeToken<ArrayList<Menu>>() {
                }.getType());
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return personServiceList;
    }

    /**
     * Removes every row whose status is 1, not one chosen by id.
     */
    void deleteSinglePerson() {
        db.execSQL("delete from " + TABLE_PERSON + " WHERE " + PERSON_STATUS + "=1");
    }

    /**
     * When person is given, first deletes all rows whose person_id matches it. Then personID 0
     * deactivates every active row, while any other value deactivates only rows with that
     * person_id. For example, (0, null) deactivates everyone, and (7, p with id 3) deletes id 3
     * and deactivates id 7.
     */
    public void unActiveAndDeletePerson(int personID, Person person) {
        if (person != null) {
            db.execSQL("delete from " + TABLE_PERSON + " WHERE " + PERSON_ID + "=" + person.getPersonID());
        }
        if (personID == 0) {
            db.execSQL("update " + TABLE_PERSON + " set " + PERSON_STATUS + "=0 WHERE " + PERSON_STATUS + "=1");
        } else {
            db.execSQL("update " + TABLE_PERSON + " set " + PERSON_STATUS + "=0 WHERE " + PERSON_ID + "=" + personID);
        }
    }

    /**
     * A personID of 0 does nothing. Otherwise the matching rows become active, and rows already
     * active stay active.
     */
    public void ActivePerson(int personID) {
        if (personID != 0) {
            db.execSQL("update " + TABLE_PERSON + " set " + PERSON_STATUS + "=1 WHERE " + PERSON_ID + "=" + personID);
        }
    }

    /**
     * Closes the shared handle and then the helper. Later calls on this instance would run against
     * a closed database.
     */
    @Override
    public synchronized void close() {
        if (null != db) {
            db.close();
            super.close();
        }
    }
}
