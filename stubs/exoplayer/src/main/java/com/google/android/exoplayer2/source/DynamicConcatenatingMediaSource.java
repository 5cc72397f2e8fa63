// Stand-in for the unserved ExoPlayer 2.x API: only the members the app uses.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class DynamicConcatenatingMediaSource implements MediaSource {

    private final List<MediaSource> sources = new ArrayList<>();

    public void addMediaSource(MediaSource mediaSource) {
        sources.add(mediaSource);
    }

    @Override
    public List<Uri> getUris() {
        List<Uri> uris = new ArrayList<>();
        for (MediaSource source : sources) {
            uris.addAll(source.getUris());
        }
        return uris;
    }
}
