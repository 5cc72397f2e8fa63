// Stand-in for the unserved ExoPlayer 2.x API: only the members the app uses.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays nothing. prepare() keeps and logs the media's Uris, then posts BUFFERING and READY to the
 * listeners on the main Looper. release() drops any post still pending.
 */
public class SimpleExoPlayer implements Player {

    private static final String TAG = "ExoPlayerStandIn";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private List<Uri> mediaUris = new ArrayList<>();
    private boolean playWhenReady;
    private long positionMs;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        handler.removeCallbacksAndMessages(null);
        mediaUris = mediaSource.getUris();
        Log.i(TAG, "prepare " + mediaUris);
        handler.post(() -> notifyState(STATE_BUFFERING));
        handler.post(() -> notifyState(STATE_READY));
    }

    private void notifyState(int playbackState) {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    /** Stand-in only: the first Uri given to the last prepare(), or null before any. */
    public Uri getMediaUri() {
        return mediaUris.isEmpty() ? null : mediaUris.get(0);
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.positionMs = positionMs == C.TIME_UNSET ? 0 : positionMs;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public long getCurrentPosition() {
        return positionMs;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }
}
