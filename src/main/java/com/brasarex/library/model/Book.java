/*
 * Represents a book whose chapters hold subchapters, and parses books from JSON with custom Gson
 * type adapters inside Firebase Performance traces. initSelections makes sure a chapter is
 * selected, defaulting to the first, and then delegates further selection to it.
 * getSubchaptersList flattens the subchapters of all chapters and sets row flags on them. update
 * copies products from another book into the subchapters with matching ids.
 */
package com.brasarex.library.model;

import com.brasarex.library.utils.BooleanTypeAdapter;
import com.brasarex.library.utils.DoubleTypeAdapter;
import com.brasarex.library.utils.FloatTypeAdapter;
import com.brasarex.library.utils.GsonParser;
import com.brasarex.library.utils.IntegerTypeAdapter;
import com.brasarex.library.utils.LongTypeAdapter;
import com.brasarex.library.utils.StringTypeAdapter;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Book extends BrasaRexObject {

    //<editor-fold desc="Fields">

    @SerializedName("book_id")
    private long id = 0;

    private String name = "";

    /**
     * This default is what getPhoto returns when the JSON has no "file".
     */
    private String file = "m_nophoto.jpg";

    private List<BookChapter> chapters = new ArrayList<>();

    //</editor-fold>


    //<editor-fold desc="Functions">

    public void initSelections() {
        // With no chapters, nothing gets selected.
        if (!this.chapters.isEmpty()) {
            BookChapter bookChapter = getSelectedChapter();
            // A zero id is treated as no selected chapter. The first chapter is then marked
            // selected and used instead.
            if (bookChapter.getId() == 0) {
                bookChapter = this.chapters.get(0);
                bookChapter.setSelected(true);
            }

            bookChapter.initSelection();
        }
    }

    /**
     * The first selected chapter wins, and later selected ones are ignored. When none is selected,
     * a fresh BookChapter is returned.
     */
    private BookChapter getSelectedChapter() {
        for (BookChapter bookChapter : this.chapters) {
            if (bookChapter.isSelected()) {
                return bookChapter;
            }
        }

        return new BookChapter();
    }

    public BookChapter getSelectedSubchapter() {
        BookChapter firstBookChapter = getSelectedChapter();

        // With no selected chapter, the placeholder itself is returned instead of one of its
        // subchapters.
        if (firstBookChapter.getId() != 0) {
            return firstBookChapter.getSelectedSubchapter();
        } else {
            return firstBookChapter;
        }
    }

    /**
     * Mutates the subchapters each time it is called. Chapters with no subchapters still flip
     * isOdd. For example, chapters A with two subchapters and B with one give A0 (first, strip
     * true), A1 (strip true) and B0 (first, strip false). The first-chapter flag is only ever set
     * to true here.
     */
    public List<BookChapter> getSubchaptersList() {
        List<BookChapter> subchapters = new ArrayList<>();

        boolean isOdd = false;
        for (BookChapter bookChapter : chapters) {
            isOdd = !isOdd;
            for (int i = 0; i < bookChapter.getSubchapters().size(); i++) {
                BookChapter subchapter = bookChapter.getSubchapters().get(i);

                if (i == 0) {
                    subchapter.setFirstChapter(true);
                }

                subchapter.setRowNormalStrip(isOdd);
                subchapters.add(subchapter);
            }
        }

        return subchapters;
    }

    @Override
    public void update(BrasaRexObject updatedObject) {
        // Throws ClassCastException if the argument is not a Book.
        Book updatedBook = (Book) updatedObject;
        // Subchapters are matched by getCpObjectId, and the first match wins. Subchapters with no
        // match keep their current products.
        List<BookChapter> updatedSubchapters = updatedBook.getSubchaptersList();

        for (BookChapter bookChapter : this.getSubchaptersList()) {
            for (BookChapter updatedSubchapter : updatedSubchapters) {
                if (bookChapter.getCpObjectId() == updatedSubchapter.getCpObjectId()) {
                    bookChapter.setProducts(updatedSubchapter.getProducts());
                    break;
                }
            }
        }
    }

    public void resetProductOrderItems() {
        for (BookChapter chapter : this.chapters) {
            chapter.resetProductOrderItems();
        }
    }

    public static List<Book> parseBooks(String jsonBooks) {
        // Start performance trace
        Trace perfTrace = FirebasePerformance.startTrace("parseBooks");

        // The input passes through GsonParser first, with an array expected.
        jsonBooks = GsonParser.validateJsonString(jsonBooks, GsonParser.JSON_LIST_TYPE_ARRAY);
        // Only long and String adapters are registered here. parseBook registers adapters for more
        // types.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .create();

        Type listType = new TypeToken<List<Book>>() {
        }.getType();

        // The TypeToken carries the generic element type, so each element is built as a Book.
        List<Book> books = gson.fromJson(jsonBooks, listType);

        // Stop performance trace
        perfTrace.stop();

        return books;
    }

    public static Book parseBook(String jsonBook) {
        // Start performance trace
        Trace perfTrace = FirebasePerformance.startTrace("parseBook");

        // The input passes through GsonParser first, with an object expected.
        jsonBook = GsonParser.validateJsonString(jsonBook, GsonParser.JSON_OBJECT_TYPE);
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(float.class, new FloatTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .create();

        Book book = gson.fromJson(jsonBook, Book.class);

        // Stop performance trace
        perfTrace.stop();

        return book;
    }

    //</editor-fold>


    //<editor-fold desc="BrasaRexObject">

    @Override
    public long getCpObjectId() {
        return this.id;
    }

    //</editor-fold>


    //<editor-fold desc="Getters/setters">

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPhoto() {
        return this.file;
    }

    public String getFile() {
        return this.file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public List<BookChapter> getChapters() {
        return this.chapters;
    }

    public void setChapters(List<BookChapter> chapters) {
        this.chapters = chapters;
    }

    //</editor-fold>

}
