/*
 * Models one book chapter parsed by Gson, forming a tree through its subchapter list, with each
 * node carrying its own products, documents, media and image names. initSelection marks the first
 * child when none is marked, and getSelectedSubchapter reads the mark back. resetProductOrderItems
 * walks the tree depth first, so one call on the root reaches every chapter.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BookChapter extends BrasaRexObject {

    /**
     * Gson builds instances through the no-arg constructor, so these initializers run and any key
     * absent from the JSON keeps its default here, such as id 0.
     */
    @SerializedName("book_chapter_id") private long id = 0;
    @SerializedName("book_id") private long bookId = 0;
    @SerializedName("parent_book_chapter_id") private long parentBookChapterId = 0;
    private String name = "", token = "";
    private int position = 0;
    private String file = "m_nophoto.jpg";
    @SerializedName("imagecoverflow") private String imageCoverflow = "b_nophoto.jpg";
    @SerializedName("imagebackground") private String imageBackground = "b_nophoto.jpg";
    @SerializedName("productos") private List<ProductReference> products = new ArrayList<>();
    /**
     * These two lists have no annotation, so Gson maps them by field name to the keys "documents"
     * and "media".
     */
    List<BrasaRexDocument> documents = new ArrayList<>();
    List<BrasaRexDocument> media = new ArrayList<>();

    @SerializedName("child") private List<BookChapter> subchapters = new ArrayList<>();

    private boolean selected = false;

    private boolean rowNormalStrip = true, isFirstChapter = false;

    public BookChapter() {
    }

    /**
     * A marked child whose own id is 0 looks unmarked here, because the fallback from
     * getSelectedSubchapter also has id 0, so the first child gets marked too. With no children
     * nothing happens.
     */
    public void initSelection() {
        if (!subchapters.isEmpty() && getSelectedSubchapter().getId() == 0) {
            subchapters.get(0).setSelected(true);
        }
    }

    /**
     * Returns the first marked child in list order. When none is marked or the list is empty, it
     * returns a fresh chapter with id 0 instead of null.
     */
    public BookChapter getSelectedSubchapter() {
        for (BookChapter chapter: subchapters) {
            if (chapter.isSelected()) {
                return chapter;
            }
        }

        return new BookChapter();
    }

    /**
     * The null checks cover lists replaced through the setters, which accept null.
     */
    public boolean hasProductsContent() {
        return (products != null && !products.isEmpty());
    }

    public boolean hasMediaContent() {
        return (media != null && !media.isEmpty());
    }

    public boolean hasDocumentsContent() {
        return (documents != null && !documents.isEmpty());
    }


    /**
     * Clears this chapter's product order items first, then recurses into each subchapter,
     * reaching nested chapters at any depth.
     */
    public void resetProductOrderItems() {
        if (hasProductsContent()) {
            for (Product product: getProducts()) {
                product.resetOrderItems();
            }
        }
        for (BookChapter chapter: subchapters) {
            chapter.resetProductOrderItems();
        }
    }


    @Override
    public long getCpObjectId() {
        return id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentBookChapterId() {
        return parentBookChapterId;
    }

    public void setParentBookChapterId(long parentBookChapterId) {
        this.parentBookChapterId = parentBookChapterId;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * The photo is the file name, which stays "m_nophoto.jpg" unless the JSON or setFile replaces
     * it.
     */
    @Override
    public String getPhoto() {
        return file;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getImageCoverflow() {
        return imageCoverflow;
    }

    public void setImageCoverflow(String imageCoverflow) {
        this.imageCoverflow = imageCoverflow;
    }

    public String getImageBackground() {
        return imageBackground;
    }

    public void setImageBackground(String imageBackground) {
        this.imageBackground = imageBackground;
    }

    public List<ProductReference> getProducts() {
        return products;
    }

    public void setProducts(List<ProductReference> products) {
        this.products = products;
    }

    public List<BrasaRexDocument> getDocuments() {
        return documents;
    }

    public void setDocuments(List<BrasaRexDocument> documents) {
        this.documents = documents;
    }

    public List<BrasaRexDocument> getMedia() {
        return media;
    }

    public void setMedia(List<BrasaRexDocument> media) {
        this.media = media;
    }

    public List<BookChapter> getSubchapters() {
        return subchapters;
    }

    public void setSubchapters(List<BookChapter> subchapters) {
        this.subchapters = subchapters;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Marking is not exclusive: setting one child does not clear its siblings, and
     * getSelectedSubchapter returns the first marked one.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isRowNormalStrip() {
        return rowNormalStrip;
    }

    public void setRowNormalStrip(boolean rowNormalStrip) {
        this.rowNormalStrip = rowNormalStrip;
    }

    public boolean isFirstChapter() {
        return isFirstChapter;
    }

    public void setFirstChapter(boolean firstChapter) {
        isFirstChapter = firstChapter;
    }

}
