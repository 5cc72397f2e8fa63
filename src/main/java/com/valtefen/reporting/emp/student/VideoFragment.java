/*
 * Shows a paged list of video lectures that it fetches by POSTing a JSON filter to
 * "videolecture/list". The filter comes from two top spinners (publish status and a date period),
 * a count-range dialog with four RangeBars, and an academic filter dialog whose spinners are run
 * by SpinnerFilterListener and SearchByListener. Every entry point stores its choices in the S*
 * fields and the publish dates, then calls search. search reads those fields and sends the
 * request; asyncResponse parses the reply, and addVideos appends the rows and advances page. The
 * scroll listener asks for the next page when the list nears its end, and only while boolScroll
 * allows it.
 */
package com.valtefen.reporting.emp.student;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtefen.reporting.R;
import com.valtefen.reporting.adapter.SpinnerAdapter;
import com.valtefen.reporting.core.AsyncRequest;
import com.valtefen.reporting.custom.RangeBar;
import com.valtefen.reporting.model.SpinnerItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List requests pass this fragment as their callback, so their replies arrive in asyncResponse;
 * the dialog's lookup requests use their own lambdas instead.
 */
public class VideoFragment extends Fragment implements AsyncRequest.OnAsyncRequestComplete
{

    /**
     * Package-visible so SearchByListener's date picker can write them; SetConditionForVideoDate
     * also sets them. search sends them as dd-MMM-yyyy, or as an empty string when null.
     */
    Date PublishFromDate, PublishToDate;
    boolean isFirstLoad = true;
    private Spinner spinnerVideoStatus,spinnerVideoDate;
    private EditText  editTextDateFrom;
    private Date FromDate, ToDate;

    private VideoLectureAdapter adapter;
    private ListView listView;
    private TextView textViewTotal,textViewError;
    private final String flag = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Gate for loading the next page on scroll. search clears it so a pending request is not sent
     * again; a successful reply sets it; a failed reply leaves it off until onRefresh or clear
     * sets it again.
     */
    private boolean boolScroll = true;
    /**
     * Next page to request. It starts at 1 and only advances in addVideos when rows came back.
     */
    private int page = 1;

    /**
     * These are the current filter values that search sends, where 0 or "" means no filter. The
     * package-visible ones are read by SpinnerFilterListener to restore the dialog's selections.
     */
    private int SFaculty = 0;
    private int SSession=0;
    int SCourse=0;
    int SSemester=0;
    int SBranch=0;
    private String SStatus = "";
    int SSubject=0;
    String SUnit = "";
    private String SVideoType = "";

    /**
     * Each count filter works the same way. SLike and SLike0 are the upper and lower bounds last
     * reported by the server, and SLikeMin and SLikeMax are the user's chosen range within them;
     * the dislike, view and report groups follow the same pattern.
     */
    private int SLike=0,SLike0 =0;
    private int SLikeMin =0;
    private int SLikeMax =0;
    private int SDisLike=0,SDisLike0=0;
    private int SDisLikeMin =0;
    private int SDisLikeMax =0;
    private int SView=0,SView0=0;
    private int SViewMin =0;
    private int SViewMax =0;
    private int SReport=0,SReport0=0;
    private int SReportMin =0;
    private int SReportMax =0;

    RangeBar rangebarLike;RangeBar rangebarDislike;RangeBar rangebarView; RangeBar rangebarReport;
    /**
     * Static, so one value is shared by every instance of the fragment. A dialog search sets it to
     * 1; search then sends request code 10 once and resets it to 0.
     */
    private static int firstSearch;
    private static String videoapiurl;
    private static String audioUrl;
    private static String alternatevideourl;
    private static final String TAG="";
    private static String liveclassurl;
    private String searchBy = "";

    private String searchByValue = "";

    /**
     * Weights last read back from each RangeBar; they are passed to the new RangeBar each time the
     * range dialog is rebuilt.
     */
    float leftWeightLike, middleWeightLike, rightWeightLike;
    float leftWeightDisLike, middleWeightDisLike, rightWeightDisLike;
    float leftWeightView, middleWeightView, rightWeightView;
    float leftWeightReport, middleWeightReport, rightWeightReport;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Throws if the fragment has no activity at this point.
        Objects.requireNonNull(getActivity()).setTitle("Video Lecture Report");
        View v = inflater.inflate(R.layout.fragment_video_lecture_list, container, false);
        return init(v);
    }

    /**
     * Turns the date-period label into PublishFromDate and PublishToDate, using the current time
     * as the anchor. A label that matches none of the cases leaves both dates as they were; "All"
     * clears both.
     */
    private void SetConditionForVideoDate(String selected_VideoDate){
        if(!selected_VideoDate.equals("All")) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            Calendar calobj = Calendar.getInstance();
            // Today runs from now until the same time tomorrow; Yesterday, below, runs from the
            // same time yesterday until now.
            if(selected_VideoDate.contains("Today")){
                PublishFromDate = calobj.getTime();
                calobj.add(Calendar.DATE, 1);
                PublishToDate= calobj.getTime();
            }else if(selected_VideoDate.contains("Yesterday")){
                PublishToDate = calobj.getTime();
                calobj.add(Calendar.DATE, -1);
                PublishFromDate= calobj.getTime();

            }
            else if(selected_VideoDate.contains("Week")){
                PublishToDate = calobj.getTime();
                // Calendar numbers Sunday as 1, so going back DAY_OF_WEEK - 1 days always lands on
                // Sunday. For example, on a Wednesday (4) it goes back 3 days.
                calobj.add(Calendar.DAY_OF_WEEK, -(calobj.get(Calendar.DAY_OF_WEEK) - 1));
                PublishFromDate = calobj.getTime();
            }
            else if(selected_VideoDate.contains("Month")){
                PublishToDate= calobj.getTime();
                // Going back DATE - 1 days lands on the 1st; on the 17th, for example, it goes
                // back 16 days.
                calobj.add(Calendar.DATE, -(calobj.get(Calendar.DATE) - 1));
                PublishFromDate= calobj.getTime();

            }

        }else{
            PublishFromDate = null;PublishToDate = null;
        }
    }

    /**
     * Maps the status label to the value sent as Status: "Published" to "1", "UnPublished" to "0",
     * "All" to "". Any other label leaves SStatus unchanged.
     */
    private void SetConditionForVideoStatus(String selected_VideoStatus){
        if(!selected_VideoStatus.equals("All")) {
            if(selected_VideoStatus.equals("Published")){
                SStatus = "1";
            }else if(selected_VideoStatus.equals("UnPublished")) {
                SStatus = "0";
            }
        }else{
            SStatus = "";
        }
    }
    private View init(View v) {
        spinnerVideoStatus = v.findViewById(R.id.spinnerVideoStatus);
        spinnerVideoStatus.setSelection(0, false);
        spinnerVideoStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The label text decides the filter, so the spinner's entries must read exactly as
                // SetConditionForVideoStatus compares them.
                String selected_VideoStatus = spinnerVideoStatus.getSelectedItem().toString().trim();
                SetConditionForVideoStatus(selected_VideoStatus);
                // Starts over from page 1 and empties the list, so the new filter's rows replace
                // the old ones instead of being appended.
                page = 1;
                if (listView.getCount() > 0) adapter.clear();
                try {
                    InputMethodManager inputManager = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception ignored) {

                }
               search();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerVideoDate=  v.findViewById(R.id.spinnerVideoDate);
        spinnerVideoDate.setSelection(0, false);
        spinnerVideoDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The label text must match SetConditionForVideoDate's checks; for example, any
                // label containing "Week" selects the since-Sunday range.
                String selected_VideoDate = spinnerVideoDate.getSelectedItem().toString().trim();
                SetConditionForVideoDate(selected_VideoDate);
                page = 1;
                if (listView.getCount() > 0) adapter.clear();
                try {
                    InputMethodManager inputManager = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception ignored) {

                }
                search();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        textViewTotal = v.findViewById(R.id.textviewTotal);
        listView = v.findViewById(R.id.listView);
        textViewError = v.findViewById(R.id.textViewError);
        // The adapter is backed by this new list; rows get into it only through addVideos.
        ArrayList<VideoDetail> videos = new ArrayList<>();
        adapter = new VideoLectureAdapter(getActivity(), videos);
        listView.setAdapter(adapter);
        // The scroll listener loads further pages once the user stops scrolling near the end.
        listView.setOnScrollListener(onScrollListener());
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);


        TextView imgeList = v.findViewById(R.id.imgList);
          imgeList.setText(HtmlCompat.fromHtml(getString(R.string.live_class_video), 0));
        imgeList.setOnClickListener(v1 -> {
            Intent myIntent = new Intent(getActivity(), LiveClassActivity.class);
            startActivity(myIntent);
        });

        ImageView imgShow = v.findViewById(R.id.imgShow);
        // Each tap builds a new range dialog, and the rangebar fields are rebound to that dialog's
        // bars.
        imgShow.setOnClickListener(view -> {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
            LayoutInflater inflater = getActivity().getLayoutInflater();
            @SuppressLint("InflateParams") View convertView = inflater.inflate(R.layout.filter, new FrameLayout(getActivity()), false);

            rangebarLike = convertView.findViewById(R.id.rangebarLike);
            rangebarDislike = convertView.findViewById(R.id.rangebarDislike);
            rangebarView = convertView.findViewById(R.id.rangebarView);
            rangebarReport = convertView.findViewById(R.id.rangebarReport);

            // The bounds come from the last list reply, and the thumbs start at the range the user
            // chose last time.
            rangebarLike.setMinVal(SLike0);
            rangebarLike.setMaxVal(SLike);
            rangebarLike.setLeftWeight(leftWeightLike);
            rangebarLike.setRightWeight(rightWeightLike);
            rangebarLike.setMiddleWeight(middleWeightLike);
            rangebarLike.setLeftThumbPos(SLikeMin);
            rangebarLike.setRightThumbPos(SLikeMax);
            rangebarLike.create();

            rangebarDislike.setMinVal(SDisLike0);
            rangebarDislike.setMaxVal(SDisLike);
            rangebarDislike.setLeftWeight(leftWeightDisLike);
            rangebarDislike.setRightWeight(rightWeightDisLike);
            rangebarDislike.setMiddleWeight(middleWeightDisLike);
            rangebarDislike.setLeftThumbPos(SDisLikeMin);
            rangebarDislike.setRightThumbPos(SDisLikeMax);
            rangebarDislike.create();

            rangebarView.setMinVal(SView0);
            rangebarView.setMaxVal(SView);
            rangebarView.setLeftWeight(leftWeightView);
            rangebarView.setRightWeight(rightWeightView);
            rangebarView.setMiddleWeight(middleWeightView);
            rangebarView.setLeftThumbPos(SViewMin);
            rangebarView.setRightThumbPos(SViewMax);
            rangebarView.create();

            rangebarReport.setMinVal(SReport0);
            rangebarReport.setMaxVal(SReport);
            rangebarReport.setLeftWeight(leftWeightReport);
            rangebarReport.setRightWeight(rightWeightReport);
            rangebarReport.setMiddleWeight(middleWeightReport);
            rangebarReport.setLeftThumbPos(SReportMin);
            rangebarReport.setRightThumbPos(SReportMax);
            rangebarReport.create();

            alertDialog.setView(convertView);
            // The buttons get null listeners here, and the real handlers are attached after
            // show(), because getButton returns the buttons only once the dialog is shown. Each
            // handler dismisses the dialog itself.
            alertDialog.setPositiveButton("Search", null);
            alertDialog.setNegativeButton("Clear", null);

            final AlertDialog dialog = alertDialog.create();
            dialog.show();

            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

            positiveButton.setOnClickListener(view1 -> {
                SLikeMin = rangebarLike.getLeftThumbPos();
                SLikeMax = rangebarLike.getRightThumbPos();

                // A side's weight is saved only if its thumb moved off the bound. With like bounds
                // 0..40 and a selection of 0..25, for example, only the right and middle weights
                // are taken, and the left weight keeps its previous value.
                if (SLikeMin != SLike0) {
                    leftWeightLike = rangebarLike.getLeftWeight();
                    middleWeightLike = rangebarLike.getMiddleWeight();
                }

                if (SLikeMax != SLike) {
                    rightWeightLike = rangebarLike.getRightWeight();
                    middleWeightLike = rangebarLike.getMiddleWeight();
                }

                SDisLikeMin = rangebarDislike.getLeftThumbPos();
                SDisLikeMax = rangebarDislike.getRightThumbPos();

                if (SDisLikeMin != SDisLike0) {
                    leftWeightDisLike = rangebarDislike.getLeftWeight();
                    middleWeightDisLike = rangebarDislike.getMiddleWeight();
                }

                if (SDisLikeMax != SDisLike) {
                    rightWeightDisLike = rangebarDislike.getRightWeight();
                    middleWeightDisLike = rangebarDislike.getMiddleWeight();
                }

                SViewMin = rangebarView.getLeftThumbPos();
                SViewMax = rangebarView.getRightThumbPos();

                if (SViewMin != SView0) {
                    leftWeightView = rangebarView.getLeftWeight();
                    middleWeightView = rangebarView.getMiddleWeight();
                }

                if (SViewMax != SView) {
                    rightWeightView = rangebarView.getRightWeight();
                    middleWeightView = rangebarView.getMiddleWeight();
                }

                SReportMin = rangebarReport.getLeftThumbPos();
                SReportMax = rangebarReport.getRightThumbPos();

                if (SReportMin != SReport0) {
                    leftWeightReport = rangebarReport.getLeftWeight();
                    middleWeightReport = rangebarReport.getMiddleWeight();
                }

                if (SReportMax != SReport) {
                    rightWeightReport = rangebarReport.getRightWeight();
                    middleWeightReport = rangebarReport.getMiddleWeight();
                }
                // Marks the coming search to use request code 10, so if it fails the list is
                // emptied rather than left showing rows that no longer match.
                firstSearch=1;

                onRefresh();
                dialog.dismiss();

            });

            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener(view1 -> {

                // Clear widens every range back to the full server bounds, which also drops the
                // Like, Dislike, View and Report keys from the next request. It also resets the
                // weights to the all-middle layout.
                SLikeMin = SLike0;
                SLikeMax = SLike;
                SDisLikeMin = SDisLike0;
                SDisLikeMax = SDisLike;
                SViewMin = SView0;
                SViewMax = SView;
                SReportMin = SReport0;
                SReportMax = SReport;

                middleWeightReport = 1.0f;
                middleWeightDisLike = 1.0f;
                middleWeightLike = 1.0f;
                middleWeightView = 1.0f;

                rightWeightReport = 0.0f;
                leftWeightReport = 0.0f;
                rightWeightDisLike = 0.0f;
                leftWeightDisLike = 0.0f;
                rightWeightLike = 0.0f;
                leftWeightLike = 0.0f;
                rightWeightView = 0.0f;
                leftWeightView = 0.0f;
                firstSearch=1;
                page = 1;
                search();
                dialog.dismiss();
            });


        });


        FloatingActionButton fab = v.findViewById(R.id.fab);
        fab.setOnClickListener(view -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
            LayoutInflater inflater = getActivity().getLayoutInflater();
            @SuppressLint("InflateParams") View convertView = inflater.inflate(R.layout.video_filter_dialog, new FrameLayout(getActivity()), false);
            alertDialog.setView(convertView);
            alertDialog.setPositiveButton("Search", null);
            alertDialog.setNegativeButton("close", null);

            // The session spinner uses the spinnerAdmissionType id, which SpinnerFilterListener
            // treats the same way as the faculty id.
            Spinner spinnerSession = convertView.findViewById(R.id.spinnerAdmissionType);
            final SpinnerAdapter sessionAdapter = new SpinnerAdapter(getActivity(), new ArrayList<>());
            // Every spinner starts with a placeholder alone; session and faculty are filled by the
            // requests below, and the others by SpinnerFilterListener.
            sessionAdapter.add(new SpinnerItem(0,"Select Session"));
            spinnerSession.setAdapter(sessionAdapter);

            Spinner spinnerFaculty = convertView.findViewById(R.id.spinnerFaculty);
            final SpinnerAdapter facultyAdapter = new SpinnerAdapter(getActivity(), new ArrayList<>());
            facultyAdapter.add(new SpinnerItem(0,"Select Faculty"));
            spinnerFaculty.setAdapter(facultyAdapter);

            Spinner spinnerCourse = convertView.findViewById(R.id.spinnerCourse);
            final SpinnerAdapter courseAdapter = new SpinnerAdapter(getActivity(), new ArrayList<>());
            courseAdapter.add(new SpinnerItem(0," Select Course"));
            spinnerCourse.setAdapter(courseAdapter);

            Spinner spinnerBranch = convertView.findViewById(R.id.spinnerBranch);
            final SpinnerAdapter branchAdapter = new SpinnerAdapter(getActivity(), new ArrayList<>());
            branchAdapter.add(new SpinnerItem("0","Select Branch"));
            spinnerBranch.setAdapter(branchAdapter);

            Spinner spinnerSemester = convertView.findViewById(R.id.spinnerSemester);
            final SpinnerAdapter semesterAdapter = new SpinnerAdapter(getActivity(), new ArrayList<>());
            semesterAdapter.add(new SpinnerItem(0,"Select Semester"));
            spinnerSemester.setAdapter(semesterAdapter);

            Spinner spinnerSubject = convertView.findViewById(R.id.spinnerSubject);
            final SpinnerAdapter subjectAdapter = new SpinnerAdapter(getActivity(), new ArrayList<>());
            subjectAdapter.add(new SpinnerItem("0","Select Subject"));
            spinnerSubject.setAdapter(subjectAdapter);

            Spinner spinnerUnit = convertView.findViewById(R.id.spinnerUnit);
            final SpinnerAdapter unitAdapter = new SpinnerAdapter(getActivity(), new ArrayList<>());
            unitAdapter.add(new SpinnerItem("0","Select Unit"));
            spinnerUnit.setAdapter(unitAdapter);

            Spinner spinnerSearchBy = convertView.findViewById(R.id.spinnerSearchBy);
            spinnerSearchBy.setAdapter(getSearchByAdapter());

            Spinner spinnerVideoType = convertView.findViewById(R.id.spinnerVideoType);
            spinnerVideoType.setAdapter(getVideoTypeAdapter());

            EditText editTextValue = convertView.findViewById(R.id.editTextValue);

            final AlertDialog dialog = alertDialog.create();
            // Shown before the session and faculty requests and before getButton, which needs a
            // shown dialog.
            dialog.show();

              //Session
             new AsyncRequest((result, requestCode) -> {
                 try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("dataObject");
                    if (jsonArray.length() > 0) {
                        // The status field is not checked here; any non-empty dataObject refills
                        // the list. Row 0 is skipped, and a saved SSession is selected again,
                        // which can reach SpinnerFilterListener and reload courses.
                        sessionAdapter.clear();
                        sessionAdapter.add(new SpinnerItem(0, "Select Session"));
                        if (jsonArray.length() > 1) {
                           for (int i = 1; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                sessionAdapter.add(new SpinnerItem(json.getInt("SessionID"), json.getString("SessionName")));
                            }
                            sessionAdapter.notifyDataSetChanged();
                        }
                          if (sessionAdapter.getCount() > 1 && SSession > 0) {
                            spinnerSession.setSelection(sessionAdapter.getPos(SSession));
                        }
                    }
                }catch(Exception e){
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }, getActivity(), "get", null, null, 0).execute("videolecture/session");

            //Faculty
             new AsyncRequest((result, requestCode) -> {
                 try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("dataObject");
                     if (jsonArray.length() > 0) {
                        // Same scheme as the session list: reply row 0 is skipped, items are keyed
                        // by OrgID, and a saved SFaculty is selected again.
                        facultyAdapter.clear();
                        facultyAdapter.add(new SpinnerItem(0, "Select Faculty"));
                        if (jsonArray.length() > 1) {
                            for (int i = 1; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                facultyAdapter.add(new SpinnerItem(json.getInt("OrgID"), json.getString("OrgName")));
                            }
                            facultyAdapter.notifyDataSetChanged();
                        }
                        if (facultyAdapter.getCount() > 1 && SFaculty > 0) {
                            spinnerFaculty.setSelection(facultyAdapter.getPos(SFaculty));
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }, getActivity(), "get", null, null, 1).execute("videolecture/faculty");


            // One listener serves the whole cascade; it holds the spinners by reference and sorts
            // events by view id.
            SpinnerFilterListener spinnerFilterListener = new SpinnerFilterListener(this,spinnerFaculty,spinnerSession,spinnerCourse,spinnerSemester,spinnerBranch,spinnerSubject,spinnerUnit);

            spinnerFaculty.setOnItemSelectedListener(spinnerFilterListener);
            spinnerSession.setOnItemSelectedListener(spinnerFilterListener);
            spinnerCourse.setOnItemSelectedListener(spinnerFilterListener);
            spinnerSemester.setOnItemSelectedListener(spinnerFilterListener);
            spinnerSubject.setOnItemSelectedListener(spinnerFilterListener);
            // A spinner holds only one item-selected listener, so this one on the search-by
            // spinner is replaced further down by SearchByListener.
            spinnerSearchBy.setOnItemSelectedListener(spinnerFilterListener);
            spinnerVideoType.setOnItemSelectedListener(spinnerFilterListener);

            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new VideoFragmentClickListener(this, spinnerFaculty, spinnerSemester, spinnerCourse, spinnerSession, spinnerBranch, spinnerSubject, spinnerUnit, spinnerVideoType, spinnerSearchBy, editTextValue, dialog));

            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener(view1 -> {
                // Close resets the academic and search-by filters, but keeps the status, period
                // and count-range filters, then reloads with request code 0.
                clear();
                search();
                dialog.dismiss();
            });

            SearchByListener searchByListener = new SearchByListener(this,editTextValue);
            spinnerSearchBy.setOnItemSelectedListener(searchByListener);
            // SearchByListener removes or replaces this handler whenever the search-by selection
            // changes.
            editTextValue.setOnClickListener(view1 -> {
                SpinnerItem spinnerItem = (SpinnerItem) spinnerSearchBy.getSelectedItem();
                if (spinnerItem.getStringKey().equalsIgnoreCase("0")) {
                    Toast.makeText(getActivity(), "Select 'Search By'", Toast.LENGTH_SHORT).show();
                }

            });

        });


        // Applies the labels the two top spinners show at start, then loads page 1.
        String selected_VideoStatus = spinnerVideoStatus.getSelectedItem().toString().trim();
        SetConditionForVideoStatus(selected_VideoStatus);

        String selected_VideoDate = spinnerVideoDate.getSelectedItem().toString().trim();
        SetConditionForVideoDate(selected_VideoDate);
        onRefresh();
        return v;
    }

    /**
     * The academic filter dialog's Search, called by VideoFragmentClickListener: stores the
     * dialog's choices as the current filters and searches again from page 1.
     */
    void onFilterDialogSearch(Spinner spinnerFaculty, Spinner spinnerSemester, Spinner spinnerCourse, Spinner spinnerSession, Spinner spinnerBranch, Spinner spinnerSubject, Spinner spinnerUnit, Spinner spinnerVideoType, Spinner spinnerSearchBy, EditText editTextValue, AlertDialog dialog, View view) {

        // Each filter takes the dialog's current selection, placeholders included, and a
        // placeholder's 0 or "" key means no filter.
        SFaculty = ((SpinnerItem) spinnerFaculty.getSelectedItem()).getKey();
        // The semester is stored as its label parsed to an int, not as its key, so a numeric label
        // is required: "3" gives 3, and selectSpinnerValue later finds that item by the same text.
        // A label that is neither numeric nor the placeholder makes parseInt throw.
        String semester = ((SpinnerItem) spinnerSemester.getSelectedItem()).getValue();
        if (!semester.contains("Select Semester")) {
           SSemester = Integer.parseInt(semester);
       } else{
            SSemester = 0;
        }
        SCourse = ((SpinnerItem) spinnerCourse.getSelectedItem()).getKey();
        SSession = ((SpinnerItem) spinnerSession.getSelectedItem()).getKey();
        SBranch = ((SpinnerItem) spinnerBranch.getSelectedItem()).getKey();
        SSubject = ((SpinnerItem) spinnerSubject.getSelectedItem()).getKey();
        SUnit = ((SpinnerItem) spinnerUnit.getSelectedItem()).getStringKey();
        SVideoType = ((SpinnerItem) spinnerVideoType.getSelectedItem()).getStringKey();

        searchBy = ((SpinnerItem) spinnerSearchBy.getSelectedItem()).getStringKey();
        // searchByValue is taken from the box only for text fields. For Published On the picker
        // has already set the dates, and for the placeholder searchByValue keeps its previous
        // value.
        if (!searchBy.equalsIgnoreCase("0") && !searchBy.equals("PublishedOn") && !searchBy.equals("")) {
            searchByValue = editTextValue.getText().toString();
        }

        // Makes the coming search use request code 10 once.
        firstSearch=1;
        onRefresh();
        dialog.dismiss();
    }

    /**
     * Selects the first item whose label equals myString; if there is no match, the selection
     * stays unchanged.
     */
    final void selectSpinnerValue(SpinnerAdapter adapter, Spinner spinner, String myString) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (Objects.requireNonNull(adapter.getItem(i)).getValue().equals(myString)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    private void onRefresh() {
        page = 1;
        boolScroll = true;
        search();
    }

    private SpinnerAdapter getStudentStatusAdapter() {
        ArrayList<SpinnerItem> lst = new ArrayList<>();
        lst.add(new SpinnerItem(2, "ALL"));
        lst.add(new SpinnerItem(1, "Published"));
        lst.add(new SpinnerItem(0, "UnPublished"));

        return new SpinnerAdapter(getActivity(), lst);
    }

    /**
     * The keys are what search sends as searchBy. The placeholder's "" and "PublishedOn" are the
     * keys that SearchByListener and onFilterDialogSearch handle specially.
     */
    private SpinnerAdapter getSearchByAdapter() {
        ArrayList<SpinnerItem> lst = new ArrayList<>();
        lst.add(new SpinnerItem("","Search By"));
        lst.add(new SpinnerItem("UnitName", "Unit Name"));
        lst.add(new SpinnerItem("UploadedByCode", "Empoyee Code"));
        lst.add(new SpinnerItem("Topic", "Topic"));
        lst.add(new SpinnerItem("PublishedOn", "Published On"));
        return new SpinnerAdapter(getActivity(), lst);
    }

    /**
     * The keys are sent as the VideoType string, where "" means any type.
     */
    private SpinnerAdapter getVideoTypeAdapter() {
        ArrayList<SpinnerItem> lst = new ArrayList<>();
        lst.add(new SpinnerItem("","Select Video Type"));
        lst.add(new SpinnerItem("false", "Local Recorded"));
        lst.add(new SpinnerItem("true", "Server Recorded"));
        return new SpinnerAdapter(getActivity(), lst);
    }
    private void search() {
        // Turned off first so that scroll events during the request cannot start another page
        // load.
        boolScroll = false;
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setEnabled(true);
        }

        try {
            InputMethodManager inputManager = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ignored) {

        }

        try {
            // On a fresh object each key is accumulated once, which stores it the same way put
            // would.
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("PageIndex", page);
            jsonObject.accumulate("AdmSession", SSession);
            jsonObject.accumulate("Faculty", SFaculty);
            jsonObject.accumulate("Semester", SSemester);
            jsonObject.accumulate("Course", SCourse);
            jsonObject.accumulate("BranchName", SBranch);
            jsonObject.accumulate("Subject", SSubject);
            jsonObject.accumulate("Unit", SUnit);
            jsonObject.accumulate("VideoType", SVideoType);
            // SimpleDateFormat without a locale uses the device default, so the month abbreviation
            // follows the device language.
            jsonObject.accumulate("PublishFromDate", PublishFromDate == null ? "" : new SimpleDateFormat("dd-MMM-yyyy").format(PublishFromDate));
            jsonObject.accumulate("PublishToDate", PublishToDate == null ? "" : new SimpleDateFormat("dd-MMM-yyyy").format(PublishToDate));

            jsonObject.accumulate("FromDate", FromDate == null ? "" : FromDate.toString());
            jsonObject.accumulate("ToDate", ToDate == null ? "" : ToDate.toString());
            jsonObject.accumulate("searchBy", searchBy);

            jsonObject.accumulate("searchByValue", searchByValue);
            jsonObject.accumulate("Status", SStatus);


            // Each range key is sent only when the selection differs from the server bounds. With
            // bounds 0..40 and a selection of 5..40, for example, "Like" is sent as "5|40"; a
            // selection of 0..40 sends no Like key at all.
            if(SLikeMin !=SLike0 || SLikeMax !=SLike){
                jsonObject.accumulate("Like", SLikeMin +"|"+SLikeMax);
            }
            if(SDisLikeMin !=SDisLike0 || SDisLikeMax !=SDisLike){
                jsonObject.accumulate("Dislike", SDisLikeMin +"|"+SDisLikeMax);
            }
            if(SViewMin !=SView0 || SViewMax !=SView){
                jsonObject.accumulate("View", SViewMin +"|"+SViewMax);
            }
            if(SReportMin !=SReport0 || SReportMax !=SReport){
                jsonObject.accumulate("Report", SReportMin +"|"+SReportMax);
            }


            // Only the first page shows the "Please wait..." progress text, so scroll loads stay
            // quiet.
            if(firstSearch==1){
                firstSearch=0;
                    AsyncRequest asyncRequest = new AsyncRequest(this, getActivity(),
                                "post", jsonObject.toString(), (page == 1) ? "Please wait..." : null, 10);
                        asyncRequest.execute("videolecture/list");
            }else{
                AsyncRequest asyncRequest = new AsyncRequest(this, getActivity(),
                        "post", jsonObject.toString(), (page == 1) ? "Please wait..." : null, 0);
                asyncRequest.execute("videolecture/list");
                 }


        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Resets only the academic and search-by filters and the paging state; status, publish dates
     * and count ranges are kept.
     */
    private void clear() {
        SFaculty= 0;
        SSession=0;
        SSemester=0;
        SCourse=0;
        SBranch=0;
        SSubject=0;
        SUnit = "";
        SVideoType = "";
        searchBy = "";
        searchByValue = "";
        page = 1;
        boolScroll = true;
    }

    @Override
    public void asyncResponse(String result, int requestCode) {

        // Any reply stops the pull-to-refresh indicator and disables the gesture again.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(false);
        }
        // Codes 0 and 10 are both list replies; they differ only on failure, where 10 also empties
        // the list.
        if (requestCode == 0 || requestCode == 10) {
            try {  JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("dataObject");
                    Type type = new TypeToken<ArrayList<VideoDetail>>() {
                    }.getType();
                    // The reply's message field carries the total count text, and an empty message
                    // shows as 0.
                    if(jsonObject.getString("message").equals("")){
                        textViewTotal.setText("Count : 0");

                    }else{
                        textViewTotal.setText("Count : " +jsonObject.getString("message"));
                    }

                    ArrayList<VideoDetail> videos = new Gson().fromJson(jsonArray.toString(), type);
                    // Set before addVideos so the next scroll to the end can request the following
                    // page.
                    boolScroll = true;
                    addVideos(videos);

                    // The first "data" row gives the count bounds for the range filter. An upper
                    // selection follows the server maximum only while it sits at the old maximum;
                    // the user's bounds are kept. A null total leaves that count's values as they
                    // were.
                    if (jsonObject.has("data") && jsonObject.getJSONArray("data").length() > 0) {
                        JSONObject json = (JSONObject) jsonObject.getJSONArray("data").get(0);
                        if (json.has("Likes") && !json.isNull("Likes")) {
                            // For example, with bounds 0..40, a selection of 0..40 and a new
                            // maximum of 55, SLikeMax becomes 55. With a selection of 0..30 it
                            // stays 30, while SLike still becomes 55.
                            if (SLikeMax == SLike) {
                                SLikeMax = json.getInt("Likes");
                            }
                            SLike = json.getInt("Likes");
                            SLike0 = json.getInt("LikesMin");
                        }
                        if (json.has("Dislikes") && !json.isNull("Dislikes")) {
                            if (SDisLikeMax == SDisLike) {
                                SDisLikeMax = json.getInt("Dislikes");
                            }
                            SDisLike = json.getInt("Dislikes");
                            SDisLike0 = json.getInt("DislikesMin");
                        }
                        if (json.has("TotalViews") && !json.isNull("TotalViews")) {
                            if (SViewMax == SView) {
                                SViewMax = json.getInt("TotalViews");
                            }
                            SView = json.getInt("TotalViews");
                            SView0 = json.getInt("TotalViewsMin");
                        }
                        if (json.has("TotalBugs") && !json.isNull("TotalBugs")) {
                            if (SReportMax == SReport) {
                                SReportMax = json.getInt("TotalBugs");
                            }
                            SReport = json.getInt("TotalBugs");
                            SReport0 = json.getInt("TotalBugsMin");
                        }

                    }
                } else {
                    // Paging stops after a failed reply. With code 0 on a later page, the rows
                    // already shown stay in the list.
                    boolScroll = false;
                    if (requestCode == 10) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        addVideos(new ArrayList<>());
                    }
                 // Without a data row, every bound and selection drops to 0, so the range keys go
                 // unsent until a later reply sets new bounds.
                 if (!jsonObject.has("data") || jsonObject.getJSONArray("data").length() == 0) {
                        SLikeMax = 0;
                        SLikeMin = 0;
                        SLike0 = 0;
                        SLike = 0;
                        SDisLikeMax = 0;
                        SDisLikeMin = 0;
                        SDisLike0 = 0;
                        SDisLike = 0;
                        SViewMax = 0;
                        SViewMin = 0;
                        SView0 = 0;
                        SView = 0;
                        SReportMax = 0;
                        SReportMin = 0;
                        SReport0 = 0;
                        SReport = 0;
                    }
                  // "Data not found" is detected in the raw reply text and only sets the count to
                  // 0 on page 1. Any other failure shows the whole reply as a toast.
                  if (result.contains("\"message\":\"Data not found !\"")) {
                        if (page == 1) {
                            textViewTotal.setText("Count : 0");
                        }
                    } else {
                        Toast.makeText(getContext(), result, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                // A reply that cannot be parsed shows its error text, empties the list and stops
                // paging.
                textViewError.setText(e.getMessage());
                adapter.clear();
                adapter.notifyDataSetChanged();
                addVideos(new ArrayList<>());
                boolScroll = false;
                if (result.contains("\"message\":\"Data not found !\"")) {
                    if (page == 1) {
                        textViewTotal.setText("Count : 0");
                    }
                } else {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            // When the list is empty, the error text takes its place on screen.
            if (adapter.isEmpty()) {
                listView.setVisibility(View.GONE);
                textViewError.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                textViewError.setVisibility(View.GONE);
            }

        }else if(requestCode == 4){
          try{
              // Replies to code 4 carry URL settings, stored in the static fields that all
              // instances share.
              JSONObject jsonObject = new JSONObject(result);
              if(jsonObject.getBoolean("status")) {
                  JSONObject obj = jsonObject.getJSONObject("dataObject");
                  videoapiurl = obj.getString("videoUrl");
                  audioUrl = obj.getString("audioUrl");
                  alternatevideourl = obj.getString("alternatevideoUrl");
                  liveclassurl = obj.getString("liveclassurl");
                  if (flag.equals("A")) {
                      videoapiurl = audioUrl;
                  }

              }

          }catch(Exception e) {
              Toast.makeText(getContext(), "Data not found", Toast.LENGTH_LONG).show();
          }
      }
    }

    /**
     * Page 1 replaces the list and any later page appends to it. page advances only when rows came
     * back: page 1 with 20 rows leaves page at 2, while a later empty page leaves it unchanged.
     */
    private void addVideos(ArrayList<VideoDetail> videos) {
        if (page == 1) {
            adapter.clear();
        }
        if (videos.size() > 0) {
            page++;
        }
        adapter.addAll(videos);
        adapter.notifyDataSetChanged();
    }

    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int count = listView.getCount();
                // State 0 is SCROLL_STATE_IDLE. With 20 rows, for example, stopping with position
                // 15 or later visible (15 >= 20 - 5) loads the next page, provided boolScroll
                // allows it.
                if (scrollState == 0) {
                    int pos = listView.getLastVisiblePosition();
                    if ((pos >= count - 5) && boolScroll) {
                        search();
                    }
                } else {
                    // While the list is moving, the swipe indicator is stopped and the gesture is
                    // disabled.
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
    }




}
