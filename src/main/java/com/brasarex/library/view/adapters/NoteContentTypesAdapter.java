/*
 * Lists note content types by name and passes the tapped NoteContentType to a listener as an
 * Object. The constructor keeps the caller's list, binding only sets the name text, and each row
 * sets its font once when it is created.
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
import com.brasarex.library.model.NoteContentType;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class NoteContentTypesAdapter extends RecyclerView.Adapter<NoteContentTypesAdapter.ViewHolder> {


    /**
     * Held by reference; rows are read from the caller's list at bind and tap time.
     */
    private List<NoteContentType> noteContentTypes;
    private Context context;
    private OnItemClickListener listener;

    public NoteContentTypesAdapter(Context context, List<NoteContentType> objects) {
        this.context = context;
        this.noteContentTypes = objects;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.spinner_recycler_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        NoteContentType noteContentType = noteContentTypes.get(i);
        viewHolder.objectNameText.setText(noteContentType.getName());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return noteContentTypes == null ? 0 : noteContentTypes.size();
    }


    public interface OnItemClickListener {
        void onItemClick(View v, Object object);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView objectNameText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            objectNameText = itemView.findViewById(R.id.spinnerText);
            setFonts();

            itemView.setOnClickListener(this);
        }

        private void setFonts() {
            // Applied once per created row, not on each bind.
            AppUtils.setFont(objectNameText, "fonts/sf-ui-display-semibold-webfont.ttf", context);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row's position is not known yet or the row is leaving, so the
            // tap is ignored rather than indexing with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The element is read from the list at tap time, so it matches the row currently on
            // screen.
            listener.onItemClick(v, noteContentTypes.get(getAdapterPosition()));
        }
    }


}
