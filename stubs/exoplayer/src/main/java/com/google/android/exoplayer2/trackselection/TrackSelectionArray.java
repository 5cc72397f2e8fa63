// Stand-in for the unserved ExoPlayer 2.x API: only the members the app uses.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
