/*
 * Plays one HLS lecture stream with ExoPlayer and lets the user toggle a fullscreen landscape
 * mode. onCreate reads the lecture details from the launching intent, builds FullPath from a base
 * URL and a file name, and calls Play, which creates the player, wires the fullscreen button and
 * starts playback. The player is released in onPause or onStop depending on SDK level, and its
 * position is saved first; onResume rebuilds it through Play when it is null. Player events show a
 * loading overlay while buffering, and a playback error switches the stream to the alternate base
 * URL once.
 */
package com.valtefen.reporting.emp.student;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.DynamicConcatenatingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPlayerSimpleActivity extends AppCompatActivity implements Player.EventListener, View.OnClickListener, AsyncRequest.OnAsyncRequestComplete {

    /**
     * Static, so a value read from one launch's intent stays for later instances whose intent
     * lacks that extra.
     */
    private static String videoapiurl, audioUrl;
    private String liveclassurl;
    private final int position = 0;
    public static String playerurl;
    private Spinner spinnerreport;
    private TextView textViewPublishon, textViewPublishBy;
    private LinearLayout mylayout;
    private String VideoLectureID;
    ArrayList<String> list = new ArrayList<>();
    LinearLayout linearLayoutBackImage;
    private boolean isLiveclass;
    private PlayerView playerView;
    private FrameLayout frameView;
    int StartFrom = 0, EndTo = 0;
    private String videourl;
    /**
     * Playlist URL in use. onPlayerError compares it with alternatevideourl so the switch to the
     * alternate base happens at most once.
     */
    private String FullPath = "";
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    /**
     * Position in ms saved by releasePlayer. Play resumes from it only when it is above zero.
     */
    private long playbackPosition = 0;
    private boolean fullscreen = false;
    private ImageView fullscreenButton;
    Toolbar toolbar;
    TextView textViewVideoName;
    /**
     * Base URL tried after a playback error. It is static like videoapiurl, so it outlives this
     * instance.
     */
    private static String alternatevideourl;

    private String flag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player_simple);
        frameView = new FrameLayout(getApplicationContext());
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Video Lecture Detail");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        textViewVideoName = findViewById(R.id.textViewVideoName);
        playerView = findViewById(R.id.videoplayer);
        mylayout = findViewById(R.id.mylayout);
        textViewPublishon = findViewById(R.id.textViewPublishon);
        // The ID is read as an int and kept as text. If the extra holds another type, getIntExtra
        // yields the default and the ID becomes "0".
        if (getIntent().hasExtra("VideoLectureID")) {
            VideoLectureID = String.valueOf(getIntent().getIntExtra("VideoLectureID", 0));
        }
        if (getIntent().hasExtra("videoapiurl")) {
            // The names cross here: the "videoapiurl" extra fills videourl, the file name, while
            // the "videourl" extra below fills the base videoapiurl. "videofilename" is read later
            // and overrides this value when both extras are present.
            videourl = getIntent().getStringExtra("videoapiurl");
        }
        String videoname = "NA";
        if (getIntent().hasExtra("videoname")) {
            videoname = getIntent().getStringExtra("videoname");
        }
        if (getIntent().hasExtra("publishon")) {
            // String.valueOf turns a null extra into "null", so only an empty string shows NA.
            if (String.valueOf(getIntent().getStringExtra("publishon")).equals("")) {
                textViewPublishon.setText("NA");
            } else {
                textViewPublishon.setText(String.valueOf(getIntent().getStringExtra("publishon")));
            }
        }
        if (getIntent().hasExtra("flag")) {
            flag = getIntent().getStringExtra("flag");
        }
        if (getIntent().hasExtra("isliveclassa")) {
            isLiveclass = getIntent().getBooleanExtra("isliveclassa", false);
        }
        if (getIntent().hasExtra("videourl")) {
            videoapiurl = getIntent().getStringExtra("videourl");
        }
        if (getIntent().hasExtra("liveclassurls")) {
            liveclassurl = getIntent().getStringExtra("liveclassurls");
        }
        if (getIntent().hasExtra("videofilename")) {
            videourl = getIntent().getStringExtra("videofilename");
        }
        if (getIntent().hasExtra("audiourl")) {
            audioUrl = getIntent().getStringExtra("audiourl");
        }
        if (getIntent().hasExtra("alternateurl")) {
            alternatevideourl = getIntent().getStringExtra("alternateurl");
        }

        // Without a videoname extra, the title falls back to the file name held in videourl.
        if (videoname.equals("NA")) {
            textViewVideoName.setText(videourl);
        } else {
            textViewVideoName.setText(videoname);
        }
        fullscreenButton = playerView.findViewById(R.id.exo_fullscreen_icon);
        linearLayoutBackImage = playerView.findViewById(R.id.linearLayoutBackImage);
        // Example: base "vod/" and file "lec7" give "vod/lec7/playlist.m3u8". A missing base or
        // file is concatenated as "null".
        if (isLiveclass) {
            FullPath = liveclassurl + videourl + "/playlist.m3u8";
        } else {
            FullPath = videoapiurl + videourl + "/playlist.m3u8";
        }
        Play();
    }

    public void onClick(View view) {
    }

    /**
     * Builds a fresh player on every call, so onResume can call it again after releasePlayer. It
     * needs FullPath, playerView and fullscreenButton, which onCreate sets before the first call.
     */
    private void Play() {
        // Bandwidth estimates drive adaptive track selection, which lets the player move between
        // the quality variants the HLS playlist offers.
        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();

        AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(
                defaultBandwidthMeter);

        player = ExoPlayerFactory.newSimpleInstance(
                this,
                new DefaultTrackSelector(adaptiveTrackSelectionFactory),
                new DefaultLoadControl());

        playerView.setPlayer(player);
        // Kept in a field because onPlayerError reuses it to build the alternate source.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer"));
        // The concatenating source holds exactly one item, so window 0 in the seek below is this
        // stream.
        DynamicConcatenatingMediaSource mediaSource = new DynamicConcatenatingMediaSource();
        mediaSource.addMediaSource(new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(FullPath)));
        player.addListener(this);
        player.prepare(mediaSource);
        // A first build starts at the default position of window 0; a rebuild resumes where the
        // released player stopped.
        player.seekTo(0, playbackPosition > 0 ? playbackPosition : C.TIME_UNSET);
        playerView.requestFocus();
        // Playback starts once enough is buffered; the overlay stays visible until STATE_READY.
        player.setPlayWhenReady(true);

        // Each Play call sets this handler anew on the same button, replacing the earlier one. The
        // fullscreen field decides which direction it toggles.
        fullscreenButton.setOnClickListener(v -> {
            // Leaving fullscreen restores the bars, toolbar and title, forces portrait and gives
            // the player a fixed height again.
            if (fullscreen) {
                fullscreenButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerSimpleActivity.this, R.drawable.exo_controls_fullscreen_enter));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().show();
                }
                if (toolbar != null) {
                    toolbar.setVisibility(View.VISIBLE);
                }
                if (textViewVideoName != null) {
                    textViewVideoName.setVisibility(View.VISIBLE);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playerView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Converts 300 dp to pixels, for example 600 px at density 2.0.
                params.height = (int) (300 * getApplicationContext().getResources().getDisplayMetrics().density);
                playerView.setLayoutParams(params);
                fullscreen = false;
            } else {
                // Entering fullscreen hides the system bars and action bar, forces landscape and
                // lets the player fill its parent.
                fullscreenButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerSimpleActivity.this, R.drawable.exo_controls_fullscreen_exit));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (toolbar != null) {
                    toolbar.setVisibility(View.GONE);
                }
                if (textViewVideoName != null) {
                    textViewVideoName.setVisibility(View.GONE);
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playerView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playerView.setLayoutParams(params);
                fullscreen = true;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations set the same layout-fullscreen flag on the root layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mylayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mylayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Releasing after onBackPressed is harmless to repeat: releasePlayer's null check makes a
        // later release in onPause or onStop a no-op.
        releasePlayer();
        return super.onSupportNavigateUp();
    }

    /**
     * Saves the position before release so the next Play resumes there. Nulling the field tells
     * onResume to rebuild the player.
     */
    private void releasePlayer() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        // Applied on every resume. Sticky immersive mode lets the hidden bars reappear briefly
        // after a swipe and then hide again.
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Below API 24 the player is released as soon as the activity pauses. From 24 on, release
        // waits for onStop, so a paused but still visible window keeps its player.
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
        hideSystemUi();
        // Rebuilds only after a release. On the first resume after onCreate the player already
        // exists, so no second one is created.
        if (player == null) {
            Play();
        }
    }

    @Override
    public void asyncResponse(String response, int flag) {
    }

    /**
     * Builds report choices with a placeholder entry with ID "0" first. An empty array gives only
     * a placeholder. A JSON error, or a null array, appends "Not Found" after whatever items were
     * already added.
     */
    private void spinnerReport(JSONArray jsonArray) {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
        try {
            if (jsonArray.length() > 0) {
                spinnerItems.add(new SpinnerItem(String.valueOf(0), "- Select Report -"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    spinnerItems.add(new SpinnerItem(String.valueOf(jsonObject.getInt("ID")),
                            jsonObject.getString("ReportTypeName")));
                }
            } else {
                spinnerItems.add(new SpinnerItem(String.valueOf(0), "-   Select Report -"));
            }
        } catch (Exception e) {
            spinnerItems.add(new SpinnerItem(String.valueOf(0), "-  Not Found -"));

        }
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(VideoPlayerSimpleActivity.this, spinnerItems);
        spinnerreport.setAdapter(spinnerAdapter);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The overlay covers the video while the player is idle or buffering and hides once it is
        // ready. STATE_ENDED leaves the overlay as it was.
        if (playbackState == Player.STATE_READY) {
            linearLayoutBackImage.setVisibility(View.GONE);
        } else if (playbackState == Player.STATE_BUFFERING) {
            linearLayoutBackImage.setVisibility(View.VISIBLE);
        } else if (playbackState == Player.STATE_IDLE) {
            linearLayoutBackImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // An on-demand lecture switches to the alternate base once, keeping the same file name.
        // Because FullPath then contains alternatevideourl, the second block below is skipped.
        if (!isLiveclass) {
            if (alternatevideourl != null) {
                // The contains check stops a retry loop: if the alternate URL also fails, no
                // further switch is made.
                if (!FullPath.contains(alternatevideourl)) {
                    FullPath = alternatevideourl + videourl + "/playlist.m3u8";
                    HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(FullPath));
                    player.addListener(this);
                    player.prepare(hlsMediaSource);
                    // C.TIME_UNSET seeks to the stream's default position instead of resuming the
                    // saved one.
                    player.seekTo(0, C.TIME_UNSET);
                }
            }
        } else {
            Toast.makeText(this, "Not able to Play this Lecture", Toast.LENGTH_LONG).show();
        }

        // For a live class this block makes the only switch to the alternate base, after the toast
        // has been shown, and it restarts playback explicitly.
        if (alternatevideourl != null) {
            if (!FullPath.contains(alternatevideourl)) {
                FullPath = alternatevideourl + videourl + "/playlist.m3u8";
                HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(FullPath));
                if (player != null) {
                    player.addListener(this);
                    player.prepare(hlsMediaSource);
                    player.seekTo(0, C.TIME_UNSET);
                    playerView.requestFocus();
                    player.setPlayWhenReady(true);
                }
            }
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }
}
