/*
 * Gathers static helpers for sizes, dates, HTML text, colours, bitmap scaling, JSON value checks,
 * the wlan0 hardware address and a time-dependent numeric code derived from an API key. It also
 * has instance methods that need the Context and a SqLite store. Logout reads the signed-in
 * person's API key and the stored "API" base URL from that store, calls the logout endpoint on a
 * background thread, then clears the person and restarts at SplashActivity. DeviceDetail packs
 * build and device identifiers into JSON, and compareVersionCode opens an update dialog when a
 * newer version code is reported. Logout and the dialog cast the Context to AppCompatActivity, so
 * those calls are made with an activity.
 */
package com.valtefen.reporting.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtefen.reporting.BuildConfig;
import com.valtefen.reporting.SplashActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtility {

    private final Context context;
    /**
     * Source of the signed-in person's API key and the stored "API" base URL that Logout uses.
     */
    private final SqLite sqLite;

    public AppUtility(Context context) {
        this.context = context;
        sqLite = new SqLite(context);
    }

    /**
     * The unit index is the truncated base-1024 logarithm, found as log10(size)/log10(1024). For
     * example, 1536 gives about 1.06, so index 1 and "1.5 KB". Zero or negative sizes return a
     * bare "0" with no unit.
     */
    public static String getFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Returns on the first interface named "wlan0", with each byte as two uppercase hex digits
     * joined by colons. If no such interface exists, or any exception is thrown while reading, the
     * fixed fallback address at the end is returned instead.
     */
    public static String getMac() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equals("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:",b));
                }

                // Removes the trailing colon. An empty address array leaves an empty string.
                if (res1.toString().length() > 0) {
                    res1.deleteCharAt(res1.toString().length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ignored) {
        }
        return "02:00:00:00:00:00";
    }

    /**
     * True only when the key is present, its value is not JSONObject.NULL and its string form is
     * not empty. getString turns numbers and booleans into text, so a numeric 0 counts as a value.
     * A JSONException leaves the result false.
     */
    public static boolean hasJSONValue(JSONObject root_jobj, String key) {
        boolean doesExist = false;
        try {
            if (!root_jobj.has(key)) {
                doesExist = false;
            } else if (root_jobj.get(key) == JSONObject.NULL) {
                doesExist = false;
            } else if (root_jobj.getString(key).equals("")) {
                doesExist = false;
            } else {
                doesExist = true;
            }
        } catch (JSONException e) {

        }
        return doesExist;
    }

    /**
     * Context.getColor exists from API 23. Older devices go through Resources, which resolves the
     * colour without a theme.
     */
    public static int getColor(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * On API 24 and above, legacy mode keeps the block spacing of the single-argument form used on
     * older devices.
     */
    public static Spanned getHTMLText(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }

    /**
     * Despite its name, the first argument is parsed as text in the dateFormat pattern and then
     * reformatted with the third pattern, both in the US locale. It returns null when parsing
     * fails.
     */
    public static String convertDate(String dateInMilliseconds, String dateFormat, String DEFAULT_DATE_TIME_FORMAT) {
        DateFormat dateFormat1 = new SimpleDateFormat(dateFormat, Locale.US);
        DateFormat dateFormat2 = new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT, Locale.US);
        String s = null;
        try {
            Date date = dateFormat1.parse(dateInMilliseconds);
            s = dateFormat2.format(date);
        } catch (ParseException e) {

        }
        return s;
    }

    /**
     * Keeps the aspect ratio and makes the longer side maxSize, so smaller images are scaled up
     * too. For example, 4000x3000 with maxSize 1000 gives a ratio of 1.333 and a result of
     * 1000x750. A square image takes the else branch and becomes maxSize on both sides.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Combines the trimmed key with today's date, a fixed suffix, the current hour and half the
     * current minute, so the same key yields different codes as time passes. The result is then
     * adjusted to a fixed number of digits.
     */
    public static int getCode(String apiKey) {

        String key = apiKey.trim();

        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy", Locale.UK);
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH", Locale.UK);
        SimpleDateFormat dateFormat3 = new SimpleDateFormat("mm", Locale.UK);

        String ser1 = dateFormat1.format(date);
        // The date "dd-MM-yyyy" is 10 characters, so with the suffix ser is always 17 characters
        // long.
        String ser = ser1 + "CB" + "03" + "174";
        int num = 0;

        int len1 = key.length();

        int len2 = ser.length();

        int hour = Integer.parseInt(dateFormat2.format(date));
        int minutes = Integer.parseInt(dateFormat3.format(date));
        // Half the minute, from 0 to 29, compared against the hour (0 to 23) to choose the loop
        // range.
        int time = minutes / 2;

        int len3;
        int len4;
        // The range runs from the smaller of hour and time up to, but not including, the larger.
        // For example, hour 14 and minute 40 give time 20, so i goes from 14 to 19. When they are
        // equal the range is hour to 2*hour, which is empty at midnight minute 0 or 1.
        if (hour > time) {
            len3 = time;
            len4 = hour;
        } else if (hour == time) {
            len3 = hour;
            len4 = hour + time;
        } else {
            len3 = hour;
            len4 = time;
        }

        // Positions past the end of the key or ser use 'N' or 'M' instead.
        for (int i = len3; i < len4; i++) {
            int keyCheck = len1 > i ? key.charAt(i) : 'N';

            int serCheck = len2 > i ? ser.charAt(i) : 'M';

            // '-' maps to 8, a digit to its value, and any other character to its offset from 'A'.
            // So 'C' gives 2, lowercase letters give values above 25, and characters below 'A'
            // give negatives.
            keyCheck = keyCheck == '-' ? 8 : (keyCheck >= 48 && keyCheck <= 57) ? Integer.parseInt(String.valueOf((char) keyCheck)) : (keyCheck - 'A');

            serCheck = serCheck == '-' ? 8 : serCheck >= 48 && serCheck <= 57 ? Integer.parseInt(String.valueOf((char) serCheck)) : serCheck - 'A';

            // If the key value is larger, it adds 38 times the square of the ser value; otherwise
            // it adds 22 times the square of the key value. For example, key 5 and ser 2 adds
            // 2*2*38 = 152.
            num = num + (keyCheck > serCheck ? serCheck * serCheck * 38 : (keyCheck * keyCheck * 22));
        }

        // Second pass over the whole key. A '-' adds the raw character code of ser at the same
        // position, or 'M' past its end. Any other character adds its offset from 'A', so digits
        // add negative amounts (for example, '0' adds -17).
        for (int i = 0; i < len1; i++) {

            if (key.charAt(i) == '-') {
                num = num + (len2 > i ? ser.charAt(i) : 'M');
            } else {
                num = num + (key.charAt(i) - 'A');
            }
        }

        // Fewer than six characters adds 100000, so 4321 becomes 104321. More than six characters
        // keeps the first five digits, so 1234567 becomes 12345.
        int length = String.valueOf(num).length();

        if (length < 6) {
            num = num + (int) Math.pow(10, 5);
        } else if (length > 6) {
            num = Integer.parseInt(String.valueOf(num).substring(0, 5));
        }

        return num;
    }

    /**
     * Each key is accumulated once, so each holds a single value. "MAC" and "IMEINumber" both
     * carry the getMac result, and "SimSerialNumber" carries ANDROID_ID. An exception stops
     * filling but still returns the fields added so far.
     */
    public JSONObject DeviceDetail() {
        JSONObject deviceDetail = new JSONObject();
        String userAgent = System.getProperty("http.agent");
        String DeviceName = Build.PRODUCT + " " + Build.BRAND + " " + Build.MODEL + " " + Build.ID;
        String Platform = " SDK - " + Build.VERSION.SDK_INT + " Version - " + Build.VERSION.RELEASE;
        String macAddress = AppUtility.getMac();
        String serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        try {
            deviceDetail.accumulate("DeviceName", DeviceName);
            deviceDetail.accumulate("Platform", Platform);
            deviceDetail.accumulate("MAC", macAddress);
            deviceDetail.accumulate("UserAgent", userAgent);
            deviceDetail.accumulate("Brand", Build.BRAND);
            deviceDetail.accumulate("Manufacturer", Build.MANUFACTURER);
            deviceDetail.accumulate("Model", Build.MODEL);
            deviceDetail.accumulate("Product", Build.PRODUCT);
            deviceDetail.accumulate("IMEINumber", macAddress);
            deviceDetail.accumulate("SimSerialNumber", serial);
            deviceDetail.accumulate("VersionCode", BuildConfig.VERSION_CODE);
            deviceDetail.accumulate("Display", Build.DISPLAY);
        } catch (Exception ignored) {
        }
        return deviceDetail;
    }

    /**
     * The network call runs on a new thread. The finally block runs whether the call succeeds or
     * throws, so the stored person is deleted and SplashActivity is started even when the server
     * cannot be reached.
     */
    public void Logout(final String orgCode) {

        new Thread(() -> {
            try {

                String token = sqLite.getPerson().getApiKey();
                String macAddress = AppUtility.getMac();
                String serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                // The URL is the stored "API" base plus "logout/" and orgCode. The API key, MAC
                // and ANDROID_ID go along as credentials, as in AsyncRequest.
                Connection.getAPIResponse(sqLite.getValues("API") + "logout/" + orgCode, token, macAddress, serial);

                // A Toast needs the main thread, so it is posted through a Handler on the main
                // looper.
                Handler Toast_handler = new Handler(context.getMainLooper());
                Toast_handler.post(() -> Toast.makeText(context, "Signing out...", Toast.LENGTH_LONG).show());

            } catch (Exception ignored) {
            } finally {

                sqLite.deleteSinglePerson();
                Intent intent = new Intent(context, SplashActivity.class);
                // NEW_TASK is needed to start an activity from a plain Context, and CLEAR_TOP
                // drops activities above SplashActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                ((AppCompatActivity) context).finish();
            }
        }).start();
    }

    /**
     * Shows the dialog only when latest is strictly greater than the installed versionCode. A
     * missing package is only logged.
     */
    public void compareVersionCode(int latest, boolean isPositiveVisible, String message) {
        try {
            int appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if (latest > appVersionCode) {
                showUpdateDialog(isPositiveVisible, message);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * With isPositiveVisible true, the dialog cannot be dismissed and has only the Update button.
     * Otherwise a SKIP button is added and the dialog can be cancelled.
     */
    private void showUpdateDialog(boolean isPositiveVisible, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("New update available.");

        if (isPositiveVisible) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton("SKIP", (dialogInterface, which) -> dialogInterface.dismiss());
            builder.setCancelable(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            builder.setMessage(Html.fromHtml(message));
        }

        // Finishes the activity, then opens the Play Store app through a market URI. It falls back
        // to the store's web page when no app handles that URI.
        builder.setPositiveButton("Update", (dialogInterface, which) -> {
            dialogInterface.dismiss();
            final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
            try {
                ((AppCompatActivity) context).finish();
            } catch (Exception ignored) {
            }
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        });

        builder.show();
    }

    public boolean externalMemoryAvailable() {
        // Only a read-write mount reports MEDIA_MOUNTED, so a read-only card gives false.
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Divides by 1024 at most twice using integer division, so MB is the largest unit and
     * fractions are dropped. It then adds commas every three digits and appends the suffix with no
     * space. For example, 1,500,000,000 bytes becomes 1464843 KB, then 1430 MB, giving "1,430MB".
     */
    public static String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * Runs cat on /proc/cpuinfo and reads its output in 1024-byte chunks, printing each chunk and
     * appending it. After an IOException it returns whatever was collected before the error.
     */
    private String ReadCPUinfo() {
        StringBuilder sb = new StringBuilder();
        try {
            String[] DATA = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder processBuilder = new ProcessBuilder(DATA);
            Process process = processBuilder.start();
            InputStream inputStream = process.getInputStream();
            byte[] byteArray = new byte[1024];
            int length;
            while ((length = inputStream.read(byteArray)) != -1) {
                System.out.println(new String(byteArray, 0, length));
                sb.append(new String(byteArray, 0, length));
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
