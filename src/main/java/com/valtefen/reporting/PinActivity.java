/*
 * Runs the PIN screen: it either walks a first-time user through OTP entry and setting a
 * four-digit PIN, or logs a returning user in with their PIN. Keypad taps build up `pin` in
 * `onClick`, and `fire` sends a request once enough digits are entered. Every server reply comes
 * back through `asyncResponse`, which branches on the integer token given to each `AsyncRequest`.
 * `pinAttempt` and `firstTime` together decide which step is active. A successful login stores the
 * person and menus in SQLite and then opens the dashboard.
 */
package com.valtefen.reporting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtefen.reporting.core.AppUtility;
import com.valtefen.reporting.core.AsyncRequest;
import com.valtefen.reporting.core.SqLite;
import com.valtefen.reporting.model.Menu;
import com.valtefen.reporting.model.Person;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class PinActivity extends AppCompatActivity implements View.OnClickListener, AsyncRequest.OnAsyncRequestComplete {

    /**
     * Six masked digit slots: all six are shown for OTP entry, and only the first four for PIN
     * entry.
     */
    private final TextView[] textView = new TextView[6];
    /**
     * `pin` holds the digits typed so far. `otp` keeps the accepted OTP so it can be sent again
     * with the new PIN in the setpinnew call.
     */
    private String pin, otp;
    private SqLite sqLite;
    /**
     * `previousPin` holds the first entry of a new PIN, which the confirmation entry must match.
     */
    private String employee_id, previousPin;

    private CountDownTimer countDownTimer;
    private TextView textViewTitlePin, textViewCode, textViewForgot, textViewSecurityCode;
    /**
     * Defaults to 'S' when the launching intent carries no "UserType" extra.
     */
    private char user_type;
    /**
     * Step of the first-time flow: 0 is entering the OTP, 1 is entering a new PIN, and 2 is
     * confirming that PIN.
     */
    private int pinAttempt;
    private String number;
    /**
     * Taken from the "FirstTime" extra and false if it is absent, so a launch without it goes
     * straight to PIN login.
     */
    private boolean firstTime;

    private boolean IsOnline=false;
    /**
     * Set from the token 5 reply. If parsing that reply fails, the value from the previous reply
     * is shown again.
     */
    private String CustomMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        sqLite = new SqLite(this);
        if (getIntent() != null) {
            employee_id = getIntent().getStringExtra("EmployeeId");
            user_type = getIntent().getCharExtra("UserType", 'S');
            number = getIntent().getStringExtra("Number");
            firstTime = getIntent().getBooleanExtra("FirstTime", false);
        }
        // When offline, only a toast is shown: the views are not looked up, no listeners are
        // attached and no request is sent.
        if(!checkConnection()){
            Toast.makeText(this,"Please Check your Internet Connection",Toast.LENGTH_LONG).show();
        }else{
            textViewTitlePin = findViewById(R.id.textViewTitlePin);
            textViewCode = findViewById(R.id.textViewCode);
            textViewForgot = findViewById(R.id.textViewForgot);
            textViewSecurityCode = findViewById(R.id.textViewSecurityCode);

            // Hide the soft keyboard
            try {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(inputManager).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            } catch (Exception ignored) {
            }
            // One link serves two purposes: its current text decides whether it starts the
            // forgot-PIN dialog or returns to the new-PIN step.
            textViewForgot.setOnClickListener(v -> {
                if (textViewForgot.getText().toString().contains("Forgot pin"))
                    forgot();
                else
                    back();
            });
            findViewById(R.id.linearLayout1).setOnClickListener(this);
            findViewById(R.id.linearLayout2).setOnClickListener(this);
            findViewById(R.id.linearLayout3).setOnClickListener(this);
            findViewById(R.id.linearLayout4).setOnClickListener(this);
            findViewById(R.id.linearLayout5).setOnClickListener(this);
            findViewById(R.id.linearLayout6).setOnClickListener(this);
            findViewById(R.id.linearLayout7).setOnClickListener(this);
            findViewById(R.id.linearLayout8).setOnClickListener(this);
            findViewById(R.id.linearLayout9).setOnClickListener(this);
            findViewById(R.id.linearLayout0).setOnClickListener(this);
            findViewById(R.id.linearLayoutDelete).setOnClickListener(this);
            textView[0] = findViewById(R.id.textView1);
            textView[1] = findViewById(R.id.textView2);
            textView[2] = findViewById(R.id.textView3);
            textView[3] = findViewById(R.id.textView4);
            textView[4] = findViewById(R.id.textView5);
            textView[5] = findViewById(R.id.textView6);
            setState();

            // Token 4 asks for the published app version, and the reply is handled in
            // `asyncResponse`.
            String methodName = "appversion?id=" + getPackageName();
            new AsyncRequest(this, "get", null, null, 4).execute(methodName);
        }
    }

    /**
     * Sets up the screen for the current mode. In first-time mode it shows six OTP slots and the
     * last two digits of the mobile number, for example "9876543210" gives "10". Otherwise it
     * shows four PIN slots and the "Forgot pin" link.
     */
    private void setState() {
        textViewCode.setVisibility(View.VISIBLE);
        textViewCode.setText(employee_id.toUpperCase());
        if (firstTime) {
            pinAttempt = 0;
            textViewTitlePin.setText(R.string.enter_otp);
            showOTP();
            try {
                // A null `number` throws here and is caught, so it shows the same mobile error as
                // a number of two or fewer characters.
                if (number.length() > 2)
                    textViewSecurityCode.setText(String.format("%s%s\nWaiting for OTP...", getString(R.string.mobile_no), number.substring(number.length() - 2)));
                else
                    textViewSecurityCode.setText(R.string.mobile_error);
            } catch (Exception e) {
                textViewSecurityCode.setText(R.string.mobile_error);
            }
            textViewForgot.setVisibility(View.GONE);
        } else {
            showPin();
            textViewTitlePin.setText(R.string.enter_pin);
            textViewForgot.setVisibility(View.VISIBLE);
            setText(true);
        }
    }

    /**
     * The link text is also read back by its click listener, so the "Forgot pin" wording has to
     * stay in step with the check there.
     */
    private void setText(boolean forgot) {
        textViewForgot.setText(AppUtility.getHTMLText(forgot ? "<u>Forgot pin</u>" : "<u>Back</u>"));
    }

    @Override
    public void onClick(View view) {
        // Only the keypad layouts are registered with this listener. The digit each one adds comes
        // from its view tag.
        if (view instanceof LinearLayout) {
            int maxDigit;
            // The six-digit limit applies only while the OTP is being typed. Every other step
            // takes four digits.
            if (firstTime && pinAttempt == 0)
                maxDigit = 6;
            else
                maxDigit = 4;

            // `pin` is null before the first tap and becomes "" after `clear`. Both count as
            // length 0.
            int length = pin == null ? 0 : pin.length();
            if (view.getId() == R.id.linearLayoutDelete) {
                if (length > 0) {
                    // For example, "127" becomes "12", and slot index 2 is blanked.
                    pin = pin.substring(0, length - 1);
                    textView[length - 1].setText("");
                }
            } else if (length < maxDigit) {
                // For example, with pin "12" and a tap on the key tagged "7", pin becomes "127"
                // and slot 2 shows "*".
                pin = pin == null ? view.getTag().toString() : String.format("%s%s", pin, view.getTag().toString());
                textView[length].setText("*");
                // Submits automatically when the last digit is typed. A tap beyond the limit is
                // ignored because of the length check above.
                if ((length + 1) == maxDigit) {
                    fire();
                }
            }
        }
    }

    /**
     * Acts on the completed entry according to the mode and `pinAttempt`. Each request's reply
     * arrives in `asyncResponse` under the token given here.
     */
    private void fire() {
        if (firstTime) {
            if (pinAttempt == 0) {
                // The OTP is saved before `clear` resets `pin`, because the setpinnew call needs
                // it later.
                otp = pin;
                clear();
                // Token 1 checks the OTP. Only a reply with status true advances to the new-PIN
                // step.
                new AsyncRequest(this, "get", null, "Please Wait...", 1)
                        .execute("matchotpnew/" + employee_id + "/" + user_type + "/" + otp + "/2");
            } else if (pinAttempt == 1) {
                // Here `clear` is not called before the dialog, so `pin` still holds the new PIN
                // when OK copies it into `previousPin`.
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle(getString(R.string.Pin_Confirmation));
                dialog.setMessage(getString(R.string.confirm_this_pin));
                dialog.setIcon(R.drawable.ic_info);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", (dialog1, which) -> {
                    dialog1.dismiss();
                    // Moving to step 2 means the next four digits are checked against
                    // `previousPin`. The Back link lets the user return to step 1.
                    pinAttempt = 2;
                    previousPin = pin;
                    textViewForgot.setVisibility(View.VISIBLE);
                    setText(false);
                    textViewTitlePin.setText(R.string.confirm_pin);
                    clear();
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (dialog1, which) -> {
                    dialog1.dismiss();
                    // On Cancel the step stays at 1 and the entry is cleared, so the user types a
                    // different PIN.
                    pinAttempt = 1;
                    textViewTitlePin.setText(R.string.set_new_pin);
                    clear();
                });
                dialog.show();
            } else if (pinAttempt == 2) {
                // A match sends the OTP and the new PIN with token 2. A mismatch clears the entry
                // but stays at step 2.
                if (pin.equals(previousPin)) {
                    clear();
                    new AsyncRequest(this, "get",
                            null, "Please wait..", 2).execute("setpinnew/" + employee_id + "/" + user_type + "/" + otp + "/" + previousPin + "/2");
                } else {
                    clear();
                    show(getString(R.string.Please_enter_same_pin));
                }
            }
        }
        else {
            // Returning-user login: the PIN is posted as JSON to loginbypin with token 3, and
            // `validate` handles the reply.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("Code", employee_id);
                jsonObject.accumulate("LoginType", user_type);
                jsonObject.accumulate("Pin", pin);
                // IsFirst is false here. The login that follows setting a new PIN sends true
                // instead.
                jsonObject.accumulate("IsFirst", false);
                jsonObject.accumulate("AndroidAppID", "2");
                jsonObject.accumulate("NameSpace", getPackageName());
                clear();
                new AsyncRequest(this, "POST", jsonObject.toString(), "Please Wait...", 3)
                        .execute("loginbypin");
            } catch (Exception e) {
                Toast.makeText(this, "Something is wrong. Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The reset runs 500 ms later, so the last "*" stays visible briefly after an entry is
     * submitted.
     */
    private void clear() {
        new Handler().postDelayed(() -> {
            pin = "";
            for (int i = 0; i < 6; i++)
                textView[i].setText("");
        }, 500);
    }

    private void show(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Routes each reply by the token given to its request: 1 OTP check, 2 PIN set, 3 login, 4
     * version check, 5 custom message.
     */
    @Override
    public void asyncResponse(String result, int token) {
        if (token == 1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing "status" key counts as failure. The server message, checked under both
                // key spellings, is shown whether or not the call succeeded.
                if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                    pinAttempt = 1;
                    showPin();
                    textViewTitlePin.setText(R.string.set_new_pin);
                    textViewSecurityCode.setText("");
                }
                // "Message" is checked before "message". The token 2 branch checks them in the
                // reverse order.
                if (jsonObject.has("Message")) {
                    show(jsonObject.getString("Message"));
                } else if (jsonObject.has("message")) {
                    show(jsonObject.getString("message"));
                }
            } catch (Exception e) {
                show("Error " + e.getLocalizedMessage());
            }
        } else if (token == 2) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                    // Once the PIN is saved, the app logs in at once with the new PIN and IsFirst
                    // true, reusing the token 3 login path.
                    try {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.accumulate("Code", employee_id);
                        jsonObject1.accumulate("LoginType", user_type);
                        jsonObject1.accumulate("Pin", previousPin);
                        jsonObject1.accumulate("IsFirst", true);
                        jsonObject1.accumulate("AndroidAppID", "2");
                        jsonObject1.accumulate("NameSpace", getPackageName());
                        new AsyncRequest(this, "POST", jsonObject1.toString(), "Please wait...", 3)
                                .execute("loginbypin");
                    } catch (Exception e) {
                        Toast.makeText(this, "Something is wrong. Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (jsonObject.has("message"))
                        show(jsonObject.getString("message"));
                    else if (jsonObject.has("Message"))
                        show(jsonObject.getString("Message"));
                }
            } catch (Exception e) {
                show("Error " + e.getLocalizedMessage());
            }
        } else if (token == 3) {
            validate(result);
        }else if(token == 4){
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Any parsing error in the version reply is ignored, so the PIN screen works
                // without a version check.
                if(jsonObject.getBoolean("status")){

                    JSONObject jsonObject1=jsonObject.getJSONArray("data").getJSONObject(0);

                    // Missing keys fall back to the `opt*` defaults (0, false and ""), and
                    // `AppUtility` makes the comparison.
                    new AppUtility(this)
                            .compareVersionCode(jsonObject1.optInt("VersionCode"),
                                    jsonObject1.optBoolean("ForceUpdate"),
                                    jsonObject1.optString("WhatsNew"));
                }
            } catch (Exception e) {

            }
        }else if(token==5){
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Shows the first entry's MessageText. On any parse error, it shows whatever
                // `CustomMessage` held before.
                if(jsonObject.getBoolean("status")){
                    JSONArray jsonArray=jsonObject.getJSONArray("status_message");
                    JSONObject jsonObject1=jsonArray.getJSONObject(0);
                    CustomMessage=jsonObject1.getString("MessageText");
                    show(CustomMessage);
                }
            }catch (Exception e) {
                show(CustomMessage);
            }
        }
    }

    /**
     * Used for the six-digit OTP step.
     */
    private void showOTP() {
        for (int i = 0; i < 6; i++)
            textView[i].setVisibility(View.VISIBLE);
    }

    /**
     * Used for the PIN steps: slots 0 to 3 are shown and slots 4 and 5 are removed from the
     * layout.
     */
    private void showPin() {
        for (int i = 0; i < 6; i++) {
            if (i < 4)
                textView[i].setVisibility(View.VISIBLE);
            else
                textView[i].setVisibility(View.GONE);
        }
    }

    /**
     * Handles the loginbypin reply. On success it builds a `Person` from APILogin and its menus
     * from ServiceList and MenuList, replaces the stored person and opens the dashboard. On
     * failure it maps the server message to a toast, or to the custom-message request.
     */
    private void validate(String result) {
        try {
            if (!result.equals("")) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getBoolean("status")) {
                    JSONObject jsonObject1 = new JSONObject(jsonObject.getString("dataObject"));
                    JSONObject jsonObject2 = jsonObject1.getJSONObject("APILogin");

                    Gson gson = new Gson();
                    Person person = gson.fromJson(jsonObject2.toString(), Person.class);
                    // The password is blanked before the person is written to SQLite.
                    person.setPassword("");

                    // Both lists come back as JSON strings inside dataObject and are parsed
                    // separately here.
                    JSONArray services_array = new JSONArray(jsonObject1.getString("ServiceList"));
                    JSONArray menu_array = new JSONArray(jsonObject1.getString("MenuList"));

                    ArrayList<Menu> menuArrayList = new ArrayList<>();
                    // Only services whose MenuName contains "Reporting Application" are used. The
                    // service entry itself is not added to the list; its AssociatedApp only
                    // selects which MenuList entries are added.
                    for (int i = 0; i < services_array.length(); i++) {
                        JSONObject jsonObject3 = services_array.getJSONObject(i);
                        if (jsonObject3.getString("MenuName").contains("Reporting Application")) {
                            Menu menu = new Menu();
                            if (!jsonObject3.isNull("AppID"))
                                menu.setAppId(jsonObject3.getInt("AppID"));

                            if (!jsonObject3.isNull("ActivityName"))
                                menu.setActivityName(jsonObject3.getString("ActivityName"));

                            if (!jsonObject3.isNull("MenuName"))
                                menu.setMenuName(jsonObject3.getString("MenuName"));

                            if (!jsonObject3.isNull("Image"))
                                menu.setImage(jsonObject3.getString("Image"));

                            if (!jsonObject3.isNull("NavigateURL"))
                                menu.setNavigateURL(jsonObject3.getString("NavigateURL"));

                            if (!jsonObject3.isNull("AssociatedApp"))
                                menu.setAssociatedApp(jsonObject3.getInt("AssociatedApp"));

                            // Each MenuList entry is added when its ActivityName is non-empty and
                            // its AppID equals the service's AssociatedApp. For example, a service
                            // with AssociatedApp 7 adds every named menu entry whose AppID is 7.
                            for (int j = 0; j < menu_array.length(); j++) {
                                JSONObject jsonObject4 = menu_array.getJSONObject(j);
                                if (!jsonObject4.isNull("ActivityName")) {
                                    if (!jsonObject4.getString("ActivityName").equals("")) {
                                        Menu menu1 = new Menu();
                                        if (jsonObject4.getInt("AppID") == menu.getAssociatedApp()) {

                                            if (!jsonObject4.isNull("AppID"))
                                                menu1.setAppId(jsonObject4.getInt("AppID"));

                                            if (!jsonObject4.isNull("MenuName"))
                                                menu1.setMenuName(jsonObject4.getString("MenuName"));

                                            if (!jsonObject4.isNull("ActivityName"))
                                                menu1.setActivityName(jsonObject4.getString("ActivityName"));

                                            if (!jsonObject4.isNull("Image"))
                                                menu1.setImage(jsonObject4.getString("Image"));

                                            menuArrayList.add(menu1);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The stored person is replaced before the new one and its menus are inserted,
                    // and the dashboard reads them afterwards.
                    sqLite.unActiveAndDeletePerson(0, person);
                    sqLite.insertNewPerson(person, menuArrayList);
                    onSuccess(person);

                } else {
                    // Failure replies are matched by substring: a timeout, "Technical issue"
                    // (which fetches a server-defined message), an invalid login, or a generic
                    // fallback.
                    String message = jsonObject.getString("message");
                    if (message.contains("connect timed out"))
                        show("Server Connection lost. Try after sometimes");
                    else if (message.contains("Technical issue"))
                        CallPhpAPi();
                    else if (message.contains("INVALID LOGIN"))
                        show("Enter Correct PIN");
                    else
                        show("Server Connection lost. Please Try again");
                }
            } else {
                show("Response is null.");
            }
        } catch (Exception e) {
            // Errors whose message contains that host text get the connection-lost toast. Any
            // other error shows its raw message.
            if (e.getMessage().contains("portal.example"))
                Toast.makeText(this, "Server Connection Lost.Please try again", Toast.LENGTH_LONG).show();
            else
                show(e.getMessage());
        }
    }

    /**
     * Requests a custom message with token 5 and shows it in `asyncResponse`.
     */
    private void CallPhpAPi() {
        String methodName = getString(R.string.customemessageapi) + "?KeyCode=YOUR_KEY_CODE";
        try{
            new AsyncRequest(this, "get", null, "Please Wait...", 5)
                    .execute(methodName);
        } catch (Exception e) {
            Toast.makeText(this, "Something is wrong. Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Counts the device as online if either the Wi-Fi or the mobile network reports connected, and
     * stores the result in `IsOnline`.
     */
    public boolean checkConnection(){
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo networkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Devices without Wi-Fi or a mobile radio return null for that network type
        if(networkInfoWifi != null && networkInfoWifi.isConnected())
            IsOnline =true;
        else
            IsOnline = networkInfoMobile != null && networkInfoMobile.isConnected();
        return IsOnline;
    }

    /**
     * The flags clear the task, so pressing back from the dashboard does not return to the PIN
     * screen.
     */
    private void onSuccess(Person person) {
        if (person != null) {
            Intent i = new Intent(this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        } else
            Toast.makeText(this, "Error in login", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns from PIN confirmation to choosing a new PIN and hides the Back link until the next
     * PIN is entered.
     */
    private void back() {
        pinAttempt = 1;
        textViewTitlePin.setText(R.string.set_new_pin);
        textViewForgot.setVisibility(View.GONE);
        clear();
    }

    /**
     * Confirming this dialog logs the employee out through `AppUtility`. Cancel only closes the
     * dialog.
     */
    private void forgot() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.forgot_pin));
        dialog.setMessage(getString(R.string.logout_automatically));
        dialog.setIcon(R.drawable.ic_info);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialog1, which) -> {
            dialog.dismiss();
            Logout();
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog12, which) -> dialog.dismiss());
        dialog.show();
    }

    private void Logout() {
        new AppUtility(this).Logout(employee_id);
    }

    /**
     * Runs a 30-second timer with one-second ticks and restarts it in `onFinish`, so it repeats
     * until `finishCounter`. The null check stops a second timer from starting on a later resume.
     */
    private void startCounter() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(30 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    updateCode();
                }

                @Override
                public void onFinish() {
                    countDownTimer.start();
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Shows the "ASP - n" code taken from the stored person's API key once per tick, but only when
     * that key is non-empty and ASP is enabled. Any exception, such as having no stored person,
     * stops the timer.
     */
    private void updateCode() {
        try {
            SqLite sqLite = new SqLite(this);
            Person person = sqLite.getPerson();
            if (!person.getApiKey().equals("") && person.isASPEnable()) {
                textViewSecurityCode.setVisibility(View.VISIBLE);
                // Locale.UK gives the number a fixed digit format, whatever the device locale.
                textViewSecurityCode.setText(String.format(Locale.UK, "ASP - %d", AppUtility.getCode(person.getApiKey())));
            } else
                textViewSecurityCode.setVisibility(View.GONE);
        } catch (Exception ignored) {
            finishCounter();
        }
    }

    /**
     * Also clears the field, so `startCounter` can create a fresh timer later.
     */
    private void finishCounter() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The code display runs only in PIN-login mode, not during the first-time OTP flow.
        if (!firstTime) {
            startCounter();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finishCounter();
    }
}
