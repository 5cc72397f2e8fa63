/*
 * Plays one lecture as an HLS stream with ExoPlayer and shows the lecture's details taken from the
 * launching Intent. onCreate copies the extras into fields and views, builds FullPath from a base
 * address plus the file name, and calls Play. Play creates the player, registers this activity as
 * its listener and wires the fullscreen toggle. The lifecycle callbacks release the player and
 * save its position, and onResume rebuilds it through Play, so Play can run several times for one
 * activity. Network replies arrive in asyncResponse, keyed by the request type number given to
 * AsyncRequest, and onPlayerError may retry the stream at another address.
 */
package com.valtefen.reporting.emp.student;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valtefen.reporting.R;
import com.valtefen.reporting.adapter.SpinnerAdapter;
import com.valtefen.reporting.core.AsyncRequest;
import com.valtefen.reporting.model.SpinnerItem;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.DynamicConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * Acts as its own player event listener, click listener and AsyncRequest callback, so all three
 * kinds of event run on this instance and share its fields.
 */
public class VideoPlayerActivity extends AppCompatActivity implements Player.EventListener, View.OnClickListener, AsyncRequest.OnAsyncRequestComplete {

    private PlayerView playerView;
    private SimpleExoPlayer player;
    private LinearLayout mylayout;
    private ImageView fullscreenButton;
    private LinearLayout linearLayoutTopic;
    private String videourl;
    /**
     * Window index passed to every seekTo; each source prepared here holds a single item, so
     * window 0 is the only one.
     */
    private final int position = 0;
    ArrayList<String> list = new ArrayList<>();
    private TextView textViewPublishon,textViewPublishBy;
    private Spinner spinnerreport;
    private FrameLayout frameView;
    private String liveclassurl;
    private boolean isLiveclass;
    /**
     * These fields are static, so when a later Intent lacks the matching extra they keep the value
     * from an earlier launch in the same process.
     */
    private static String videoapiurl,audioUrl;
    private static String alternatevideourl;
    /**
     * Kept in a field so onPlayerError can build a replacement source with the same user agent and
     * data source settings.
     */
    private DataSource.Factory dataSourceFactory;
    public static String playerurl;
    int StartFrom = 0, EndTo = 0;
    /**
     * Playlist address handed to the player; built in onCreate and replaced by onPlayerError.
     */
    private String FullPath = "";
    private String VideoLectureID;
    /**
     * Position in milliseconds saved by releasePlayer; zero means Play starts at the default
     * position.
     */
    private long playbackPosition = 0;
    /**
     * Decides which branch the fullscreen button takes next; it keeps its value across player
     * rebuilds because Play only re-attaches the button's listener.
     */
    private boolean fullscreen = false;
    private String flag = null;
    Toolbar toolbar;
    LinearLayout linearLayoutBackImage;
    TextView textViewVideoName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        frameView = new FrameLayout(getApplicationContext());

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Video Lecture Detail");

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));

        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        linearLayoutTopic = findViewById(R.id.linearLayoutTopic);
        textViewVideoName = findViewById(R.id.textViewVideoName);
        TextView textViewTopicName = findViewById(R.id.textViewTopicName);
        TextView textViewDisLike = findViewById(R.id.textViewDisLike);
        TextView textViewLike = findViewById(R.id.textViewLike);
        TextView textViewViews = findViewById(R.id.textViewViews);
        TextView textViewReports = findViewById(R.id.textViewReports);
        ImageButton imageButtonReports = findViewById(R.id.imageButtonReports);
        playerView = findViewById(R.id.videoplayer);
        mylayout = findViewById(R.id.mylayout);
        textViewPublishon = findViewById(R.id.textViewPublishon);
        textViewPublishBy = findViewById(R.id.textViewPublishBy);

        if (getIntent().hasExtra("VideoLectureID")) {
            // The ID arrives as an int extra but is kept as text for building request URLs;
            // without the extra the field stays null and string concatenation puts "null" into the
            // URL.
            VideoLectureID = String.valueOf(getIntent().getIntExtra("VideoLectureID",0));
        }


        // The names cross here: the "videoapiurl" extra fills videourl, and a "videofilename"
        // extra read further down overwrites it.
        if (getIntent().hasExtra("videoapiurl")) videourl = getIntent().getStringExtra("videoapiurl");
        String videoname = "NA";
        if (getIntent().hasExtra("videoname")) videoname = getIntent().getStringExtra("videoname");

        if (getIntent().hasExtra("gettopicname")) {
            textViewTopicName.setText(String.format("%s", getIntent().getStringExtra("gettopicname")));
        } else textViewTopicName.setText("NA");

        if (getIntent().hasExtra("publishon")) {
            // String.valueOf turns a null value into the text "null", so only an explicit empty
            // string shows NA; without the extra the view keeps its layout text.
            if (String.valueOf(getIntent().getStringExtra("publishon")).equals(""))
                textViewPublishon.setText("NA");
            else textViewPublishon.setText(String.valueOf(getIntent().getStringExtra("publishon")));
        }

        if (getIntent().hasExtra("likes")) {textViewLike.setText(String.valueOf(getIntent().getIntExtra("likes", 0)));
        } else textViewLike.setText("NA");

        if (getIntent().hasExtra("dislike")) {
            textViewDisLike.setText(String.valueOf(getIntent().getIntExtra("dislike", 0)));
        } else textViewDisLike.setText("NA");

        if (getIntent().hasExtra("totalview")) {
            textViewViews.setText(String.valueOf(getIntent().getIntExtra("totalview", 0)));
        } else textViewViews.setText("NA");

        if (getIntent().hasExtra("totalreports")) {
            textViewReports.setText(String.valueOf(getIntent().getIntExtra("totalreports", 0)));
        } else textViewReports.setText("NA");

        if (getIntent().hasExtra("uploadedby")) {
            // Runs of whitespace, newlines included, collapse to one space, so "  A \n B " is
            // shown as "A B".
            textViewPublishBy.setText(String.format("%s", getIntent().getStringExtra("uploadedby").replaceAll("\\s+", " ").trim()));
        }else textViewPublishBy.setText("NA");

        if (getIntent().hasExtra("flag")) flag = getIntent().getStringExtra("flag");
        if (getIntent().hasExtra("isliveclassa")) isLiveclass = getIntent().getBooleanExtra("isliveclassa", false);
        // The "videourl" extra is the base for recorded lectures and goes into videoapiurl;
        // "liveclassurls" is the base used for live classes.
        if (getIntent().hasExtra("videourl")) videoapiurl = getIntent().getStringExtra("videourl");
        if (getIntent().hasExtra("liveclassurls")) liveclassurl = getIntent().getStringExtra("liveclassurls");
        if (getIntent().hasExtra("videofilename")) videourl = getIntent().getStringExtra("videofilename");
        if (getIntent().hasExtra("audiourl")) audioUrl = getIntent().getStringExtra("audiourl");
        if(getIntent().hasExtra("alternateurl")) alternatevideourl = getIntent().getStringExtra("alternateurl");
        // When no name was passed, the file name is shown as the title instead.
        if (videoname.equals("NA")) {
            textViewVideoName.setText(videourl);
        } else {
            textViewVideoName.setText(videoname);
        }

        // The fullscreen icon and the loading overlay sit inside the player's controller layout,
        // so they are looked up through playerView rather than the activity.
        fullscreenButton = playerView.findViewById(R.id.exo_fullscreen_icon);
        linearLayoutBackImage = playerView.findViewById(R.id.linearLayoutBackImage);

        imageButtonReports.setOnClickListener((View view) -> {
            String url = "videolecture/SelectVideoLectureComment?VideoLectureID="+VideoLectureID+"&Type=E";
            // Request type 3 sends the reply to the comment dialog branch of asyncResponse.
            new AsyncRequest(VideoPlayerActivity.this, "Get", null, "Please Wait...", 3).execute(url);
        });

        // No separator is inserted: base B and file F give "BF/playlist.m3u8", so the base must
        // end with a slash when one is needed, and a missing part becomes the text "null".
        if (isLiveclass) FullPath = liveclassurl + videourl + "/playlist.m3u8";
        else FullPath = videoapiurl + videourl + "/playlist.m3u8";

        Play();
    }

    private void Play() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Adaptive selection uses the bandwidth meter to switch between the HLS variant streams as
        // throughput changes.
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        LoadControl loadControl = new DefaultLoadControl();

        player = ExoPlayerFactory.newSimpleInstance(VideoPlayerActivity.this,
                new DefaultTrackSelector(videoTrackSelectionFactory), loadControl);
        playerView.setPlayer(player);

        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer"));
        DynamicConcatenatingMediaSource mediaSource = new DynamicConcatenatingMediaSource();
        mediaSource.addMediaSource(new HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(FullPath)));
        // Registering the activity lets onPlayerStateChanged and onPlayerError react to this new
        // player; each call to Play creates a new player, so each one needs registering.
        player.addListener(this);
        player.prepare(mediaSource);
        // position is final 0, so playback starts window 0 at its default start position
        // (C.TIME_UNSET), or after a rebuild where the released player stopped.
        player.seekTo(position, playbackPosition > 0 ? playbackPosition : C.TIME_UNSET);

        playerView.requestFocus();

        // Playback starts by itself as soon as enough is buffered.
        player.setPlayWhenReady(true);

        // Play runs again after every release, so this listener is replaced each time, while
        // fullscreen keeps its earlier value.
        fullscreenButton.setOnClickListener(view -> {

            if (fullscreen) {

                fullscreenButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerActivity.this, R.drawable.exo_controls_fullscreen_enter));

                // Leaving fullscreen brings back the system bars, the action bar, and the toolbar,
                // title and topic views hidden on entry.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                if (getSupportActionBar() != null) {
                    getSupportActionBar().show();
                }

                if (toolbar != null) toolbar.setVisibility(View.VISIBLE);
                if (textViewVideoName != null)
                    textViewVideoName.setVisibility(View.VISIBLE);
                if (linearLayoutTopic != null)
                    linearLayoutTopic.setVisibility(View.VISIBLE);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playerView.getLayoutParams();

                params.width = MATCH_PARENT;

                // 300 dp converted to pixels: at density 2.0 the player becomes 600 px tall.
                params.height = (int) (300 * getApplicationContext().getResources().getDisplayMetrics().density);

                playerView.setLayoutParams(params);

                fullscreen = false;

            } else {

                fullscreenButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerActivity.this, R.drawable.exo_controls_fullscreen_exit));

                // Sticky immersive mode keeps the status and navigation bars hidden; a swipe shows
                // them only briefly.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                if (toolbar != null) toolbar.setVisibility(View.GONE);
                if (textViewVideoName != null)
                    textViewVideoName.setVisibility(View.GONE);
                if (linearLayoutTopic != null)
                    linearLayoutTopic.setVisibility(View.GONE);

                // The cast requires playerView's parent to be a LinearLayout; any other parent
                // throws ClassCastException here.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playerView.getLayoutParams();

                params.width = MATCH_PARENT;
                params.height = MATCH_PARENT;

                playerView.setLayoutParams(params);

                fullscreen = true;

            }

        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the topic block follows orientation here; the toolbar and title change visibility
        // only in the fullscreen handler.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            linearLayoutTopic.setVisibility(View.GONE);
            // Both orientations apply the same flag, which lets mylayout lay out beneath the
            // status bar.
            mylayout.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        } else {

            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

                linearLayoutTopic.setVisibility(View.VISIBLE);
                mylayout.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );

            }

        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The back press runs first, then the player is released and its position saved.
        onBackPressed();
        releasePlayer();
        return super.onSupportNavigateUp();
    }

    private void releasePlayer() {
        if (player != null) {
            // The position is read before release because it cannot be queried afterwards; setting
            // the field to null is what tells onResume to rebuild.
            playbackPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

    private void hideSystemUi() {
        // Applied on every resume, so coming back to the screen hides the bars again whatever the
        // fullscreen state.
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Before API 24 there is no multi-window mode, so a pause means the screen is leaving view
        // and the player is freed here; from 24 on a paused activity can stay visible, so release
        // waits for onStop.
        if (Util.SDK_INT < 24) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT >= 24) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, when Play has already built the player, so the
        // null check keeps it from being built twice.
        hideSystemUi();
        // Rebuilds the player after onStop released it, or below API 24 after onPause released
        // it.
        if (player == null) {
            Play();
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Fills the report spinner: index 0 is a placeholder with ID "0", followed by one item per row
     * built from its ID and ReportTypeName.
     */
    private void spinnerReport(JSONArray data) {

        ArrayList<SpinnerItem> lst = new ArrayList<>();
        try {
            if (data.length() > 0) {
                lst.add(new SpinnerItem(String.valueOf(0), "- Select Report -"));
                for (int i = 0; i < data.length(); i++) {
                    JSONObject class_data = data.getJSONObject(i);
                    lst.add(new SpinnerItem(String.valueOf(class_data.getInt("ID")),
                            class_data.getString("ReportTypeName")));
                }

            } else {
                lst.add(new SpinnerItem(String.valueOf(0), "-   Select Report -"));
            }
        } catch (Exception e) {
            // A bad row adds "Not Found" after any rows already added, so the list can end up
            // holding only some of the rows.
            lst.add(new SpinnerItem(String.valueOf(0), "-  Not Found -"));
        }
        SpinnerAdapter adapter = new SpinnerAdapter(this, lst);
        spinnerreport.setAdapter(adapter);

    }

    @Override
    public void asyncResponse(String response,int asyncType) {
        // asyncType is the number given to AsyncRequest: 1 loads report types, 2 handles a report
        // submission reply and 3 shows lecture comments.
        switch (asyncType) {
            case 1: {
                try {
                    JSONObject object = new JSONObject(response);
                    // A reply without data, or one that is not valid JSON, leaves the spinner as
                    // it was.
                    if (object.has("data")) {
                        spinnerReport(object.getJSONArray("data"));
                    }
                } catch (JSONException e) {

                }
                break;
            }
            case 2: {
                if(response != null){
                    try {
                        JSONObject object = new JSONObject(response);
                        // A reply whose status is false or missing shows nothing.
                        if (object.has("status") && object.getBoolean("status")) {
                            Toast.makeText(VideoPlayerActivity.this, "Report Submitted Successfully", Toast.LENGTH_LONG).show();
                            // Moves the spinner back to its placeholder at index 0.
                            spinnerreport.setSelection(0);
                        }
                    }
                    catch (Exception ex){
                        // A reply that fails to parse is matched as raw text against the server's
                        // not-found message; any other failure shows the exception's message.
                        if(response.contains("{\"Message\":\"Data not found !\"}")) {
                            Toast.makeText(VideoPlayerActivity.this, "Data not found", Toast.LENGTH_LONG).show();
                        }
                        else
                           Toast.makeText(VideoPlayerActivity.this,ex.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case 3:{
                if(response != null){
                    try {
                        JSONObject object = new JSONObject(response);

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VideoPlayerActivity.this);

                        // frameView only serves as a parent for resolving layout parameters;
                        // attachToRoot false keeps the inflated view out of it.
                        View layoutView = getLayoutInflater().inflate(R.layout.user_feedback, frameView, false);

                        dialogBuilder.setView(layoutView);
                        dialogBuilder.setPositiveButton("OK", null);

                        TextView textViewComments = layoutView.findViewById(R.id.textViewComments);
                        TextView textViewUserTotal = layoutView.findViewById(R.id.textViewUserTotal);

                        textViewComments.setText("");
                        textViewUserTotal.setText("");

                        // The dialog appears only when status is true and a data key exists; the
                        // rows themselves come from the dataSet string, parsed again as JSON,
                        // table Table0.
                        if (object.has("status") && object.getBoolean("status")) {
                            if (object.has("data")) {
                                JSONObject dataSet = new JSONObject(object.getString("dataSet"));
                                JSONArray dataTable = dataSet.getJSONArray("Table0");

                                for(int i=0; i < dataTable.length(); i++) {
                                    JSONObject comment = dataTable.getJSONObject(i);
                                    // Comment and Total get the same blank-line spacing so the two
                                    // columns stay aligned row by row; two rows give
                                    // "c1\n\nc2\n\n" beside "t1\n\nt2\n\n".
                                    textViewComments.append(comment.getString("Comment")+ "\n\n");
                                    textViewUserTotal.append(comment.getString("Total")+ "\n\n");
                                }

                                AlertDialog dialog = dialogBuilder.create();
                                dialog.show();
                                // The positive button exists only after show, so its listener can
                                // be set only at this point.
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> dialog.dismiss());

                            } else {
                                textViewComments.setText("");
                            }
                        }
                    }
                    catch (Exception ex){
                        if(response.contains("{\"Message\":\"Data not found !\"}")) {
                            Toast.makeText(VideoPlayerActivity.this, "Data not found", Toast.LENGTH_LONG).show();
                        }
                        else
                           Toast.makeText(VideoPlayerActivity.this,ex.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    }

    /**
     * Only onPlayerStateChanged and onPlayerError act on player events; this callback and the
     * other listener callbacks below have empty bodies.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The overlay covers the video while loading or idle and goes away once frames can play;
        // STATE_ENDED leaves it as it was.
        if (playbackState == Player.STATE_READY) {
            linearLayoutBackImage.setVisibility(View.GONE);
        }
        else if (playbackState == Player.STATE_BUFFERING) {
            linearLayoutBackImage.setVisibility(View.VISIBLE);
        }
        else if (playbackState == Player.STATE_IDLE) {
            linearLayoutBackImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // On a playback error, retry the stream from the old VOD location
        if(alternatevideourl != null && !FullPath.contains(alternatevideourl)) {
            // The new path keeps the file name and playlist suffix and changes only the base
            // address in front of them.
            FullPath = "https://media.example/oldvod/_definst_/oldvod/" + videourl + "/playlist.m3u8";
            // Reuses the stored factory; preparing this single HLS source replaces the
            // concatenating source built in Play.
            MediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(FullPath));
            player.addListener(this);
            player.prepare(videoSource);
            // Restarts at the default position of window 0; the position saved by releasePlayer is
            // not used for this retry.
            player.seekTo(position, C.TIME_UNSET);
        }
    }
}
