package com.valtefen.reporting.emp.student;

/**
 * One live-class video row: its id and the video file name the player streams.
 */
public class LiveClass {
    private final String id;
    private final String videoUrl;

    public LiveClass(String id, String videoUrl) {
        this.id = id;
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
