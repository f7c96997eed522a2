package com.vellerex.calculatorvault.ui.main.move_folder.model;

/**
 * One target folder on the move screen: its name, its full path and its file count as shown in brackets.
 */
public class ModelMove {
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
