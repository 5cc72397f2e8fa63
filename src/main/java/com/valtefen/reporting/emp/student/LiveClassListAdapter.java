/*
 * Backs the live-class list, where each row shows a video's URL text and a play button. Pressing
 * play sends a GET to public/GetLiveClassUrl, and on a true status the returned
 * dataObject.liveclassurl and the row's video URL go as extras to VideoPlayerSimpleActivity. Rows
 * reuse views through a ViewHolder stored in each view's tag. The list is held by reference, so
 * clear() also empties the list the caller passed in.
 */
package com.valtefen.reporting.emp.student;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtefen.reporting.R;
import com.valtefen.reporting.core.AsyncRequest;

import java.util.List;

import org.json.JSONObject;

class LiveClassListAdapter extends BaseAdapter implements View.OnClickListener {
    private List<LiveClass> liveClasses;
    private Context context;
    private int VideoLectureID;
    int Starttime = 0,Endtime = 0;
    private static final int MINUTES_IN_AN_HOUR = 60;
    private static final int SECONDS_IN_A_MINUTE = 60;
    private final OnLiveClassListener onLiveClassListener;
    private int DailyTopicID;

    /**
     * Callback for the hosting screen; LiveClassActivity finishes itself when it runs.
     */
    public interface OnLiveClassListener {
        public void onLiveClassAdded();
    }

    /**
     * Caches row subviews so that recycled rows skip findViewById; getView fills the text view,
     * header layout, header view and play button.
     */
    public static class ViewHolder {
        TextView textViewvideoName;
        ImageButton btnPlayLectireVideo,btnAddLiveClassVideo;
        LinearLayout linearLayoutHeader;
        View viewHeader;
    }

    LiveClassListAdapter(Context context, List<LiveClass> liveClasses, int dailyTopicID,OnLiveClassListener onLiveClassListener) {
        this.liveClasses = liveClasses;
        this.context = context;
        this.DailyTopicID = dailyTopicID;
        this.onLiveClassListener = onLiveClassListener;
    }

    /**
     * Empties the shared list and refreshes any attached list view.
     */
    public void clear() {
        liveClasses.clear();
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return liveClasses.size();
    }

    @Override
    public LiveClass getItem(int position) {
        return liveClasses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0, so row IDs cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LiveClassListAdapter.ViewHolder viewHolder;
        // A null view means there is no recycled row, so one is inflated and its holder is stored
        // in the tag; otherwise the stored holder is reused.
        if (view == null) {
            viewHolder = new LiveClassListAdapter.ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.live_class_list, viewGroup, false);
            viewHolder.textViewvideoName = view.findViewById(R.id.textViewvideoName);
            viewHolder.linearLayoutHeader = view.findViewById(R.id.linearLayoutHeader);
            viewHolder.viewHeader = view.findViewById(R.id.viewHeader);
            viewHolder.btnPlayLectireVideo = view.findViewById(R.id.btnPlayLectireVideo);

            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final LiveClass liveClass = getItem(i);
        // The row label is the LiveClass's video URL text.
        viewHolder.textViewvideoName.setText(liveClass.getVideoUrl());

        // A one-element array lets the nested callback store the fetched URL, since a lambda
        // cannot assign a captured local.
        final String[] liveclassurl = {null};
        // The listener is rebound on every getView call, so a recycled row plays its current item,
        // not the one it showed before.
        viewHolder.btnPlayLectireVideo.setOnClickListener(v -> {
            // The request carries no row data, so only the videofilename extra differs per row;
            // the callback does not check request code 9.
            new AsyncRequest((response, requestCode) -> {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("status")) {
                        JSONObject jsonObj = obj.getJSONObject("dataObject");
                        liveclassurl[0] = jsonObj.getString("liveclassurl");
                        Intent intent = new Intent(context, VideoPlayerSimpleActivity.class);
                        intent.putExtra("liveclassurls", liveclassurl[0]);
                        intent.putExtra("videofilename", liveClass.getVideoUrl());
                        intent.putExtra("isliveclassa", true);
                        context.startActivity(intent);
                    }
                } catch (Exception ex) {
                    // Runs only when parsing fails and uses the same fallback as the activity; a
                    // false status starts nothing and shows nothing.
                    if (response.contains("{\"Message\":\"Data not found !\"}")) {
                        Toast.makeText(context, "Data not found", Toast.LENGTH_LONG).show();
                    } else if (response.contains("portal.campus.example")) {
                        Toast.makeText(context, "Server Connection Lost.Please try again", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }, context, "Get", null, null, 9).execute("public/GetLiveClassUrl");
        });
        return view;
    }

    @Override
    public void onClick(final View v) {

    }

    /**
     * Splits seconds into hours, minutes and seconds but returns only the minutes and seconds;
     * e.g. 3725 gives hours 1, minutes (3725-3600)/60 = 2 and seconds 3725-3720 = 5, so " : 2 min
     * 5 sec".
     */
    private static String timeConversion(int totalSeconds) {

        int hours = totalSeconds / MINUTES_IN_AN_HOUR / SECONDS_IN_A_MINUTE;

        int minutes = (totalSeconds - hoursToSeconds(hours)) / SECONDS_IN_A_MINUTE;

        int seconds = totalSeconds - (hoursToSeconds(hours) + minutesToSeconds(minutes));

        return  " : " + minutes + " min " + seconds + " sec";
    }

    private static int hoursToSeconds(int hours) {
        return hours * MINUTES_IN_AN_HOUR * SECONDS_IN_A_MINUTE;
    }

    private static int minutesToSeconds(int minutes) {
        return minutes * SECONDS_IN_A_MINUTE;
    }
}
