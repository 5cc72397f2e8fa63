/*
 * Runs a single HTTP request on an AsyncTask worker thread, sending the stored person's API key,
 * the device MAC and the ANDROID_ID as headers, with an optional modal progress dialog around it.
 * A constructor picks the request type and sets up the dialog. execute() then runs onPreExecute to
 * show the dialog, doInBackground to send the request through Connection or to stream a file in
 * callApiDownload, and onPostExecute on the UI thread. onPostExecute scans the response text for
 * timeout and session phrases and reports them. For session failures it also clears the stored
 * person and relaunches the app, and only other responses reach the callback.
 */
package com.valtefen.reporting.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.valtefen.reporting.R;
import com.valtefen.reporting.model.DownloadFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one Get, Post or Download call against the cloud API on a worker thread. It hands the
 * response text back with requestId, so one callback can tell several requests apart.
 */
public class AsyncRequestCloud extends AsyncTask<String, Integer, String> {
    /**
     * Stays null for Get and Post when no message is given; the download constructor always
     * creates it, because onProgressUpdate sets progress on it during downloads.
     */
    private ProgressDialog pDialog = null;
    private final Context context;
    private final OnAsyncRequestComplete caller;
    /**
     * Gates onPreExecute: the dialog is shown only when a message was given, and for downloads
     * only when that message is not blank.
     */
    private boolean pdIsVisible = false;
    private String fileName;
    private String folderName = "";
    private String strJsonData = "";
    /**
     * Stays empty when the method is neither Get nor Post, or is Post with null data;
     * doInBackground then sends nothing and returns "".
     */
    private String requestType = "";
    private final int requestId;
    /**
     * Opened by every constructor; doInBackground reads the API key from it, and onPostExecute
     * deletes the stored person on session failures.
     */
    private final SqLite sessionDb;

    // Use this constructor for Get and Post requests with an explicit callback
    public AsyncRequestCloud(OnAsyncRequestComplete caller, Context context, String requestMethod, String strJsonData, String message, int requestId) {
        this.caller = caller;
        this.context = context;
        this.requestId = requestId;
        if (message != null) {
            pDialog = new ProgressDialog(context);
            // Not cancelable, so a back press cannot dismiss the dialog while the request runs.
            pDialog.setCancelable(false);
            pdIsVisible = true;
            pDialog.setMessage(message);
        }
        if (requestMethod.equalsIgnoreCase("Get")) {
            requestType = "Get";
        } else if (strJsonData != null && requestMethod.equalsIgnoreCase("Post")) {
            requestType = "Post";
            this.strJsonData = strJsonData;
        }
        sessionDb = new SqLite(context);
    }

    // Use this constructor for download file from server
    public AsyncRequestCloud(OnAsyncRequestComplete caller, Context context, DownloadFile fileProperty, int requestId) {
        this.caller = caller;
        this.context = context;
        this.requestId = requestId;
        pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        if (fileProperty.getMessage() != null && !fileProperty.getMessage().trim().equals("")) {
            pDialog.setMessage(fileProperty.getMessage());
            pdIsVisible = true;
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setProgress(0);
            pDialog.setMax(100);
        }
        requestType = "Download";
        // For example, name "report" and extension "pdf" give "report.pdf", which is written under
        // folderName on external storage.
        fileName = fileProperty.getName() + "." + fileProperty.getExtension();
        folderName = fileProperty.getFolderName();
        sessionDb = new SqLite(context);
    }

    // Use this constructor for Get and Post requests when the context itself is the callback
    public AsyncRequestCloud(Context context, String requestMethod, String strJsonData, String message, int requestId) {
        // The context must implement OnAsyncRequestComplete; otherwise this cast throws
        // ClassCastException and the task is never built.
        caller = (OnAsyncRequestComplete) context;
        this.context = context;

        this.requestId = requestId;
        if (message != null) {
            pDialog = new ProgressDialog(context);
            pDialog.setCancelable(false);
            pdIsVisible = true;
            pDialog.setMessage(message);
        }
        if (requestMethod.equalsIgnoreCase("Get")) {
            requestType = "Get";
        } else if (strJsonData != null && requestMethod.equalsIgnoreCase("Post")) {
            requestType = "Post";
            this.strJsonData = strJsonData;
        }
        sessionDb = new SqLite(context);
    }

    @Override
    public String doInBackground(String... uri) {
        // Runs on the worker thread and uses only the first argument; the token, MAC and
        // ANDROID_ID read here are sent as headers for every request type.
        String strToken = sessionDb.getPerson().getApiKey();
        String url = context.getResources().getString(R.string.cloudapi);
        String strMac = AppUtility.getMac();
        String strSerial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A relative path is appended to the cloudapi string resource, so "users/list" becomes
        // that base followed by "users/list"; anything starting with "http", "https" included, is
        // used as given.
        if (!uri[0].startsWith("http")) {
            uri[0] = url + uri[0];
        }
        if (requestType.equalsIgnoreCase("Post")) {
            return Connection.postAPIResponse(uri[0], strJsonData, strToken, strMac, strSerial);
        } else if (requestType.equalsIgnoreCase("Get")) {
            return Connection.getAPIResponse(uri[0], strToken, strMac, strSerial);
        } else if (requestType.equalsIgnoreCase("Download")) {
            return callApiDownload(uri[0], strToken, strMac, strSerial);
        }
        // Reached only when requestType is empty.
        return "";
    }

    @Override
    public void onPreExecute() {
        // Runs on the UI thread before doInBackground; the isShowing check keeps the same dialog
        // from being shown twice.
        if (pdIsVisible) {
            if (pDialog != null && !pDialog.isShowing()) {
                pDialog.show();
            }
        }
    }

    @Override
    public void onPostExecute(String result) {
        //  close the progress dialog
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }

        // These are case-insensitive substring checks on the whole body, tried in this order. A
        // body holding both "connection timeout" and "session expired" takes only the timeout
        // branch, and none of the first three branches calls the caller.
        if (result.toLowerCase().contains("connection timeout")) {
            // Log your Exception
            Exception e = new Exception(result);
            new ExceptionHandler(context).caughtException(e);

            Toast.makeText(context, "connection timeout...", Toast.LENGTH_LONG).show();
        } else if (result.toLowerCase().contains("session expired") || result.toLowerCase().contains("invalid session")) {

            // Log your Exception
            Exception e = new Exception(result);
            new ExceptionHandler(context).caughtException(e);

            Toast.makeText(context, "Session Expire...", Toast.LENGTH_LONG).show();

            // delete the stored person
            sessionDb.deleteSinglePerson();
            // Relaunches the app with flags that clear the task, then finishes the current screen.
            // Any exception here, for example when the context is not an Activity or has no launch
            // intent, is reported instead of thrown.
            try {
                // On Session Expire restart the app from its launch screen
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                ((Activity) context).finish();
            } catch (Exception ex) {
                new ExceptionHandler(context).caughtException(ex);
            }
        } else if (result.toLowerCase().contains("unauthorize request")) {
            // Log your Exception
            Exception e = new Exception(result);
            new ExceptionHandler(context).caughtException(e);

            Toast.makeText(context, "UnAuthorize Request...", Toast.LENGTH_LONG).show();

            // delete the stored person
            sessionDb.deleteSinglePerson();
            try {
                // On an unauthorized request restart the app from its launch screen
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                ((Activity) context).finish();
            } catch (Exception ex) {
                new ExceptionHandler(context).caughtException(ex);
            }
        } else {
            // The callback runs on the UI thread; with no caller the result is dropped.
            if (caller != null) {
                caller.asyncResponse(result, requestId);
            }
        }
    }

    // If the task is cancelled
    @Override
    protected void onCancelled(String toast) {
        //  close the progress dialog
        if (pDialog != null && pDialog.isShowing()) {
            // After a cancel, onPostExecute does not run, so the dialog closes here and the caller
            // gets no response.
            pDialog.dismiss();
        }
    }

    /**
     * Runs on the UI thread with the percentage that callApiDownload sends through
     * publishProgress.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        pDialog.setProgress(progress[0]);
    }

    /**
     * Writes the body to external storage under folderName/fileName and returns fileName. On a
     * non-OK status the error body, and on a failure a status-false message, overwrites fileName
     * and is returned instead.
     */
    private String callApiDownload(String uri, String strToken, String strMac, String strSerial) {
        int count;
        try {
            URL url = new URL(uri);
            // No connect timeout is set on this connection, unlike the Get and Post helpers in
            // Connection.
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestProperty("Token", strToken);
            urlConn.setRequestProperty("MAC", strMac);
            urlConn.setRequestProperty("Serial", strSerial);
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                // mkdir creates only the last folder in the path; a folder that already exists
                // counts as created.
                File f = new File(Environment.getExternalStorageDirectory() + "/" + folderName);
                boolean isFolderCreated = true;
                if (!f.exists()) {
                    isFolderCreated = f.mkdir();
                }
                if (isFolderCreated) {
                    String filepath = Environment.getExternalStorageDirectory() + "/" + folderName + "/" + fileName;
                    InputStream input = urlConn.getInputStream();
                    FileOutputStream output = new FileOutputStream(filepath);
                    byte data[] = new byte[4096];
                    int fileLength = urlConn.getContentLength();
                    long total = 0;

                    // Copies in 4096-byte chunks. Progress uses long arithmetic, so total * 100
                    // cannot overflow: 2048 of 8192 bytes gives 25. A content length of -1
                    // (unknown) publishes no progress.
                    while ((count = input.read(data)) != -1) {
                        // writing data to file
                        output.write(data, 0, count);
                        total += count;
                        if (fileLength > 0) publishProgress((int) (total * 100 / fileLength));

                    }
                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();
                } else
                    fileName = "{\"status\":false,\"message\":\"Folder " + folderName + " not created\"}";
            } else {
                // On a non-OK status the server's error body becomes the return value, so callers
                // tell success from failure by whether the result equals the file name.
                InputStream bis = new BufferedInputStream(urlConn.getErrorStream());
                // convert inputStream to string
                fileName = Connection.convertInputStreamToString(bis);
            }
        } catch (Exception e) {
            Log.e("Error: ", String.valueOf(e.getMessage()));
            new ExceptionHandler(context).caughtException(e);
            // A failure with message "x" returns {"status":false,"message":"x"}; a null message
            // appears as the text null.
            fileName = "{\"status\":false,\"message\":\"" + e.getMessage() + "\"}";
        }

        return fileName;
    }

    /**
     * Receives the response text together with the requestId given at construction.
     */
    public interface OnAsyncRequestComplete {
        /**
         * Called from onPostExecute on the UI thread, for every response except the timeout,
         * session-expired and unauthorized ones.
         */
        void asyncResponse(String result, int requestId);
    }

}
