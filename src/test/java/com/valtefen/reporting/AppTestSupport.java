package com.valtefen.reporting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtefen.reporting.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the job tests: the backend stand-in on the port the app's URL strings name,
 * AsyncTasks run inside execute() so a reply is delivered by the next idle of the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected BackendServer server;

    @Before
    public void startBackend() {
        server = BackendServer.start(8089);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper, its delayed posts included (the PIN screen clears after 500 ms). */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits (5 s at most) for work on a plain thread, such as AppUtility.Logout. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            settle();
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The activity the given one started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the PIN screen's keys for each digit, as a user does. */
    protected static void typeDigits(Activity pinActivity, String digits) {
        for (char digit : digits.toCharArray()) {
            View key = pinActivity.getWindow().getDecorView().findViewWithTag(String.valueOf(digit));
            key.performClick();
        }
        settle();
    }

    /**
     * Starts the app (the splash screen seeds the API base), then signs the user in through the
     * PIN screen, as a returning user does, so the person and the menus are stored; returns the
     * dashboard intent the PIN screen started.
     */
    protected static Intent signInWithPin(String code, char type, String pin) {
        start(SplashActivity.class, new Intent());
        PinActivity pinActivity = start(PinActivity.class, new Intent()
                .putExtra("EmployeeId", code).putExtra("UserType", type).putExtra("Number", "9876543210"));
        typeDigits(pinActivity, pin);
        return nextStarted(pinActivity);
    }

    /** Clicks the clickable view holding the given text, as a tap on it does. */
    protected static boolean tapText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            View target = view;
            while (!target.hasOnClickListeners()) target = (View) target.getParent();
            return target.performClick();
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (tapText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
