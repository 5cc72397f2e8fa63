/*
 * Drives sign-in: the login button sends the entered code and password, merged into a
 * device-detail object, as request type 1, and the screen asks for the app version as request type
 * 2 when it is created. Both replies come back through asyncResponse, which tells them apart by
 * that type number. A successful login of type 'A' or 'E' hands off to PinActivity and closes this
 * screen. A hidden dialog, opened by long presses on an image, checks a new API base address
 * against the server and stores it in SqLite.
 */
package com.valtefen.reporting;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtefen.reporting.core.AppUtility;
import com.valtefen.reporting.core.AsyncRequest;
import com.valtefen.reporting.core.SqLite;
import com.valtefen.reporting.model.Person;
import com.google.gson.Gson;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements AsyncRequest.OnAsyncRequestComplete {
    private SqLite sqLite;
    private EditText editTextLoginCode, editTextPassword;
    /**
     * Counts long presses on the image since the API dialog last opened; it goes 0, 1, 2 and
     * returns to 0 on the third press.
     */
    private int longPressCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        sqLite = new SqLite(this);
        editTextLoginCode = findViewById(R.id.editTextLoginCode);
        editTextPassword = findViewById(R.id.editTextPassword);
        // Tapping the end drawable toggles password visibility
        editTextPassword.setOnTouchListener((view, mevent) -> {
            if (mevent.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right drawable, so only a release over
                // that icon at the right edge counts. For example, a 600 px field with a 48 px
                // icon reacts to x of 552 or more. A right drawable must be present.
                if (mevent.getX() >= (editTextPassword.getMeasuredWidth() - editTextPassword.getCompoundDrawables()[2].getBounds().width())) {
                    // The tag holds the visibility state, "1" for masked and "2" for plain; it
                    // must be set before the first tap because toString is called on it.
                    if (editTextPassword.getTag().toString().equals("1")) {
                        editTextPassword.setTag("2");
                        editTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        editTextPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_password, 0, R.drawable.ic_eye_invisible, 0);
                    } else {
                        editTextPassword.setTag("1");
                        editTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        editTextPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_password, 0, R.drawable.ic_eye_visible, 0);
                    }
                    // The tap on the icon is consumed; every other touch returns false and reaches
                    // the EditText as usual.
                    return true;
                }
            }
            return false;
        });

        findViewById(R.id.buttonLogin).setOnClickListener(view -> {
            // Both fields must hold something other than whitespace; otherwise only a toast is
            // shown.
            if (editTextLoginCode.getText().toString().trim().length() > 0 && editTextPassword.getText().toString().trim().length() > 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    AppUtility appUtility = new AppUtility(this);
                    // The device-detail object from AppUtility is the base, and the credentials
                    // are added to it. If any step throws, the catch swallows it and the object
                    // built so far, possibly the empty one from above, is still sent.
                    jsonObject = appUtility.DeviceDetail();
                    jsonObject.accumulate("LoginCode", editTextLoginCode.getText().toString().toUpperCase().trim());
                    jsonObject.accumulate("Password", editTextPassword.getText().toString().trim());
                    jsonObject.accumulate("AndroidAppID", 2);
                    jsonObject.accumulate("GcmRegID", "");
                } catch (Exception ignored) {
                }
                // Request type 1 routes the reply to the login branch of asyncResponse.
                new AsyncRequest(this, "Post", jsonObject.toString(), "Signing in..", 1).execute("loginfirst");
            } else {
                Toast.makeText(this, "Please enter credentials !", Toast.LENGTH_LONG).show();
            }
        });

        // Every third long press opens the dialog for changing the API address
        findViewById(R.id.imageViewAKS).setOnLongClickListener(view -> {
            // The first two presses only raise the count, so the dialog opens on the third and the
            // count starts again.
            if (longPressCount == 2) {
                longPressCount = 0;
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.edit_api_dialog);
                final EditText editTextApiUssd = dialog.findViewById(R.id.editTextApiUssd);
                dialog.findViewById(R.id.buttonOK).setOnClickListener(v1 -> {
                    // The field's tag makes the dialog a two-step form. With "1", the text must
                    // match a fixed code; then the stored API address is loaded for editing and
                    // the tag becomes "2". Any other entry closes the dialog.
                    switch (editTextApiUssd.getTag().toString()) {
                        case "1":
                            if (editTextApiUssd.getText().toString().equals("AKSU8IT")) {
                                editTextApiUssd.setHint("Enter Api");
                                editTextApiUssd.setText(sqLite.getValues("API"));
                                editTextApiUssd.setTag("2");
                            } else
                                dialog.dismiss();
                            break;
                        case "2":
                            try {
                                final String api = editTextApiUssd.getText().toString() + (editTextApiUssd.getText().toString().endsWith("/") ? "" : "/");
                                new AsyncRequest((s, requestType) -> {
                                    // The address is saved only when the check endpoint answers
                                    // exactly "true"; other answers leave the stored value and the
                                    // open dialog unchanged.
                                    if (s.equals("true")) {
                                        sqLite.setValues("API", api);
                                        Toast.makeText(this, "Success...", Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                    } else if (s.contains("File or directory not found")) {
                                        Toast.makeText(this, "URL working but API have some error.", Toast.LENGTH_LONG).show();
                                    } else
                                        Toast.makeText(this, "URL not Working...", Toast.LENGTH_SHORT).show();
                                }, this, "GET", "", "Please Wait...", 1).execute(api + "utility/checkapi");
                            } catch (Exception ex) {
                                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            dialog.dismiss();
                            break;
                    }
                });
                dialog.show();
            } else {
                longPressCount++;
            }
            return false;
        });

        String url = "appversion?id=" + LoginActivity.this.getPackageName();
        // Request type 2 asks the server for this package's version record; asyncResponse handles
        // the reply.
        new AsyncRequest(this, "get", null, null, 2).execute(url);
    }

    /**
     * Shows the denied permission names after a fixed message. On OK, it opens this app's system
     * settings page and closes the login screen.
     */
    private void alertScrollView(String permission) {
        String alert = getString(R.string.allow_give_permission) + permission;
        new AlertDialog.Builder(this).setCancelable(false)
                .setMessage(alert)
                .setTitle("App Permission")
                .setPositiveButton("OK", (dialog, whichButton) -> {
                    dialog.cancel();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", LoginActivity.this.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    finish();
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        StringBuilder permitPermission = new StringBuilder();
        if (requestCode == 0) {
            // grantResults runs parallel to permissions. Each denied entry goes on its own line,
            // so two denials A and B give "\nA\nB", and the alert appears only if at least one was
            // denied.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Permissions", "Permission Granted: " + permissions[i]);
                } else {
                    permitPermission.append("\n").append(permissions[i]);
                }
            }
            if (!permitPermission.toString().equals(""))
                alertScrollView(permitPermission.toString());
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void asyncResponse(String output, int requestType) {
        // Type 1 is the login reply: status must be true, dataObject is a JSON string that is
        // parsed again, and its APILogin object maps to Person.
        if (requestType == 1) {
            try {
                JSONObject jsonObject = new JSONObject(output);
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    JSONObject dataObject = new JSONObject(jsonObject.getString("dataObject"));
                    Gson gson = new Gson();
                    Person person = gson.fromJson(dataObject.getJSONObject("APILogin").toString(), Person.class);
                    // Types 'A' and 'E' go on to Login, and 'S' is refused with a message. A null
                    // person makes requireNonNull throw, and the catch below shows the exception
                    // message as a toast.
                    if (person != null && (person.getLoginType() == 'A' || person.getLoginType() == 'E'))
                        Login(person);
                    else if (Objects.requireNonNull(person).getLoginType() == 'S')
                        Toast.makeText(this, "Students Login not allowed in this app", Toast.LENGTH_SHORT).show();
                    else {
                        Toast.makeText(this, "Error in login", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (requestType == 2) {
            try {
                // Type 2 is the version reply, and only the first element of data is read. Missing
                // fields fall back to 0, false and the empty string before AppUtility compares
                // versions, and any parse error is dropped without notice.
                JSONObject jsonObject = new JSONObject(output);
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    JSONObject dataObject = dataArray.getJSONObject(0);

                    new AppUtility(this).compareVersionCode(dataObject.optInt("VersionCode"), dataObject.optBoolean("ForceUpdate"), dataObject.optString("WhatsNew"));
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Passes the person's login code, type and primary contact to PinActivity with FirstTime set.
     * The flags clear the task so back navigation cannot return here, and finish closes this
     * screen as well.
     */
    private void Login(Person person) {
        Intent intent = new Intent(this, PinActivity.class);
        intent.putExtra("EmployeeId", person.getLoginCode());
        intent.putExtra("UserType", person.getLoginType());
        intent.putExtra("Number", person.getPrimaryContact());
        intent.putExtra("FirstTime", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
