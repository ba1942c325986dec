/*
 * Shows a book's chapters or subchapters as a horizontal, centring RecyclerView inside a
 * borderless, faintly tinted dialog. The host supplies the list and receives clicks, scroll-state
 * changes and animation callbacks. The host is the parent fragment when there is one, otherwise
 * the activity. The type passed to newInstance decides which list is read and which direction the
 * panel slides. Callers push selection changes back through notifyItemsChanged, and goToChapter
 * scrolls to a chapter by id. toShow and toHide slide by the panel's measured height, so they need
 * the view laid out first.
 */
package com.brasarex.library.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BookChapter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.CenterLinearLayoutManager;
import com.brasarex.library.view.adapters.BookChaptersAdapter;

import java.util.List;

public class BookChaptersFragment extends DialogFragment {

    private static final String LOG_TAG = "BookChaptersFragment";
    /**
     * Argument key for the type; onCreate falls back to TYPE_CHAPTERS when the key is absent.
     */
    private static final String INTENT_EXTRA_TYPE = "intentExtraType";

    public static final int TYPE_CHAPTERS = 0;
    public static final int TYPE_SUBCHAPTERS = 1;

    /**
     * Any value other than TYPE_CHAPTERS is treated as subchapters, both for the list source and
     * for the slide direction.
     */
    private int type;

    private BookChaptersFragmentListener listener;

    protected MyActivity myActivity;
    protected XMLSkin xmlSkin;

    private RecyclerView recyclerView;

    private BookChaptersAdapter adapter;

    /**
     * Kept once fetched, so a view recreated while this instance lives reuses it instead of asking
     * the listener again.
     */
    private List<BookChapter> chapters;

    /**
     * Implemented by the parent fragment when nested, otherwise by the activity; onAttach enforces
     * this.
     */
    public interface BookChaptersFragmentListener{
        void chapterClicked(BookChapter chapter, int type);
        void chaptersScrollStateChanged();
        void animationBookChaptersShow(int type);
        void animationBookChaptersHide(int type);
        List<BookChapter> getChapters();
        List<BookChapter> getSubchapters();
    }

    /**
     * Skin and type go into the arguments bundle, so both survive when the system recreates the
     * fragment.
     */
    public static BookChaptersFragment newInstance(XMLSkin xmlSkin, int type){
        BookChaptersFragment fragment = new BookChaptersFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("xmlSkin", xmlSkin );
        bundle.putInt(INTENT_EXTRA_TYPE, type);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Unchecked cast: any host activity must be a MyActivity, or attaching fails with
        // ClassCastException.
        myActivity = (MyActivity) context;

        // A parent fragment takes precedence; when nested, the activity is not consulted even if
        // it implements the listener.
        if (getParentFragment() != null){
            if (getParentFragment() instanceof BookChaptersFragmentListener) {
                listener = (BookChaptersFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + BookChaptersFragmentListener.class.toString());
            }
        }else {
            if (context instanceof  BookChaptersFragmentListener) {
                listener = (BookChaptersFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + BookChaptersFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments are required; a fragment built without newInstance has no bundle to read here.
        xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");

        type = args.getInt(INTENT_EXTRA_TYPE, TYPE_CHAPTERS);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.book_chapters_fragment, null, false);
        Drawable colorDrawable = new ColorDrawable(Color.GRAY);
        // Alpha 20 out of 255 leaves the gray backdrop only faintly visible.
        colorDrawable.setAlpha(20);
        builder.getWindow().setBackgroundDrawable(colorDrawable);
        builder.getWindow().setContentView(view);
        WindowManager.LayoutParams wlp = builder.getWindow().getAttributes();
        // Width and height use the same popup dimensions as the books dialog, and the window is
        // centred.
        wlp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        wlp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        wlp.gravity = Gravity.CENTER;
        // A tap outside the window cancels the dialog, and the soft keyboard stays hidden when it
        // opens.
        builder.setCanceledOnTouchOutside(true);
        builder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return builder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.book_chapters_fragment, container, false);

        if (chapters == null) {
            // TYPE_CHAPTERS reads getChapters and every other type reads getSubchapters. The list
            // is fetched here, not in onCreate, because a restored fragment is created before its
            // parent has loaded the book.
            chapters = type == TYPE_CHAPTERS ? listener.getChapters() : listener.getSubchapters();
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // Must run after chapters is assigned, because the adapter is built from that list.
        initRecyclerView();
        setXmlSkinStyles();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected void initRecyclerView(){
        // Horizontal and not reversed, so index 0 sits at the start.
        CenterLinearLayoutManager layoutManager = new CenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BookChaptersAdapter(myActivity, this, xmlSkin, chapters);
        // Stable ids let notifyItemChanged find children through getChildItemId; that lookup hits
        // only if the adapter's ids equal each chapter's getCpObjectId.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // The fragment's type travels with the chapter, so one listener can tell chapter taps from
        // subchapter taps.
        adapter.setOnItemClickListener((View view, int position, BookChapter chapter) -> {
            LogCp.d(LOG_TAG, "Click on: " + position);
            listener.chapterClicked(chapter, type);
        });

        // Every state change (dragging, settling, idle) is forwarded with no arguments, so the
        // listener must query any state it needs itself.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                listener.chaptersScrollStateChanged();
            }
        });
    }

    /**
     * Walks the given list, not the fragment's own; each entry is then located by id among the
     * shown items.
     */
    public void notifyItemsChanged(List<BookChapter> chapters){
        for (BookChapter chapter : chapters) {
            notifyItemChanged(chapter);
        }
    }

    private void notifyItemChanged(BookChapter chapter){
        // Update the visible child directly; otherwise notify the adapter with a payload
        boolean elementFound = false;
        // Only attached children are scanned, so a chapter scrolled off screen falls through to
        // the adapter path below.
        for (int index = 0; index < recyclerView.getChildCount(); index++){
            if (recyclerView.getChildItemId(recyclerView.getChildAt(index)) == chapter.getCpObjectId()){
                // Setting the selected flag on the existing child avoids a rebind for items
                // already on screen.
                recyclerView.getChildAt(index).setSelected(chapter.isSelected());
                elementFound = true;
                break;
            }
        }

        if (!elementFound){
            // indexOf relies on BookChapter equality, so the argument must be an element of
            // chapters or equal to one.
            int position = chapters.indexOf(chapter);
            // The selection flag is sent as a payload, letting the adapter do a partial bind
            // instead of a full one.
            adapter.notifyItemChanged(position, chapter.isSelected());
        }
    }

    public void goToChapter(long selectedChapterId) {
        // Matches on getId, unlike notifyItemChanged, which matches on getCpObjectId; the loop
        // runs over the whole list without stopping at a match.
        for (int index = 0; index < chapters.size(); index++){
            if (chapters.get(index).getId() == selectedChapterId){
                // If no chapter has the id, nothing scrolls.
                recyclerView.smoothScrollToPosition(index);
            }
        }
    }


    // --------------------------------------------------------------------------------------------
    //                                            ANIMATIONS
    // --------------------------------------------------------------------------------------------

    public void toHide(){
        Animator animation;
        // Chapters slide up and out (negative Y), subchapters slide down, each by the panel's
        // measured height. For example, a 120 px panel goes from 0 to -120 for chapters, or from 0
        // to 120 for subchapters.
        if (type == TYPE_CHAPTERS){
            animation = ObjectAnimator.ofFloat(getView().findViewById(R.id.main_content), View.TRANSLATION_Y, 0,
                    -getView().findViewById(R.id.main_content).getMeasuredHeight());
        }else {
            animation = ObjectAnimator.ofFloat(getView().findViewById(R.id.main_content), View.TRANSLATION_Y, 0,
                    getView().findViewById(R.id.main_content).getMeasuredHeight());
        }

        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Duration is the platform's long animation time, shared with toShow.
        animation.setDuration(myActivity.getResources().getInteger(android.R.integer.config_longAnimTime));
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hiding is reported only when the slide has finished, after the panel has fully
                // left its place.
                listener.animationBookChaptersHide(type);
            }
        });
        animation.start();
    }

    public void toShow(){
        Animator animation;
        // Mirror of toHide: the panel starts off-screen on the same side and slides back to 0.
        if (type == TYPE_CHAPTERS){
            animation = ObjectAnimator.ofFloat(getView().findViewById(R.id.main_content), View.TRANSLATION_Y,
                    -getView().findViewById(R.id.main_content).getMeasuredHeight(), 0);
        }else {
            animation = ObjectAnimator.ofFloat(getView().findViewById(R.id.main_content), View.TRANSLATION_Y,
                    getView().findViewById(R.id.main_content).getMeasuredHeight(), 0);
        }

        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(myActivity.getResources().getInteger(android.R.integer.config_longAnimTime));
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Showing is reported when the slide starts, before the panel moves, unlike
                // hiding, which is reported at the end.
                listener.animationBookChaptersShow(type);
            }
        });
        animation.start();
    }


    // --------------------------------------------------------------------------------------------
    //                                             STYLES
    // --------------------------------------------------------------------------------------------

    private void setXmlSkinStyles(){
    }
}
