/*
 * Lists a client's notes in a RecyclerView, showing name, message, formatted date and an optional
 * content type on each row. Row taps and long presses go to listeners set by the owner, which
 * receive the adapter position. add and remove edit the list and send the matching insert or
 * remove notice, so RecyclerView can animate the change.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Note;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

/**
 * Holds BrasaRexObject items but casts each one to Note on bind, so every item must be a
 * Note. The list is shared, so add and remove change the caller's list.
 */
public class ClientNotesListAdapter extends RecyclerView.Adapter<ClientNotesListAdapter.ViewHolder> {

    private List<BrasaRexObject> notes;
    private final Context context;
    private OnItemClickListener onItemClickListener;
    private OnLongClickListener onLongClickListener;

    public ClientNotesListAdapter(Context context, List<BrasaRexObject> listNotes) {
        this.context = context;
        this.notes = listNotes;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_notes_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The content type label shows only when the name is non-empty; getContentTypeName must
        // not return null.
        final Note note = (Note) this.notes.get(position);
        holder.noteNameTextView.setText(note.getName());
        holder.noteMessageTextView.setText(note.getMessage());
        // The note's timestamp is turned into date and time text by AppUtils.
        holder.noteDateTextView.setText(AppUtils.timestampToStringDateTime(note.getDate()));
        if (!note.getContentTypeName().isEmpty()) {
            holder.contentTypeName.setText(note.getContentTypeName());
            holder.contentTypeName.setVisibility(View.VISIBLE);
        } else {
            holder.contentTypeName.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return notes == null ? 0 : notes.size();
    }

    /**
     * Position must be between 0 and the list size; the insert comes before the notice so the
     * RecyclerView sees the new count.
     */
    public void add(int position, Note item) {
        notes.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(Note item) {
        // indexOf matches by equals. The item must be in the list, because its position is used
        // directly for both the removal and the notice.
        int position = notes.indexOf(item);
        notes.remove(position);
        notifyItemRemoved(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView noteNameTextView;
        private TextView noteDateTextView;
        private TextView noteMessageTextView;
        private TextView contentTypeName;

        public ViewHolder(View view) {
            super(view);
            this.contentTypeName = view.findViewById(R.id.contentTypeName);
            this.noteNameTextView = (TextView) view.findViewById(R.id.noteNameTextView);
            this.noteDateTextView = (TextView) view.findViewById(R.id.noteDateTimeTextView);
            this.noteMessageTextView = (TextView) view.findViewById(R.id.noteMessageTextView);
            // The whole row gets the tap and long-press listeners.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            setStyleFromXmlSkin(this);
        }

        /**
         * setOnItemClickListener must be called first. getAdapterPosition can be
         * RecyclerView.NO_POSITION (-1) while an update is pending; such a click is dropped.
         */
        @Override
        public void onClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            onItemClickListener.onItemClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // Both branches return true, so a long press is always consumed and no tap follows it.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return true;
            }
            // setOnLongClickListener must have been called before a long press reaches this line.
            onLongClickListener.onLongClickListener(v, getAdapterPosition());
            return true;
        }

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnLongClickListener {
        void onLongClickListener(View view, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }

    public void setOnLongClickListener(final OnLongClickListener mLongClickListener) {
        this.onLongClickListener = mLongClickListener;
    }

    /**
     * The context is cast to MyActivity, so the adapter must be built with a MyActivity. Styling
     * sets texts to the client main color, then bold and light fonts from asset paths for the name
     * and message.
     */
    private void setStyleFromXmlSkin(final ClientNotesListAdapter.ViewHolder holder) {
        ((MyActivity) context).setTextViewStyles((ViewGroup) holder.itemView, context.getResources().getColor(R.color.client_main_color));
        ((MyActivity) context).setProfileBoldFontFamily(holder.noteNameTextView, "fonts/sf-ui-display-semibold-webfont.ttf");
        ((MyActivity) context).setProfileLightFontFamily(holder.noteMessageTextView, "fonts/sf-ui-display-light-webfont.ttf");
    }

}
