/*
 * Lets a user pick a date and enter an employee code, fetches that employee's batches for the date
 * into a spinner, and, once a batch is chosen, posts the batch name and date to load recorded
 * live-class videos into a list. Control runs from the date picker and the Get Batch button
 * through an AsyncRequest callback that fills spinnerBatch. It then goes from the spinner's
 * selection into apiCall, whose result comes back through asyncResponse with request code 1. Dates
 * stay on screen as day-month-year text and are converted to yyyy-MM-dd only when each request is
 * built, so setDateFrom and parseDateToYyyyMmDd must agree on that shape.
 */
package com.valtefen.reporting.emp.student;

import android.app.DatePickerDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtefen.reporting.R;
import com.valtefen.reporting.adapter.SpinnerAdapter;
import com.valtefen.reporting.core.AsyncRequest;
import com.valtefen.reporting.core.AsyncRequestCloud;
import com.valtefen.reporting.core.ExceptionHandler;
import com.valtefen.reporting.custom.ExpendListView;
import com.valtefen.reporting.model.Batch;
import com.valtefen.reporting.model.SpinnerItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener twice: LiveClassListAdapter calls onLiveClassAdded on it, and
 * AsyncRequestCloud delivers the video-list response to asyncResponse.
 */
public class LiveClassActivity extends AppCompatActivity implements LiveClassListAdapter.OnLiveClassListener, AsyncRequestCloud.OnAsyncRequestComplete{
    private EditText txtLoginCode, txtDateFrom;
    private Spinner spinnerBatch,spinnerVideoLink;
    private String date;
    private ExpendListView listViewLiveClassList;
    LiveClassListAdapter liveClassListAdapter;
    /**
     * Passed to every LiveClassListAdapter built in asyncResponse; it starts at 0 and this class
     * does not reassign it.
     */
    int DailyTopicID =0;
    private Button btnGet,buttonGetBatch;
    private LinearLayout linearLayoutLink;
    String BatchName,fURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_class_video_upload);
        setSupportActionBar(findViewById(R.id.toolbarimage));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Live Class Video List");

        // An intent carrying transparent_nav_changed set to true closes the screen at once, before
        // any view is looked up or listener attached.
        if (getIntent().getBooleanExtra("transparent_nav_changed", false)) {
            finish();
            return;
        }

        // Pan mode shifts the window instead of resizing it, so the layout keeps its size when the
        // keyboard opens over the code field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        linearLayoutLink = findViewById(R.id.linearLayoutLink);
        listViewLiveClassList = findViewById(R.id.listViewLiveClassList);

        txtLoginCode = findViewById(R.id.txtLoginCode);
        spinnerBatch = findViewById(R.id.spinnerBatch);
        buttonGetBatch = findViewById(R.id.buttonGetBatch);
        // The listener reads txtDateFrom only when clicked, and by then the lookup further down
        // has assigned it, so the later lookup does not leave it null here.
        buttonGetBatch.setOnClickListener((v) -> {
            // The date is checked before the employee code, so with both empty only the date
            // message shows.
            if (Objects.equals(txtDateFrom.getText().toString(), "")) {
                Toast.makeText(getBaseContext(), "Please select Date !", Toast.LENGTH_SHORT).show();
            }else if (Objects.equals(txtLoginCode.getText().toString(), "")) {
                Toast.makeText(getBaseContext(), "Please enter Employee Code !", Toast.LENGTH_SHORT).show();
            }
            else {

                // A fresh adapter is made on each click and is attached to spinnerBatch inside the
                // callback rather than here.
                SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getBaseContext(), new ArrayList<>());

                // Requests the employee's batches with a GET to public/attendance/batch/ followed
                // by the code and the date converted to yyyy-MM-dd; this lambda handles the
                // response, not asyncResponse.
                new AsyncRequest((response, requestCode) -> {
                    try {
                        // The spinner is reset to just the placeholder before the response is
                        // examined, so batches from an earlier lookup disappear even when this one
                        // returns nothing or fails.
                        spinnerAdapter.clear();
                        spinnerAdapter.add(new SpinnerItem(0, "Select Batch"));
                        spinnerAdapter.notifyDataSetChanged();
                        spinnerBatch.setAdapter(spinnerAdapter);

                        // The server's not-found message is matched as a substring before any
                        // parsing, because it is a JSON object rather than the array Gson expects
                        // below.
                        if (response.contains("{\"Message\":\"Data not found !\"}")) {
                            Toast.makeText(getApplicationContext(), "Data not found", Toast.LENGTH_LONG).show();
                        } else if (response.equals("")) {
                            Toast.makeText(getApplicationContext(), "No data", Toast.LENGTH_LONG).show();
                        } else {
                            Type listType = new TypeToken<ArrayList<Batch>>() { }.getType();
                            ArrayList<Batch> list = new Gson().fromJson(response, listType);
                            // An empty array leaves in place the placeholder-only adapter already
                            // set above.
                            if (list.size() > 0) {
                                spinnerAdapter.clear();
                                spinnerAdapter.add(new SpinnerItem(0, "Select Batch"));
                                // Each Batch becomes an item keyed by its allotment ID and
                                // labelled with its batch name, following the placeholder with ID
                                // 0.
                                for (int i = 0; i < list.size(); i++)
                                    spinnerAdapter.add(new SpinnerItem(list.get(i).getBatchAllotID(), list.get(i).getBatchName()));

                                spinnerAdapter.notifyDataSetChanged();
                                spinnerBatch.setAdapter(spinnerAdapter);
                            }

                        }
                    } catch (Exception e) {
                        // Any failure, including a body Gson cannot map to a Batch list, surfaces
                        // only as a short toast with the exception message.
                        Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }, getBaseContext(), "get", null, null, 0).execute("public/attendance/batch/" + txtLoginCode.getText().toString()+"/"+parseDateToYyyyMmDd(txtDateFrom.getText().toString())); // get employee batch as per given Date
            }
        });

        txtDateFrom = findViewById(R.id.txtDateFrom);
        // Starts empty, so the Get Batch button refuses to send a request until a date is picked.
        txtDateFrom.setText("");
        /**
         * Start Set Attendance Date ...
         */
        txtDateFrom.setOnClickListener((v) -> {
            setDateFrom();
        });
        spinnerBatch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any exception here, such as a null selection, is swallowed and the selection is
                // ignored.
                try {
                    String batchName = ((SpinnerItem) spinnerBatch.getSelectedItem()).getValue();
                    // Setting a new adapter makes the spinner report its first item, the
                    // placeholder, which is skipped here so no video request goes out until a real
                    // batch is chosen.
                    if (Objects.equals(batchName, "") || Objects.equals(batchName, "Select Batch")) {
                    } else {
                        // The batch label and the on-screen date text are passed on; apiCall
                        // converts the date.
                        apiCall(batchName, txtDateFrom.getText().toString());
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(getBaseContext(), "Please select Batch", Toast.LENGTH_LONG).show();
            }
        });

        // Losing focus on the employee code field hides the keyboard, which also happens when
        // dispatchTouchEvent clears focus after a tap elsewhere.
        txtLoginCode.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                hideKeyboard(view);
            }
        });

    };

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Posts JSON with BatchName and ClassDate in yyyy-MM-dd to SelectOnlineClassVideo with request
     * code 1 and a wait message; the answer arrives in asyncResponse. On a fresh object,
     * accumulate stores one value per key, the same as put.
     */
    private void apiCall(String BatchName, String mCurrentDate) {
        JSONObject obj = new JSONObject();
        try {
            obj.accumulate("BatchName", BatchName);
            obj.accumulate("ClassDate", parseDateToYyyyMmDd(mCurrentDate));
            new AsyncRequestCloud(this ,"post",obj.toString(),"Please wait...",1).execute("SelectOnlineClassVideo");
        } catch (JSONException e) {
            Toast.makeText(this , e.getMessage() , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns today's date as dd-MM-yyyy in the default locale, the input shape
     * parseDateToYyyyMmDd accepts.
     */
    private String GetCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("dd-MM-yyyy");
        String strDate = mdformat.format(calendar.getTime());
        return strDate;
    }

    /**
     * Opens a date picker preset to today; the picked date is written to txtDateFrom as
     * day-month-year.
     */
    private void setDateFrom() {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            // DatePickerDialog months are zero-based, so 1 is added; day and month are not
            // zero-padded, e.g. day 7 with month index 0 gives "7-1-" followed by the year.
            month = month + 1;
            String date = dayOfMonth + "-" + month + "-" + year;
            txtDateFrom.setText(date);
            txtDateFrom.clearFocus();

        }, mYear, mMonth, mDay).show();

    }

    /**
     * Converts dd-MM-yyyy text to yyyy-MM-dd, and when parsing numbers SimpleDateFormat ignores
     * the pattern's width, so unpadded picker text still parses. Returns null when the text does
     * not parse, as with an empty field.
     */
    private String parseDateToYyyyMmDd(String time) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);

        } catch (Exception e) {

        }
        return str;
    }
    //----Start Remove Focus from text box on out side click
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the initial press is checked, so drags and releases pass through unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // A press outside the focused text field's visible bounds clears its focus and
                // hides the keyboard.
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    Log.d("focus", "touchevent");
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is passed on in every case, so the tapped view still receives it.
        return super.dispatchTouchEvent( ev );
    }
    //----Finish Remove Focus from text box on out side click
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void asyncResponse(String response, int requestCode) {
        // Only the video-list request from apiCall uses code 1, and other codes are ignored.
        if (requestCode==1) {
            try {
                ArrayList<LiveClass> liveClassList = new ArrayList<LiveClass>();
                // Expects an object with a boolean status and, when true, a data array whose items
                // each carry id and VideoUrl; a missing key throws and goes to the catch branch.
                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.getBoolean("status")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        liveClassList.add(new LiveClass(
                                jsonObj.getString("id"),
                                jsonObj.getString("VideoUrl")
                        ));
                    }
                    // On every response a new adapter over a new list replaces the old one, rather
                    // than the existing adapter being updated.
                    liveClassListAdapter = new LiveClassListAdapter(this, liveClassList, DailyTopicID, this);
                    listViewLiveClassList.setAdapter(liveClassListAdapter);
                    liveClassListAdapter.notifyDataSetChanged();
                    listViewLiveClassList.setVisibility(View.VISIBLE);
                } else {
                    // A false status hides the list, so videos from an earlier batch do not stay
                    // on screen.
                    listViewLiveClassList.setVisibility(View.GONE);
                    Toast.makeText(this, "No Record found",Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                // The raw text is inspected only after parsing fails: the not-found message, a
                // body containing the portal host name (reported as a lost connection), or
                // otherwise the exception message plus a report through ExceptionHandler.
                if (response.contains("{\"Message\":\"Data not found !\"}")) {
                    Toast.makeText(this, "Data not found",Toast.LENGTH_LONG).show();
                } else if (response.contains("portal.campus.example")) {
                    Toast.makeText(this, "Server Connection Lost.Please try again",Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    ExceptionHandler exceptionHandler = new ExceptionHandler(this);
                    exceptionHandler.caughtException(ex);
                }
            }
        }

    }

    @Override
    public void onLiveClassAdded() {
        // When this callback fires, the screen closes and returns to the previous one.
        finish();
    }
}
