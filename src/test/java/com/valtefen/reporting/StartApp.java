/*
 * Walks the app as a launch would: it takes the launch intent from the package manager, then
 * follows each activity's next started intent, stopping when a screen starts nothing within its
 * polling budget. For each screen it prints the class, title, visible texts and latest toast. The
 * backend server runs on port 8089 and is stopped in finally, even if an activity throws.
 */
package com.valtefen.reporting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtefen.reporting.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way Android would, with the backend stand-in running: the launcher activity
 * from the manifest, then each activity it starts, printing every screen. Asserts nothing; run it
 * with `mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(8089);
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
            while (intent != null) {
                // asSubclass throws ClassCastException if the named component is not an Activity.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                // Cleared so the loop below looks only for an intent started by this screen.
                intent = null;
                // Lets requests, replies and delayed posts run until the screen starts another or
                // nothing more happens.
                for (int i = 0; i < 100 && intent == null; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    intent = shadowOf(activity).getNextStartedActivity();
                }
                List<String> texts = new ArrayList<>();
                collectTexts(activity.getWindow().getDecorView(), texts);
                System.out.println("== " + type.getSimpleName() + " \"" + activity.getTitle() + "\" " + texts
                        + (ShadowToast.getTextOfLatestToast() != null ? " toast: " + ShadowToast.getTextOfLatestToast() : ""));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Skips any subtree that is not shown. A TextView adds its text if it has any, otherwise its
     * hint in brackets, so empty input fields still appear. Children are visited in order, so
     * texts keep layout order.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).length() > 0)
            texts.add(((TextView) view).getText().toString());
        else if (view instanceof TextView && ((TextView) view).getHint() != null)
            texts.add("[" + ((TextView) view).getHint() + "]");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
