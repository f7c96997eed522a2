/*
 * Plain data holder for one video entry: a File, a name string and a second path kept as text. The
 * adapter reads only the File to draw the thumbnail; the other fields are stored and returned
 * unchanged.
 */
package com.vellerex.calculatorvault.ui.main.detail_view.video_detail.model;

import java.io.File;

public class VideoViewModel {
    private File file_path;
    private String file_name;
    private String old_path;

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public File getFile_path() {
        return file_path;
    }

    public void setFile_path(File file_path) {
        this.file_path = file_path;
    }

    public String getOld_path() {
        return old_path;
    }

    public void setOld_path(String old_path) {
        this.old_path = old_path;
    }
}
