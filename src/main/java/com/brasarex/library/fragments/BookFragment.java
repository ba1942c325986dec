/*
 * Shows a book in a dialog-style fragment built from three parts: a swipeable pager of subchapter
 * images, two child lists (chapters and subchapters), and a hideable chapter-content panel opened
 * by a side button. Selection state lives on the Book's chapter objects. goToChapter and
 * goToSubchapter keep the lists, the pager and the content panel in step, whichever of them the
 * user moved. A Handler timer switches to full screen after five seconds without interaction,
 * collapsing the host toolbar, the lists and the button. Tapping a background image toggles full
 * screen, and an open content panel blocks it. The host listener must be attached before
 * onCreateView, because initData reads the book from it.
 */
package com.brasarex.library.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brasarex.library.R;
import com.brasarex.library.activities.books.BooksActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Book;
import com.brasarex.library.model.BookChapter;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableViewPager;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for both chapter lists and for the content panel, so child fragments drive
 * navigation through the callbacks near the end of the class.
 */
public class BookFragment extends DialogFragment implements
        BookChaptersFragment.BookChaptersFragmentListener,
        BookChapterContentFr.BookChapterContentFrListener {

    private static final String LOG_TAG = "BookFragment";

    /**
     * Read back from the arguments in onCreate and passed on to every child fragment and to the
     * pager adapter.
     */
    protected XMLSkin xmlSkin;
    /**
     * Set by a cast in onAttach, so a host that is not a MyActivity throws ClassCastException
     * there.
     */
    protected MyActivity myActivity;
    private BookFragmentListener listener;

    // Fields
    private Book book;
    private List<BookChapter> subchapters;
    /**
     * Computed once in initData. They decide whether each list is visible at start and whether
     * full-screen toggling touches it at all.
     */
    private boolean showChaptersList, showSubchaptersList;
    /**
     * While fullScreenBlocked is true (content panel open), startWithReset does nothing and image
     * taps do not toggle full screen.
     */
    private boolean isFullScreen, fullScreenBlocked;
    /**
     * Created in onCreate, so it exists before onResume and onPause use it.
     */
    private AutoFullScreenTask autoFullScreenTask;

    /**
     * Pixel height used both as the toolbar's animation range and as the amount the main content
     * height changes.
     */
    private int actionBarHeight;
    /**
     * Defaults to strong_cyan and is replaced by the skin's module color when that color string is
     * non-empty.
     */
    private int profileColor;
    private int blackColor;

    // Views
    private ViewGroup mainContent;
    private LockableViewPager bgViewPager;
    private FrameLayout bookChaptersContainer, bookSubchaptersContainer, bookChapterContentContainer;
    private BookChaptersFragment bookChaptersFragment, bookSubchaptersFragment;
    private BookChapterContentFr bookChapterContentFr;
    private ImageButton showChapterContentButton;

    /**
     * Supplied by the parent fragment if there is one, otherwise by the activity. It provides the
     * book, the toolbar to collapse, and field rules forwarded to the content panel.
     */
    public interface BookFragmentListener {
        Book getBook();
        Toolbar getToolbar();
        boolean isFieldHidden(String hiddenFieldsVariable, String fieldId, boolean isMultimeter);
        String getFieldFormat(String fieldId, String mainTableName);
    }

    /**
     * The skin is the only argument. It is stored in the Bundle so it survives recreation, and
     * onCreate reads it back under the same "xmlSkin" key.
     */
    public static BookFragment newInstance(XMLSkin xmlSkin) {
        BookFragment f = new BookFragment();

        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach runs before onCreate, so myActivity is available for getActionBarHeight and the
        // other setup steps.
        myActivity = (MyActivity) context;

        // We check if the parent Fragment implements the interface listener. Otherwise we check the Activity.
        if (getParentFragment() != null) {
            // A parent fragment takes precedence over the activity. A parent that does not
            // implement the interface throws, even if the activity would.
            if (getParentFragment() instanceof BookFragmentListener) {
                listener = (BookFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " +
                        BookFragmentListener.class.toString());
            }
        } else {
            if (context instanceof BookFragmentListener) {
                listener = (BookFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " +
                        BookFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires creation through newInstance. Without arguments, getArguments returns null and
        // this line fails.
        xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");

        autoFullScreenTask = new AutoFullScreenTask();
        isFullScreen = false;
        fullScreenBlocked = false;
        profileColor = getResources().getColor(R.color.strong_cyan);
        blackColor = getResources().getColor(R.color.black);

        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }

        // Resolved once from the activity theme. Later toolbar and content animations reuse this
        // value.
        actionBarHeight = getActionBarHeight();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // Create a new Dialog
        Dialog dialog = new Dialog(getActivity());

        // The title bar is removed before content is set, because requestWindowFeature has to come
        // before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View viewDialog = inflater.inflate(R.layout.book_fragment, null,false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        // Alpha runs from 0 to 255, so 20 leaves the gray background at roughly 8% opacity.
        dialog.getWindow().getDecorView().getBackground().setAlpha(20);
        dialog.getWindow().setContentView(viewDialog);


        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Popup size comes from dimension resources, and the window is centered on screen.
        int width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        int height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.gravity = Gravity.CENTER;

        // Touching outside the popup cancels the dialog.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View bookFragmentView = inflater.inflate(R.layout.book_fragment, container, false);

        // Book data is loaded here, not in onCreate, because a restored fragment is created before
        // the host holds the book.
        if (book == null) {
            initData();
        }

        mainContent = bookFragmentView.findViewById(R.id.mainContent);
        bgViewPager = bookFragmentView.findViewById(R.id.backgroundViewPager);
        bookChaptersContainer = bookFragmentView.findViewById(R.id.bookChaptersContainer);
        bookSubchaptersContainer = bookFragmentView.findViewById(R.id.bookSubchaptersContainer);
        bookChapterContentContainer = bookFragmentView.findViewById(R.id.bookChapterContentContainer);
        showChapterContentButton = bookFragmentView.findViewById(R.id.showChapterContentButton);

        // initData has to run first: the pager adapter, the initial page and the list visibility
        // flags all read book and subchapters.
        setupBackgroundViewPager(bgViewPager);
        initChaptersAndSubchapters();
        initShowChapterContentButton();
        initBookChapterContainer();

        setXmlSkinStyles();

        return bookFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        autoFullScreenTask.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFullScreen) {
            autoFullScreenTask.startWithReset();
        }
    }

    private void initData() {
        book = listener.getBook();
        // Cached once. The pager adapter and all navigation index into this same list, so a pager
        // position equals an index here.
        subchapters = book.getSubchaptersList();
        book.initSelections();

        // Example: one chapter with four subchapters hides the chapters list and shows subchapters
        // only if singleChapterShowSubchapters is true. Three chapters with one subchapter shows
        // only the chapters list.
        showChaptersList = book.getChapters().size() > 1;
        showSubchaptersList = subchapters.size() > 1 &&
                (book.getChapters().size() > 1 || BooksActivity.singleChapterShowSubchapters(myActivity));
    }

    private void initChaptersAndSubchapters() {
        // List type 0: chapters list, 1: subchapters list
        bookChaptersFragment = BookChaptersFragment.newInstance(xmlSkin, BookChaptersFragment.TYPE_CHAPTERS);
        bookSubchaptersFragment = BookChaptersFragment.newInstance(xmlSkin, BookChaptersFragment.TYPE_SUBCHAPTERS);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        // Each setCustomAnimations call applies to the operations added after it, so chapters
        // slide from the top and subchapters from the bottom.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_from_top);
        fragmentTransaction.replace(bookChaptersContainer.getId(), bookChaptersFragment);
        // A list that is not needed is still added, but hidden in the same transaction, so it
        // exists without ever becoming visible.
        if (!showChaptersList) fragmentTransaction.hide(bookChaptersFragment);

        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_from_bottom);
        fragmentTransaction.replace(bookSubchaptersContainer.getId(), bookSubchaptersFragment);
        if (!showSubchaptersList) fragmentTransaction.hide(bookSubchaptersFragment);

        fragmentTransaction.commit();
    }

    private void initShowChapterContentButton() {
        // Before layout, getMeasuredWidth is 0, and the slide-in uses that width as its distance.
        // The listener therefore waits for the first layout and then removes itself, so the
        // slide-in runs once.
        showChapterContentButton.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // Now we can retrieve the view's size
                        showChapterContentButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Slide the button in
                        toggleShowChapterContentButton(true);
                    }
                });
    }

    private void setupBackgroundViewPager(LockableViewPager layout) {
        // The adapter gets the same subchapters list, so page positions and list indexes agree.
        layout.setAdapter(new BgViewPagerAdapter(myActivity, BookFragment.this, xmlSkin, subchapters));
        layout.setPagingEnabled(true);

        // Set last selected subchapter
        BookChapter lastSelectedSubchapter = book.getSelectedSubchapter();
        // Jumps without animation, and before the page listener is added, so restoring the saved
        // page does not run goToSubchapter.
        layout.setCurrentItem(subchapters.indexOf(lastSelectedSubchapter), false);

        layout.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Navigation code also calls setCurrentItem, which re-enters here. By then the
            // subchapter is already selected, so goToSubchapter returns without doing anything and
            // the loop stops.
            public void onPageSelected(int position) {
                BookChapter selectedSubchapter = subchapters.get(position);
                goToSubchapter(selectedSubchapter);

                // Every page change restarts the five-second countdown to full screen.
                if (!isFullScreen) {
                    autoFullScreenTask.startWithReset();
                }
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initBookChapterContainer() {
        // showChapterContentButton
        showChapterContentButton.setOnClickListener(view -> toggleChapterContentFragment());

        bookChapterContentFr = BookChapterContentFr.newInstance(xmlSkin);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(bookChapterContentContainer.getId(), bookChapterContentFr);
        // The content panel is added hidden. It only appears through toggleChapterContentFragment.
        fragmentTransaction.hide(bookChapterContentFr);
        fragmentTransaction.commit();
    }

    /**
     * isHidden is read before this method commits anything, so all three checks see the same
     * state. Showing is committed here, but hiding is left to chapterContentToggleFinished once
     * the panel's closing animation ends.
     */
    private void toggleChapterContentFragment() {
        if (bookChapterContentFr.isHidden()) {
            // Opening the panel blocks auto full screen and cancels any pending countdown. Closing
            // it unblocks the timer and restarts the countdown.
            fullScreenBlocked = true;
            autoFullScreenTask.stop();
        } else {
            fullScreenBlocked = false;
            autoFullScreenTask.startWithReset();
        }

        startShowChapterContentButtonAnimation(bookChapterContentFr.isHidden());

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (bookChapterContentFr.isHidden()) {
            fragmentTransaction.show(bookChapterContentFr);
            bookChapterContentFr.startToggleAnimation(true, bookChapterContentContainer);
        } else {
            // Closing only starts the animation, and the panel stays shown until the callback
            // hides it.
            bookChapterContentFr.startToggleAnimation(false, bookChapterContentContainer);
        }

        fragmentTransaction.commit();
    }

    private void startShowChapterContentButtonAnimation(boolean showChapterContent) {
        // Stays disabled until chapterContentToggleFinished re-enables it, so a second tap cannot
        // start a toggle mid-animation.
        showChapterContentButton.setEnabled(false);

        ValueAnimator colorAnimation;
        if (showChapterContent) {
            // Opening fades the button from the profile color to black, and closing fades it back,
            // matching the two colors given to setXmlSkinStyles.
            colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), profileColor, blackColor);
        } else {
            colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), blackColor, profileColor);
        }
        colorAnimation.setDuration(myActivity.getResources().getInteger(android.R.integer.config_longAnimTime));
        colorAnimation.addUpdateListener(animator -> showChapterContentButton.setBackgroundColor((int) animator.getAnimatedValue()));
        colorAnimation.start();
    }

    @Override
    public void chapterContentToggleFinished(boolean fragmentVisible) {
        if (!fragmentVisible) {
            showChapterContentButton.setSelected(false);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.hide(bookChapterContentFr);
            fragmentTransaction.commit();
        } else {
            showChapterContentButton.setSelected(true);
        }

        showChapterContentButton.setEnabled(true);
    }

    /**
     * The flag is flipped first, so the timer call and the three toggles all see the new state.
     * Entering full screen stops the timer. Leaving it restarts the countdown, so full screen
     * returns after five more idle seconds.
     */
    private void toggleFullScreen() {
        isFullScreen = !isFullScreen;
        if (isFullScreen) {
            autoFullScreenTask.stop();
        } else {
            autoFullScreenTask.startWithReset();
        }

        toggleActionBar(!isFullScreen);
        toggleChapterAndSubchapterFragments(!isFullScreen);
        toggleShowChapterContentButton(!isFullScreen);
    }

    private void toggleActionBar(boolean isExpand) {
        animateToggleActionBar(listener.getToolbar(), isExpand);
    }

    /**
     * Content and toolbar heights animate together with one duration and interpolator. Example:
     * content measured at 1000 px with a 56 px bar; expanding animates content 1000 to 944 and
     * toolbar 0 to 56, and collapsing does the reverse.
     */
    private void animateToggleActionBar(Toolbar toolbar, boolean isExpand) {
        LogCp.d(LOG_TAG, "mainContent: " + mainContent.getMeasuredHeight());
        LogCp.d(LOG_TAG, "actionBarHeight: " + actionBarHeight);

        ValueAnimator valAnimator = getMainContentAnimator(isExpand);
        ValueAnimator valAnimatorToolbar = getActionBarAnimator(toolbar, isExpand);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(myActivity.getResources().getInteger(android.R.integer.config_longAnimTime));
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(valAnimator, valAnimatorToolbar);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When collapsing, the toolbar becomes GONE only after its height reaches 0. When
                // expanding, getActionBarAnimator already made it visible.
                if (isExpand) {
                    toolbar.setVisibility(View.VISIBLE);
                } else {
                    toolbar.setVisibility(View.GONE);
                }

                super.onAnimationEnd(animation);
            }
        });
        set.start();
    }

    private ValueAnimator getMainContentAnimator(boolean isExpand) {
        ValueAnimator valAnimator;
        if (isExpand) {
            // Both ends come from the current measured height, so each toggle moves the content by
            // exactly actionBarHeight from wherever it is now.
            valAnimator = ValueAnimator.ofInt(mainContent.getMeasuredHeight(), mainContent.getMeasuredHeight() - actionBarHeight);
        } else {
            valAnimator = ValueAnimator.ofInt(mainContent.getMeasuredHeight(), mainContent.getMeasuredHeight() + actionBarHeight);
        }
        valAnimator.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            LogCp.d(LOG_TAG, "mainContent value: " + value);
            mainContent.getLayoutParams().height = value;
            mainContent.requestLayout();
        });

        return valAnimator;
    }

    private ValueAnimator getActionBarAnimator(Toolbar toolbar, boolean isExpand) {
        ValueAnimator valAnimatorToolbar;
        if (isExpand) {
            // Made visible before the animation starts so its growth from height 0 is visible.
            toolbar.setVisibility(View.VISIBLE);
            valAnimatorToolbar = ValueAnimator.ofInt(0, actionBarHeight);
        } else {
            valAnimatorToolbar = ValueAnimator.ofInt(actionBarHeight, 0);
        }
        valAnimatorToolbar.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            LogCp.d(LOG_TAG, "toolbar value: " + value);
            toolbar.getLayoutParams().height = value;
            toolbar.requestLayout();
        });

        return valAnimatorToolbar;
    }

    private void toggleChapterAndSubchapterFragments(boolean isExpand) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        // A list whose flag was false at start is never shown or hidden here, so it stays hidden
        // in both modes.
        if (showChaptersList) {
            if (isExpand) {
                bookChaptersFragment.toShow();
            } else {
                bookChaptersFragment.toHide();
            }
        }
        if (showSubchaptersList) {
            if (isExpand) {
                bookSubchaptersFragment.toShow();
            } else {
                bookSubchaptersFragment.toHide();
            }
        }

        fragmentTransaction.commit();
    }

    private void toggleShowChapterContentButton(boolean isShow) {
        Animator animatorButton;
        if (isShow) {
            // Slides along X between the button's own measured width and 0. Example: a 120 px
            // button enters from 120 px to the right and leaves back to that offset.
            animatorButton = ObjectAnimator.ofFloat(showChapterContentButton, "translationX",
                    showChapterContentButton.getMeasuredWidth(), 0);
        } else {
            animatorButton = ObjectAnimator.ofFloat(showChapterContentButton, "translationX",
                    0, showChapterContentButton.getMeasuredWidth());
        }
        animatorButton.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorButton.setDuration(myActivity.getResources().getInteger(android.R.integer.config_longAnimTime));
        animatorButton.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Re-enabled at the end in both directions. A hidden button is also set to GONE,
                // so it cannot be tapped off screen.
                showChapterContentButton.setEnabled(true);
                if (!isShow) {
                    showChapterContentButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Disabled while sliding. When showing, it is made visible first so the slide-in
                // can be seen.
                showChapterContentButton.setEnabled(false);
                if (isShow) {
                    showChapterContentButton.setVisibility(View.VISIBLE);
                }
            }
        });
        animatorButton.start();
    }

    /**
     * Holds one Runnable on a Handler bound to the thread that ran onCreate. Posting it later
     * turns on full screen through toggleFullScreen.
     */
    class AutoFullScreenTask {
        /**
         * 5 * 1000 ms, that is five seconds of inactivity.
         */
        private static final int FULLSCREEN_TIME = 5 * 1000;

        private Runnable runnable;
        private Handler handler = new Handler();

        public AutoFullScreenTask() {
            runnable = () -> {
                LogCp.d(LOG_TAG, "AutoFullScreenTask - Showing full screen...");
                toggleFullScreen();
            };
        }

        public void startWithReset() {
            if (!fullScreenBlocked) {
                LogCp.d(LOG_TAG, "AutoFullScreenTask - Starting...");
                // Removing before posting restarts the countdown instead of stacking callbacks.
                // Example: calls three seconds apart fire only once, five seconds after the last
                // call.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, FULLSCREEN_TIME);
            } else {
                LogCp.d(LOG_TAG, "AutoFullScreenTask - Blocked...");
            }
        }

        public void stop() {
            LogCp.d(LOG_TAG, "AutoFullScreenTask - Stopping...");
            handler.removeCallbacks(runnable);
        }
    }

    // GOTO CHAPTER or SUBCHAPTER functions
    private void goToChapter(BookChapter chapter) {
        // Picking the chapter that is already selected does nothing, so the current subchapter is
        // not reset to the chapter's first one.
        if (!chapter.isSelected()) {
            // Select the chapter (and unselect the current chapter if there is one)
            selectChapterFromToChapter(chapter);

            // Select the default subchapter of the new chapter, and unselect the selected subchapter if there is one
            BookChapter selectedSubchapter = selectSubchapterFromToChapter(chapter);

            updateChapterContent(selectedSubchapter);
        }
    }

    private void selectChapterFromToChapter(BookChapter chapterToSelect) {
        // Holds both the new chapter and any previously selected ones, so every row whose state
        // changes is redrawn.
        List<BookChapter> chaptersToNotify = new ArrayList<>();
        chaptersToNotify.add(chapterToSelect);
        // Unselect the selected chapter, if there is one
        for (BookChapter chapter : book.getChapters()) {
            if (chapter.isSelected()) {
                chaptersToNotify.add(chapter);
                chapter.setSelected(false);
            }
        }
        chapterToSelect.setSelected(true);

        // Notify the chapters
        if (bookChaptersFragment != null) {
            bookChaptersFragment.notifyItemsChanged(chaptersToNotify);
            bookChaptersFragment.goToChapter(chapterToSelect.getId());
        }
    }

    /**
     * Selects the first subchapter whose parent id matches the chapter and unselects all other
     * subchapters. Only rows whose selection changed are notified. The picked subchapter is
     * returned for the content panel and drives the pager.
     */
    private BookChapter selectSubchapterFromToChapter(BookChapter chapterToSelect) {
        List<BookChapter> chaptersToNotify = new ArrayList<>();
        // The placeholder marks that nothing has been picked yet. While its id equals 0, the next
        // matching subchapter is taken.
        BookChapter selectedSubchapter = new BookChapter();
        for (BookChapter subchapter : subchapters) {
            // Example: subchapters with parent ids 2, 5, 5, where the first is selected and the
            // target chapter is 5. The second is selected, the third stays unselected, and the
            // first is unselected and notified.
            if (subchapter.getParentBookChapterId() == chapterToSelect.getId()
                    && selectedSubchapter.getId() == 0) {
                // We select the first
                if (!subchapter.isSelected()) {
                    chaptersToNotify.add(subchapter);
                }
                subchapter.setSelected(true);
                selectedSubchapter = subchapter;
            } else if (subchapter.isSelected()) {
                // If this subchapter is already selected, unselect it
                chaptersToNotify.add(subchapter);
                subchapter.setSelected(false);
            } else {
                // A unselected subchapter
                subchapter.setSelected(false);
            }
        }

        // Notify the subchapters
        if (bookSubchaptersFragment != null) {
            bookSubchaptersFragment.notifyItemsChanged(chaptersToNotify);
            bookSubchaptersFragment.goToChapter(selectedSubchapter.getId());
        }

        // The animated pager move fires onPageSelected for a subchapter that is already selected,
        // so it does not navigate again.
        bgViewPager.setCurrentItem(subchapters.indexOf(selectedSubchapter), true);
        return selectedSubchapter;
    }

    private void goToSubchapter(BookChapter subchapter) {
        // An already selected subchapter is ignored. This also ends the re-entry from
        // onPageSelected described above.
        if (!subchapter.isSelected()) {
            // Select the subchapter (and unselect the current subchapter if there is one)
            selectSubchapterFromToSubchapter(subchapter);

            // Select the parent chapter of the new subchapter, and unselect the selected chapter if there is one
            selectChapterFromToSubchapter(subchapter);

            updateChapterContent(subchapter);
        }
    }

    /**
     * Marks the chapter whose id equals the subchapter's parent id as selected and unselects the
     * others. Only chapters whose state actually changes are notified.
     */
    private void selectChapterFromToSubchapter(BookChapter chapterToSelectSubchapter) {
        List<BookChapter> chaptersToNotify = new ArrayList<>();
        for (BookChapter chapter : book.getChapters()) {
            // Example: parent id 7 with chapter 3 selected; chapter 7 is selected and chapter 3
            // unselected, and both are notified.
            if (chapter.getId() == chapterToSelectSubchapter.getParentBookChapterId()) {
                if (!chapter.isSelected()) {
                    chaptersToNotify.add(chapter);
                }
                chapter.setSelected(true);
            } else if (chapter.isSelected()) {
                // If this chapter is already selected, unselect it
                chaptersToNotify.add(chapter);
                chapter.setSelected(false);
            } else {
                // A unselected chapter
                chapter.setSelected(false);
            }
        }

        // Notify the chapters
        if (bookChaptersFragment != null) {
            bookChaptersFragment.notifyItemsChanged(chaptersToNotify);
            bookChaptersFragment.goToChapter(chapterToSelectSubchapter.getParentBookChapterId());
        }
    }

    private void selectSubchapterFromToSubchapter(BookChapter subchapterToSelect) {
        List<BookChapter> chaptersToNotify = new ArrayList<>();
        // The target is always notified, as are any previously selected subchapters, which are
        // unselected below.
        chaptersToNotify.add(subchapterToSelect);
        // Unselect the selected subchapter, if there is one
        for (BookChapter chapter : subchapters) {
            if (chapter.isSelected()) {
                chaptersToNotify.add(chapter);
                chapter.setSelected(false);
            }
        }
        subchapterToSelect.setSelected(true);

        // Notify the subchapters
        if (bookSubchaptersFragment != null) {
            bookSubchaptersFragment.notifyItemsChanged(chaptersToNotify);
            bookSubchaptersFragment.goToChapter(subchapterToSelect.getId());
        }

        // When this was reached from a swipe, the pager is already on this page.
        bgViewPager.setCurrentItem(subchapters.indexOf(subchapterToSelect), true);
    }

    private void updateChapterContent(BookChapter chapter) {
        // Null until onCreateView creates the panel, in which case the update is skipped.
        if (bookChapterContentFr != null) {
            bookChapterContentFr.updateContent(chapter);
        }
    }

    // Other functions //
    private int getActionBarHeight() {
        // Stays 0 when the theme does not define actionBarSize. The toolbar and content animations
        // then have no range.
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (myActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the theme dimension to pixels. For example, 56dp at density 2.0 gives 112
            // px.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        return actionBarHeight;
    }

    /**
     * Updates the held Book in place without replacing the book reference, then reloads the
     * content panel for the currently selected subchapter. Needs initData to have run.
     */
    public void updateBook(Book upatedBook) {
        LogCp.d(LOG_TAG, "Updating book: " + upatedBook.getName());

        book.update(upatedBook);
        updateChapterContent(book.getSelectedSubchapter());
    }

    public void updateProductUnits(List<OrderLine> orderLines) {
        // Only forwarded while the content panel exists and is visible. A hidden panel gets no
        // unit update.
        if (bookChapterContentFr != null && bookChapterContentFr.isVisible()) {
            bookChapterContentFr.updateProductUnits(orderLines);
        }
    }

    private void setXmlSkinStyles() {
        // The two colors given to the host's state-list painter are the same two the button fades
        // between in startShowChapterContentButtonAnimation.
        myActivity.paintStateListBackground(showChapterContentButton, blackColor, profileColor);
    }

    // Implemented functions from BookChaptersFragmentListener //
    @Override
    public List<BookChapter> getChapters() {
        // Returns the book's own chapter objects, so the lists see the selection flags set by
        // navigation.
        return book.getChapters();
    }

    @Override
    public List<BookChapter> getSubchapters() {
        // Read from the book on every call, unlike the subchapters field cached in initData.
        return book.getSubchaptersList();
    }

    @Override
    public void chapterClicked(BookChapter chapter, int listType) {
        // List type 0 is the chapters list; any other value is treated as the subchapters list.
        if (listType == 0) {
            goToChapter(chapter);
        } else {
            goToSubchapter(chapter);
        }

        // A click counts as activity and restarts the countdown unless already in full screen.
        if (!isFullScreen) {
            autoFullScreenTask.startWithReset();
        }
    }

    @Override
    public void chaptersScrollStateChanged() {
        // Scrolling a list restarts the countdown outside full screen. In full screen it cancels
        // any pending callback.
        if (!isFullScreen) {
            autoFullScreenTask.startWithReset();
        } else {
            autoFullScreenTask.stop();
        }
    }

    @Override
    public void animationBookChaptersShow(int listType) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Commits the show or hide of the list matching listType, using the same 0-means-chapters
        // rule as chapterClicked.
        if (listType == 0) {
            fragmentTransaction.show(bookChaptersFragment)
                    .commit();
        } else {
            fragmentTransaction.show(bookSubchaptersFragment)
                    .commit();
        }
    }

    @Override
    public void animationBookChaptersHide(int listType) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (listType == 0) {
            fragmentTransaction.hide(bookChaptersFragment)
                    .commit();
        } else {
            fragmentTransaction.hide(bookSubchaptersFragment)
                    .commit();
        }
    }

    @Override
    public BookChapter getChapterToShowContent() {
        // The content panel shows the book's selected subchapter, the same one the pager restores
        // on open.
        return book.getSelectedSubchapter();
    }

    @Override
    public boolean isFieldHidden(String hiddenFieldsVariable, String fieldId, boolean isMultimeter) {
        // Field visibility and format rules come from the host listener. These two methods only
        // pass them on.
        return listener.isFieldHidden(hiddenFieldsVariable, fieldId, isMultimeter);
    }

    @Override
    public String getFieldFormat(String fieldId, String mainTableName) {
        return listener.getFieldFormat(fieldId, mainTableName);
    }

    private class BgViewPagerAdapter extends PagerAdapter {
        /**
         * Passed to Glide so image loads follow this fragment's lifecycle.
         */
        Fragment fragment;
        MyActivity myActivity;

        LayoutInflater mLayoutInflater;

        /**
         * One placeholder spinner, built from the skin, is shared by every page.
         */
        private CircularProgressDrawable circularProgressDrawable;

        private List<BookChapter> subchapters;

        public BgViewPagerAdapter(MyActivity mA, Fragment fragment, XMLSkin xmlSkin, List<BookChapter> subchapters) {
            this.myActivity = mA;
            this.fragment = fragment;
            this.subchapters = subchapters;
            mLayoutInflater = (LayoutInflater) mA.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            circularProgressDrawable = AppUtils.generateCircularProgressDrawable(mA, xmlSkin);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own root view, which instantiateItem returns.
            return view == object;
        }

        @Override
        public int getCount() {
            return subchapters.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.book_fragment_bg_item, container, false);

            PhotoView imageView = itemView.findViewById(R.id.bookBackgroundImageView);
            BookChapter bookChapter = subchapters.get(position);

            // Loads the subchapter's large cover image, shows the spinner while loading and
            // no_photo on failure.
            GlideApp
                    .with(fragment)
                    .load(myActivity.getPhotoBig(bookChapter.getImageCoverflow()))
                    .placeholder(circularProgressDrawable)
                    .error(R.drawable.no_photo)
                    .into(imageView);

            // Tapping the image toggles full screen through clickOnBackgroundImage.
            imageView.setOnClickListener(v -> clickOnBackgroundImage(bookChapter));

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast expects the page layout's root to be a RelativeLayout. Any other root type
            // throws ClassCastException here.
            container.removeView((RelativeLayout) object);
        }

        private void clickOnBackgroundImage(BookChapter bookChapter) {
            LogCp.d(LOG_TAG, "clickOnBackgroundImage. Subchapter " + bookChapter.getId());

            // Taps are ignored while the content panel is open, because fullScreenBlocked is set
            // then.
            if (!fullScreenBlocked) {
                toggleFullScreen();
            }
        }
    }
}
