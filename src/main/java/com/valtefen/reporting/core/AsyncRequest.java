/*
 * Performs one HTTP Get, Post or file download as an AsyncTask and hands the response text back
 * through OnAsyncRequestComplete. The first execute parameter is either a full URL or a path
 * relative to the stored "API" base. The signed-in person's API key, the wlan0 address and
 * ANDROID_ID go along as credentials. The constructor fixes the request type, body and an optional
 * ProgressDialog. onPostExecute scans the response for timeout, session and authorization phrases
 * before forwarding it. Session or authorization failures delete the stored person and relaunch
 * the app instead of calling back. Downloads are written under external storage, and percent
 * progress drives a horizontal dialog.
 */
package com.valtefen.reporting.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.valtefen.reporting.model.DownloadFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one Get, Post or Download request. The response is passed to the caller along with the
 * requestId given at construction, unchanged.
 */
public class AsyncRequest extends AsyncTask<String, Integer, String> {
    private final OnAsyncRequestComplete caller;
    private final Context context;
    private final int requestId;
    private final SqLite database;
    /**
     * "Get", "Post" or "Download". It stays empty when the constructor's type matched none of
     * them, and then doInBackground returns "".
     */
    private String requestType = "";
    /**
     * Controls whether onPreExecute shows pDialog. The download constructor builds a dialog but
     * sets this only for a non-blank message.
     */
    private boolean pdIsVisible = false;
    private ProgressDialog pDialog = null;
    private String strJsonData = "";
    /**
     * Set only by the download constructor. callApiDownload also overwrites it with error text,
     * which becomes the response.
     */
    private String fileName, folderName = "";

    public interface OnAsyncRequestComplete {
        void asyncResponse(String response, int requestId);
    }

    /**
     * A dialog is built only when message is non-null. "Post" is accepted only with non-null data,
     * so a Post without data, or an unknown type, leaves requestType empty.
     */
    public AsyncRequest(OnAsyncRequestComplete caller, Context context, String type, String data, String message, int requestId) {
        this.caller = caller;
        this.context = context;
        this.requestId = requestId;
        if (message != null) {
            pDialog = new ProgressDialog(context);
            pDialog.setCancelable(false);
            pdIsVisible = true;
            pDialog.setMessage(message);
        }

        if (type.equalsIgnoreCase("Get")) {
            requestType = "Get";
        } else {
            if (data != null) {
                if (type.equalsIgnoreCase("Post")) {
                    this.requestType = "Post";
                    strJsonData = data;
                }
            }
        }

        database = new SqLite(context);
    }

    /**
     * The horizontal style with a maximum of 100 matches the percentages that callApiDownload
     * publishes. With a blank message the dialog exists but is never shown.
     */
    public AsyncRequest(OnAsyncRequestComplete caller, Context context, DownloadFile downloadFile, int requestId) {
        this.caller = caller;
        this.context = context;
        this.requestId = requestId;
        pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        if (downloadFile.getMessage() != null && !downloadFile.getMessage().trim().equals("")) {
            pDialog.setMessage(downloadFile.getMessage());
            pdIsVisible = true;
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setProgress(0);
            pDialog.setMax(100);
        }
        requestType = "Download";
        fileName = downloadFile.getName() + "." + downloadFile.getExtension();
        folderName = downloadFile.getFolderName();
        database = new SqLite(context);
    }

    /**
     * Same as the first constructor, except the context itself receives the response. It must
     * implement OnAsyncRequestComplete, or the cast throws ClassCastException.
     */
    public AsyncRequest(Context context, String type, String data, String message, int requestId) {
        this.caller = (OnAsyncRequestComplete) context;
        this.context = context;
        this.requestId = requestId;
        if (message != null) {
            pDialog = new ProgressDialog(context);
            pDialog.setCancelable(false);
            pdIsVisible = true;
            pDialog.setMessage(message);
        }

        if (type.equalsIgnoreCase("Get")) {
            requestType = "Get";
        } else {
            if (data != null) {
                if (type.equalsIgnoreCase("Post")) {
                    this.requestType = "Post";
                    strJsonData = data;
                }
            }
        }

        database = new SqLite(context);
    }

    @Override
    public String doInBackground(String... params) {

        // The credentials are read from the database and device on the background thread each time
        // the task runs.
        String token = database.getPerson().getApiKey();
        String macAddress = AppUtility.getMac();
        String serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // A path such as "items" is prefixed with the stored "API" base URL. Anything starting
        // with "http" is used as given.
        if (!params[0].startsWith("http")) {
            params[0] = database.getValues("API") + params[0];
        }

        if (requestType.equalsIgnoreCase("Post")) {
            return Connection.postAPIResponse(params[0], strJsonData, token, macAddress, serial);
        } else if (requestType.equalsIgnoreCase("Get")) {
            return Connection.getAPIResponse(params[0], token, macAddress, serial);
        } else if (requestType.equalsIgnoreCase("Download")) {
            return callApiDownload(params[0], token, macAddress, serial);
        } else {
            return "";
        }
    }

    @Override
    public void onPreExecute() {
        if (pdIsVisible) {
            if (pDialog != null && !pDialog.isShowing()) {
                pDialog.show();
            }
        }
    }

    @Override
    public void onPostExecute(String response) {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }

        // Matching is by lowercase substring, in this order, so a timeout phrase wins over a
        // session phrase. None of these three branches calls the caller.
        if (response.toLowerCase().contains("connection timeout")) {
            Toast.makeText(context, "connection timeout...", Toast.LENGTH_LONG).show();
        } else if (response.toLowerCase().contains("session expired") || response.toLowerCase().contains("invalid session")) {
            Toast.makeText(context, "Session Expire...", Toast.LENGTH_LONG).show();
            database.deleteSinglePerson();
            // Relaunching through the launch intent with CLEAR_TASK restarts the app from its
            // entry activity. Exceptions here, such as a context that is not an Activity, are
            // swallowed after the person is already deleted.
            try {
                PackageManager pm = context.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                ((Activity) context).finish();
            } catch (Exception ignored) {
            }
        } else if (response.toLowerCase().contains("unauthorize request")) {

            Toast.makeText(context, "UnAuthorize Request...", Toast.LENGTH_LONG).show();

            database.deleteSinglePerson();
            try {
                PackageManager pm = context.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                ((Activity) context).finish();
            } catch (Exception ignored) {
            }
        } else {
            // Normal responses are forwarded with the requestId unchanged. With no caller the
            // response is dropped.
            if (caller != null) {
                caller.asyncResponse(response, requestId);
            }
        }
    }

    @Override
    protected void onCancelled(String s) {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Progress is published only by callApiDownload, and the download constructor always
        // builds pDialog.
        pDialog.setProgress(progress[0]);
    }

    /**
     * On a non-200 status the error body, and on a failure a status-false message, replaces
     * fileName and is returned. Otherwise the configured fileName is returned.
     */
    private String callApiDownload(String url, String token, String macAddress, String serial) {

        try {
            URL downloadURL = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) downloadURL.openConnection();
            // The same three credentials that Connection sends are set here as the Token, MAC and
            // Serial headers.
            connection.setRequestProperty("Token", token);
            connection.setRequestProperty("MAC", macAddress);
            connection.setRequestProperty("Serial", serial);

            if (connection.getResponseCode() != 200) {
                this.fileName = Connection.convertInputStreamToString(new BufferedInputStream(connection.getErrorStream()));
            } else {

                File folder = new File(Environment.getExternalStorageDirectory() + "/" + folderName);
                boolean success = true;
                if (!folder.exists()) {
                    // mkdir creates only one level, so a folderName whose parent is missing makes
                    // success false and takes the status-false path.
                    success = folder.mkdir();
                }

                if (success) {
                    String PATH = Environment.getExternalStorageDirectory() + "/" + folderName + "/" + this.fileName;

                    InputStream in = connection.getInputStream();
                    FileOutputStream fos = new FileOutputStream(PATH);
                    byte[] buffer = new byte[4096];
                    int len1;
                    int fileLength = connection.getContentLength();
                    // total is a long so that total*100 cannot overflow on large files. For
                    // example, 4096 bytes of 16384 publishes 25. getContentLength is -1 when the
                    // server sends no length, so no progress is published.
                    long total = 0;

                    while ((len1 = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, len1);

                        // publishing the progress in percent, when the length is known
                        total += len1;
                        if (fileLength > 0) publishProgress((int) (total * 100 / fileLength));
                    }
                    fos.flush();
                    fos.close();
                    in.close();
                } else
                    this.fileName = "{\"status\":false,\"message\":\"Folder " + folderName + " not created\"}";
            }
        } catch (Exception ex) {
            // The exception message is logged and then sent back to the caller as status-false
            // text in place of the file name.
            Log.e("Error: ", String.valueOf(ex.getMessage()));
            this.fileName = "{\"status\":false,\"message\":\"" + ex.getMessage() + "\"}";
        }

        return this.fileName;
    }
}
