package com.brasarex.library.model;

import java.io.Serializable;

/**
 * Media package to download and extract: its url, its size in bytes and the folder it goes to.
 * Serializable because the list travels to DownloadFilesService in an Intent.
 */
public class DownloadableFile implements Serializable {

    private String url = "";
    private long size = 0;
    private String folder = "";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
}
