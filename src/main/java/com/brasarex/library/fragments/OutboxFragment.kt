/*
 * Shows an outbox task in a title-less dialog with two tabs, a header view and a list view,
 * swapped into one container by two top-bar buttons. The task is serialized into the arguments by
 * newInstance and read back in onCreate. Its outbox object feeds the header child and
 * getOutboxObject. Async task requests from the children go to a listener, which is the parent
 * fragment or else the host activity. Results coming back are handed down only while the list
 * child is active, and button colors come from the activity's skin, with resource colors as the
 * fallback.
 */
package com.brasarex.library.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.BrasaRexObject
import com.brasarex.library.model.OutboxItem
import com.brasarex.library.model.OutboxObject
import com.brasarex.library.model.PortfolioTrackingInfo
import com.brasarex.library.model.Task
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.LogCp

class OutboxFragment : DialogFragment(), OutboxHeaderFragment.OutboxHeaderFragmentListener, OutboxListFragment.OutboxListFragmentListener {

    /**
     * Set in onAttach; because it is lateinit, any forwarding call before attach throws.
     */
    private lateinit var listener: OutboxFragmentListener
    /**
     * The child now in outboxContainer: assigned in changeFragment, or recovered from the child
     * manager after recreation so that results still reach it.
     */
    private lateinit var activeFragment: Fragment
    private lateinit var myActivity: MyActivity
    /**
     * Filled by setXmlSkinStyles before setButtonStyle reads it; stays 0 until then, as does
     * disabledColor.
     */
    private var profileColor: Int = 0
    private var disabledColor: Int = 0

    private lateinit var activeTask: Task

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hosting in an activity that is not a MyActivity fails here with ClassCastException.
        myActivity = context as MyActivity

        // A parent fragment wins over the activity, and whichever is chosen must implement
        // OutboxFragmentListener or attaching fails.
        val target = parentFragment
        if (target != null) {
            // Use the target to send events to
            if (target is OutboxFragmentListener) {
                listener = target
            } else {
                throw ClassCastException(target.javaClass.toString() + " must implement " + OutboxFragmentListener::class.java.toString())
            }
        } else {
            // Fall back to the activity
            if (context is OutboxFragmentListener) {
                listener = context
            } else {
                throw ClassCastException(context.javaClass.toString() + " must implement " + OutboxFragmentListener::class.java.toString())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Requires the arguments written by newInstance; without them the !! throws.
        activeTask = arguments!!.getSerializable(INTENT_EXTRA_TASK) as Task
        if (savedInstanceState != null) {
            // The child manager restores the previous child itself, so it is reused here; if none
            // is found, activeFragment stays uninitialized until changeFragment runs.
            childFragmentManager.findFragmentById(R.id.outboxContainer)?.let { activeFragment = it }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LogCp.d(LOG_TAG, "onCreateDialog called!")

        val dialog = Dialog(myActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.outbox_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.outboxHeaderButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // isSelected marks the current tab, set in updateTopBar, so tapping the tab
                // already shown does not rebuild its fragment.
                if (!view.isSelected){
                    changeFragment(OUTBOX_HEADER_FRAGMENT)
                }
            }
        })

        requireView().findViewById<Button>(R.id.outboxListButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!view.isSelected){
                    changeFragment(OUTBOX_LIST_FRAGMENT)
                }
            }
        })

        // Runs after the listeners are wired; it also fixes profileColor and disabledColor for the
        // session.
        setXmlSkinStyles(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Only on first creation; on restore the recovered child already fills the container, and
        // replacing it would drop its state.
        if (savedInstanceState == null) {
            changeFragment(OUTBOX_HEADER_FRAGMENT)
        }
    }

    /**
     * Highlights the matching button first, then builds a new child for the id and replaces the
     * container content. An id other than the two constants builds nothing and reuses the current
     * activeFragment.
     */
    fun changeFragment(fragmentId: Int) {

        updateTopBar(fragmentId)

        val transaction = childFragmentManager.beginTransaction()

        when (fragmentId) {
            OUTBOX_HEADER_FRAGMENT -> {
                activeFragment = OutboxHeaderFragment.newInstance(activeTask.outboxObject)
            }
            OUTBOX_LIST_FRAGMENT  -> {
                // 1: tracking list view type
                activeFragment = OutboxListFragment.newInstance(myActivity.getXmlSkin(), 1)
            }
        }

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.replace(R.id.outboxContainer, activeFragment, "javaClass")

        transaction.commit()
    }

    private fun updateTopBar(fragmentId: Int) {
        // Both are cleared before one is set, so a known id leaves exactly one tab selected and an
        // unknown id leaves none.
        requireView().findViewById<Button>(R.id.outboxHeaderButton).isSelected = false
        requireView().findViewById<Button>(R.id.outboxListButton).isSelected = false

        when (fragmentId) {
            OUTBOX_HEADER_FRAGMENT -> requireView().findViewById<Button>(R.id.outboxHeaderButton).isSelected = true
            OUTBOX_LIST_FRAGMENT -> requireView().findViewById<Button>(R.id.outboxListButton).isSelected = true
        }
    }

    interface OutboxFragmentListener {
        fun executeAsyncTask(fragment: Fragment, taskType: String, retry: Boolean)
    }

    /**
     * Forwards the child's request unchanged, always with retry set to false.
     */
    override fun outboxExecuteAsyncTask(fragment: Fragment, taskType: String) {
        listener.executeAsyncTask(fragment, taskType, false)
    }

    override fun deleteOutboxItem(outboxItemId: Long) {
    }

    override fun deleteAllOutboxItems() {
    }

    override fun cancelButton() {
    }

    /**
     * The outboxItem is not passed on; only the requesting fragment and the fixed task number
     * reach the listener.
     */
    override fun showTrackingInfo(fragment: Fragment, outboxItem: OutboxItem) {
        // 32: task number of the portfolio tracking info request
        listener.executeAsyncTask(fragment, Integer.toString(32), false)
    }

    /**
     * Delivered only when the list tab is showing; while the header is active the result is
     * silently dropped.
     */
    fun resultGetPortfolioTrackingInfo(portfolioTrackingInfo: PortfolioTrackingInfo) {
        if (activeFragment is OutboxListFragment) {
            (activeFragment as OutboxListFragment).resultGetPortfolioTrackingInfo(portfolioTrackingInfo)
        }
    }

    /**
     * Same rule: list elements are dropped unless the list child is active.
     */
    fun addListElements(arrayList: ArrayList<BrasaRexObject>) {
        if (activeFragment is OutboxListFragment) {
            (activeFragment as OutboxListFragment).addListElements(arrayList)
        }
    }

    /**
     * The count is dropped unless the list child is active.
     */
    fun setTotalOutboxItemsCount(totalOutboxItemsCount: Int) {
        if (activeFragment is OutboxListFragment) {
           (activeFragment as OutboxListFragment).setTotalOutboxItemsCount(totalOutboxItemsCount)
        }
    }

    override fun getOutboxObject(): OutboxObject {
        return activeTask.outboxObject
    }

    private fun setXmlSkinStyles(view: View) {
        // A non-empty skin color sets both colors, the disabled one derived from the same string;
        // otherwise both come from app resources.
        if (myActivity.getXmlSkin().moduleProfileColor.isNotEmpty()) {
            profileColor = AppUtils.getColor(myActivity.getXmlSkin().moduleProfileColor)
            disabledColor = AppUtils.generateDisabledColor(myActivity.getXmlSkin().moduleProfileColor)
        } else {
            profileColor = resources.getColor(R.color.outbox_main_color)
            disabledColor = resources.getColor(R.color.outbox_disabled_color)
        }

        // Assumes the inflated root is a ViewGroup, which holds for the layout inflated in
        // onCreateView.
        myActivity.setTextViewStyles(view as ViewGroup, 0)

        var tmpButton: Button
        tmpButton = requireView().findViewById<Button>(R.id.outboxHeaderButton)
        setButtonStyle(tmpButton)
        tmpButton = requireView().findViewById<Button>(R.id.outboxListButton)
        setButtonStyle(tmpButton)
    }

    private fun setButtonStyle(button: Button) {
        // The three state drawables are built from the skin colors, and the pressed drawable fills
        // two positions of the state list. The text colors follow the same four-slot order: white,
        // profileColor, white, disabledColor.
        val btnDrawableNormal = myActivity.createDrawableButton(resources.getColor(android.R.color.transparent), profileColor)
        val btnDrawablePressed = myActivity.createDrawableButton(profileColor, profileColor)
        val btnDrawableDisabled = myActivity.createDrawableButton(resources.getColor(android.R.color.transparent), disabledColor)
        val stateListDrawable = myActivity.setStateListDrawable(btnDrawablePressed, btnDrawableNormal, btnDrawablePressed, btnDrawableDisabled)
        button.setBackgroundDrawable(stateListDrawable)
        button.setTextColor(myActivity.setColorListState(resources.getColor(R.color.white), profileColor, resources.getColor(R.color.white), disabledColor))
    }

    companion object {
        const val LOG_TAG = "OutboxFragment"

        const val INTENT_EXTRA_TASK = "task"

        /**
         * Tab ids shared by changeFragment and updateTopBar.
         */
        const val OUTBOX_HEADER_FRAGMENT = 0
        const val OUTBOX_LIST_FRAGMENT = 1

        /**
         * Stores the task under INTENT_EXTRA_TASK, which onCreate requires, so instances should be
         * built through this factory.
         */
        fun newInstance(activeTask: Task): OutboxFragment {
            val fragment = OutboxFragment()
            val args = Bundle()
            args.putSerializable(INTENT_EXTRA_TASK, activeTask)
            fragment.arguments = args
            return fragment
        }
    }

}
