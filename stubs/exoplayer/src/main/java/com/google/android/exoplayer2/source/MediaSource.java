// Stand-in for the unserved ExoPlayer 2.x API: only the members the app uses.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.util.List;

public interface MediaSource {

    /** Stand-in only: the Uris this source would play, in order. */
    List<Uri> getUris();
}
