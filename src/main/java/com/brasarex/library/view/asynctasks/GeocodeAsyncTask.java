/*
 * Looks up coordinates for addresses and tasks that have no geoposition, using the platform
 * Geocoder, and sends newly found address positions to the web layer through a JavaScript call.
 * doInBackground first checks connectivity. addressesGeocode then walks the input list, routing
 * addresses and client objects to addressGeocode and everything else to taskGeocode. Found
 * addresses are collected in toSave, while tasks are updated in place and not collected.
 * saveGeocode then writes each collected position locally and posts one batched setAddresses call
 * on the UI thread. A progress dialog owned by the activity is shown beforehand unless the
 * activity is a ClientsActivity; it is dismissed on completion or cancellation, after the owning
 * activity has been notified.
 */
package com.brasarex.library.view.asynctasks;

import android.app.ProgressDialog;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasarex.library.R;
import com.brasarex.library.activities.clients.Client;
import com.brasarex.library.activities.clients.ClientsActivity;
import com.brasarex.library.activities.tasks.TasksActivity;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Task;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeAsyncTask extends AsyncTask<String, String, String>
{
    private static final String LOG_TAG = "GeocodeAsyncTask";

    private ProgressDialog dialogLoading;
    private MyActivity activity;
    private GlobalFunctions globalFunctions;
    /**
     * Addresses whose coordinates were found in this run; the list is created fresh in
     * doInBackground and read by saveGeocode.
     */
    private List<Address> toSave;
    private List<BrasaRexObject> toGeocode;
    /**
     * Built in doInBackground on the worker thread, and only when a connection is available.
     */
    private Geocoder geocoder;

    public GeocodeAsyncTask(MyActivity activity, GlobalFunctions globalFunctions, List<BrasaRexObject> toGeocode)
    {
        this.activity = activity;
        this.globalFunctions = globalFunctions;
        this.toGeocode = toGeocode;
        this.dialogLoading = activity.getProgressDialog();
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        LogCp.d(LOG_TAG, "onPreExecute");

        // A ClientsActivity runs without the dialog; the dialog is made cancelable so the user can
        // close it.
        if (!(this.activity instanceof ClientsActivity) && dialogLoading != null && !this.activity.isFinishing())
        {
            dialogLoading.setCancelable(true);
            dialogLoading.setMessage(activity.getString(R.string.loading_geocode));
            dialogLoading.show();
        }
    }

    @Override
    protected String doInBackground(String... params)
    {
        LogCp.d(LOG_TAG, "doInBackground");

        // Without a connection no lookup is made and nothing is saved, but null is still returned,
        // so onPostExecute runs and the activity still receives geocodeFinished.
        if (AppUtils.checkConnectionWithoutToast(this.activity))
        {
            this.geocoder = new Geocoder(activity);
            this.toSave = new ArrayList<>();

            this.addressesGeocode();

            // Checked between the lookup and the save, so a cancelled run sends no positions to
            // the server.
            if (isCancelled())
                return null;

            this.saveGeocode();
        }
        else
        {
            LogCp.d(LOG_TAG, "Geocode cancelled: No internet connection");

            // Toasts must be shown on the UI thread, hence the post from this worker thread.
            this.activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(GeocodeAsyncTask.this.activity, GeocodeAsyncTask.this.activity.getString(R.string.gps_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        LogCp.d(LOG_TAG, "onPostExecute");

        // Only Client and TasksActivity receive the processed list; other activities just have the
        // dialog dismissed.
        if (this.activity instanceof Client)
            ((Client)this.activity).geocodeFinished(this.toGeocode, this);
        else if (this.activity instanceof TasksActivity)
            ((TasksActivity)this.activity).geocodeFinished(this.toGeocode, this);

        this.dismiss();
    }

    @Override
    protected void onCancelled()
    {
        LogCp.w(LOG_TAG, "Async task cancelled!");

        if (this.activity instanceof ClientsActivity)
            ((ClientsActivity) this.activity).setTaskFinished(true);
        else if (this.activity instanceof TasksActivity)
            ((TasksActivity)this.activity).setTaskFinished(true);

        this.dismiss();

        super.onCancelled();
    }

    protected void addressesGeocode()
    {
        BrasaRexObject brasaRexObject;

        // The loop re-checks isCancelled before each item, so a cancel stops any further Geocoder
        // calls, each of which is a blocking lookup.
        for (int i = 0; i < toGeocode.size() && !this.isCancelled(); i++)
        {
            brasaRexObject = toGeocode.get(i);

            // Address and ClientObject both provide an Address through getAddressObject; any other
            // object is cast to Task.
            if (brasaRexObject instanceof Address || brasaRexObject instanceof ClientObject)
                this.addressGeocode(brasaRexObject.getAddressObject());
            else
                this.taskGeocode((Task)brasaRexObject);
        }
    }

    private void addressGeocode(Address address)
    {
        if (address != null)
        {
            // An address is looked up only when its geoposition is empty and geocoding is enabled
            // for it; otherwise it is logged and skipped.
            if (address.getGeoposition().isEmpty())
            {
                if (address.isPerformGeocode())
                {
                    List<android.location.Address> addresses;
                    // The query joins address, city and country with spaces and asks for at most
                    // one match.
                    String searchText = address.getAddress() + " " + address.getCity() + " " + address.getCountry();

                    LogCp.d(LOG_TAG, "Searching by address: " + searchText);
                    try
                    {
                        addresses = geocoder.getFromLocationName(searchText, 1);

                        if (addresses == null || addresses.isEmpty())
                        {
                            LogCp.d(LOG_TAG, "Address not found by geocode: " + searchText);

                            // A miss, like an IOException below, turns performGeocode off for this
                            // address, so a later run skips it instead of repeating the lookup.
                            address.setPerformGeocode(false);
                        }
                        else
                        {
                            // Coordinates are set here, but the geoposition string stays empty
                            // until saveGeocode writes it.
                            address.setLatitude(addresses.get(0).getLatitude());
                            address.setLongitude(addresses.get(0).getLongitude());

                            toSave.add(address);
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();

                        LogCp.d(LOG_TAG, "Problems loading geocoder" + e.getMessage());

                        address.setPerformGeocode(false);
                    }
                }
                else
                {
                    LogCp.d(LOG_TAG, "Geocode is deactivated for this Address: " + address.getAddress());
                }
            }
            else
            {
                LogCp.d(LOG_TAG, "Geoposition already defined: " + address.getGeoposition());
            }
        }
        else
        {
            LogCp.w(LOG_TAG, "NULL address; aborting geocode...");                
        }
    }

    private void taskGeocode(Task task)
    {
        if (task != null)
        {
            if (task.getGeoposition().isEmpty())
            {
                List<android.location.Address> addresses;

                // The task query also adds the postal code; when every part is empty the text is
                // only spaces, so the trim check catches it and resets the position to zero and an
                // empty string.
                String searchText = task.getAddress() + " " + task.getCity() + " " + task.getCountryName() + " " + task.getCp();

                if (searchText.trim().isEmpty())
                {
                    LogCp.d(LOG_TAG, "Address to locate is empty");

                    task.setLatitude(0);
                    task.setLongitude(0);
                    task.setGeoposition("");

                    return;
                }

                LogCp.d(LOG_TAG, "Searching by address: " + searchText);
                try
                {
                    addresses = geocoder.getFromLocationName(searchText, 1);

                    if (addresses == null || addresses.isEmpty())
                    {
                        LogCp.d(LOG_TAG, "Address NOT found by geocode: " + searchText);

                        task.setLatitude(0);
                        task.setLongitude(0);
                    }
                    else
                    {
                        LogCp.d(LOG_TAG, "Address found by geocode: " + searchText);

                        task.setLatitude(addresses.get(0).getLatitude());
                        task.setLongitude(addresses.get(0).getLongitude());
                    }

                    LogCp.d(LOG_TAG, "Updating geoposition...");
                    // Latitude and longitude both zero mean "not found" and give an empty
                    // geoposition; otherwise it becomes "lat,lng", so 40.4 and -3.7 give
                    // "40.4,-3.7".
                    if (task.getLatitude() == 0 && task.getLongitude() == 0)
                        task.setGeoposition("");
                    else
                        task.setGeoposition(task.getLatitude()+","+task.getLongitude());

                }
                catch (IOException e)
                {
                    // On IOException the task's coordinates and empty geoposition are left
                    // untouched, so a later run tries it again.
                    e.printStackTrace();

                    LogCp.d(LOG_TAG, "Problems loading geocoder" + e.getMessage());
                }
            }
            else
            {
                LogCp.d(LOG_TAG, "Geoposition already defined: " + task.getGeoposition());
            }
        }
        else
        {
            LogCp.w(LOG_TAG, "NULL task; aborting geocode...");
        }
    }

    protected void saveGeocode()
    {
        // When no address got new coordinates, no JavaScript call is made.
        if (this.toSave.isEmpty())
        {
            LogCp.d(LOG_TAG, "No new geopositions to save");
            return;
        }

        Address address;
        JSONArray addressesJsonArray = new JSONArray();
        JSONObject addressJsonObject;
        String geoPosition, addressString;

        for (int i = 0; i < this.toSave.size() && !this.isCancelled(); i++)
        {
            address = this.toSave.get(i);

            LogCp.d(LOG_TAG, "Saving geoposition for address: " + address.getAddress());

            /* We update the local geoposition */
            geoPosition = String.valueOf(address.getLatitude()) + "," + String.valueOf(address.getLongitude());
            // The local geoposition is set before the server call, so it stays on the object even
            // if the batch is dropped on cancellation below.
            address.setGeoposition(geoPosition);

            /* We prepare the geoposition for the web server */
            addressString = "{\"client_address_id\":\""+String.valueOf(address.getAddressId())
                    +"\",\"geoposition\":\""+geoPosition
                    +"\",\"is_checked\":\"0\""
                    +"}";

            try
            {
                addressJsonObject = new JSONObject(addressString);
                addressesJsonArray.put(addressJsonObject);
            }
            catch (JSONException e)
            {
                // An entry that fails to parse is left out of the batch, though its local
                // geoposition has already been set.
                e.printStackTrace();
            }
        }

        // A cancel during the loop leaves a partial array, which is discarded here without any
        // call.
        if (this.isCancelled())
            return;

        /* We call the function in the web server to store the new geopositions */
        LogCp.d(LOG_TAG, "Saving "+this.toSave.size()+" new geopositions");

        // The logged count above is the number of collected addresses, which can exceed the array
        // length when an entry failed to parse.
        final String addressesString = addressesJsonArray.toString();
        // The JS call is posted to the UI thread; the server result goes to
        // brasaRex.resultSetAddresses.
        this.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The JSON array is embedded in a single-quoted JavaScript string literal inside
                // the call text.
                GeocodeAsyncTask.this.globalFunctions.callJSFunctionNew("ClientModule.ws.setAddresses('"+addressesString.toString()+"','brasaRex.resultSetAddresses');");
            }
        });
    }

    private void dismiss()
    {
        // When the dialog is not showing or the activity is finishing, dismissal is skipped and
        // only logged.
        if (dialogLoading != null && dialogLoading.isShowing() && !this.activity.isFinishing())
            this.dialogLoading.dismiss();
        else
            LogCp.d(LOG_TAG, "No dialogLoading to dismiss");
    }
}
