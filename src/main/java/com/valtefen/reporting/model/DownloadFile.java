package com.valtefen.reporting.model;

/**
 * What a download request saves: the file lands as name.extension in folderName on external
 * storage. A blank message means no progress dialog.
 */
public class DownloadFile {
    private final String Name;
    private final String Extension;
    private final String FolderName;
    private final String Message;

    public DownloadFile(String name, String extension, String folderName, String message) {
        this.Name = name;
        this.Extension = extension;
        this.FolderName = folderName;
        this.Message = message;
    }

    public String getName() {
        return Name;
    }

    public String getExtension() {
        return Extension;
    }

    public String getFolderName() {
        return FolderName;
    }

    public String getMessage() {
        return Message;
    }
}
