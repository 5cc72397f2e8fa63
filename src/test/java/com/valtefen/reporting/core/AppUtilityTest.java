/*
 * Unit tests of AppUtility's helpers under Robolectric: size formatting, date conversion, JSON
 * value checks, bitmap resizing, the time-based ASP code, and the update dialog from
 * compareVersionCode. Most tests are plain calls with worked values. The ASP test repeats its
 * calls until they all fall within one time window. The dialog test builds a LoginActivity, runs
 * AsyncTask work inline and idles the main looper before reading dialogs.
 */
package com.valtefen.reporting.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valtefen.reporting.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppUtilityTest {

    @Test
    public void sizesAndTheirUnits() {
        // Non-positive sizes give "0". Otherwise the size is scaled by 1024 to the largest fitting
        // unit, a zero decimal is dropped and thousands are grouped: 1536/1024 = 1.5 KB, and 3<<29
        // = 1.5·2^30 gives 1.5 GB.
        assertEquals("0", AppUtility.getFileSize(0));
        assertEquals("0", AppUtility.getFileSize(-5));
        assertEquals("1 B", AppUtility.getFileSize(1));
        assertEquals("1,023 B", AppUtility.getFileSize(1023));
        assertEquals("1 KB", AppUtility.getFileSize(1024));
        assertEquals("1.5 KB", AppUtility.getFileSize(1536));
        assertEquals("1 MB", AppUtility.getFileSize(1L << 20));
        assertEquals("1.5 GB", AppUtility.getFileSize(3L << 29));
        assertEquals("1 TB", AppUtility.getFileSize(1L << 40));

        // Whole units with the fraction cut off and no space: 2047/1024 = 1.99 gives "1KB", and
        // 1,500,000,000/1,048,576 = 1430.5 gives "1,430MB". Even 2^40 stays in MB.
        assertEquals("0", AppUtility.formatSize(0));
        assertEquals("1,023", AppUtility.formatSize(1023));
        assertEquals("1KB", AppUtility.formatSize(1024));
        assertEquals("1KB", AppUtility.formatSize(2047));
        assertEquals("1,023KB", AppUtility.formatSize((1L << 20) - 1));
        assertEquals("1MB", AppUtility.formatSize(1L << 20));
        assertEquals("1,430MB", AppUtility.formatSize(1_500_000_000L));
        assertEquals("1,048,576MB", AppUtility.formatSize(1L << 40));
    }

    @Test
    public void convertDateAndJsonValues() throws Exception {
        // The input is parsed with the first pattern and formatted with the second; input that
        // does not match, or is empty, gives null.
        assertEquals("05 Mar, 2024 02:30 PM",
                AppUtility.convertDate("2024-03-05 14:30:00", "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy hh:mm a"));
        assertEquals("2024-03-05", AppUtility.convertDate("05/03/2024", "dd/MM/yyyy", "yyyy-MM-dd"));
        assertNull(AppUtility.convertDate("2024-03-05T14:30:00", "dd/MM/yyyy", "yyyy-MM-dd"));
        assertNull(AppUtility.convertDate("", "yyyy-MM-dd", "yyyy"));

        // hasJSONValue is false for an empty string, JSON null or a missing key, but true for 0,
        // false and {}: it tests for a non-empty value, not truthiness.
        JSONObject o = new JSONObject("{\"a\":\"x\",\"empty\":\"\",\"nil\":null,\"zero\":0,\"no\":false,\"obj\":{}}");
        assertTrue(AppUtility.hasJSONValue(o, "a"));
        assertTrue(AppUtility.hasJSONValue(o, "zero"));
        assertTrue(AppUtility.hasJSONValue(o, "no"));
        assertTrue(AppUtility.hasJSONValue(o, "obj"));
        assertFalse(AppUtility.hasJSONValue(o, "empty"));
        assertFalse(AppUtility.hasJSONValue(o, "nil"));
        assertFalse(AppUtility.hasJSONValue(o, "missing"));
    }

    @Test
    public void resizedBitmapKeepsAspectRatio() {
        // The larger side becomes maxSize and the other is scaled by the same ratio, truncated:
        // 1000·500/1001 = 499.5 gives 499, and 30·500/40 = 375. Small images are scaled up.
        assertSize(500, 250, 2000, 1000);  // wide: width becomes maxSize
        assertSize(250, 500, 1000, 2000);  // tall: height becomes maxSize
        assertSize(500, 499, 1001, 1000);  // just wider than square: height rounds down
        assertSize(500, 500, 300, 300);    // square and smaller: scaled up
        assertSize(375, 500, 30, 40);
    }

    private static void assertSize(int width, int height, int fromWidth, int fromHeight) {
        Bitmap b = AppUtility.getResizedBitmap(Bitmap.createBitmap(fromWidth, fromHeight, Bitmap.Config.ARGB_8888), 500);
        assertEquals(width + "x" + height, b.getWidth() + "x" + b.getHeight());
    }

    /** The code depends on the date, the hour and minute / 2; returns it for the current window. */
    private static String window() {
        // Minute/2 makes the window change at each even minute, e.g. 14:27 gives "… 14 13". The
        // fixed Locale keeps the digits stable.
        Calendar now = Calendar.getInstance();
        return new SimpleDateFormat("dd-MM-yyyy HH", Locale.UK).format(now.getTime()) + " " + now.get(Calendar.MINUTE) / 2;
    }

    @Test
    public void aspCodeIsStableForAKeyWithinTheTimeWindow() {
        String key = "3F2A9C1E-5B7D-4E2A-9C8B-1D2E3F4A5B6C";
        int code, again, padded, letters, a, b;
        String before;
        // If the window changed during the calls, all of them are repeated, so every code compared
        // below comes from one window.
        do {
            before = window();
            code = AppUtility.getCode(key);
            again = AppUtility.getCode(key);
            padded = AppUtility.getCode("  " + key + "\t");
            letters = AppUtility.getCode("ABCDEFABCDEFABCDEFABCDEF");
            a = AppUtility.getCode("A");
            b = AppUtility.getCode("B");
        } while (!before.equals(window()));
        assertEquals(code, again);
        // Whitespace around the key does not change the code.
        assertEquals(code, padded);
        assertNotEquals(a, b);
        // a small sum is padded with 100000, so a key of letters always gives six digits
        assertEquals(6, String.valueOf(letters).length());
    }

    @Test
    public void updateDialogOnlyForAHigherVersion() {
        // Runs AsyncTask work inline on the calling thread, so tasks finish before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Whatever dialog the activity had already shown; the calls below must not replace it.
        Dialog before = ShadowDialog.getLatestDialog();
        AppUtility utility = new AppUtility(activity);

        // Equal, lower and zero versions show no dialog.
        utility.compareVersionCode(6, false, "same");  // the manifest's versionCode
        utility.compareVersionCode(5, false, "lower");
        utility.compareVersionCode(0, false, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, ShadowDialog.getLatestDialog());

        utility.compareVersionCode(7, false, "<b>Version 1.07</b>");
        AlertDialog optional = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(optional.isShowing());
        // The HTML message is rendered, so the bold tags do not appear in the text.
        assertEquals("Version 1.07", ((TextView) optional.findViewById(android.R.id.message)).getText().toString());
        assertEquals("SKIP", optional.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(View.VISIBLE, optional.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertTrue(shadowOf(optional).isCancelable());
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(optional.isShowing());

        utility.compareVersionCode(7, true, "forced");
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        // A forced update builds a new dialog rather than reusing the optional one.
        assertNotEquals(optional, forced);
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("Update", forced.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(shadowOf(forced).isCancelable());
    }
}
