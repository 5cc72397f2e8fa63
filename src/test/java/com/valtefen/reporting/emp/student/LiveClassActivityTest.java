/*
 * Drives LiveClassActivity through its widgets as a user would, opening it either from the
 * dashboard menu or from the Video Lecture Report's link. The screen checks the date, then the
 * employee code, before it asks the server for that day's batches. Choosing a batch posts the
 * batch and date and fills the video list, and a row's play button asks for the live URL and
 * starts VideoPlayerSimpleActivity, whose private player is inspected by reflection. loadRows
 * needs the date and code to be filled in first, which pickDate and the code box provide.
 */
package com.valtefen.reporting.emp.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.valtefen.reporting.AppTestSupport;
import com.valtefen.reporting.DashboardActivity;
import com.valtefen.reporting.R;
import com.valtefen.reporting.model.SpinnerItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;

/** Jobs 18 (live classes of a batch) and 19 (play one). */
public class LiveClassActivityTest extends AppTestSupport {

    @Test
    public void job18_dateAndCodeLoadBatchesAndABatchListsItsVideos() throws Exception {
        // Signing in as EMP101 makes the dashboard offer the menu tapped next.
        DashboardActivity dashboard = start(DashboardActivity.class, signInWithPin("EMP101", 'E', "1234"));
        tapText(dashboard.getWindow().getDecorView(), "Live Class Videos");
        // The tapped menu's intent is replayed through start, so the live screen runs like a
        // normally launched activity.
        LiveClassActivity live = start(LiveClassActivity.class, nextStarted(dashboard));

        // With nothing filled in, the date is the first thing asked for.
        live.findViewById(R.id.buttonGetBatch).performClick();
        assertEquals("Please select Date !", ShadowToast.getTextOfLatestToast());
        LocalDate today = LocalDate.now();
        // Two days back, the server's answer leads to "Data not found" once a code is given.
        pickDate(live, today.minusDays(2));
        live.findViewById(R.id.buttonGetBatch).performClick();
        assertEquals("Please enter Employee Code !", ShadowToast.getTextOfLatestToast());
        ((EditText) live.findViewById(R.id.txtLoginCode)).setText("EMP101");
        live.findViewById(R.id.buttonGetBatch).performClick();
        settle();
        assertEquals("Data not found", ShadowToast.getTextOfLatestToast());

        pickDate(live, today);
        ListView rows = loadRows(live);
        // The batch request carries the code and the ISO date (yyyy-MM-dd from
        // LocalDate.toString), not the d-M-yyyy text shown in the box.
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path().equals("/api/public/attendance/batch/EMP101/" + today)));
        // Choosing CS-3A posts its name and the ISO class date.
        JSONObject sent = new JSONObject(server.lastBody("/cloud/SelectOnlineClassVideo"));
        assertEquals("CS-3A", sent.getString("BatchName"));
        assertEquals(today.toString(), sent.getString("ClassDate"));
        assertEquals(2, rows.getCount());
        assertEquals(View.VISIBLE, rows.getVisibility());
        // Both rows fit on screen, so getChildAt indexes them directly.
        assertEquals("live_cs3a_ds_part1", ((TextView) rows.getChildAt(0).findViewById(R.id.textViewvideoName)).getText().toString());
        assertEquals("live_cs3a_ds_part2", ((TextView) rows.getChildAt(1).findViewById(R.id.textViewvideoName)).getText().toString());
    }

    @Test
    public void job19_rowPlayButtonOpensTheLiveStream() throws Exception {
        // This time from the Video Lecture Report's "Live Class Video" link.
        DashboardActivity dashboard = start(DashboardActivity.class, signInWithPin("EMP101", 'E', "1234"));
        tapText(dashboard.getWindow().getDecorView(), "Video Lecture Report");
        settle();
        // On the report, imgList is the link that starts LiveClassActivity.
        dashboard.findViewById(R.id.imgList).performClick();
        LiveClassActivity live = start(LiveClassActivity.class, nextStarted(dashboard));
        ((EditText) live.findViewById(R.id.txtLoginCode)).setText("EMP101");
        // The code is entered before the date here; loadRows only needs both to be present.
        pickDate(live, LocalDate.now());
        ListView rows = loadRows(live);

        // Plays the second video, live_cs3a_ds_part2.
        rows.getChildAt(1).findViewById(R.id.btnPlayLectireVideo).performClick();
        settle();
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path().equals("/api/public/GetLiveClassUrl")));
        Intent intent = nextStarted(live);
        assertEquals(VideoPlayerSimpleActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the full lifecycle, and the controller is kept to drive the background cycle
        // below.
        ActivityController<VideoPlayerSimpleActivity> controller = Robolectric.buildActivity(VideoPlayerSimpleActivity.class, intent).setup();
        settle();
        VideoPlayerSimpleActivity player = controller.get();
        // The player is a private field, so it is read by reflection.
        Field field = VideoPlayerSimpleActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        // The media URI is the server base, then /live/, the video name and /playlist.m3u8.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/live/live_cs3a_ds_part2/playlist.m3u8",
                String.valueOf(((SimpleExoPlayer) field.get(player)).getMediaUri()));
        assertEquals(View.GONE, player.findViewById(R.id.linearLayoutBackImage).getVisibility());

        // Back from the background, the class goes on where it was left.
        ((SimpleExoPlayer) field.get(player)).seekTo(0, 61000);
        // Runs the same lifecycle steps a trip to the background and back would run.
        controller.pause().stop().restart().resume();
        assertEquals(61000, ((SimpleExoPlayer) field.get(player)).getCurrentPosition());

        // Launched with a published date, the player shows it.
        VideoPlayerSimpleActivity dated = start(VideoPlayerSimpleActivity.class, new Intent(intent).putExtra("publishon", "17 Dec, 2026 09:00 AM"));
        assertEquals("17 Dec, 2026 09:00 AM", ((TextView) dated.findViewById(R.id.textViewPublishon)).getText().toString());
    }

    /** Taps the date box and picks the day in the date picker, as a user does. */
    private static void pickDate(LiveClassActivity live, LocalDate day) {
        // Clicking the date box opens a DatePickerDialog, fetched below as the latest dialog.
        live.findViewById(R.id.txtDateFrom).performClick();
        settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, hence the minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The box shows d-M-yyyy without zero padding; for example 5 March 2025 shows as
        // "5-3-2025".
        assertEquals(day.getDayOfMonth() + "-" + day.getMonthValue() + "-" + day.getYear(),
                ((EditText) live.findViewById(R.id.txtDateFrom)).getText().toString());
    }

    /** Gets the batches of the day (EMP101 has CS-3A and CS-5A today) and chooses CS-3A; returns the video list. */
    private static ListView loadRows(LiveClassActivity live) {
        live.findViewById(R.id.buttonGetBatch).performClick();
        settle();
        Spinner batches = live.findViewById(R.id.spinnerBatch);
        // Three entries are the two batches plus the entry at position 0, so CS-3A sits at
        // position 1.
        assertEquals(3, batches.getCount());
        assertEquals("CS-3A", ((SpinnerItem) batches.getItemAtPosition(1)).getValue());
        // Selecting fires the spinner's listener, which posts the batch; settle lets the video
        // list fill.
        batches.setSelection(1);
        settle();
        return live.findViewById(R.id.listViewLiveClassList);
    }
}
