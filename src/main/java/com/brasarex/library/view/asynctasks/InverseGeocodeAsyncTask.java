/*
 * Reverse-geocodes a Task's latitude and longitude into address fields on that same Task, behind
 * the activity's progress dialog. onPreExecute shows the dialog on the UI thread. doInBackground
 * checks the connection and then asks the Android Geocoder for one address, which it either writes
 * into the Task or, when none is found, clears from the Task. onPostExecute hands the same object
 * back to a TasksActivity and dismisses the dialog, while cancellation marks the TasksActivity's
 * task as finished instead.
 */
package com.brasarex.library.view.asynctasks;

import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasarex.library.R;
import com.brasarex.library.activities.tasks.TasksActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Task;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.io.IOException;
import java.util.List;

public class InverseGeocodeAsyncTask extends AsyncTask<String, String, String> {

    private static final String LOG_TAG = "InverseGeocodeAsyncTask";
    Geocoder geocoder;
    MyActivity activity;
    ProgressDialog dialogLoading;
    /**
     * Handed back to TasksActivity when the task is done; inverseGeocode casts it to Task, so it
     * must be a Task or null.
     */
    Object toGeocode;

    public InverseGeocodeAsyncTask(MyActivity activity, Object toGeocode) {
        this.activity = activity;
        this.toGeocode = toGeocode;
        // The dialog is fetched once here and may be null, so every use below checks for null
        // first.
        dialogLoading = activity.getProgressDialog();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog is shown only while the activity is not finishing; making it non-cancelable
        // keeps the user from closing it during the lookup.
        if (dialogLoading != null && !activity.isFinishing()) {
            dialogLoading.setCancelable(false);
            dialogLoading.setMessage(activity.getString(R.string.loading_geocode));
            dialogLoading.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Without a connection no lookup runs and the Task keeps its old address; the Toast is
        // posted with runOnUiThread because this method runs on a worker thread.
        if(AppUtils.checkConnectionWithoutToast(activity)){
            // The Geocoder is created here, just before taskGeocode, which relies on the field
            // being set.
            geocoder = new Geocoder(activity);
            inverseGeocode();
        } else {
            LogCp.w(LOG_TAG, "Inverse Geocode cancelled: No internet connection");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, activity.getString(R.string.gps_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        }

        // The result is unused, so onPostExecute always receives null.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // taskGeocode has already written or cleared the Task's address on the worker thread, so
        // this callback sees the final values; activities other than TasksActivity get no
        // callback.
        if (activity instanceof TasksActivity) {
            ((TasksActivity) activity).inverseGeocodeFinished(toGeocode);
        }
        dismiss();
    }

    /**
     * The cast throws ClassCastException if toGeocode is not a Task; a null value passes and is
     * handled in taskGeocode.
     */
    protected void inverseGeocode() {
        taskGeocode((Task) toGeocode);
    }

    private void taskGeocode(Task task) {
        if (task == null) {
            LogCp.w(LOG_TAG, "NULL task; aborting geocode...");
            return;
        }

        try {
            // Asks for at most one result, and only the first address is read below.
            List<Address> addressList = geocoder.getFromLocation(task.getLatitude(), task.getLongitude(), 1);
            if (addressList != null && !addressList.isEmpty()) {
                LogCp.d(LOG_TAG, "Address Name found by geocode: " + task.getTaskId());
                LogCp.d(LOG_TAG, addressList.get(0).toString());
                LogCp.d(LOG_TAG, "Street: " + addressList.get(0).getThoroughfare());
                LogCp.d(LOG_TAG, "Num: " + addressList.get(0).getFeatureName());
                LogCp.d(LOG_TAG, "Locality: " + addressList.get(0).getLocality());
                LogCp.d(LOG_TAG, "CP: " + addressList.get(0).getPostalCode());
                LogCp.d(LOG_TAG, "Country Name: " + addressList.get(0).getCountryName());
                LogCp.d(LOG_TAG, "Countre Code: " + addressList.get(0).getCountryCode());

                Address address = addressList.get(0);
                LogCp.d(LOG_TAG, "Parsing result...");

                String streetName = "";
                String streetNumber = "";
                String city = "";
                String zipCode = "";
                String state = "";
                String countryCode = "";
                String country = "";

                // A thoroughfare of "Unnamed Rd" in any letter case is dropped, which leaves
                // streetName empty.
                if (address.getThoroughfare() != null
                        && !address.getThoroughfare().equalsIgnoreCase("Unnamed Rd")) {
                    streetName = address.getThoroughfare();
                }

                // The feature name counts as the street number only when it is not the
                // placeholder, not the street name itself and not the postal code; for example,
                // feature name 28001 with postal code 28001 leaves streetNumber empty.
                if (address.getFeatureName() != null
                        && !address.getFeatureName().equalsIgnoreCase("Unnamed Rd")
                        && !address.getFeatureName().equals(address.getThoroughfare())
                        && !address.getFeatureName().equals(address.getPostalCode())) {
                    streetNumber = address.getFeatureName();
                }

                // Missing parts stay as empty strings, so setAddressValues never receives null.
                if (address.getLocality() != null) {
                    city = address.getLocality();
                }

                if (address.getPostalCode() != null) {
                    zipCode = address.getPostalCode();
                }

                if (address.getCountryName() != null) {
                    country = address.getCountryName();
                }

                if (address.getCountryCode() != null) {
                    countryCode = address.getCountryCode();
                }

                // The state is filled with the country name
                state = country;

                LogCp.d(LOG_TAG, "Setting values on Task Object");
                task.setAddressValues(streetName, streetNumber, city, zipCode, state, countryCode, country);

            } else {
                LogCp.d(LOG_TAG, "Address NOT found by Inverse Geocode: " + task.getTaskId());
                LogCp.d(LOG_TAG, "Clearing values on Task Object");
                // Clearing means a Task that moved to an unknown spot does not keep its previous
                // address.
                task.clearAddress();
            }

        } catch (IOException e) {
            // On an I/O failure the Task is neither updated nor cleared, and onPostExecute still
            // runs afterwards.
            e.printStackTrace();
            LogCp.e(LOG_TAG, "Problems loading geocoder", e);
        }
    }


    @Override
    protected void onCancelled() {
        // Marks the TasksActivity's task as finished so it is not left flagged as running, then
        // closes the dialog.
        if (activity instanceof TasksActivity)
            ((TasksActivity) activity).setTaskFinished(true);
        dismiss();
        super.onCancelled();
    }

    private void dismiss() {
        // The isShowing and isFinishing checks skip dismissal when the dialog was never shown or
        // the activity is going away.
        if (dialogLoading != null && dialogLoading.isShowing() && !activity.isFinishing()) {
            dialogLoading.dismiss();
        } else {
            LogCp.d(LOG_TAG, "No dialogLoading to dismiss");
        }
    }
}
