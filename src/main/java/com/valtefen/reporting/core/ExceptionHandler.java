/*
 * Reports handled exceptions to the server as JSON holding the stack trace and the app version
 * code, and ends the process on uncaught ones. caughtException builds the report with
 * generateError and posts it; uncaughtException lifts StrictMode thread limits and exits with
 * status 10.
 */
package com.valtefen.reporting.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.StrictMode;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;

    public ExceptionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Permits all operations on the current thread before System.exit runs.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        System.exit(10);
    }

    private String generateError(Exception ex) {
        StringWriter errors = new StringWriter();
        ex.printStackTrace(new PrintWriter(errors));
        JSONObject jsonObject = new JSONObject();
        // The package lookup runs before both accumulate calls, so if it fails the report is just
        // "{}". Otherwise Message reads, for example, "Version Code 12", a newline, then the
        // exception message.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int swVersion = packageInfo.versionCode;
            jsonObject.accumulate("StackTrace", errors.toString());
            jsonObject.accumulate("Message", "Version Code " + swVersion + "\n" + ex.getMessage());
        } catch (Exception ignored) {

        }
        return jsonObject.toString();
    }

    public void caughtException(Exception ex) {
        String exceptionTrace = generateError(ex);
        // Posts the report through AsyncRequest to the relative path "exception", with no
        // callback, no progress message and requestId 0.
        new AsyncRequest(null, context, "POST", exceptionTrace, null, 0).execute("exception");

    }

}
