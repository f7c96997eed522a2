package com.vellerex.calculatorvault.ui.main.gallery.model;

/**
 * One device media bucket in the gallery grid: its display name, the path of its cover file (the
 * newest existing one) and how many files it holds, kept as text for the label.
 */
public class GalleryModel {
    private String bucket_name;
    private String bucket_image_path;
    private String picture_count;

    public String getBucket_name() {
        return bucket_name;
    }

    public void setBucket_name(String bucket_name) {
        this.bucket_name = bucket_name;
    }

    public String getBucket_image_path() {
        return bucket_image_path;
    }

    public void setBucket_image_path(String bucket_image_path) {
        this.bucket_image_path = bucket_image_path;
    }

    public String getPicture_count() {
        return picture_count;
    }

    public void setPicture_count(String picture_count) {
        this.picture_count = picture_count;
    }
}
