/*
 * Feeds a RecyclerView a mixed list in which date header rows and note rows are interleaved. Each
 * item's getListItemType decides the row kind: 1 means a TaskTime header and anything else a Note.
 * View holders apply the activity's profile colour and fonts once when they are created, so
 * binding only fills in text. The type passed to the constructor controls whether a note row shows
 * its author's name. Clicks on note rows go to the registered OnItemClickListener with the row's
 * position and item.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Note;
import com.brasarex.library.model.TaskTime;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class DashboardCalendarNotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final Context context;
    private XMLSkin xmlSkin;
    private List<BrasaRexObject> notes;
    /**
     * Display mode: 2 shows the user name block on note rows, and any other value hides it.
     */
    private int type;

    private OnItemClickListener onItemClickListener;



    public DashboardCalendarNotesAdapter(Context context, XMLSkin xmlSkin, List<BrasaRexObject> notes, int type)
    {
        this.context = context;
        this.xmlSkin = xmlSkin;
        this.notes = notes;
        this.type = type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // View type 1 is a time (date header) row
        if(viewType == 1)
        {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_calendar_notes_time_row, parent, false);
            return new TimeViewHolder(row);
        }
        else
        {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_calendar_notes_row, parent, false);
            return new NoteViewHolder(row);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // The casts below rely on type-1 items being TaskTime and all others being Note; a
        // mismatch throws ClassCastException.
        BrasaRexObject brasaRexObject = notes.get(position);
        if(getItemViewType(position) == 1)
        {
            bindTimeRowData((TimeViewHolder)holder, (TaskTime)brasaRexObject);
        }
        else
        {
            bindNoteRowData((NoteViewHolder)holder, (Note)brasaRexObject);
        }
    }

    private void bindNoteRowData(NoteViewHolder noteHolder, Note note)
    {
        noteHolder.noteNameTextView.setText(note.getName());
        noteHolder.noteMessageTextView.setText(note.getMessage());
        noteHolder.noteTimeTextView.setText(AppUtils.timestampToStringTime(note.getDate()));
        // Visibility is set in both branches because holders are recycled between rows.
        if(this.type == 2)
        {
            noteHolder.noteUserLayout.setVisibility(View.VISIBLE);
            noteHolder.noteUserNameTextView.setText(note.getUserName());
        }
        else
        {
            noteHolder.noteUserLayout.setVisibility(View.GONE);
        }
    }

    protected void bindTimeRowData(TimeViewHolder timeViewHolder, TaskTime taskTime)
    {
        // The pattern gives abbreviated weekday, day of month, abbreviated month name and
        // four-digit year.
        timeViewHolder.timeTextView.setText(AppUtils.timestampToStringDate(taskTime.getTimestamp(), "EEE, d MMM yyyy"));
    }



    @Override
    public int getItemViewType(int position)
    {
        // The view type comes straight from the item, so onCreateViewHolder and onBindViewHolder
        // must agree that 1 is the header type.
        return notes.get(position).getListItemType();
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so nothing is bound.
        return notes == null ? 0 : notes.size();
    }

    /**
     * Inserts into the shared list and notifies only that slot, so RecyclerView can animate it.
     * The position must lie between 0 and the current size.
     */
    public void add(int position, Note note)
    {
        notes.add(position, note);
        notifyItemInserted(position);
    }

    /**
     * The note must be in the list. indexOf matches with equals, and a missing note gives -1,
     * which the removal rejects with an exception.
     */
    public void remove(Note note)
    {
        int position = notes.indexOf(note);
        notes.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener)
    {
        this.onItemClickListener = mOnItemClickListener;
    }

    /**
     * Requires the context to be a MyActivity, or the cast throws. Runs once per holder, from its
     * constructor.
     */
    private void setNoteStyleFromXmlSkin(@NonNull NoteViewHolder viewHolder)
    {
        ((MyActivity)context).setProfileColor(viewHolder.noteNameTextView);

        ((MyActivity)context).setProfileFontFamily(viewHolder.noteTimeTextView, "fonts/sf-ui-display-regular-webfont.ttf");
        ((MyActivity)context).setProfileFontFamily(viewHolder.noteUserNameTextView, "fonts/sf-ui-display-regular-webfont.ttf");

        ((MyActivity)context).setProfileBoldFontFamily(viewHolder.noteNameTextView, "fonts/sf-ui-display-bold-webfont.ttf");
        ((MyActivity)context).setProfileFontFamily(viewHolder.noteMessageTextView, "fonts/sf-ui-display-regular-webfont.ttf");
    }

    private void setTimeStyleFromXmlSkin(@NonNull TimeViewHolder viewHolder)
    {
        ((MyActivity)context).setProfileColor(viewHolder.timeTextView);
        ((MyActivity)context).setProfileBoldFontFamily(viewHolder.timeTextView, "fonts/sf-ui-display-bold-webfont.ttf");
    }


    /**
     * Caches a note row's views and registers itself as that row's click handler.
     */
    private class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private ViewGroup noteUserLayout;
        private TextView noteUserNameTextView;
        private TextView noteNameTextView;
        private TextView noteTimeTextView;
        private TextView noteMessageTextView;

        public NoteViewHolder(@NonNull View itemView) {
            super(itemView);
            noteUserLayout          = (ViewGroup)itemView.findViewById(R.id.noteUserLayout);
            noteUserNameTextView    = (TextView)itemView.findViewById(R.id.noteUserNameTextView);
            noteNameTextView        = (TextView)itemView.findViewById(R.id.noteNameTextView);
            noteTimeTextView        = (TextView)itemView.findViewById(R.id.noteTimeTextView);
            noteMessageTextView     = (TextView)itemView.findViewById(R.id.noteMessageTextView);
            itemView.setOnClickListener(this);
            setNoteStyleFromXmlSkin(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION appears while the row is being removed or the data is changing, so such
            // clicks are dropped.
            int position = getAdapterPosition();
            if(position == RecyclerView.NO_POSITION)
            {
                return;
            }
            // The listener must be set before a note row is clicked. Header rows never register
            // for clicks.
            onItemClickListener.onItemClick(v, position, notes.get(position));
        }
    }

    private class TimeViewHolder extends RecyclerView.ViewHolder
    {

        public TextView timeTextView;

        public TimeViewHolder(@NonNull View itemView) {
            super(itemView);
            timeTextView = (TextView)itemView.findViewById(R.id.timeTextView);
            setTimeStyleFromXmlSkin(this);
        }
    }

    public interface OnItemClickListener
    {
        public void onItemClick(View view, int position, BrasaRexObject clickedTask);
    }
}
