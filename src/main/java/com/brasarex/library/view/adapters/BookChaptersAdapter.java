/*
 * Binds BookChapter items to a recycler list. Rows alternate between two tints of a profile
 * colour, chapters flagged as first are indented unless they open the list, and each row shows a
 * cover image with a state-list border that marks selection. The colours and the shared loading
 * placeholder are worked out once in the constructor from the skin. Selection changes can arrive
 * as a boolean payload, which updates only the selected state without rebinding the row. Clicks
 * reach the listener registered through setOnItemClickListener.
 */
package com.brasarex.library.view.adapters;

import android.graphics.drawable.Drawable;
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
import com.brasarex.library.model.BookChapter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;

import java.util.List;

/**
 * Adapter that binds BookChapter entities to a recycler view.
 */
public class BookChaptersAdapter extends RecyclerView.Adapter<BookChaptersAdapter.BookChapterViewHolder> {

    /**
     * Alpha factors applied to the profile colour for the two alternating strip styles: 0.5 for
     * normal strips and 0.2 for the others.
     */
    private static final float FIRST_STRIP_ALPHA = 0.5f;
    private static final float SECOND_STRIP_ALPHA = 0.2f;

    private Fragment fragment;
    private MyActivity myActivity;
    private List<BookChapter> items;
    private OnItemClickListener listener;
    /**
     * Comes from the skin's module profile colour, or from client_main_color when the skin leaves
     * it empty.
     */
    private int profileColor;
    private int normalBorderColor;
    private int selectedBorderColor;
    private int disabledBorderColor;
    private CircularProgressDrawable circularProgressDrawable;

    public interface OnItemClickListener {

        /**
         * Item click OnItemClickListener
         * @param view view
         * @param position position int
         * @param item BookChapter chapter
         */
        void onItemClick(View view, int position, BookChapter item);
    }

    /**
     * Constructor
     * @param items list with Book Chapter objects
     */
    public BookChaptersAdapter(MyActivity myActivity, Fragment fragment, XMLSkin xmlSkin, List<BookChapter> items) {
        this.myActivity = myActivity;
        this.fragment = fragment;
        this.items = items;

        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = myActivity.getResources().getColor(R.color.client_main_color);
        }

        // Palette borders
        normalBorderColor = myActivity.getResources().getColor(android.R.color.transparent);
        // Selected and disabled borders share the profile colour, while the normal border is
        // transparent, so only those states show a visible frame.
        selectedBorderColor = profileColor;
        disabledBorderColor = selectedBorderColor;

        // One progress drawable is shared by all rows as the Glide placeholder.
        circularProgressDrawable = AppUtils.generateCircularProgressDrawable(myActivity, xmlSkin);
    }

    @Override
    public BookChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_chapters_list_item, parent, false);
        return new BookChapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookChapterViewHolder holder, int position, List<Object> payloads) {

        // A partial bind treats the first payload as the selected flag, e.g.
        // notifyItemChanged(pos, true) marks the row selected without reloading its image; a
        // non-boolean payload would throw on the cast. With no payloads it falls through to the
        // full bind.
        if (!payloads.isEmpty()) {
            holder.itemView.setSelected((boolean) payloads.get(0));
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(BookChapterViewHolder holder, int position) {
        BookChapter bookChapter = items.get(position);

        // The model's selection flag drives the state-list border built in the view holder.
        holder.itemView.setSelected(bookChapter.isSelected());

        if (bookChapter.isRowNormalStrip()) {
            holder.itemView.setBackgroundColor(AppUtils.getColorWithAlphaFactor(profileColor, FIRST_STRIP_ALPHA));
        } else {
            holder.itemView.setBackgroundColor(AppUtils.getColorWithAlphaFactor(profileColor, SECOND_STRIP_ALPHA));
        }

        // A first chapter that is not at the top of the list is indented on the left; every other
        // row gets zero margins, which also clears any indent left on a recycled holder.
        if (position != 0 && bookChapter.isFirstChapter()){
            ((RecyclerView.LayoutParams)holder.itemView.getLayoutParams())
                    .setMargins(myActivity.getResources().getDimensionPixelSize(R.dimen.book_chapters_list_first_subchapter_margin),0, 0, 0);
        } else {
            ((RecyclerView.LayoutParams)holder.itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        if (!bookChapter.getName().isEmpty()) {
            holder.name.setText(bookChapter.getName());
        } else {
            holder.name.setText("");
        }

        GlideApp
                .with(fragment)
                .load(myActivity.getPhotoMedium(bookChapter.getImageCoverflow()))
                .placeholder(circularProgressDrawable)
                .error(R.drawable.no_photo)
                .into(holder.image);
    }

    @Override
    public long getItemId(int position){
        // The chapter's cpObjectId serves as the item id; RecyclerView uses it only when stable
        // ids are enabled.
        return items.get(position).getCpObjectId();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null == items) ? 0 : items.size();
    }

    /**
     * BookChapterViewHolder.
     */
    public class BookChapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name;
        private ImageView image;
        private View imageBorder;

        /**
         * Each holder listens for clicks on its whole row and styles itself once at creation.
         */
        public BookChapterViewHolder(final View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.chapterNameTextView);
            image = (ImageView) itemView.findViewById(R.id.chapterImageView);
            imageBorder = itemView.findViewById(R.id.chapterImageBorder);

            itemView.setOnClickListener(this);
            setStyleFromXmlSkin();
        }

        private void setStyleFromXmlSkin() {

            myActivity.setProfileFontFamily(name, "fonts/sf-ui-display-regular-webfont.ttf");

            // All three borders have a transparent fill and the same stroke width and differ only
            // in stroke colour; the selected border is passed twice to setStateListDrawable.
            Drawable selectedBorder = myActivity.createRectDrawable(myActivity.getResources().getColor(android.R.color.transparent), selectedBorderColor, R.dimen.book_chapter_selected_stroke_width);
            Drawable disabledBorder = myActivity.createRectDrawable(myActivity.getResources().getColor(android.R.color.transparent), disabledBorderColor, R.dimen.book_chapter_selected_stroke_width);
            Drawable normalBorder = myActivity.createRectDrawable(myActivity.getResources().getColor(android.R.color.transparent), normalBorderColor, R.dimen.book_chapter_selected_stroke_width);

            imageBorder.setBackground(myActivity.setStateListDrawable(selectedBorder, normalBorder, selectedBorder, disabledBorder));
        }

        @Override
        public void onClick(View v) {
            // A holder being removed or rebound can report NO_POSITION, and the click is ignored
            // then rather than indexing the list with it.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener is read without a null check, so one must be set before rows can be
            // tapped.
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
