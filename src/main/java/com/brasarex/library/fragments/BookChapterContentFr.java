/*
 * Shows a book chapter's content as a tabbed pager with up to three sections: products, media and
 * documents. The pager cannot be swiped, and the class works either as a dialog or as an embedded
 * fragment. The chapter comes from the listener when the view is built and later through
 * updateContent. Each time, the inner adapter adds, refreshes or removes section fragments, and
 * setupContent relinks the tabs and shows the empty-state text when no section remains. The
 * section fragments call back into this class for the chapter's lists and field rules, which it
 * answers from the chapter or forwards to its own listener. startToggleAnimation slides the panel
 * in or out and reports the end unless the animation was cancelled.
 */
package com.brasarex.library.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BookChapter;
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.BookChapterContentTabLayout;
import com.brasarex.library.view.LockableViewPager;

import java.util.ArrayList;
import java.util.List;

public class BookChapterContentFr extends DialogFragment implements BookChapterProductsFr.BookChapterProductsFrListener,
        BookChapterMediaFr.BookChapterMediaFrListener  {
    private static final String LOG_TAG = "BookChapterContentFr";

    private MyActivity myActivity;
    /**
     * Set in onAttach from the parent fragment when there is one, otherwise from the activity; the
     * chapter lookup, the toggle report and the field rules all go through it.
     */
    private BookChapterContentFrListener listener;

    private TextView noContentTextView;
    private ViewGroup mainViewGroup;
    private LockableViewPager viewPager;
    private BookChapterContentTabLayout tabLayout;
    protected BookChapterContentFr.BookChapterContentViewPagerAdapter adapter;

    private XMLSkin xmlSkin;

    /**
     * The chapter on screen: fetched in onCreateView, replaced by updateContent, and read by the
     * section fragments through the getChapter* callbacks at the end of the class.
     */
    private BookChapter chapter;

    /**
     * Kept so onDestroy can cancel a running slide; the flag is set by the cancel callback because
     * Android also fires onAnimationEnd after a cancel, and the flag stops that end from being
     * reported as a finished toggle.
     */
    AnimatorSet toggleAnimator;
    boolean toggleAnimationCancelled;

    /**
     * chapterContentToggleFinished is called once for each slide that is not cancelled, with the
     * same opening flag passed to startToggleAnimation; the two field methods serve the section
     * fragments' requests.
     */
    public interface BookChapterContentFrListener {
        boolean isFieldHidden(String groupId, String exceptionId, boolean display);
        String getFieldFormat(String groupId, String fieldId);
        BookChapter getChapterToShowContent();
        void chapterContentToggleFinished(boolean opening);
    }

    /**
     * The skin is stored in the arguments bundle under "xmlSkin", which onCreate reads back, so it
     * is available again when the system recreates the fragment.
     */
    public static BookChapterContentFr newInstance(XMLSkin xmlSkin) {
        BookChapterContentFr fragment = new BookChapterContentFr();

        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is unconditional, so the host activity has to be a MyActivity; a host that
        // lacks the listener interface fails here with ClassCastException instead of failing later
        // on a null listener.
        myActivity = (MyActivity) context;
        // A parent fragment takes priority: when nested, the activity is never asked to be the
        // listener.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof BookChapterContentFr.BookChapterContentFrListener) {
                listener = (BookChapterContentFr.BookChapterContentFrListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + BookChapterContentFr.BookChapterContentFrListener.class.toString());
            }
        }
        else {
            if (context instanceof BookChapterContentFr.BookChapterContentFrListener) {
                listener = (BookChapterContentFr.BookChapterContentFrListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + BookChapterContentFr.BookChapterContentFrListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toggleAnimationCancelled = false;
        xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // Used only when the fragment is shown as a dialog: a window with no title, a gray
        // background at alpha 20 of 255, the popup dimensions and centered gravity; a touch
        // outside dismisses it and the soft keyboard starts hidden.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.book_chapter_content_fr, null, false);
        ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
        colorDrawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().setContentView(rootView);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        layoutParams.gravity = Gravity.CENTER;

        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.book_chapter_content_fr, container, false);
        noContentTextView = view.findViewById(R.id.noContentTextView);
        mainViewGroup = (ViewGroup) view.findViewById(R.id.mainContent);
        viewPager = (LockableViewPager) view.findViewById(R.id.viewPager);
        tabLayout = (BookChapterContentTabLayout) view.findViewById(R.id.tabs);
        // The chapter is requested here, not in onCreate, because a restored fragment is created
        // before its parent has loaded the book.
        if (chapter == null) chapter = listener.getChapterToShowContent();
        // setupViewPager uses chapter, tabLayout and noContentTextView, so it must run after the
        // view lookups and the chapter fetch above.
        setupViewPager(viewPager);
        setXmlSkinStyles();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling sets toggleAnimationCancelled, so the end callback that follows does not call
        // the listener after the fragment is gone.
        if (toggleAnimator != null && toggleAnimator.isRunning()) toggleAnimator.cancel();
    }

    /**
     * Fills the adapter before attaching it, so the pager's first layout already has every
     * section. Paging is disabled so that only the tabs change the section, and item 0 is products
     * whenever that tab exists, because addFragment always inserts products first.
     */
    private void setupViewPager(LockableViewPager viewPager) {
        adapter = new BookChapterContentFr.BookChapterContentViewPagerAdapter(getChildFragmentManager());
        adapter.update(chapter);
        viewPager.setAdapter(adapter);

        setupContent(myActivity, viewPager, xmlSkin);

        viewPager.setPagingEnabled(false);
        viewPager.setCurrentItem(0, false);
    }

    /**
     * Relies on viewPager and adapter created in onCreateView, so it may only be called after the
     * view exists.
     */
    public void updateContent(BookChapter chapter) {
        this.chapter = chapter;
        updateViewPager(viewPager);
    }

    /**
     * Because getItemPosition always answers POSITION_NONE, notifyDataSetChanged makes the pager
     * drop and rebuild every page, not only those whose content changed.
     */
    private void updateViewPager(LockableViewPager viewPager) {
        adapter.update(chapter);
        adapter.notifyDataSetChanged();
        setupContent(myActivity, viewPager, xmlSkin);
    }

    private void setupContent(MyActivity activity, LockableViewPager viewPager, XMLSkin xmlSkin) {
        tabLayout.setupWithViewPager(activity, viewPager, xmlSkin);
        noContentTextView.setVisibility(adapter.getFragmentList().isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Over the platform's medium animation time, two animations run together. One changes
     * viewGroup's width between 0 and the panel width, and the other moves mainViewGroup's x
     * between the right screen edge and screenWidth - width. For example, with width 400 and
     * screenWidth 1080, opening moves x from 1080 to 680 while the width grows from 0 to 400.
     */
    public void startToggleAnimation(boolean opening, ViewGroup viewGroup) {
        int width = (int) myActivity.getResources().getDimension(R.dimen.book_chapter_content_fr_width);

        DisplayMetrics metrics = new DisplayMetrics();
        myActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        ValueAnimator valueAnimator = opening ? ValueAnimator.ofInt(0, width) : ValueAnimator.ofInt(width, 0);
        // Edits viewGroup's existing layout params in place and requests a layout on every frame,
        // so viewGroup must already have layout params.
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            int val = (Integer) valueAnimator1.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
            layoutParams.width = val;
            viewGroup.requestLayout();
        });


        ObjectAnimator objectAnimatorX = opening ? ObjectAnimator.ofFloat(mainViewGroup, "x", screenWidth, screenWidth - width) :
                ObjectAnimator.ofFloat(mainViewGroup, "x", screenWidth - width, screenWidth);

        toggleAnimator = new AnimatorSet();
        toggleAnimator.setDuration(myActivity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        toggleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        toggleAnimator.playTogether(valueAnimator, objectAnimatorX);

        toggleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (!toggleAnimationCancelled) listener.chapterContentToggleFinished(opening);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);

                toggleAnimationCancelled = true;
            }
        });

        // Reset before starting so that a cancel from an earlier slide does not suppress this
        // slide's report.
        toggleAnimationCancelled = false;
        toggleAnimator.start();
    }

    /**
     * Does nothing when the chapter has no products tab.
     */
    public void updateProductUnits(List<OrderLine> orderLines) {
        BookChapterProductsFr bookChapterProductsFr = getProductsFr();
        if (bookChapterProductsFr != null) bookChapterProductsFr.updateProductUnits(orderLines);
    }

    /**
     * Returns the first products fragment in the pager's list, or null.
     */
    protected BookChapterProductsFr getProductsFr() {
        for (int i = 0; i < adapter.getFragmentList().size(); i++) {
            Fragment fragment = adapter.getFragmentList().get(i);
            if (fragment instanceof BookChapterProductsFr) return (BookChapterProductsFr) fragment;
        }
        return null;
    }

    /**
     * Keeps parallel lists of fragments and tab titles that every insert and removal keeps
     * index-aligned; a section is found by comparing its title, ignoring case, with the section's
     * string resource.
     */
    public class BookChapterContentViewPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> mFragmentList = new ArrayList<>();
        private List<String> mFragmentTitleList = new ArrayList<>();
        /**
         * An empty chapter until update stores the real one.
         */
        private BookChapter chapter = new BookChapter();

        public BookChapterContentViewPagerAdapter(FragmentManager manager){
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * Products is always inserted at index 0. Media goes just before a Documents tab in last
         * place, otherwise at the end, and anything else is appended. For example, [Documents]
         * plus media gives [Media, Documents], and adding products then gives [Products, Media,
         * Documents].
         */
        public void addFragment(Fragment fragment, String title) {
            if (title.equalsIgnoreCase(getString(R.string.book_chapter_content_section_products))) {
                mFragmentList.add(0, fragment);
                mFragmentTitleList.add(0, title);
            }
            else if (title.equalsIgnoreCase(getString(R.string.book_chapter_content_section_media))) {
                // The size check keeps get(size - 1) from reaching index -1 on an empty list.
                if (mFragmentList.size() >= 1 && mFragmentTitleList.get(mFragmentList.size() - 1).equalsIgnoreCase(
                        getString(R.string.book_chapter_content_section_documents))) {
                    mFragmentList.add(mFragmentList.size() - 1, fragment);
                    mFragmentTitleList.add(mFragmentTitleList.size() - 1, title);
                }
                else {
                    mFragmentList.add(fragment);
                    mFragmentTitleList.add(title);
                }
            }
            else {
                mFragmentList.add(fragment);
                mFragmentTitleList.add(title);
            }
        }

        public List<Fragment> getFragmentList() {
            return mFragmentList;
        }

        public BookChapter getChapter() {return chapter;}

        /**
         * For each section in order (products, media, documents), an existing tab has its list
         * refreshed, a missing tab is added, and a section with no content has its tab removed. A
         * newly added products fragment is not handed its list; it reads it in its own onCreate
         * through getChapterProducts.
         */
        public void update(BookChapter chapter) {
            this.chapter = chapter;

            if (chapter.hasProductsContent()) {
                Fragment fragment = getFragment(getString(R.string.book_chapter_content_section_products));
                // The cast holds because a tab with the products title only ever holds a
                // BookChapterProductsFr.
                if (fragment != null) ((BookChapterProductsFr) fragment).update(chapter.getProducts());
                else adapter.addFragment(BookChapterProductsFr.newInstance(xmlSkin), getString(R.string.book_chapter_content_section_products));
            }
            else {
                removeFragment(getString(R.string.book_chapter_content_section_products));
            }

            if (chapter.hasMediaContent()) {
                Fragment fragment = getFragment(getString(R.string.book_chapter_content_section_media));
                // Media and Documents share the BookChapterMediaFr class and differ only in the
                // second argument: TYPE_MEDIA here, TYPE_DOCUMENTS for documents.
                if (fragment != null) ((BookChapterMediaFr) fragment).update(chapter.getMedia());
                else adapter.addFragment(BookChapterMediaFr.Companion.newInstance(xmlSkin, BookChapterMediaFr.TYPE_MEDIA),
                        getString(R.string.book_chapter_content_section_media));
            }
            else {
                removeFragment(getString(R.string.book_chapter_content_section_media));
            }

            if (chapter.hasDocumentsContent()) {
                Fragment fragment = getFragment(getString(R.string.book_chapter_content_section_documents));
                if (fragment != null) ((BookChapterMediaFr) fragment).update(chapter.getDocuments());
                else adapter.addFragment(BookChapterMediaFr.Companion.newInstance(xmlSkin, BookChapterMediaFr.TYPE_DOCUMENTS),
                        getString(R.string.book_chapter_content_section_documents));
            }
            else {
                removeFragment(getString(R.string.book_chapter_content_section_documents));
            }
        }

        /**
         * Removes the entry at the same index from both lists so titles and fragments stay
         * aligned.
         */
        private void removeFragment(String title) {
            for (int i = 0; i < mFragmentTitleList.size(); i++) {
                if (mFragmentTitleList.get(i).equalsIgnoreCase(title)) {
                    mFragmentTitleList.remove(i);
                    mFragmentList.remove(i);
                }
            }
        }

        private Fragment getFragment(String title) {
            for (int i = 0; i < mFragmentTitleList.size(); i++) {
                if (mFragmentTitleList.get(i).equalsIgnoreCase(title)) return mFragmentList.get(i);
            }
            return null;
        }
    }

    private void setXmlSkinStyles() {
        // Applies a font, given by its asset path, to the empty-state text.
        myActivity.setProfileFontFamily(noContentTextView, "fonts/sf-ui-display-regular-webfont.ttf");
    }

    /**
     * chapter is null until onCreateView fetches it, so calls made earlier throw;
     * BookChapterProductsFr catches this in its onCreate.
     */
    @Override
    public List<ProductReference> getChapterProducts() {
        return chapter.getProducts();
    }

    /**
     * Passed straight through so the host decides visibility and format for fields inside the
     * sections.
     */
    @Override
    public boolean isFieldHidden(String blockId, String fieldId, boolean hidden) {
        return listener.isFieldHidden(blockId, fieldId, hidden);
    }

    @Override
    public String getFieldFormat(String blockId, String fieldId) {
        return listener.getFieldFormat(blockId, fieldId);
    }

    @Override
    public List<BrasaRexDocument> getChapterMedia() {
        return chapter.getMedia();
    }

    @Override
    public List<BrasaRexDocument> getChapterDocuments() {
        return chapter.getDocuments();
    }
}
