/*
 * Binds Book items to a recycler list, each row showing the book name and its large photo, with a
 * shared progress placeholder while the image loads. The constructor keeps the activity, fragment
 * and skin and builds that placeholder. Each view holder sets its font and colour once and
 * forwards row taps, with the position and the book, to the listener registered through
 * setOnItemClickListener.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Book;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;

import java.util.List;

/**
 * Adapter that set a Book entity with recycler view.
 */
public class BooksAdapter extends RecyclerView.Adapter<BooksAdapter.BookViewHolder> {

    private OnItemClickListener listener;
    private List<Book> items;
    private CircularProgressDrawable circularProgressDrawable;

    /**
     * Package-private, unlike the other fields, so other classes in this package can reach them
     * directly.
     */
    MyActivity myActivity;
    Fragment fragment;
    XMLSkin xmlSkin;

    private int profileColor;

    public interface OnItemClickListener {

        /**
         * Item click OnItemClickListener
         * @param view view
         * @param position position int
         * @param item Book book
         */
        void onItemClick(View view, int position, Book item);
    }

    /**
     * Constructor.
     * @param items list with Book objects
     */
    public BooksAdapter(MyActivity myActivity, Fragment fragment, XMLSkin xmlSkin, List<Book> items) {
        this.myActivity = myActivity;
        this.fragment = fragment;
        this.xmlSkin = xmlSkin;
        this.items = items;

        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = myActivity.getResources().getColor(R.color.client_main_color);
        }

        // One progress drawable is shared by every row as the loading placeholder.
        circularProgressDrawable = AppUtils.generateCircularProgressDrawable(myActivity, xmlSkin);
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.books_list_item, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        Book book = items.get(position);

        // An empty name is set explicitly so a recycled row does not keep the previous book's
        // text.
        if (!book.getName().isEmpty()) {
            holder.name.setText(book.getName());
        } else {
            holder.name.setText("");
        }

        // Uses the big photo variant with Glide, tied to the fragment's lifecycle, and falls back
        // to no_photo if loading fails.
        GlideApp
                .with(fragment)
                .load(myActivity.getPhotoBig(book.getPhoto()))
                .placeholder(circularProgressDrawable)
                .error(R.drawable.no_photo)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null == items) ? 0 : items.size();
    }

    /**
     * BookViewHolder.
     */
    public class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name;
        private ImageView image;

        public BookViewHolder(final View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.bookNameTextView);
            image = (ImageView) itemView.findViewById(R.id.bookImageView);

            itemView.setOnClickListener(this);
            setStyleFromXmlSkin();
        }

        /**
         * Runs once per holder, so the font and profile colour are not reapplied on every bind.
         */
        private void setStyleFromXmlSkin() {
            myActivity.setProfileFontFamily(name, "fonts/sf-ui-display-regular-webfont.ttf");
            myActivity.setProfileColor(name);
        }

        @Override
        public void onClick(View v) {
            // Clicks that arrive while the holder has no adapter position are dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener must have been set through setOnItemClickListener, as it is used
            // without a null check.
            listener.onItemClick(v, position, items.get(position));
        }
    }

    /**
     * Click on holder listener.
     * @param listener OnItemClickListener
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }
}
