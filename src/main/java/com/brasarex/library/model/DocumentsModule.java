package com.brasarex.library.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Documents module of a family, read from the family XML: its name, description, thumbnail,
 * position among the family's modules and its documents.
 */
public class DocumentsModule extends BrasaRexObject {

    private int id = 0;
    private String name = "";
    private String description = "";
    private String thumb = "";
    private int position = 0;
    private List<BrasaRexDocument> documents = new ArrayList<>();

    /**
     * Orders the documents by ascending position; equal positions keep their order.
     */
    public void sortDocuments() {
        Collections.sort(documents, (d1, d2) -> Integer.compare(d1.getPosition(), d2.getPosition()));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<BrasaRexDocument> getDocuments() {
        return documents;
    }

    @Override
    public long getCpObjectId() {
        return id;
    }
}
