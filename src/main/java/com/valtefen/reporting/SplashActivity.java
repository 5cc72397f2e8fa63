/*
 * Chooses the start screen on launch. It sets the stored "API" value from resources if it is
 * empty. An active stored person is sent to the PIN screen after 500 ms with their code, type and
 * contact number. Otherwise a dashboard status request decides between the login screen and a
 * retry dialog.
 */
package com.valtefen.reporting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtefen.reporting.core.AsyncRequest;
import com.valtefen.reporting.core.SqLite;
import com.valtefen.reporting.model.Person;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements AsyncRequest.OnAsyncRequestComplete {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SqLite sqLite = new SqLite(this);
        if (sqLite.getValues("API").equals(""))
            sqLite.setValues("API", getString(R.string.api));
        Person person = sqLite.getPerson();
        // No FirstTime extra is added below, so the PIN screen opens in PIN-login mode.
        if (person.getStatus()) {
            new Handler().postDelayed(() -> {
                Intent i = new Intent(this, PinActivity.class);
                i.putExtra("EmployeeId", person.getLoginCode());
                i.putExtra("UserType", person.getLoginType());
                i.putExtra("Number", person.getPrimaryContact());
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }, 500);
        } else {
            // Token 1 is the only request this screen makes, so `asyncResponse` ignores the token.
            String methodName = getString(R.string.dashboard_api) + "dashboard";
            new AsyncRequest(this, "GET", null, null, 1).execute(methodName);
        }
    }

    @Override
    public void asyncResponse(String result, int token) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Only a status of true goes to login. A false or missing status, or a reply that
            // cannot be parsed, shows the retry dialog.
            if (jsonObject.optBoolean("status")) {
                Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            } else
                alert();
        } catch (Exception e) {
            alert();
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way on is OK, which recreates this activity and
     * runs the whole startup check again.
     */
    private void alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.aks_logo);
        builder.setTitle("Something is wrong");
        builder.setMessage("Some Problem in saving data, restart Application?");
        builder.setPositiveButton("OK", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            recreate();
        });
        builder.setCancelable(false);
        builder.show();
    }
}
