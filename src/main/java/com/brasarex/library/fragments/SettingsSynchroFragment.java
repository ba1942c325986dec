/*
 * Shows a dialog that lists synchronisation modules in a two-column grid. The user can synchronise
 * one module, or use a separate button that sends a request with an empty module list. Either path
 * checks connectivity, then starts SynchronizeAsyncTask, which shows a progress dialog, issues a
 * JavaScript synchronize call in onPreExecute, and polls in the background until its
 * taskInProgress flag is cleared or the task is cancelled. Otto bus handlers feed results back:
 * synchroResult merges returned modules into synchroModules and clears the task flag, while
 * updateSynchroModules replaces the list contents. The fragment registers on the bus in onCreate
 * and unregisters, cancelling the running task, in onDestroy.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.QueueResult;
import com.brasarex.library.model.SynchroModule;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableGridLayoutManager;
import com.brasarex.library.view.adapters.SettingsSynchroModulesAdapter;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsSynchroFragment extends DialogFragment {

    private static final String LOG_TAG = "SettingsSynchroFragment";

    /**
     * Bundle key for the module list, which newInstance stores by casting it to Serializable.
     */
    private static final String INTENT_EXTRA_SYNCHRO_MODULES = "synchroModulesIntentExtra";
    /**
     * JSON key under which the requested module names are sent in the synchronize call.
     */
    private static final String FILTER_MODULES = "modules";

    private MyActivity myActivity;

    /**
     * Filled from the arguments in onCreate, handed to the adapter in initRecyclerView, and
     * changed in place by both bus handlers, which call notifyDataSetChanged afterwards.
     */
    private List<SynchroModule> synchroModules;

    /* Graphic Components */
    private TextView synchroTitle;
    private RecyclerView recyclerView;
    private Button synchroAllButton;

    private SettingsSynchroModulesAdapter adapter;
    LockableGridLayoutManager layoutManager;

    /**
     * Holds only the most recently started task, so each new synchronisation replaces the
     * reference that onDestroy cancels and synchroResult flags as finished.
     */
    private SynchronizeAsyncTask synchroAsyncTask;

    private XMLSkin xmlSkin;
    /**
     * Resolved in onAttach; the interface declares no methods.
     */
    private SettingsSynchroFragment.SettingsSynchroFragmentListener listener;

    public interface SettingsSynchroFragmentListener { }
    /**
     * Both values go into the bundle as Serializable, so the module list must be a Serializable
     * List implementation or the cast throws ClassCastException.
     */
    public static SettingsSynchroFragment newInstance(XMLSkin xmlSkin, List<SynchroModule> synchroModules) {
        SettingsSynchroFragment fragment = new SettingsSynchroFragment();

        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable(INTENT_EXTRA_SYNCHRO_MODULES, (Serializable) synchroModules);

        fragment.setArguments(args);
        return fragment;
    }



    /**
     * The host context must be a MyActivity. When nested, the parent fragment must implement the
     * listener interface; otherwise the host context must. Either failure throws
     * ClassCastException naming the offending class.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        myActivity = (MyActivity) context;
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof SettingsSynchroFragment.SettingsSynchroFragmentListener)
                listener = (SettingsSynchroFragment.SettingsSynchroFragmentListener) getParentFragment();
            else
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + SettingsSynchroFragment.SettingsSynchroFragmentListener.class.toString());
        } else {
            if (context instanceof SettingsSynchroFragment.SettingsSynchroFragmentListener)
                listener = (SettingsSynchroFragment.SettingsSynchroFragmentListener) context;
            else
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + SettingsSynchroFragment.SettingsSynchroFragmentListener.class.toString());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the @Subscribe handlers keep receiving
        // events while the dialog is not visible, which is why updateSynchroModules checks
        // isVisible.
        GlobalState.getBus().register(this);
        // Assumes creation through newInstance; the arguments bundle is read without a null check.
        Bundle args = getArguments();
        xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        synchroModules = (List<SynchroModule>) args.getSerializable(INTENT_EXTRA_SYNCHRO_MODULES);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.settings_synchro_fragment, null, false);

        //To allow click outside the dialog without being of transparent color
        Drawable d = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 gives a faint gray backdrop for the dialog window.
        d.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.getWindow().setContentView(dialogView);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The size comes from fixed dimension resources and the dialog is centred.
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        layoutParams.gravity = Gravity.CENTER;

        dialog.setCanceledOnTouchOutside(true);

        // Keeps the soft keyboard hidden when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.settings_synchro_fragment, container, false);

        recyclerView = layout.findViewById(R.id.recyclerView);

        synchroTitle = layout.findViewById(R.id.synchroTitle);

        synchroAllButton = layout.findViewById(R.id.synchroAllButton);
        // An empty list goes to synchroEvent here. The request then carries an empty modules
        // array, and showLoading picks the generic message.
        synchroAllButton.setOnClickListener((v) -> synchroEvent(new ArrayList<>()));

        // Needs recyclerView assigned above, and myActivity, xmlSkin and synchroModules already
        // set by onAttach and onCreate.
        initRecyclerView();

        // Reads synchroTitle and synchroAllButton, so it must follow their lookups.
        setXmlSkinStyles();

        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogCp.d(LOG_TAG, "onDestroy");
        GlobalState.getBus().unregister(this);
        // cancel(true) interrupts the polling thread and makes isCancelled true, which ends the
        // loop. onCancelled then dismisses the progress dialog.
        if (synchroAsyncTask != null) {
            synchroAsyncTask.cancel(true);
        }
    }


    private void initRecyclerView() {
        // Two columns per row.
        layoutManager = new LockableGridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SettingsSynchroModulesAdapter(myActivity, xmlSkin, synchroModules);
        recyclerView.setAdapter(adapter);

        // Tapping a row only logs it. The row's synchronise action builds a one-element list with
        // that module's name and goes through the same connectivity check as the all button.
        adapter.setOnItemClickListener(new SettingsSynchroModulesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, SynchroModule item) {
                LogCp.d(LOG_TAG, "Click on: " + item.getModule());
            }

            @Override
            public void onSynchroClick(View view, int position, SynchroModule item) {
                LogCp.d(LOG_TAG, "Synchro on: " + item.getModule());
                List<String> modules = new ArrayList<>();
                modules.add(item.getModule());
                synchroEvent(modules);
            }
        });
    }

    /**
     * Replaces the whole list with the modules in the event's settings. The adapter is refreshed
     * only while the fragment is visible.
     */
    @Subscribe
    public void updateSynchroModules(Events.UpdateSettingsSection update) {
        synchroModules.clear();
        synchroModules.addAll(update.getSettings().getSynchroModules());
        if (isVisible()) {
            adapter.notifyDataSetChanged();
        }
    }

    private void synchroEvent(List<String> modules) {
        // Nothing starts when the connection check returns false.
        if (AppUtils.checkConnectionWithPopup(myActivity)) {
            synchronize(modules);
        }
    }

    /**
     * Each returned module replaces the entry whose name matches it, ignoring case. Returned
     * modules with no match are dropped. Example: with the list [CLIENTS, STOCK] and the result
     * [stock], index 1 is replaced and CLIENTS is left as it was. An empty result shows a toast
     * and skips the adapter refresh.
     */
    @Subscribe
    public void synchroResult(Events.SynchronizeResult synchronizeResult) {
        List<SynchroModule> newSynchroModules = synchronizeResult.getSynchroModules();
        if (newSynchroModules.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.nothing_to_synchro), Toast.LENGTH_SHORT).show();
        } else {
            // Update synchroModules with newSynchroModules values
            for (SynchroModule newModule : newSynchroModules) {
                for (SynchroModule oldModule : synchroModules) {
                    if (oldModule.getModule().equalsIgnoreCase(newModule.getModule())) {
                        // The break stops at the first match, so each returned module replaces at
                        // most one entry.
                        synchroModules.set(synchroModules.indexOf(oldModule), newModule);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
            Toast.makeText(getContext(), getString(R.string.synchro_done), Toast.LENGTH_SHORT).show();
        }
        // Runs for empty and non-empty results alike. Clearing the flag ends the polling loop in
        // doInBackground, and onPostExecute then dismisses the progress dialog.
        if (synchroAsyncTask != null) {
            synchroAsyncTask.setTaskInProgress(false);
        }
    }





    private void synchronize(List<String> modules) {
        // THREAD_POOL_EXECUTOR lets this long-polling task run alongside other AsyncTasks instead
        // of waiting on the serial default executor.
        synchroAsyncTask = new SynchronizeAsyncTask(myActivity, modules);
        synchroAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pushes queue state into the adapter, so it may only be called after onCreateView has built
     * the adapter.
     */
    public void resultQueueEvent(boolean updatingQueue, QueueResult queueResult) {
        adapter.setQueueResult(queueResult);
        adapter.setUpdating(updatingQueue);
    }

    /**
     * Requests the synchronization of the given modules and shows a loading dialog
     * until the result arrives or the task is cancelled
     */
    private class SynchronizeAsyncTask extends AsyncTask<String, String, String> {

        private static final String LOG_TAG = "SynchronizeAsyncTask";

        private MyActivity myActivity;

        private ProgressDialog dialogLoading;
        /**
         * volatile because synchroResult writes it on the UI thread while doInBackground reads it
         * on a pool thread.
         */
        private volatile boolean taskInProgress;
        private GlobalFunctions globalFunctions;

        private List<String> modules;

        public SynchronizeAsyncTask(MyActivity myActivity, List<String> modules) {
            this.myActivity = myActivity;
            this.modules = modules;

            this.globalFunctions = myActivity.getGlobalFunctions();
            this.dialogLoading = myActivity.getProgressDialog();
            taskInProgress = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
            // Set on the UI thread before doInBackground starts, so the loop's first check sees
            // true.
            taskInProgress = true;

            // Example: modules [STOCK] produce the request {"modules":["STOCK"]}, and an empty
            // list produces {"modules":[]}.
            JSONObject peticio = new JSONObject();
            JSONArray modulesArray = new JSONArray();

            for (String module : modules) {
                modulesArray.put(module);
            }

            try {
                peticio.put(FILTER_MODULES, modulesArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Full call for one module:
            // ConfigModule.loads.synchronize({"modules":["STOCK"]},'brasaRex.resultSynchronize');
            globalFunctions.callGlobalStateJSFunction("ConfigModule" + ".loads.synchronize(" +
                    peticio.toString() + ",'brasaRex.resultSynchronize');", false);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Polls every 200 ms until synchroResult clears the flag or the task is cancelled. An
            // interrupt from cancel(true) is caught, and the loop then exits on isCancelled().
            while(taskInProgress && !isCancelled()) {
                try {
                    LogCp.d(LOG_TAG, "doInBackground");
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread once the loop has ended without cancellation.
            dismissLoading();
        }

        @Override
        protected void onCancelled() {
            LogCp.d(LOG_TAG, "onCancelled");
            super.onCancelled();
            // Without this, the progress dialog would stay on screen after onDestroy cancels the
            // task.
            dismissLoading();
        }

        private void showLoading() {
            // Not cancelable, so the user cannot close it while the task is polling.
            dialogLoading.setCancelable(false);
            String loadingMessage;
            // Example: [] or [CLIENTS, STOCK] give the generic message, [orders] gives the orders
            // message because matching ignores case, and a single unrecognised module falls back
            // to the generic message.
            if (modules.isEmpty() || modules.size() > 1) {
                loadingMessage = myActivity.getString(R.string.synchronizing);
            } else {
                String module = modules.get(0);
                if (module.equalsIgnoreCase("CLIENTS")) {
                    loadingMessage = myActivity.getString(R.string.synchronizing_clients);
                } else if (module.equalsIgnoreCase("TASKS")) {
                    loadingMessage = myActivity.getString(R.string.synchronizing_tasks);
                } else if (module.equalsIgnoreCase("ORDERS")) {
                    loadingMessage = myActivity.getString(R.string.synchronizing_orders);
                } else if (module.equalsIgnoreCase("STOCK")) {
                    loadingMessage = myActivity.getString(R.string.synchronizing_stock);
                } else {
                    loadingMessage = myActivity.getString(R.string.synchronizing);
                }
            }
            dialogLoading.setMessage(loadingMessage);
            // Not shown while the activity is finishing.
            if (dialogLoading != null && !myActivity.isFinishing()) {
                dialogLoading.show();
            }
        }

        private void dismissLoading() {
            // Dismisses only a dialog that is showing and whose activity is not finishing;
            // otherwise it just logs.
            if (dialogLoading != null && dialogLoading.isShowing() && !myActivity.isFinishing()) {
                dialogLoading.dismiss();
            } else {
                LogCp.d(LOG_TAG, "No dialogLoading to dismiss");
            }
        }

        /**
         * Called by synchroResult on the UI thread to stop the polling loop.
         */
        public void setTaskInProgress(boolean taskInProgress) {
            this.taskInProgress = taskInProgress;
        }
    }

    private void setXmlSkinStyles() {
        int modulePrimaryColor;
        int lightColor;
        // When the skin gives no module colour, the client colour resources are used. Otherwise
        // both colours come from the skin value, with lightColor derived from it through
        // generateDisabledColor.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            modulePrimaryColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            lightColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            modulePrimaryColor = getResources().getColor(R.color.client_main_color);
            lightColor = getResources().getColor(R.color.client_main_color_alpha3);
        }
        myActivity.setProfileBoldFontFamily(synchroTitle, "fonts/sf-ui-display-bold-webfont.ttf");

        // Button
        synchroAllButton.setBackground(myActivity.setStateListDrawable(
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), modulePrimaryColor),
                myActivity.createDrawableButton(modulePrimaryColor, modulePrimaryColor),
                myActivity.createDrawableButton(modulePrimaryColor, modulePrimaryColor),
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), lightColor)));
        // The text colour states are built from the same primary and light colours as the
        // background drawables above.
        synchroAllButton.setTextColor(myActivity.setColorListState(modulePrimaryColor, getResources().getColor(R.color.white),
                modulePrimaryColor, lightColor));
        myActivity.setProfileFontFamily(synchroAllButton, "fonts/sf-ui-display-regular-webfont.ttf");

    }
}
