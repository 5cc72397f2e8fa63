/*
 * Tests the dashboard's Video Lecture Report: the paged list and its count, the status and date
 * spinners, the range filter dialog built from RangeBar views, and the academic filter dialog
 * whose spinners cascade from session down to unit. Most checks read the last JSON body posted to
 * the list endpoint through body(), together with the count text, so each of them follows a
 * settle. openReport must run first because it sets dashboard, which the other helpers read. The
 * helpers press dialog buttons, select spinner positions, fake a scroll to the end and drag
 * RangeBar thumbs with real touch events.
 */
package com.valtefen.reporting.emp.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valtefen.reporting.AppTestSupport;
import com.valtefen.reporting.DashboardActivity;
import com.valtefen.reporting.R;
import com.valtefen.reporting.custom.RangeBar;
import com.valtefen.reporting.model.SpinnerItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** Jobs 14 (report list), 15 (range filter) and 16 (academic filter), and the rules they rest on. */
public class VideoFragmentTest extends AppTestSupport {
    /**
     * Every filter ends in a post to this path, and body() parses its last body.
     */
    private static final String LIST = "/api/videolecture/list";
    /**
     * The request date form; for example 5 March 2025 becomes "05-Mar-2025" in an English locale.
     */
    private static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.getDefault());
    /**
     * Set by openReport; text, openRangeFilter, openAcademicFilter and the assertions that read
     * the count need it.
     */
    private DashboardActivity dashboard;

    @Test
    public void job14_listShowsCountRowsNextPageAndStatusRefilters() throws Exception {
        // As in a fresh start of the app: no lecture has been played, so no reply has set the thumbnail base.
        Field ftpUrl = VideoLectureAdapter.class.getDeclaredField("FtpUrl");
        ftpUrl.setAccessible(true);
        ftpUrl.set(null, "");
        openReport();
        ListView list = dashboard.findViewById(R.id.listView);
        // The count is the server's total (25), while the first page shows only 20 rows.
        assertEquals("Count : 25", text(R.id.textviewTotal));
        assertEquals(20, list.getCount());
        // VideoDetail's forms: recorded " (LR)", live " (SR)", published day as dd-MMM-yyyy.
        assertEquals("Trees (LR)", rowText(list, 0, R.id.textViewName));
        assertEquals("Logic Gates (SR)", rowText(list, 1, R.id.textViewName));
        assertEquals(LocalDate.now().format(SENT), rowText(list, 0, R.id.textViewPublishedDate));
        assertEquals("45 min", rowText(list, 0, R.id.textViewLength));
        // The thumbnail is still requested from /docs/data/thumbs/ while FtpUrl is empty.
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path().equals("/docs/data/thumbs/lecture_3.png")));

        // A row recycled for a lecture without a thumbnail keeps its image when the earlier thumbnail arrives late.
        View row = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, row, list);
        settle();
        assertEquals(R.drawable.novideo, shadowOf(((ImageView) row.findViewById(R.id.imageViewPerson)).getDrawable()).getCreatedFromResId());

        // Reaching the end asks for page 2, and the list grows to all 25 rows.
        scrollToEnd(list);
        assertEquals(2, body().getInt("PageIndex"));
        assertEquals(25, list.getCount());

        // Status position 1 sends "1" and position 2 sends "0"; each change starts again from page
        // 1 with a new count.
        select(dashboard.findViewById(R.id.spinnerVideoStatus), 1);
        assertEquals("1", body().getString("Status"));
        assertEquals(1, body().getInt("PageIndex"));
        assertEquals("Count : 21", text(R.id.textviewTotal));
        select(dashboard.findViewById(R.id.spinnerVideoStatus), 2);
        assertEquals("0", body().getString("Status"));
        assertEquals("Count : 4", text(R.id.textviewTotal));
        // Unpublished lectures show "N/A" as their published date.
        assertEquals("N/A", rowText(list, 0, R.id.textViewPublishedDate));

        // Nothing unpublished was published today: "Data not found !" empties the list.
        select(dashboard.findViewById(R.id.spinnerVideoDate), 1);
        assertEquals("Count : 0", text(R.id.textviewTotal));
        // An empty result hides the list and shows the error text in its place.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.textViewError).getVisibility());
        assertEquals("No lectures found", text(R.id.textViewError));
    }

    @Test
    public void job15_draggedRangeIsSentAndClearDropsIt() throws Exception {
        openReport();
        Dialog filter = openRangeFilter();
        RangeBar likes = filter.findViewById(R.id.rangebarLike);
        // An untouched like bar spans its full 0 to 40.
        assertEquals("0 - 40", rangeText(likes));
        // Half of 0 to 40 puts the left thumb at 20.
        drag(likes, true, 0.5f);
        assertEquals("20 - 40", rangeText(likes));
        button(filter, DialogInterface.BUTTON_POSITIVE);
        // A narrowed bar is sent as "min|max"; the untouched view bar sends no key.
        assertEquals("20|40", body().getString("Like"));
        assertFalse(body().has("View"));
        assertEquals("Count : 10", text(R.id.textviewTotal));

        filter = openRangeFilter();
        // Reopening the dialog keeps the last applied range, and the negative button clears it.
        assertEquals("20 - 40", rangeText(filter.findViewById(R.id.rangebarLike)));
        button(filter, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(body().has("Like"));
        assertEquals("Count : 25", text(R.id.textviewTotal));

        // A lowered upper bound is kept for the next page.
        filter = openRangeFilter();
        RangeBar views = filter.findViewById(R.id.rangebarView);
        // Views run 0 to 320, so 0.9 of the range gives 288 (0.25 and 0.75 give 80 and 240 in the
        // range test).
        drag(views, false, 0.9f);
        assertEquals("0 - 288", rangeText(views));
        button(filter, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Count : 24", text(R.id.textviewTotal));
        ListView list = dashboard.findViewById(R.id.listView);
        scrollToEnd(list);
        // Page 2 is asked for with the same View range.
        assertEquals(2, body().getInt("PageIndex"));
        assertEquals("0|288", body().getString("View"));
        assertEquals(24, list.getCount());
    }

    @Test
    public void job16_academicFilterCascadesAndSearchSendsTheChosenKeys() throws Exception {
        openReport();
        Dialog filter = openAcademicFilter();
        cascadeToUnit(filter);
        select(filter.findViewById(R.id.spinnerBranch), 1);
        select(filter.findViewById(R.id.spinnerVideoType), 1);
        // Search-by position 3 is sent as "Topic".
        select(filter.findViewById(R.id.spinnerSearchBy), 3);
        ((TextView) filter.findViewById(R.id.editTextValue)).setText("Binary");
        button(filter, DialogInterface.BUTTON_POSITIVE);

        JSONObject sent = body();
        // Spinner choices are sent as numeric ids, except Unit, which is a string, and VideoType,
        // where position 1 sends "false".
        assertEquals(5, sent.getInt("AdmSession"));
        assertEquals(1, sent.getInt("Faculty"));
        assertEquals(11, sent.getInt("Course"));
        assertEquals(3, sent.getInt("Semester"));
        assertEquals(1, sent.getInt("BranchName"));
        assertEquals(1001, sent.getInt("Subject"));
        assertEquals("10012", sent.getString("Unit"));
        assertEquals("false", sent.getString("VideoType"));
        assertEquals("Topic", sent.getString("searchBy"));
        assertEquals("Binary", sent.getString("searchByValue"));
        assertEquals("Count : 1", text(R.id.textviewTotal));
        // A successful search closes the dialog.
        assertFalse(filter.isShowing());

        // Reopened, every level holds its placeholder until the replies restore the choices.
        dashboard.findViewById(R.id.fab).performClick();
        filter = ShadowDialog.getLatestDialog();
        // The reopened dialog first shows every placeholder; its own requests then restore the
        // earlier choices.
        assertPlaceholders(filter);
        settle();
        assertEquals("B.Tech", selected(filter, R.id.spinnerCourse));
        assertEquals("Computer Science", selected(filter, R.id.spinnerBranch));
        assertEquals("Trees", selected(filter, R.id.spinnerUnit));

        // A course with one branch and a subject with one unit offer them.
        select(filter.findViewById(R.id.spinnerCourse), 2);
        select(filter.findViewById(R.id.spinnerSemester), 1);
        assertEquals("VLSI Design", ((SpinnerItem) ((Spinner) filter.findViewById(R.id.spinnerBranch)).getItemAtPosition(1)).getValue());
        assertEquals("Lithography", ((SpinnerItem) ((Spinner) filter.findViewById(R.id.spinnerUnit)).getItemAtPosition(1)).getValue());

        // close drops the dialog's filters and lists everything again.
        button(filter, DialogInterface.BUTTON_NEGATIVE);
        // The negative button resets the dialog's keys to 0 or "" and the full list of 25 comes
        // back.
        assertEquals(0, body().getInt("Faculty"));
        assertEquals("", body().getString("Unit"));
        assertEquals("", body().getString("searchByValue"));
        assertEquals("Count : 25", text(R.id.textviewTotal));
    }

    @Test
    public void job16_publishedOnSearchSendsThePickedDay() throws Exception {
        openReport();
        Dialog filter = openAcademicFilter();
        // Search-by position 4 is "PublishedOn"; clicking the value box then opens a date picker.
        select(filter.findViewById(R.id.spinnerSearchBy), 4);
        TextView value = filter.findViewById(R.id.editTextValue);
        value.performClick();
        settle();
        LocalDate day = LocalDate.now().minusDays(1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        button(picker, DialogInterface.BUTTON_POSITIVE);
        // The box shows the day as dd/MM/yyyy.
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), value.getText().toString());

        button(filter, DialogInterface.BUTTON_POSITIVE);
        // A single day is sent as the range from that day to the next day, for example 04-Mar to
        // 05-Mar.
        assertEquals(day.format(SENT), body().getString("PublishFromDate"));
        assertEquals(day.plusDays(1).format(SENT), body().getString("PublishToDate"));
        assertEquals("PublishedOn", body().getString("searchBy"));
        assertEquals("Count : 7", text(R.id.textviewTotal));
    }

    /** VideoFragment's Video Date bounds, sent as dd-MMM-yyyy. */
    @Test
    public void dateConditionsSendTheirBounds() throws Exception {
        openReport();
        Spinner date = dashboard.findViewById(R.id.spinnerVideoDate);
        LocalDate today = LocalDate.now();
        select(date, 1);
        // Position 1 is today to tomorrow, and position 2 is yesterday to today.
        assertBounds(today, today.plusDays(1));
        select(date, 2);
        assertBounds(today.minusDays(1), today);
        select(date, 3);
        // Position 3 starts on Sunday: getDayOfWeek gives Monday 1 to Sunday 7, and % 7 makes
        // Sunday 0, so a Wednesday (3) goes back 3 days.
        assertBounds(today.minusDays(today.getDayOfWeek().getValue() % 7), today);
        select(date, 4);
        // Position 4 starts on the first of the month, and position 0 sends empty bounds.
        assertBounds(today.withDayOfMonth(1), today);
        select(date, 0);
        assertBounds(null, null);
    }

    /** RangeBar: a thumb at its end gives exactly the bound (no key sent), inside it is proportional. */
    @Test
    public void rangeKeysOnlyWhenNarrowedAndThumbValuesMapLinearly() throws Exception {
        openReport();
        Dialog filter = openRangeFilter();
        RangeBar likes = filter.findViewById(R.id.rangebarLike);
        RangeBar dislikes = filter.findViewById(R.id.rangebarDislike);
        RangeBar views = filter.findViewById(R.id.rangebarView);
        RangeBar reports = filter.findViewById(R.id.rangebarReport);
        // 0.3 of 0 to 40 is 12; a share below 0 clamps to 0.
        drag(likes, true, 0.3f);
        assertEquals("12 - 40", rangeText(likes));
        drag(likes, true, -0.2f);
        assertEquals("0 - 40", rangeText(likes));
        // Dislikes run 0 to 6: 0.7 gives 4.2, shown as 4, and 1.2 clamps to 6.
        drag(dislikes, false, 0.7f);
        assertEquals("0 - 4", rangeText(dislikes));
        drag(dislikes, false, 1.2f);
        assertEquals("0 - 6", rangeText(dislikes));
        drag(views, false, 0.75f);
        drag(views, true, 0.25f);
        assertEquals("80 - 240", rangeText(views));
        // The left thumb cannot pass the right one.
        drag(views, true, 0.9f);
        assertEquals("240 - 240", rangeText(views));
        // 1.75 of 0..5 rounds to 2.
        drag(reports, true, 0.35f);
        assertEquals("2 - 5", rangeText(reports));
        button(filter, DialogInterface.BUTTON_POSITIVE);

        JSONObject sent = body();
        assertEquals("240|240", sent.getString("View"));
        assertEquals("2|5", sent.getString("Report"));
        // Likes and dislikes ended at their full ranges, so neither sends a key.
        assertFalse(sent.has("Like"));
        assertFalse(sent.has("Dislike"));
    }

    /** SpinnerFilterListener: a new session or faculty puts every level below back on its placeholder. */
    @Test
    public void changingSessionOrFacultyResetsTheLevelsBelow() throws Exception {
        openReport();
        Dialog filter = openAcademicFilter();
        cascadeToUnit(filter);
        // Session position 2 asks for courses again at the path below, and every lower level
        // returns to its placeholder.
        select(filter.findViewById(R.id.spinnerAdmissionType), 2);
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path().equals("/api/videolecture/course/1/4")));
        assertEquals(2, ((Spinner) filter.findViewById(R.id.spinnerCourse)).getCount());
        assertPlaceholders(filter);

        select(filter.findViewById(R.id.spinnerCourse), 1);
        // Choosing a course selects the semester for it, here "2".
        assertEquals("2", selected(filter, R.id.spinnerSemester));
        // Putting the faculty back on its placeholder leaves the course spinner with only its
        // placeholder entry.
        select(filter.findViewById(R.id.spinnerFaculty), 0);
        assertEquals(1, ((Spinner) filter.findViewById(R.id.spinnerCourse)).getCount());
        assertPlaceholders(filter);
    }

    // ---- helpers ----

    /** Starts the app, signs in and taps the dashboard's "Video Lecture Report" menu. */
    private void openReport() {
        dashboard = start(DashboardActivity.class, signInWithPin("EMP101", 'E', "1234"));
        tapText(dashboard.getWindow().getDecorView(), "Video Lecture Report");
        settle();
    }

    private Dialog openRangeFilter() {
        dashboard.findViewById(R.id.imgShow).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    private Dialog openAcademicFilter() {
        dashboard.findViewById(R.id.fab).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Session 2024-2025, Faculty of Engineering, B.Tech (current semester 3 is chosen by the app), unit "Trees". */
    private void cascadeToUnit(Dialog filter) {
        select(filter.findViewById(R.id.spinnerAdmissionType), 1);
        select(filter.findViewById(R.id.spinnerFaculty), 1);
        assertEquals("B.Tech", ((SpinnerItem) ((Spinner) filter.findViewById(R.id.spinnerCourse)).getItemAtPosition(1)).getValue());
        select(filter.findViewById(R.id.spinnerCourse), 1);
        // The semester is chosen by the app once the course is picked.
        assertEquals("3", selected(filter, R.id.spinnerSemester));
        // Four branch entries means three branches plus the placeholder.
        assertEquals(4, ((Spinner) filter.findViewById(R.id.spinnerBranch)).getCount());
        assertEquals("Data Structures", selected(filter, R.id.spinnerSubject));
        Spinner unit = filter.findViewById(R.id.spinnerUnit);
        assertEquals(4, unit.getCount());
        // Unit position 2 is "Trees"; position 0 is the placeholder.
        select(unit, 2);
        assertEquals("Trees", selected(filter, R.id.spinnerUnit));
    }

    private static void assertPlaceholders(Dialog filter) {
        assertEquals(" Select Course", selected(filter, R.id.spinnerCourse));
        assertEquals("Select Semester", selected(filter, R.id.spinnerSemester));
        assertEquals("Select Branch", selected(filter, R.id.spinnerBranch));
        assertEquals("Select Subject", selected(filter, R.id.spinnerSubject));
        assertEquals("Select Unit", selected(filter, R.id.spinnerUnit));
    }

    private static String selected(Dialog dialog, int spinnerId) {
        // Reads the value text of the selected SpinnerItem.
        return ((SpinnerItem) ((Spinner) dialog.findViewById(spinnerId)).getSelectedItem()).getValue();
    }

    private void assertBounds(LocalDate from, LocalDate to) throws Exception {
        // A null bound stands for "no bound", which is sent as "".
        assertEquals(from == null ? "" : from.format(SENT), body().getString("PublishFromDate"));
        assertEquals(to == null ? "" : to.format(SENT), body().getString("PublishToDate"));
    }

    private JSONObject body() throws Exception {
        return new JSONObject(server.lastBody(LIST));
    }

    private String text(int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int row, int id) {
        // getChildAt counts only the views on screen, so the first visible position is subtracted.
        return ((TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }

    private static void select(Spinner spinner, int position) {
        // Setting the selection fires the spinner's listener; settle lets the requests it starts
        // finish.
        spinner.setSelection(position);
        settle();
    }

    /**
     * The filter dialogs are androidx AlertDialogs, while DatePickerDialog is a platform
     * AlertDialog, so the cast depends on the type.
     */
    private static void button(Dialog dialog, int which) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        settle();
    }

    /**
     * Scrolls the list to its last row and reports the scroll states a fling reports (touch
     * scroll, then idle) to the list's own OnScrollListener.
     */
    private static void scrollToEnd(ListView list) throws Exception {
        // The list is moved to its last row before the scroll states are reported.
        list.setSelection(list.getCount() - 1);
        settle();
        // The list's own listener is a private field of AbsListView, so it is read by reflection
        // and sent a touch scroll followed by idle.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(list);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    private static String rangeText(RangeBar bar) {
        return ((TextView) bar.getChildAt(0)).getText().toString();
    }

    /**
     * Drags a thumb along the bar's track to the given share of the range (below 0 or above 1 goes
     * past the end): touch down on the thumb, move, lift.
     */
    private static void drag(RangeBar bar, boolean left, float share) {
        // Inside the track, child 1 is the left thumb and child 3 is the right thumb.
        ViewGroup track = (ViewGroup) bar.getChildAt(1);
        View thumb = track.getChildAt(left ? 1 : 3);
        int thumbWidth = thumb.getWidth();
        // The two thumbs take up two thumb widths of the track; for example a 500 px track with 50
        // px thumbs leaves 400 px of travel.
        int available = track.getWidth() - 2 * thumbWidth;
        // Layout must already have given the bar a width.
        assertTrue("the bar has no width", available > 0);
        float from = (thumb.getLeft() + thumb.getRight()) / 2f;
        // The target is the thumb's center: thumbWidth/2 for the left thumb or 1.5 thumbWidth for
        // the right, plus share × available. With the sizes above, the left thumb at 0.5 lands at
        // 25 + 200 = 225.
        float to = (left ? thumbWidth / 2f : 1.5f * thumbWidth) + share * available;
        float y = track.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down on the thumb's current center, move to the target, then lift, over 100 ms.
        track.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        track.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        track.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
        settle();
    }
}
