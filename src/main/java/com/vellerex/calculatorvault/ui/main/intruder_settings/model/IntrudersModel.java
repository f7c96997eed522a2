package com.vellerex.calculatorvault.ui.main.intruder_settings.model;

/**
 * One intruder photo of the IntrudersPhotos folder: its file name, the capture time shown to the
 * user and the name of the app the intruder tried to open.
 */
public class IntrudersModel {
    private String photoPath;
    private String date;
    private String app_name;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }
}
