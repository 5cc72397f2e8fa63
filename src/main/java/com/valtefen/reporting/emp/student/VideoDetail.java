/*
 * Holds a video lecture's details, and its no-argument constructor sets every number to 0 and
 * every text field to an empty string. Most getters return fields as stored, while getPublishedOn,
 * getName, getSize and getURLThumbNail reshape or default them for display. Only IsPublish and
 * IsLiveClass have setters, and getName's suffix depends on IsLiveClass.
 */
package com.valtefen.reporting.emp.student;

import com.valtefen.reporting.core.AppUtility;

class VideoDetail {
    /**
     * These fields are final, so after construction ordinary Java code cannot change them.
     */
    private final int VideoLectureID, DailyTopicID, CommentCount, TotalViews, Dislikes, Likes,LengthInMinutes, PersonID ;
    private final String Name, VideoURL, BatchName, SubjectName, UnitName, Topic, Size, SizeUnit, Type, Category, Code, Photo, Status, FileType, UnpublishedOn, PublishedOn, UploadedBy, UploadedOn, URLThumbNail;
    private boolean IsPublish;
    private boolean IsLiveClass;

    VideoDetail() {
        this.VideoLectureID = 0;
        this.VideoURL = "";
        this.DailyTopicID = 0;
        this.BatchName = "";
        this.SubjectName = "";
        this.UnitName = "";
        this.Topic = "";
        this.Name = "";
        this.UploadedBy = "";
        this.UploadedOn = "";
        this.IsPublish = false;
        this.IsLiveClass = false;
        this.PublishedOn = "";
        this.UnpublishedOn = "";
        this.CommentCount = 0;
        this.TotalViews = 0;
        this.Dislikes = 0;
        this.Likes = 0;
        this.SizeUnit = "";
        this.Size = "";
        this.Type = "";
        this.FileType = "";
        this.Category = "";
        this.LengthInMinutes = 0;
        this.Code = "";
        this.PersonID = 0;
        this.Photo = "";
        this.Status = "";
        this.URLThumbNail = "";
    }
    public String getCode() {
        return Code;
    }

    public int getPersonID() {
        return PersonID;
    }

    public String getPhoto() {
        return Photo;
    }

    public String getStatus() {
        return Status;
    }

    public int getVideoLectureID() {
        return VideoLectureID;
    }

    public String getVideoURL() {
        return VideoURL;
    }

    public int getDailyTopicID() {
        return DailyTopicID;
    }

    public String getBatchName() {
        return BatchName;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public String getUnitName() {
        return UnitName;
    }

    public String getTopic() {
        return Topic;
    }

    public String getUploadedBy() {
        return UploadedBy;
    }

    public String getUploadedOn() {
        return UploadedOn;
    }

    public boolean isPublish() {
        return IsPublish;
    }

    public void setPublish(boolean publish) {
        IsPublish = publish;
    }

    public boolean isLiveClass() {
        return IsLiveClass;
    }

    public void setIsLiveClass(boolean isLiveClass) {
        IsLiveClass = isLiveClass;
    }

    /**
     * Null or empty gives "N/A"; otherwise the T separator becomes a space so that a value like
     * yyyy-MM-ddTHH:mm:ss fits the input pattern, and AppUtility.convertDate reformats it as day,
     * short month name, year and 12-hour time.
     */
    public String getPublishedOn() {
        if (PublishedOn != null && !PublishedOn.equals(""))
        return AppUtility.convertDate(PublishedOn.replace("T", " ") , "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy hh:mm a");
        else return "N/A";
    }

    public String getUnpublishedOn() {
        return UnpublishedOn;
    }

    public String getName() {
        // Live classes get the suffix " (SR)" and all others " (LR)", so the returned name carries
        // exactly one suffix.
        if (IsLiveClass) {
            return Name + " (SR)";
        } else  return Name + " (LR)";
    }

    public int getCommentCount() {
        return CommentCount;
    }

    public int getTotalViews() {
        return TotalViews;
    }

    public int getDislikes() {
        return Dislikes;
    }

    public int getLikes() {
        return Likes;
    }

    public String getSizeUnit() {
        return SizeUnit;
    }

    public String getSize() {
        // A null size is returned as an empty string.
        if (Size != null && !Size.equals("")) {
            return Size;
        } else  return "";
    }

    public String getFileType() {
        return FileType;
    }

    public String getType() {
        return Type;
    }

    public String getCategory() {
        return Category;
    }

    public int getLengthInMinutes() {
        return LengthInMinutes;
    }

    public String getURLThumbNail() {
        // A null or whitespace-only thumbnail is returned as "", so callers can test for the empty
        // string alone.
        if (URLThumbNail != null && !URLThumbNail.trim().equals("")) {
            return URLThumbNail;
        } else  return "";
    }
}
