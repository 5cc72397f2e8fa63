/*
 * Holds one video lecture's publish state: name, topic, URL, publish flag and time, category and
 * live-class flag. It implements Serializable, so it can travel as an Intent or Bundle extra. Its
 * accessors are plain getters and setters with no checks.
 */
package com.valtefen.reporting.emp.student;

import java.io.Serializable;

/**
 * Java serialization writes every field declared here, and with no serialVersionUID declared the
 * runtime computes one from the class shape, so changing the fields stops older serialized copies
 * from being read.
 */
public class PublishVideo implements Serializable {
   private int VideoLectureID;
    private String Name;
    private int TopicID;
    private boolean IsPublish;
    private String VideoURL;
    private String PublishedOn;
    private String Category;
    private boolean IsLiveClass;

    /**
     * The dailyTopicID argument is stored in TopicID, the field that getDailyTopicID and
     * setDailyTopicID read and write.
     */
    public PublishVideo(int videoLectureID, String name, int dailyTopicID, boolean isPublish, String videoURL, String publishedOn, String category, boolean isliveClass) {
        this.VideoLectureID = videoLectureID;
        this.Name = name;
        this.TopicID = dailyTopicID;
        this.IsPublish = isPublish;
        this.VideoURL = videoURL;
        this.PublishedOn = publishedOn;
        this.Category = category;
        this.IsLiveClass = isliveClass;
    }

    public void setLiveClass(boolean liveClass) {
        IsLiveClass = liveClass;
    }

    public boolean isLiveClass() {
        return IsLiveClass;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public String getPublishedOn() {
        return PublishedOn;
    }

    public void setPublishedOn(String publishedOn) {
        PublishedOn = publishedOn;
    }

    public String getVideoURL() {
        return VideoURL;
    }

    public void setVideoURL(String videoURL) {
        VideoURL = videoURL;
    }

    public boolean isPublish() {
        return IsPublish;
    }

    public void setPublish(boolean publish) {
        IsPublish = publish;
    }

    public int getDailyTopicID() {
        return TopicID;
    }

    public void setDailyTopicID(int dailyTopicID) {
        TopicID = dailyTopicID;
    }

    public int getVideoLectureID() {
        return VideoLectureID;
    }

    public void setVideoLectureID(int videoLectureID) {
        VideoLectureID = videoLectureID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
