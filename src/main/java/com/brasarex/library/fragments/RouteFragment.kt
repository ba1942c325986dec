/*
 * Shows a dialog that creates or edits a Route: its name, its comments and three task forms (main,
 * start and end), each picked from a list filtered out of the activity's task forms. onAttach
 * finds the listener, onCreate reads the arguments and loads the route and the three lists, and
 * onViewCreated fills the fields and styles the views. Tapping a task form row opens a child
 * SelectionListFragment, which calls back into getListElements for its items and into selectObject
 * with the chosen one. Save validates the fields and sends the route as JSON through the activity.
 * The dialog closes only when a ResultCreateEditRoute event reaches it on the global bus, which it
 * listens to between onStart and onStop.
 */
package com.brasarex.library.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment

import com.brasarex.library.R
import com.brasarex.library.controller.Events
import com.brasarex.library.controller.GlobalState
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.BrasaRexObject
import com.brasarex.library.model.Route
import com.brasarex.library.model.TaskForm
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.LogCp
import com.brasarex.library.utils.RoutesGsonParser
import com.squareup.otto.Subscribe

/**
 * Create Edit Route
 */
class RouteFragment : DialogFragment(), SelectionListFragment.SelectionListFragmentListener {

    /**
     * Host activity, cast in onAttach; a context that is not a MyActivity fails that cast.
     */
    private lateinit var myActivity : MyActivity
    /**
     * Supplies the route to edit and receives the save and cancel results; a parent fragment takes
     * priority over the activity.
     */
    private lateinit var listener: RouteFragmentListener

    /**
     * Read from the arguments; its module profile colour and font family drive all styling in
     * initXmlSkin.
     */
    private lateinit var xmlSkin: XMLSkin

    private var isNew = false
    /**
     * Set in onCreate to a new Route or to the listener's active route; updateRoute can later
     * replace it together with isNew.
     */
    private lateinit var activeRoute: Route

    /**
     * Each list is filtered separately from myActivity.getTaskForms by route type. Their
     * isSelected flags track the current choice, and getListElements hands these same TaskForm
     * objects to the selector.
     */
    private lateinit var mainTaskForms : MutableList<TaskForm>
    private lateinit var startTaskForms : MutableList<TaskForm>
    private lateinit var endTaskForms : MutableList<TaskForm>

    /**
     * Both stay 0 until initXmlSkin resolves them, so the style helpers that read them must run
     * after that.
     */
    private var profileColor = 0
    private var disabledColor = 0

    /**
     * Replaced each time a selector is opened; selectObject and cancelButton dismiss it, so they
     * must only be reached after openTaskFormSelector has run.
     */
    private lateinit var selectionListFragment : SelectionListFragment
    /**
     * Written before the selector is shown so that getListElements knows which list to return.
     */
    private var taskFormTypeToSelect = TASKFORM_TYPE_MAIN


    override fun onAttach(context: Context) {
        super.onAttach(context)
        myActivity = context as MyActivity
        // The parent fragment is checked first, so a dialog shown from a fragment reports to that
        // fragment rather than to the activity.
        if (parentFragment != null) {
            if (parentFragment !is RouteFragmentListener) {
                throw ClassCastException(parentFragment!!.javaClass.toString() + " must implement " + BookChapterMediaFr.BookChapterMediaFrListener::class.java.toString())
            }
            listener = parentFragment as RouteFragmentListener
        } else {
            if (context !is RouteFragmentListener) {
                throw ClassCastException(myActivity.javaClass.toString() + " must implement " + BookChapterMediaFr.BookChapterMediaFrListener::class.java.toString())
            }
            listener = context
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must come from newInstance; without them the !! throws. The "xmlSkin" key has
        // to match the one newInstance writes.
        xmlSkin = arguments!!.getSerializable("xmlSkin") as XMLSkin
        isNew = arguments!!.getBoolean(ROUTE_IS_NEW)
        // onAttach has already run by now, so listener is set.
        activeRoute = if (isNew) Route() else listener.getActiveRoute()

        // The three filters are independent, so a task form matching more than one route type
        // would show up in each matching list.
        mainTaskForms = myActivity.getTaskForms().filter { taskForm: TaskForm -> taskForm.isRouteTypeMain() }.toMutableList()
        startTaskForms = myActivity.getTaskForms().filter { taskForm: TaskForm -> taskForm.isRouteTypeStart() }.toMutableList()
        endTaskForms = myActivity.getTaskForms().filter { taskForm: TaskForm -> taskForm.isRouteTypeEnd() }.toMutableList()
    }


    // Return the view of the fragment
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.route_fragment, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cancel goes straight to the listener; save goes through validation first.
        requireView().findViewById<Button>(R.id.cancelButton).setOnClickListener { listener.cancelRouteButton() }
        requireView().findViewById<Button>(R.id.saveButton).setOnClickListener { saveRouteEvent() }
        // Fields and default task form choices are filled before styling is applied.
        setRoute()
        initXmlSkin()
    }


    override fun onStart() {
        super.onStart()
        // Otto delivers events only to registered objects, so a result posted while the fragment
        // is stopped is not handled here.
        GlobalState.getBus().register(this)
    }


    override fun onStop() {
        super.onStop()
        GlobalState.getBus().unregister(this)
    }


    // DATASOURCE
    private fun saveRouteEvent() {
        // Typed values are copied into the route before validation, so they are kept even when
        // validation fails.
        val routeName = requireView().findViewById<EditText>(R.id.routeName)
        activeRoute.setName(routeName.text.toString())
        val routeComments = requireView().findViewById<EditText>(R.id.commentsText)
        activeRoute.setComments(routeComments.text.toString())
        // The name is checked first, then the main task form; only the first failing field is
        // reported.
        if (activeRoute.getName().isEmpty()) {
            requireView().findViewById<EditText>(R.id.routeName).isSelected = true
            requiredFieldError(requireView().findViewById<TextView>(R.id.routeNameTag).text.toString(), requireView().findViewById<EditText>(R.id.routeName))
        } else if (activeRoute.getMainTaskForm()!!.getTaskFormId() == 0 && mainTaskForms.isNotEmpty()) {
            // The flag is cleared on the other field so that only the failing one stays marked.
            requireView().findViewById<EditText>(R.id.routeName).isSelected = false
            requireView().findViewById<RelativeLayout>(R.id.actionToDoLayout).isSelected = true
            requiredFieldError(requireView().findViewById<TextView>(R.id.actionToDoTag).text.toString(), requireView().findViewById<TextView>(R.id.actionText))
        } else {
            requireView().findViewById<EditText>(R.id.routeName).isSelected = false
            requireView().findViewById<RelativeLayout>(R.id.actionToDoLayout).isSelected = false
            // The route JSON is embedded in a JavaScript call string together with the callback
            // name 'brasaRex.createEditRouteResult'; the dialog stays open until the result event
            // arrives.
            myActivity.getGlobalFunctions().callJSFunctionNew("TaskModule.ws.createEditRoute(" + RoutesGsonParser.routeToJSON(activeRoute) + ",'brasaRex.createEditRouteResult')")
        }
    }


    // EVENTS
    @Subscribe
    fun resultCreateEditRoute(event: Events.ResultCreateEditRoute) {
        listener.createEditRoute(event.getRoute())
        Toast.makeText(context, myActivity.getString(R.string.saved_correctly), Toast.LENGTH_SHORT).show()
        dismiss()
    }


    // UI
    private fun setRoute() {
        val title = requireView().findViewById<TextView>(R.id.routeTitle)
        // A new route gets the generic title; an existing one is titled with its own name.
        title.text = if (!isNew) activeRoute.getName() else myActivity.resources.getString(R.string.new_route)
        val name = requireView().findViewById<EditText>(R.id.routeName)
        name.setText(activeRoute.getName())
        val comments = requireView().findViewById<EditText>(R.id.commentsText)
        comments.setText(activeRoute.getComments())
        // This may replace the route's task forms with each list's first item, so it runs before
        // the click handlers can change them.
        initTaskFormsSelected()
        requireView().findViewById<View>(R.id.actionToDoLayout).setOnClickListener { v -> openTaskFormSelector(TASKFORM_TYPE_MAIN) }
        requireView().findViewById<View>(R.id.openTaskLayout).setOnClickListener { v -> openTaskFormSelector(TASKFORM_TYPE_START) }
        requireView().findViewById<View>(R.id.closeTaskLayout).setOnClickListener { v -> openTaskFormSelector(TASKFORM_TYPE_END) }
    }


    private fun initTaskFormsSelected() {
        val textViewToDo = requireView().findViewById<TextView>(R.id.actionText)
        // All three getters are asserted non-null, so a Route must carry task form objects even
        // when their id is 0.
        activeRoute.setMainTaskForm(initTaskFormSelected(textViewToDo, mainTaskForms, activeRoute.getMainTaskForm()!!))

        val textViewOpen = requireView().findViewById<TextView>(R.id.openTaskText)
        activeRoute.setStartTaskForm(initTaskFormSelected(textViewOpen, startTaskForms, activeRoute.getStartTaskForm()!!))

        val textViewClose = requireView().findViewById<TextView>(R.id.closeTaskText)
        activeRoute.setEndTaskForm(initTaskFormSelected(textViewClose, endTaskForms, activeRoute.getEndTaskForm()!!))
    }


    /**
     * Example with list [A id 5, B id 7]: given id 0, A is flagged, shown and returned; given id
     * 7, B is flagged and shown, but the original object is returned; given an id not in the list,
     * nothing changes. Only the matching item's flag is set and the others are left as they were.
     */
    private fun initTaskFormSelected(taskFormTextView: TextView, selectableTaskForms: List<TaskForm>, selectedTaskForm: TaskForm): TaskForm {
        var selectedTaskForm = selectedTaskForm
        if (selectedTaskForm.getTaskFormId() != 0) {
            for (taskForm in selectableTaskForms) {
                if (taskForm.getTaskFormId() == selectedTaskForm.getTaskFormId()) {
                    taskForm.isSelected = true
                    taskFormTextView.text = taskForm.getName()
                    break
                }
            }
        } else if (selectableTaskForms.isNotEmpty()) {
            selectableTaskForms[0].isSelected = true
            taskFormTextView.text = selectableTaskForms[0].getName()
            selectedTaskForm = selectableTaskForms[0]
        }

        return selectedTaskForm
    }


    /**
     * Ids are compared, so exactly the items whose id equals toSelect's end up true and all others
     * false.
     */
    private fun selectTaskForm(taskForms: List<TaskForm>, toSelect: TaskForm) {
        for (taskForm in taskForms) {
            taskForm.isSelected = taskForm.getTaskFormId() == toSelect.getTaskFormId()
        }
    }


    /**
     * Public entry point that swaps in another route and refills the fields. It needs the view to
     * exist, because requireView throws otherwise. Existing styles stay, since the same views are
     * reused.
     */
    fun updateRoute(route: Route, isNewRoute: Boolean) {
        activeRoute = route
        isNew = isNewRoute
        setRoute()
    }


    private fun requiredFieldError(fieldString: String, fieldView: View) {
        LogCp.d(LOG_TAG, "$fieldString is empty")
        // The message wraps the field's label text between two string resources.
        val message = myActivity.getString(R.string.required_field_message_1) + " " + fieldString + " " + myActivity.getString(R.string.required_field_message_2)
        fieldView.requestFocus()
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }


    private fun openTaskFormSelector(taskFormType: Int) {
        taskFormTypeToSelect = taskFormType
        // No items are passed here; the child asks for them through getListElements.
        selectionListFragment = SelectionListFragment.newInstance(xmlSkin, null, SelectionListFragment.TYPE_ROUTE_TASK, -1, false, true, true)
        selectionListFragment.show(childFragmentManager, "selectionListFragment")
    }


    // SelectionListInterface
    override fun selectionListFragmentCreated() {

    }


    /**
     * The target field is chosen by the task form's own route type, not by taskFormTypeToSelect. A
     * non-TaskForm or an unmatched type changes nothing, but the selector is still dismissed.
     */
    override fun selectObject(selectedObject: Any?) {
        if (selectedObject is TaskForm) {
            val taskForm = selectedObject
            if (taskForm.isRouteTypeMain()) {
                val textView = requireView().findViewById<TextView>(R.id.actionText)
                textView.text = taskForm.getName()
                activeRoute.setMainTaskForm(taskForm)
                selectTaskForm(mainTaskForms, taskForm)
            } else if (taskForm.isRouteTypeStart()) {
                val textView = requireView().findViewById<TextView>(R.id.openTaskText)
                textView.text = taskForm.getName()
                activeRoute.setStartTaskForm(taskForm)
                selectTaskForm(startTaskForms, taskForm)
            } else if (taskForm.isRouteTypeEnd()) {
                val textView = requireView().findViewById<TextView>(R.id.closeTaskText)
                textView.text = taskForm.getName()
                activeRoute.setEndTaskForm(taskForm)
                selectTaskForm(endTaskForms, taskForm)
            }
        }
        selectionListFragment.dismiss()
    }


    override fun newObject() {
        // Not used
    }


    override fun cancelButton() {
        selectionListFragment.dismiss()
    }


    /**
     * The type argument is ignored. An unknown taskFormTypeToSelect gives an empty list. The list
     * is new, but the items are the fragment's own TaskForm objects, so their isSelected flags
     * reach the selector.
     */
    override fun getListElements(type: Int): List<BrasaRexObject> {
        val listElements: MutableList<BrasaRexObject> = ArrayList()
        when (taskFormTypeToSelect) {
            TASKFORM_TYPE_MAIN -> listElements.addAll(mainTaskForms)
            TASKFORM_TYPE_START -> listElements.addAll(startTaskForms)
            TASKFORM_TYPE_END -> listElements.addAll(endTaskForms)
            else -> {
            }
        }
        return listElements
    }


    interface RouteFragmentListener {
        fun getActiveRoute(): Route
        fun createEditRoute(route: Route)
        fun cancelRouteButton()
    }


    // XmlSkin
    private fun initXmlSkin() {
        val view = requireView() as ViewGroup
        // Text styles are applied first, using the dialog's background colour.
        myActivity.setTextViewStyles(view, ContextCompat.getColor(myActivity, R.color.favorites_manager_background_color))

        // An empty skin colour falls back to app colour resources. Otherwise disabledColor is
        // derived by AppUtils from the same colour string.
        if (xmlSkin.getModuleProfileColor().isNotEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor())
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor())
        } else {
            profileColor = ContextCompat.getColor(myActivity, R.color.client_main_color)
            disabledColor = ContextCompat.getColor(myActivity, R.color.client_main_color_alpha3)
        }

        setEditTextStyle(requireView().findViewById(R.id.routeName))
        setEditTextStyle(requireView().findViewById(R.id.commentsText))
        setBackgroundStyle(requireView().findViewById<EditText>(R.id.routeName))
        setBackgroundStyle(requireView().findViewById<EditText>(R.id.commentsText))
        setBackgroundStyle(requireView().findViewById<RelativeLayout>(R.id.actionToDoLayout))
        setBackgroundStyle(requireView().findViewById<RelativeLayout>(R.id.openTaskLayout))
        setBackgroundStyle(requireView().findViewById<RelativeLayout>(R.id.closeTaskLayout))
        setButtonStyles()
    }


    private fun setEditTextStyle(editText: EditText) {
        // Text selection highlighting uses the lighter disabled colour.
        editText.highlightColor = disabledColor
        myActivity.setEditTextDrawablesColor(editText, profileColor)
    }


    private fun setButtonStyles() {
        setButtonStyle(requireView().findViewById(R.id.saveButton))
        // Save gets the normal style and cancel the reversed one, so the two buttons look opposite
        // in each state.
        setButtonStyleReversed(requireView().findViewById(R.id.cancelButton))

        // The skin's font family is used when set; otherwise both buttons use a bundled font
        // asset.
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            myActivity.canviarFont(requireView().findViewById<Button>(R.id.saveButton), xmlSkin.getModuleProfileFontFamily())
            myActivity.canviarFont(requireView().findViewById<Button>(R.id.cancelButton), xmlSkin.getModuleProfileFontFamily())
        } else {
            AppUtils.setFont(requireView().findViewById<Button>(R.id.saveButton), "fonts/sf-ui-display-regular-webfont.ttf", context)
            AppUtils.setFont(requireView().findViewById<Button>(R.id.cancelButton), "fonts/sf-ui-display-regular-webfont.ttf", context)
        }
    }


    private fun setButtonStyle(button: Button) {
        // The enabled state uses a transparent first colour and the pressed state the profile
        // colour, while the text is the profile colour normally and white when pressed.
        val drawableEnabled = myActivity.createDrawableButton(ContextCompat.getColor(myActivity, android.R.color.transparent), profileColor)
        val drawablePressed = myActivity.createDrawableButton(profileColor, profileColor)
        val drawableFocused = myActivity.createDrawableButton(profileColor, profileColor)
        val drawableDisabled = myActivity.createDrawableButton(ContextCompat.getColor(myActivity, android.R.color.transparent), disabledColor)
        ViewCompat.setBackground(button, myActivity.setStateListDrawable(drawableEnabled, drawablePressed, drawableFocused, drawableDisabled))

        val textColorEnabled = profileColor
        val textColorPressed = ContextCompat.getColor(myActivity, R.color.white)
        val textColorFocused = profileColor
        val textColorDisabled = disabledColor
        button.setTextColor(myActivity.setColorListState(textColorEnabled, textColorPressed, textColorFocused, textColorDisabled))
    }


    private fun setButtonStyleReversed(button: Button) {
        // Mirrors setButtonStyle with the enabled and pressed backgrounds and text colours
        // swapped; the focused and disabled states are the same.
        val drawableEnabled = myActivity.createDrawableButton(profileColor, profileColor)
        val drawablePressed = myActivity.createDrawableButton(ContextCompat.getColor(myActivity, android.R.color.transparent), profileColor)
        val drawableFocused = myActivity.createDrawableButton(profileColor, profileColor)
        val drawableDisabled = myActivity.createDrawableButton(ContextCompat.getColor(myActivity, android.R.color.transparent), disabledColor)
        ViewCompat.setBackground(button, myActivity.setStateListDrawable(drawableEnabled, drawablePressed, drawableFocused, drawableDisabled))

        val textColorEnabled = ContextCompat.getColor(myActivity, R.color.white)
        val textColorPressed = profileColor
        val textColorFocused = profileColor
        val textColorDisabled = disabledColor
        button.setTextColor(myActivity.setColorListState(textColorEnabled, textColorPressed, textColorFocused, textColorDisabled))
    }


    private fun setBackgroundStyle(textView: View) {
        // The three drawables use the stroke colour, the profile colour and ab_red, and are passed
        // to paintStateEditText in the order pressed, enabled, disabled.
        val drawableEnabled = myActivity.createDrawableButton(ContextCompat.getColor(myActivity, android.R.color.transparent), ContextCompat.getColor(myActivity, R.color.stroke_background_color))
        val drawablePressed = myActivity.createDrawableButton(ContextCompat.getColor(myActivity, android.R.color.transparent), profileColor)
        val drawableDisabled = myActivity.createDrawableButton(ContextCompat.getColor(myActivity, android.R.color.transparent), ContextCompat.getColor(myActivity, R.color.ab_red))
        myActivity.paintStateEditText(textView, drawablePressed, drawableEnabled, drawableDisabled)
    }


    companion object {

        private const val LOG_TAG = "RouteFragment"

        /**
         * Bundle key for the isNew argument, shared by newInstance and onCreate.
         */
        private const val ROUTE_IS_NEW = "isNew"

        // Which task form list the selector shows
        private const val TASKFORM_TYPE_MAIN = 1
        private const val TASKFORM_TYPE_START = 2
        private const val TASKFORM_TYPE_END = 3

        /**
         * The only shown way to build the fragment with the arguments onCreate requires.
         */
        fun newInstance(xmlSkin: XMLSkin, isNew: Boolean): RouteFragment {
            val fragment = RouteFragment()
            val args = Bundle()
            args.putSerializable("xmlSkin", xmlSkin)
            args.putBoolean(ROUTE_IS_NEW, isNew)
            fragment.arguments = args
            return fragment
        }
    }

}
