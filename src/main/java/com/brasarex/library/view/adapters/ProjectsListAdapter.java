/*
 * Binds Task objects to swipe-layout rows, each showing a name, a date and a three-stage timeline
 * for data, orders and closing. Each stage is drawn in the profile color with a tick or result
 * icon once reached, and in gray with its default icon otherwise. Swiping is switched off on every
 * bind. Drag and drop runs through ItemTouchHelperAdapter: a touch-down on the handle asks the
 * listener to start a drag, onItemMove swaps list entries, and onFinishDrag reports the dropped
 * Task. A row is highlighted when keepItemsSelected is true and its position equals selectedItem.
 */
package com.brasarex.library.view.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.ItemTouchHelperAdapter;
import com.brasarex.library.model.Task;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.Collections;
import java.util.List;

/**
 * An adapter that handles a list of projects.
 */
public class ProjectsListAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Taps and long presses report the holder's adapter position at the time of the event.
     * onStartDrag fires on touch-down on the drag handle, and onFinishDrag receives the Task that
     * ends up at the dropped position.
     */
    public interface ProjectsListAdapterListener {
        void projectClicked(int position, boolean goToDetail);
        boolean longClickOnItem(int position);
        void onStartDrag(RecyclerView.ViewHolder holder);
        void onFinishDrag(Task project);
    }

    private final static String LOG_TAG = "ProjectsListAdapter";

    protected MyActivity myActivity;
    protected List<Task> projects;
    private boolean keepItemsSelected;

    private ProjectsListAdapterListener projectsListAdapterListener;
    /**
     * Fixed in the constructor. setStyleFromXmlSkin reads them when each holder is built, so they
     * must be set before any holder exists.
     */
    protected int profileColor;
    protected int disabledColor;
    protected int timelineDisabledColor;

    /**
     * One instance of each drawable is shared by every row that shows it, so tinting it once in
     * paintIcons colors all of those rows.
     */
    private Drawable checkedDrawable;
    private Drawable acceptedDrawable;
    private Drawable dislikeDrawable;

    /**
     * -1 means no row is selected. The value only affects the display when keepItemsSelected is
     * true.
     */
    protected int selectedItem;
    private final boolean dragAndDropEnabled;

    private XMLSkin xmlSkin;

    /**
     * Does nothing on open. bindProjectRowData removes this same instance and adds it back, so a
     * recycled row never holds the listener twice.
     */
    private final SimpleSwipeListener swipeListener = new SimpleSwipeListener() {
        @Override
        public void onOpen(SwipeLayout layout) {
        }
    };

    /**
     * Initialize the ProjectsListAdapter.
     */
    public ProjectsListAdapter(MyActivity myActivity, XMLSkin xmlSkin, List<Task> projectsList,
                               ProjectsListAdapterListener projectsListAdapterListener,
                               boolean keepItemsSelected, boolean dragAndDropEnabled) {
        this.xmlSkin = xmlSkin;
        this.keepItemsSelected = keepItemsSelected;
        this.projects = projectsList;
        this.myActivity = myActivity;
        this.projectsListAdapterListener = projectsListAdapterListener;
        this.selectedItem = -1;
        this.dragAndDropEnabled = dragAndDropEnabled;

        // A non-empty skin color drives both colors, with the disabled one derived from it.
        // Otherwise both come from the task_main_color resources.
        if (!this.xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(this.xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(this.xmlSkin.getModuleProfileColor());
        } else {
            profileColor = myActivity.getResources().getColor(R.color.task_main_color);
            disabledColor = myActivity.getResources().getColor(R.color.task_main_color_alpha3);
        }
        timelineDisabledColor = myActivity.getResources().getColor(R.color.gray69);

        checkedDrawable = myActivity.getResources().getDrawable(R.drawable.ic_project_list_tick);
        acceptedDrawable = myActivity.getResources().getDrawable(R.drawable.ic_project_closed_accepted);
        dislikeDrawable = myActivity.getResources().getDrawable(R.drawable.ic_project_closed_dislike);
    }
    

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same id, which is where the swipe adapter finds the row's
        // SwipeLayout.
        return R.id.swipeLayout;
    }

    /**
     * The index must lie between 0 and size inclusive. The list is changed before the insert is
     * announced so the RecyclerView reads the new entry.
     */
    public void add(int index, Task project) {
        projects.add(index, project);
        notifyItemInserted(index);
    }

    public void remove(Task project) {
        // The project must be in the list; indexOf picks the first equal entry. If it is absent,
        // indexOf returns -1 and List.remove throws.
        int index = projects.indexOf(project);
        projects.remove(index);
        notifyItemRemoved(index);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.projects_list_row, parent, false);
        return new ProjectViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Task p = projects.get(position);
        bindProjectRowData((ProjectViewHolder) holder, position, p);
    }

    protected void bindProjectRowData(ProjectViewHolder viewHolder, final int position, Task p) {

        // The else branch matters because holders are recycled and would otherwise keep a
        // highlight from another position.
        if (keepItemsSelected && selectedItem == position) {
            viewHolder.itemView.setSelected(true);
        } else {
            viewHolder.itemView.setSelected(false);
        }

        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        viewHolder.swipeLayout.removeSwipeListener(swipeListener);
        viewHolder.swipeLayout.addSwipeListener(swipeListener);
        // The listener and show mode are set up, but swiping stays disabled for every row.
        viewHolder.swipeLayout.setSwipeEnabled(false);

        setDragAndDrop(viewHolder.dragView, viewHolder, p);

        // Listeners get the holder's current adapter position when the event happens.
        viewHolder.rowLayout.setOnClickListener(v -> {
            int currentPosition = viewHolder.getAdapterPosition();
            if (currentPosition != RecyclerView.NO_POSITION) {
                projectsListAdapterListener.projectClicked(currentPosition, true);
            }
        });
        viewHolder.rowLayout.setOnLongClickListener(v -> {
            int currentPosition = viewHolder.getAdapterPosition();
            // Returns false when the holder has no position, so the long press is not consumed.
            // Otherwise the listener decides.
            return currentPosition != RecyclerView.NO_POSITION
                    && projectsListAdapterListener.longClickOnItem(currentPosition);
        });

        viewHolder.name.setText(p.getName());
        viewHolder.dateTextView.setText(AppUtils.timestampToStringDateTime(p.getDate()));
        viewHolder.clientIcon.setImageDrawable(checkedDrawable);
        // Example: a task that is reported or closed but has no orders gets a colored tick on
        // data, while orders and closed stay gray with their default icons.
        if (p.isReportedOrClosed()) {
            viewHolder.dataTimeline.setBackgroundColor(profileColor);
            viewHolder.dataIcon.setImageDrawable(checkedDrawable);
        } else {
            viewHolder.dataIcon.setImageDrawable(myActivity.getResources().getDrawable(R.drawable.ic_project_list_data));
            viewHolder.dataTimeline.setBackgroundColor(timelineDisabledColor);
        }

        if (!p.getOrders().isEmpty()) {
            viewHolder.orderTimeline.setBackgroundColor(profileColor);
            viewHolder.orderIcon.setImageDrawable(checkedDrawable);
        } else {
            viewHolder.orderTimeline.setBackgroundColor(timelineDisabledColor);
            viewHolder.orderIcon.setImageDrawable(myActivity.getResources().getDrawable(R.drawable.ic_project_orders));
        }

        // The closed stage turns colored only when there is at least one order and none is
        // pending. Accepted takes precedence over denied, so a task with both shows the accepted
        // icon. With neither, the stage keeps the default closed icon but still turns colored.
        if (!p.getOrders().isEmpty() && p.hasNoPendingOrder()) {
            if (p.hasAcceptedOrder()) {
                viewHolder.closeIcon.setImageDrawable(acceptedDrawable);
                viewHolder.closedTimeline.setBackgroundColor(profileColor);
            } else if (p.hasDeniedOrder()) {
                viewHolder.closeIcon.setImageDrawable(dislikeDrawable);
                viewHolder.closedTimeline.setBackgroundColor(profileColor);
            } else {
                viewHolder.closeIcon.setImageDrawable(myActivity.getResources().getDrawable(R.drawable.ic_project_list_closed));
                viewHolder.closedTimeline.setBackgroundColor(profileColor);
            }
        } else {
            viewHolder.closeIcon.setImageDrawable(myActivity.getResources().getDrawable(R.drawable.ic_project_list_closed));
            viewHolder.closedTimeline.setBackgroundColor(timelineDisabledColor);
        }
    }

    /**
     * With drag and drop off, the handle is always hidden. With it on, the handle shows only for
     * tasks where canBeDragged is true.
     */
    protected void setDragAndDrop(ImageView dragView, RecyclerView.ViewHolder holder, Task p) {
        if (dragAndDropEnabled) {
            dragView.setVisibility(p.canBeDragged() ? View.VISIBLE : View.GONE);
            dragView.setOnTouchListener((v, event) -> {
                // Only the first touch-down starts a drag. Returning false leaves the touch
                // unconsumed.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    projectsListAdapterListener.onStartDrag(holder);
                }
                return false;
            });
        } else {
            dragView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (projects == null) ? 0 : projects.size();
    }

    public Object getItem(int position) {
        return projects.get(position);
    }

    /**
     * Its constructor calls setStyleFromXmlSkin, which uses the adapter's colors and drawables, so
     * those fields must be set first.
     */
    public class ProjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        protected TextView name;
        protected SwipeLayout swipeLayout;
        protected LinearLayout swipeView;
        protected ImageView dragView;
        protected RelativeLayout rowLayout;
        protected TextView dateTextView;
        protected ImageView clientIcon;
        protected ImageView dataIcon;
        protected ImageView orderIcon;
        protected ImageView closeIcon;
        protected View dataTimeline;
        protected View orderTimeline;
        protected View closedTimeline;

        /**
         * Initialize the ProjectViewHolder.
         */
        public ProjectViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.projectName);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeLayout);
            swipeView = (LinearLayout) itemView.findViewById(R.id.swipeView);
            dragView = (ImageView) itemView.findViewById(R.id.projectsListDragView);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.projectsListRowLayout);
            dateTextView = (TextView) itemView.findViewById(R.id.dateTextView);
            clientIcon = (ImageView) itemView.findViewById(R.id.clientIcon);
            dataIcon = (ImageView) itemView.findViewById(R.id.dataIcon);
            orderIcon = (ImageView) itemView.findViewById(R.id.orderIcon);
            closeIcon = (ImageView) itemView.findViewById(R.id.closedIcon);
            dataTimeline = itemView.findViewById(R.id.dataTimeline);
            orderTimeline = itemView.findViewById(R.id.orderTimeline);
            closedTimeline = itemView.findViewById(R.id.closedTimeline);

            // The item view's own click handler does nothing and its long-click handler always
            // consumes the event. Real handling sits on rowLayout, set in bindProjectRowData.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            setStyleFromXmlSkin(this);
        }

        @Override
        public void onClick(View v) {
        }


        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    /**
     * Only stores the index. Rows show the change after they are rebound.
     */
    public void setSelectedItem(int selected) { this.selectedItem = selected; }

    /**
     * When the user changes the position of the Project.
     * @param fromPosition the position from which the project is to be moved
     * @param toPosition the position to which the project is to be moved
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Exchanges exactly two entries. With positions 2 and 3, those projects trade places and
        // notifyItemMoved animates the row to its new slot.
        Collections.swap(projects, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * When a drag ends, notifies the listener with the project at the dropped position.
     */
    @Override
    public void onFinishDrag(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        // The holder must still be bound. getAdapterPosition returns NO_POSITION (-1) otherwise,
        // and projects.get would throw.
        int toPosition = holder.getAdapterPosition();
        Task project = projects.get(toPosition);
        projectsListAdapterListener.onFinishDrag(project);
    }

    /**
     * Based on the xmlSkin, modifies the style of the views contained in the cell.
     */
    private void setStyleFromXmlSkin(ProjectViewHolder viewHolder) {
        // Applies the activity's default text styles to the whole row first, then overrides the
        // name's color states and fonts.
        myActivity.setTextViewStyles((ViewGroup) viewHolder.itemView, 0);
        viewHolder.name.setTextColor(myActivity.setColorListState(myActivity.getResources().getColor(R.color.black),
                myActivity.getResources().getColor(R.color.black),
                profileColor,
                disabledColor));
        myActivity.setProfileBoldFontFamily(viewHolder.name, "fonts/sf-ui-display-bold-webfont.ttf");
        myActivity.setProfileFontFamily(viewHolder.dateTextView, "fonts/sf-ui-display-regular-webfont.ttf");
        paintIcons();
    }

    /**
     * Runs each time a holder is created and tints the same shared instances again with the same
     * color.
     */
    private void paintIcons() {
        myActivity.paintIcon(checkedDrawable, profileColor);
        myActivity.paintIcon(acceptedDrawable, profileColor);
        myActivity.paintIcon(dislikeDrawable, profileColor);
    }
}
