/*
 * Holds two document lists, XML files and media files, each starting empty; the setters store the
 * given list itself, so later changes made by the caller show through the getters.
 */
package com.brasarex.library.model;

import java.util.ArrayList;
import java.util.List;

public class ContentFiles extends BrasaRexObject {
    List<BrasaRexDocument> xmlFiles;
    List<BrasaRexDocument> mediaFiles;

    public ContentFiles() {
        xmlFiles = new ArrayList<>();
        mediaFiles = new ArrayList<>();
    }

    public List<BrasaRexDocument> getXmlFiles() {
        return xmlFiles;
    }

    public void setXmlFiles(List<BrasaRexDocument> xmlFiles) {
        this.xmlFiles = xmlFiles;
    }

    public List<BrasaRexDocument> getMediaFiles() {
        return mediaFiles;
    }

    public void setMediaFiles(List<BrasaRexDocument> mediaFiles) {
        this.mediaFiles = mediaFiles;
    }
}
