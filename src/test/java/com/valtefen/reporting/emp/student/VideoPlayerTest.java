/*
 * Drives the app under Robolectric from the dashboard's Video Lecture Report list to
 * VideoPlayerActivity. It checks the extras that a thumbnail tap puts on the intent, what the
 * player shows and loads, and the comments dialog and fullscreen button. Both tests begin with
 * tapThumbnail, which signs in with a PIN, opens the report, finds the row by its visible name and
 * returns the intent that the tap started. The player helper reads the activity's player field by
 * reflection, so the tests can check the stream address and the playback position.
 */
package com.valtefen.reporting.emp.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.valtefen.reporting.AppTestSupport;
import com.valtefen.reporting.DashboardActivity;
import com.valtefen.reporting.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** Job 17: a lecture row's thumbnail plays the lecture. */
public class VideoPlayerTest extends AppTestSupport {

    @Test
    public void job17_thumbnailOpensThePlayerOnTheLectureStream() throws Exception {
        // The ID, file name and time expected below hold only for the "Trees (LR)" row; tapping
        // another lecture changes them.
        Intent intent = tapThumbnail("Trees (LR)");
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("VideoLectureID", 0));
        assertEquals("ds_bst", intent.getStringExtra("videofilename"));
        // VideoDetail's published form for the player: "dd MMM, yyyy hh:mm a".
        String published = LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM, yyyy", Locale.US)) + " 02:15 PM";
        // Locale.US keeps the month an English three-letter abbreviation whatever the JVM's
        // default locale, and the fixed time is the one this row carries.
        assertEquals(published, intent.getStringExtra("publishon"));

        // setup() takes the activity through create, start and resume with the tapped intent, so
        // the player is built from these extras rather than from a plain launch.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        settle();
        VideoPlayerActivity player = controller.get();
        // The stream address joins the server's port with the videofilename extra, so "ds_bst"
        // gives /media/ds_bst/playlist.m3u8, an HLS playlist. String.valueOf turns a null URI into
        // "null", so the test fails on a readable mismatch instead of an exception.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/media/ds_bst/playlist.m3u8", String.valueOf(player(player).getMediaUri()));
        assertEquals("Trees (LR)", ((TextView) player.findViewById(R.id.textViewVideoName)).getText().toString());
        assertEquals(published, ((TextView) player.findViewById(R.id.textViewPublishon)).getText().toString());
        assertEquals(View.GONE, player.findViewById(R.id.linearLayoutBackImage).getVisibility());

        // Back from the background, the lecture goes on where it was left.
        player(player).seekTo(0, 61000);
        // This runs a full trip to the background and back. Because the player helper reads the
        // field anew, the check after it holds whether the activity kept its player or built a new
        // one, as long as playback resumes at 61000 ms.
        controller.pause().stop().restart().resume();
        assertEquals(61000, player(player).getCurrentPosition());
    }

    @Test
    public void job17_commentsDialogAndFullscreenToggle() throws Exception {
        // This reaches the player through the same thumbnail path as the test above, this time for
        // the row whose VideoLectureID is 1.
        VideoPlayerActivity player = start(VideoPlayerActivity.class, tapThumbnail("Arrays (LR)"));
        // The reports button must ask for this lecture's comments: VideoLectureID=1, plus Type=E,
        // the same letter the sign-in passed.
        player.findViewById(R.id.imageButtonReports).performClick();
        settle();
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path().equals("/api/videolecture/SelectVideoLectureComment")
                && r.query().equals("VideoLectureID=1&Type=E")));
        AlertDialog comments = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(comments.isShowing());
        // Each comment is followed by a blank line, and the totals view is built the same way, so
        // the totals line up with their comments: 2 for the first, 1 for the second.
        assertEquals("Audio is not clear\n\nVideo lags in the middle\n\n",
                ((TextView) comments.findViewById(R.id.textViewComments)).getText().toString());
        assertEquals("2\n\n1\n\n", ((TextView) comments.findViewById(R.id.textViewUserTotal)).getText().toString());
        comments.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        View fullscreen = player.findViewById(R.id.exo_fullscreen_icon);
        // The first click must switch to landscape, hide the toolbar and stretch the player view
        // to full height; the second must bring back portrait and the toolbar.
        fullscreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(View.GONE, player.findViewById(R.id.toolbar).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.findViewById(R.id.videoplayer).getLayoutParams().height);
        fullscreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertEquals(View.VISIBLE, player.findViewById(R.id.toolbar).getVisibility());
    }

    /** Signs in, opens the Video Lecture Report menu and taps the named row's thumbnail; returns the intent it started. */
    private Intent tapThumbnail(String lecture) {
        // Each call signs in again as EMP101 with PIN 1234, so the two tests do not share a
        // dashboard.
        DashboardActivity dashboard = start(DashboardActivity.class, signInWithPin("EMP101", 'E', "1234"));
        tapText(dashboard.getWindow().getDecorView(), "Video Lecture Report");
        settle();
        ListView list = dashboard.findViewById(R.id.listView);
        // Only rows the ListView has laid out are its children, so the named lecture must be among
        // them; a row further down is not found, and the AssertionError below is thrown.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.textViewName)).getText().toString().equals(lecture)) {
                row.findViewById(R.id.imageViewPerson).performClick();
                settle();
                // The tap must have asked for GetFTPDetail before the player is started; the check
                // looks through every request received so far.
                assertTrue(server.getReceived().stream().anyMatch(r -> r.path().equals("/api/videolecture/GetFTPDetail")));
                return nextStarted(dashboard);
            }
        }
        throw new AssertionError("no row " + lecture);
    }

    /** The player the activity built last. */
    private static SimpleExoPlayer player(Activity activity) throws Exception {
        // getDeclaredField looks only at the activity's own class, so VideoPlayerActivity itself
        // must declare a field named player; renaming it fails both tests with
        // NoSuchFieldException.
        Field field = activity.getClass().getDeclaredField("player");
        // This lets the read pass the field's access checks whatever its modifier.
        field.setAccessible(true);
        return (SimpleExoPlayer) field.get(activity);
    }
}
