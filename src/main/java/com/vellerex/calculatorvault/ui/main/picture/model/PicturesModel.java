package com.vellerex.calculatorvault.ui.main.picture.model;

/**
 * One folder of a vault grid (pictures, videos, or a move target): its name, its full path and its file count as shown in brackets.
 */
public class PicturesModel {
    private String folder_name;
    private String directory;
    private String size;

    public String getFolder_name() {
        return folder_name;
    }

    public void setFolder_name(String folder_name) {
        this.folder_name = folder_name;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
