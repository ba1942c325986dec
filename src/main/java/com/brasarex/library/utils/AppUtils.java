package com.brasarex.library.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.brasarex.library.R;
import com.brasarex.library.activities.login.FirstLogin;
import com.brasarex.library.activities.login.Loading;
import com.brasarex.library.controller.CpActivity;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.DecimalsConfiguration;
import com.brasarex.library.parsersXML.XMLSkin;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppUtils {

    private static final String LOG_TAG = "AppUtils";

    public static final String DATE_PATTERN_TYPE_1 = "dd/MM/yyyy";
    public static final String DATE_PATTERN_TYPE_2 = "EEE, d MMM yyyy";
    public static final String DATE_PATTERN_TYPE_3 = "dd/MM/yyyy · HH:mm";
    public static final String DATE_PATTERN_TYPE_4 = "dd/MM/yy";

    private static final int WEBVIEW_VERSION_43 = 43;

    private static final String TIME_00_00 = "00:00";
    private static final String TIME_23_59 = "23:59";

    private AppUtils() {
    }

    public static void clearSession(Context context, boolean exceptHash) {
        SharedPreferences sessio = context.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        String hash = sessio.getString("hash", "");
        SharedPreferences.Editor editor = sessio.edit();
        editor.clear();
        if (exceptHash) {
            editor.putString("hash", hash);
        }
        editor.apply();

        // clear CrashlyticsUtils custom keys when closing current session
        CrashlyticsUtils.StaticMethods.clearCustomKeys();

        // set system default language
        String defaultLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
        setApplicationLanguage(defaultLanguage, context);
    }

    public static String getAppInfo(Context context) {
        // package name and version name
        String packageName = "";
        String bundleName = "";
        int bundleVersion = 0;

        try {
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            bundleName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            bundleVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogCp.e(LOG_TAG, "Package info error", e);
        }

        // appVersion from /assets/app/settings_app.json
        String appVersion = "";
        try {
            InputStream is = context.getAssets().open("app/settings_app.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer);
            JSONObject root = new JSONObject(json);
            appVersion = root.getString("sqlite_version");
        } catch (Exception e) {
            LogCp.e(LOG_TAG, "Error reading sqlite version: " + e.getMessage());
        }

        JSONObject json = new JSONObject();
        try {
            json.put("appid", packageName);
            json.put("version", 0);
            json.put("bundle_version", bundleVersion);
            json.put("bundle_name", bundleName);
            json.put("platform", "android");
            json.put("sqlite_version", appVersion);
        } catch (JSONException e) {
            LogCp.e(LOG_TAG, "Package info parsing error", e);
        }

        LogCp.d(LOG_TAG, "Package info JSON: " + json.toString());

        return json.toString();
    }

    public static String getAppId(Context context) {
        // package name
        String packageName = "";

        try {
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            LogCp.e(LOG_TAG, "App ID error", e);
        }

        JSONObject json = new JSONObject();
        try {
            json.put("appid", packageName);
        } catch (JSONException e) {
            LogCp.e(LOG_TAG, "App ID parsing error", e);
        }

        LogCp.d(LOG_TAG, "App ID JSON: " + json.toString());

        return json.toString();
    }

    public static boolean isEssentialsAccount(Context context) {
        return context.getResources().getBoolean(R.bool.is_essentials);
    }

    public static boolean isShowSettingsSection(Context context) {
        return context.getResources().getBoolean(R.bool.sliding_menu_show_settings_section);
    }

    public static boolean isGcmEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.is_gcm);
    }

    public static boolean isNotificationsIconEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.is_notifications_icon_enabled);
    }

    public static boolean isDownloadManagerToggle(Context context) {
        return context.getResources().getBoolean(R.bool.download_manager_toggle);
    }

    public static boolean isShowTour(Context context) {
        return context.getResources().getBoolean(R.bool.show_tour);
    }

    public static boolean isNativeActionBarLogo(Context context) {
        return context.getResources().getBoolean(R.bool.native_action_bar_logo);
    }

    public static boolean isActionBarShowClientName(Context context) {
        return context.getResources().getBoolean(R.bool.action_bar_show_client_name);
    }

    public static boolean isOrdersShowPriceDiscounts(Context context) {
        return context.getResources().getBoolean(R.bool.orders_show_price_discounts);
    }

    public static String getUserName(Context context) {
        return context.getSharedPreferences("sessio", Context.MODE_PRIVATE).getString("user", "");
    }

    public static String getCatalogName(Context context) {
        return context.getSharedPreferences("sessio", Context.MODE_PRIVATE).getString("catalog_name", "");
    }

    public static String getCatalogImage(Context context) {
        return context.getSharedPreferences("sessio", Context.MODE_PRIVATE).getString("catalog_image", "");
    }

    public static void setVisibilityViewOnUiThread(Context context, final View view, final boolean visibility) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                if (visibility) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    public static boolean checkConnection(Context context) {
        boolean connected = checkConnectionWithoutToast(context);
        if (!connected) {
            Toast toast = Toast.makeText(context, R.string.error_connection, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
        return connected;
    }

    public static boolean checkConnectionWithoutToast(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null) && (networkInfo.isConnected()) && (networkInfo.isAvailable());
    }

    public static boolean checkConnectionWithPopup(Context context) {
        boolean connected = checkConnectionWithoutToast(context);
        if (!connected) {
            final Dialog dialogCheckConnection = buildPopupDialog(context, "",
                    context.getString(R.string.error_connection_popup_message),
                    context.getString(R.string.accept),
                    "", R.drawable.ic_popup_alert, true, true, false, false
            );

            Button butOk = dialogCheckConnection.findViewById(R.id.but_ok);
            butOk.setOnClickListener(v -> dialogCheckConnection.dismiss());
            dialogCheckConnection.show();
        }
        return connected;
    }

    public static boolean isConnectedMobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null) && (networkInfo.isConnected()) && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    public static File saveImage(CpActivity cpActivity, Bitmap finalBitmap, String fileName) {
        String catalog_cp = cpActivity.getSharedPreferences("sessio", Context.MODE_PRIVATE).getString("code", "");

        String root = cpActivity.getFilesPath();
        File myDir = new File(root + "/brasaRex/" + catalog_cp + File.separator + "media" + File.separator + "img" + File.separator);
        myDir.mkdirs();
        File file = new File(myDir, fileName);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static boolean hideSoftKeyboard(View view, Context context) {
        boolean hided = false;
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            hided = imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return hided;
    }

    public static void showSoftKeyboard(View view, Context context) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static Bitmap drawTextOnMarker(Context context, Bitmap gMarker, String gText) {
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap.Config bitmapConfig = gMarker.getConfig();

        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        gMarker = gMarker.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(gMarker);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // text color - #rrggbb
        paint.setColor(Color.rgb(255, 255, 255));
        // text size in pixels
        paint.setTextSize((int) (12 * scale));
        // text shadow
        paint.setShadowLayer(1f, 0f, 1f, Color.BLACK);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // draw text to the Canvas center
        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);
        int x = (gMarker.getWidth() - bounds.width()) / 2 - 1;
        int y = (gMarker.getHeight() + bounds.height()) / 2 - 8;

        canvas.drawText(gText, x, y, paint);
        return gMarker;
    }

    public static Bitmap drawTextOnMarkerTask(Context context, Bitmap gMarker, String gText, int colorPriority) {
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap.Config bitmapConfig = gMarker.getConfig();

        // set default bitmap config if none
        if (bitmapConfig == null)
            bitmapConfig = Bitmap.Config.ARGB_8888;
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        gMarker = gMarker.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(gMarker);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // text color - #rrggbb
        paint.setColor(colorPriority);
        // text size in pixels
        paint.setTextSize((int) (17 * scale));
        // text shadow
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        // draw text to the Canvas center
        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);
        int x = (gMarker.getWidth() - bounds.width()) / 2 - 2;
        int y = (gMarker.getHeight() + bounds.height()) / 2;

        canvas.drawText(gText, x, y, paint);
        return gMarker;
    }

    public static String timestampToStringDateTime(long unixTime) {
        if (unixTime == 0)
            return "";
        Date datex = new Date(unixTime * 1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
        return dateFormat.format(datex) + "h"; //Add the h shorthand at the end
    }

    public static String timestampToStringTime(long unixTime) {
        if (unixTime == 0)
            return "";
        Date datex = new Date(unixTime * 1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(datex);
    }

    public static String timestampToStringDate(long unixTime) {
        return timestampToStringDate(unixTime, DATE_PATTERN_TYPE_1);
    }

    public static String timestampToStringDateShortYear(long unixTime) {
        return timestampToStringDate(unixTime, DATE_PATTERN_TYPE_4);
    }

    public static String timestampToStringDate(long unixTime, String pattern) {
        if (unixTime == 0)
            return "";
        Date datex = new Date(unixTime * 1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(datex);
    }

    public static Long todayTimestamp() {
        return todayTimestamp(0);
    }

    public static Long todayTimestamp(int hourOfDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, hourOfDay);
        return (calendar.getTime().getTime() / 1000);
    }

    public static Long dayTimestamp(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 00);
        return (calendar.getTime().getTime() / 1000);
    }

    public static Long dayTimestamp(long unixTime) {
        return dayTimestamp(new Date(unixTime * 1000));
    }

    public static Long updateTimestamp(long unixTime, int hourOfDay) {
        Date date = new Date(unixTime * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hourOfDay);
        return (calendar.getTime().getTime() / 1000);
    }

    public static Long tomorrowTimestamp() {
        return daysTimestamp(1);
    }

    public static long daysTimestamp(int days) {
        Calendar calen = Calendar.getInstance();
        calen.add(Calendar.DAY_OF_YEAR, days); //add days to current date
        return calen.getTime().getTime() / 1000;
    }

    public static Long stringDateTimeToTimestampINITIME(final String pDateTime) {
        Long timestamp = System.currentTimeMillis() / 1000;
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
        try {
            Date dataToConvert = dateFormat.parse(pDateTime + " - " + TIME_00_00);
            timestamp = dataToConvert.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    public static Long stringDateTimeToTimestampFITIME(final String pDateTime) {
        Long timestamp = System.currentTimeMillis() / 1000;
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
        try {
            Date dataToConvert = dateFormat.parse(pDateTime + " - " + TIME_23_59);
            timestamp = dataToConvert.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    public static Long stringDateToTimestamp(String value) {
        Long timestamp = System.currentTimeMillis() / 1000;
        DateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN_TYPE_1);
        try {
            Date dataToConvert = dateFormat.parse(value);
            timestamp = dataToConvert.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    public static long todayInitTimestamp() {
        String todayDate = AppUtils.timestampToStringDate(AppUtils.todayTimestamp());
        return AppUtils.stringDateTimeToTimestampINITIME(todayDate);
    }

    public static long todayEndTimestamp() {
        String todayDate = AppUtils.timestampToStringDate(AppUtils.todayTimestamp());
        return AppUtils.stringDateTimeToTimestampFITIME(todayDate);
    }

    public static boolean isToday(long unixTime){
        return DateUtils.isToday(unixTime * 1000);
    }

    public static boolean isSameDay(long unixTimeOne, long unixTimeTwo){
        Calendar calendarOne = Calendar.getInstance();
        Calendar calendarTwo = Calendar.getInstance();

        Date date1 = new Date(unixTimeOne * 1000);
        Date date2 = new Date(unixTimeTwo * 1000);

        calendarOne.setTime(date1);
        calendarTwo.setTime(date2);

        return ((calendarOne.get(Calendar.YEAR) == calendarTwo.get(Calendar.YEAR))
                && (calendarOne.get(Calendar.DAY_OF_YEAR) == calendarTwo.get(Calendar.DAY_OF_YEAR)));
    }

    public static String quitSpecialCharacters(String valor) {
        return valor.replace("\\r", "\\\\r").replaceAll("[\n\"\']", " ");
    }

    public static String escapeSpecialChars(String s) {
        return s.replace("\\r", "\\\\r");
    }

    public static String escapeNewLinesAndDoubleQuotes(String s) {
        return s.replaceAll("[\n]", "\\\\n").
                replaceAll("[\']", "").
                replaceAll("[\"]", "\\\\\"");
    }

    public static String escapeSpecialCharsAndNewLinesAndQuotes(String s) {
        return s.replaceAll("[\n]", "\\\\n").
                replaceAll("[\r]", "\\\\r").
                replaceAll("[\']", "&#39;").
                replaceAll("[\"]", "\\\\\"");
    }

    public static String getStringWithASCII(String s) {
        return s.replaceAll("&#39;", "\'");
    }

    public static String removeAccentMarks(String str) {
        //Replace "ñ" to special char
        return Normalizer.normalize(str.replaceAll("ñ", "\u0001").replaceAll("Ñ", "\u0002"), Normalizer.Form.NFD).
                replaceAll("[^\\p{ASCII}]", "").replaceAll("\u0001", "ñ").replaceAll("\u0002", "Ñ");
    }

    public static void setTextAllCaps(TextView view, boolean allCaps) {
        view.setAllCaps(allCaps);
    }

    // boundingWidth in dp
    public static Bitmap createScaledBitmapInDp(Context context, Bitmap bitmap, int boundingWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        boundingWidth = AppUtils.dpToPx(context, boundingWidth);

        LogCp.d(LOG_TAG, "original width = " + Integer.toString(width));
        LogCp.d(LOG_TAG, "original height = " + Integer.toString(height));
        LogCp.d(LOG_TAG, "bounding = " + Integer.toString(boundingWidth));

        // Determine how much to scale: the dimension requiring less scaling is
        // closer to the its side. This way the image always stays inside your
        // bounding box.
        float xScale = ((float) boundingWidth) / width;
        float yScale = ((float) boundingWidth) / height;

        float scale = (xScale <= yScale) ? xScale : yScale;
        LogCp.d(LOG_TAG, "xScale = " + Float.toString(xScale));
        LogCp.d(LOG_TAG, "yScale = " + Float.toString(yScale));
        LogCp.d(LOG_TAG, "scale = " + Float.toString(scale));

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                true);

        return scaledBitmap;

    }

    // value in px of boundingWidth in portrait orientation by default
    public static Bitmap createScaledBitmapInPxAndOrientation(Context context, Bitmap b, int boundingWidth, int imageOrientation) {
        int width = b.getWidth();
        int height = b.getHeight();

        LogCp.d(LOG_TAG, "original width = " + Integer.toString(width));
        LogCp.d(LOG_TAG, "original height = " + Integer.toString(height));
        LogCp.d(LOG_TAG, "bounding = " + Integer.toString(boundingWidth));
        LogCp.d(LOG_TAG, "Orientation = " + imageOrientation);

        // Scale by the larger factor, so the image covers the bounding size
        float xScale = ((float) boundingWidth) / width;
        float yScale = ((float) boundingWidth) / height;

        float scale = (xScale <= yScale) ? yScale : xScale;
        LogCp.d(LOG_TAG, "xScale = " + Float.toString(xScale));
        LogCp.d(LOG_TAG, "yScale = " + Float.toString(yScale));
        LogCp.d(LOG_TAG, "scale = " + Float.toString(scale));

        Matrix matrix = new Matrix();
        switch (imageOrientation) {
            case 270:
                matrix.setRotate(270);
                break;
            case 90:
                matrix.setRotate(90);
                break;
            case 180:
                matrix.setRotate(180);
                break;
        }

        matrix.postScale(scale, scale);

        Bitmap scaledBitmap = Bitmap.createBitmap(b, 0, 0, width, height, matrix,
                true);

        LogCp.d(LOG_TAG, "scaled width = " + Integer.toString(scaledBitmap.getWidth()));
        LogCp.d(LOG_TAG, "scaled height = " + Integer.toString(scaledBitmap.getHeight()));

        return scaledBitmap;

    }

    private static int dpToPx(Context context, int valueInDp) {
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        return Math.round(valueInDp * scale);
    }

    public static Bitmap getCircleBitmap(Context context, String file) throws FileNotFoundException,
            IOException {
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse("file://" + file));

        Bitmap output;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int innerDiameter = Math.min(width, height); //The circle will fit in either the height or the
        // width. Which is smaller?

        int outerBorderWidth = 3; //This will be the width of the outside colored border.
        int margin = 4;

        output = Bitmap.createBitmap(width + (2 * margin), height + (2 * margin), Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        int cx = width / 2 + margin;
        int cy = height / 2 + margin;
        canvas.drawCircle(cx, cy, innerDiameter / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, margin, margin, paint); //This will have bad boundary
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(outerBorderWidth);
        canvas.drawCircle(cx, cy, innerDiameter / 2, paint);

        bitmap.recycle();

        return output;
    }

    public static int getImageRotation(Context context, Uri uri, File imageFile) {
        int rotation;
        int rotationInDegrees = 0;
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            if (rotation == ExifInterface.ORIENTATION_UNDEFINED) {
                rotationInDegrees = getRotationFromMediaStore(context, uri);
            } else {
                rotationInDegrees = exifToDegrees(rotation);
            }
        } catch (IOException e) {
            //do nothing
        }
        return rotationInDegrees;
    }

    public static int getRotationFromMediaStore(Context context, Uri imageUri) {
        String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.ORIENTATION};
        Cursor cursor = context.getContentResolver().query(imageUri, projection, null,
                null, null);
        if (cursor == null)
            return 0;
        try {
            if (cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION) == -1 || !cursor.moveToFirst())
                return 0;
            return cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
        } finally {
            cursor.close();
        }
    }

    public static void storeHash(Context context) {
        LogCp.d(LOG_TAG, "Storing hash, user_id and code into SP_GENERAL_PREFERENCES, if needed");
        SharedPreferences currentSharedPreferences = context.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        String currentHash = currentSharedPreferences.getString("hash", "");
        String currentUsername = currentSharedPreferences.getString("user", "");
        String currentCode = currentSharedPreferences.getString("code", "");

        if (!currentHash.isEmpty() && !currentCode.isEmpty() && !currentUsername.isEmpty()) {
            SharedPreferences generalSharedPreferences = context.getSharedPreferences("spGeneralPreferences", Context.MODE_PRIVATE);
            String sessionsArray = generalSharedPreferences.getString("storedSessions", "[]");
            try {
                JSONArray jsonArray = new JSONArray(sessionsArray);
                boolean foundSession = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    if (jsonObject.getString("storedHash").equals(currentHash) &&
                            jsonObject.getString("storedCode").equals(currentCode) &&
                            jsonObject.getString("storedUserName").equalsIgnoreCase(currentUsername)) {
                        LogCp.d(LOG_TAG, "Session already stored, do nothing");
                        foundSession = true;
                        break;
                    }
                }
                if (!foundSession) {
                    LogCp.d(LOG_TAG, "Session not found - adding it...");
                    JSONObject jo = new JSONObject();
                    jo.put("storedHash", currentHash);
                    jo.put("storedCode", currentCode);
                    jo.put("storedUserName", currentUsername);
                    jsonArray.put(jo);
                    SharedPreferences.Editor editor = generalSharedPreferences.edit();
                    editor.putString("storedSessions", jsonArray.toString());
                    editor.apply();
                }
            } catch (JSONException e) {
                LogCp.e(LOG_TAG, "Error storing hash session: " + e.getMessage(), e);
            }
        } else {
            LogCp.d(LOG_TAG, "Error Storing hash, user_id and code: there are empty values");
        }
    }

    public static void storeSynchroInfo(Context context, String prmInfo) {
        String sSynchro = "";
        int catalogVersion = 0;
        try {
            JSONArray data = new JSONArray(prmInfo);
            for (int j = 0; j < data.length(); j++) {
                JSONObject item = data.getJSONObject(j);
                if (item.get("param").equals("last_sincro")) {
                    sSynchro = item.getString("value");
                } else if (item.get("param").equals("catalog_version")) {
                    catalogVersion = item.getInt("value");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sSynchro = "";
            catalogVersion = 0;
        }

        if (!sSynchro.isEmpty() || catalogVersion != 0) {
            LogCp.d(LOG_TAG, "Storing synchro info into SP_GENERAL_PREFERENCES if session is stored");
            SharedPreferences currentSharedPreferences = context.getSharedPreferences("sessio", Context.MODE_PRIVATE);
            String currentCatalog = currentSharedPreferences.getString("catalog", "");
            String currentUsername = currentSharedPreferences.getString("user", "");
            String currentCode = currentSharedPreferences.getString("code", "");

            if (!currentCatalog.isEmpty() && !currentCode.isEmpty() && !currentUsername.isEmpty()) {
                SharedPreferences generalSharedPreferences = context.getSharedPreferences("spGeneralPreferences", Context.MODE_PRIVATE);
                String sessionsArray = generalSharedPreferences.getString("storedLastSincroSessions", "[]");
                try {
                    JSONArray jsonArray = new JSONArray(sessionsArray);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        if (jsonObject.getString("storedCatalog").equals(currentCatalog) && jsonObject.getString("storedCode").equals(currentCode) && jsonObject.getString("storedUserName").equalsIgnoreCase(currentUsername)) {
                            LogCp.d(LOG_TAG, "Session found, storing last_sincro");
                            jsonObject.put("storedLastSincro", sSynchro);
                            jsonObject.put("storedCatalogVersion", catalogVersion);
                            jsonArray.put(i, jsonObject);
                            SharedPreferences.Editor editor = generalSharedPreferences.edit();
                            editor.putString("storedLastSincroSessions", jsonArray.toString());
                            editor.apply();
                            return;
                        }
                    }
                    LogCp.d(LOG_TAG, "Session not found - adding it...");
                    JSONObject jo = new JSONObject();
                    jo.put("storedCode", currentCode);
                    jo.put("storedUserName", currentUsername);
                    jo.put("storedCatalog", currentCatalog);
                    jo.put("storedLastSincro", sSynchro);
                    jo.put("storedCatalogVersion", catalogVersion);
                    jsonArray.put(jo);
                    SharedPreferences.Editor editor = generalSharedPreferences.edit();
                    editor.putString("storedLastSincroSessions", jsonArray.toString());
                    editor.apply();
                } catch (JSONException e) {
                    LogCp.e(LOG_TAG, "Error storing synchro info session: " + e.getMessage(), e);
                }
            } else {
                LogCp.d(LOG_TAG, "Error Storing synchro info: there are empty values");
            }
        } else {
            LogCp.d(LOG_TAG, "Error Storing synchro info: it is empty");
        }
    }

    public static String retrieveStoredHash(Context context, String currentCode, String currentUsername, SharedPreferences currentSharedPreferences) {
        try {
            SharedPreferences generalSharedPreferences = context.getSharedPreferences("spGeneralPreferences", Context.MODE_PRIVATE);
            String sessionsArray = generalSharedPreferences.getString("storedSessions", "[]");
            JSONArray jsonArray = new JSONArray(sessionsArray);
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                if (jsonObject.getString("storedCode").equals(currentCode) &&
                        jsonObject.getString("storedUserName").equalsIgnoreCase(currentUsername)) {
                    String prevHash = jsonObject.getString("storedHash");
                    LogCp.d(LOG_TAG, "Session stored, setting it in the current session and returning hash");
                    currentSharedPreferences.edit().putString("hash", prevHash).apply();
                    return prevHash;
                }
            }
            LogCp.d(LOG_TAG, "Session not found in stored sessions...");
            return "";
        } catch (JSONException e) {
            LogCp.e(LOG_TAG, "Error retrieving hash session: " + e.getMessage(), e);
            return "";
        }
    }

    public static Pair<String, Integer> retrieveStoredSynchroInfo(Context context, String currentCode, String currentUsername, String currentCatalog) {
        Pair<String, Integer> ret = new Pair<>("", 0);
        try {
            SharedPreferences generalSharedPreferences = context.getSharedPreferences("spGeneralPreferences", Context.MODE_PRIVATE);
            String sessionsArray = generalSharedPreferences.getString("storedLastSincroSessions", "[]");
            JSONArray jsonArray = new JSONArray(sessionsArray);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                if (jsonObject.getString("storedCode").equals(currentCode) &&
                        jsonObject.getString("storedUserName").equalsIgnoreCase(currentUsername) &&
                        jsonObject.getString("storedCatalog").equalsIgnoreCase(currentCatalog)) {
                    String prevSynchro = (jsonObject.has("storedLastSincro"))? jsonObject.getString("storedLastSincro") : "";
                    int cVersion = (jsonObject.has("storedCatalogVersion"))? jsonObject.getInt("storedCatalogVersion") : 0;
                    LogCp.d(LOG_TAG, "Session stored, returning synchro info: " + prevSynchro + " " + cVersion);
                    return new Pair<>(prevSynchro, cVersion);
                }
            }
            LogCp.d(LOG_TAG, "Session not found in stored sessions...");

        } catch (JSONException e) {
            LogCp.e(LOG_TAG, "Error retrieving synchro info session: " + e.getMessage(), e);
        }
        return ret;
    }

    public static void setFont(TextView view, String font, Context context) {
        try {
            Typeface typeFace = (context instanceof MyActivity) ?
                    ((MyActivity)context).getTypeFaceProvider().getTypeFace(context, font) :
                    Typeface.createFromAsset(context.getAssets(), font);
            view.setTypeface(typeFace);
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } catch (RuntimeException e) {
            LogCp.e(LOG_TAG, e.toString());
        }
    }

    public static void setVersionBuild(TextView textView, Context context) {
        String packageVersionName = "";
        int packageVersionCode = 0;

        try {
            packageVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            packageVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogCp.e(LOG_TAG, "Package info error", e);
        }
        textView.setText(context.getString(R.string.app_version_tag) + " " + packageVersionName + " " + context.getString(R.string.app_build_tag) + " " + packageVersionCode);
    }

    public static String encryptText(String myText) {
        byte[] data = new byte[0];
        try {
            data = myText.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogCp.e(LOG_TAG, "Encrypt error");
        }
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        return base64;
    }

    public static String decryptText(String base64Encrypted) {
        byte[] data = Base64.decode(base64Encrypted, Base64.DEFAULT);
        String text = "";
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogCp.e(LOG_TAG, "Decrypt error");
        }
        return text;
    }

    public static float getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static float getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static String capitalizeFirstLetter(String str) {
        if (str != null && str.length() != 0) {
            String lowerCase = str.toLowerCase();
            str = lowerCase.substring(0, 1).toUpperCase() + lowerCase.substring(1);
        }
        return str;
    }

    public static Dialog buildPopupDialog(Context context, String title, String msg, String butOk, String butCancel, int icon, boolean hideCancelButton, boolean popupCanceledOnBackPressed, boolean transparentDimColor, boolean noDimColor) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(transparentDimColor? R.layout.popup_embedded : R.layout.popup);
        dialog.setCanceledOnTouchOutside(popupCanceledOnBackPressed);

        ViewGroup titleMessageLayout = dialog.findViewById(R.id.titleMessageLayout);
        titleMessageLayout.setVisibility((title.isEmpty() && msg.isEmpty())? View.GONE : View.VISIBLE);

        TextView headerTextView = dialog.findViewById(R.id.titol);
        if (title.isEmpty() || title.equals(msg)) {
            headerTextView.setVisibility(View.GONE);
        } else {
            headerTextView.setText(title);
        }

        TextView text = dialog.findViewById(R.id.text);
        text.setText(msg);

        ImageView popupIcon = dialog.findViewById(R.id.popupIcon);
        popupIcon.setImageResource(icon);

        Button but_ok = dialog.findViewById(R.id.but_ok);
        but_ok.setText(butOk != null? butOk : "");

        Button but_cancel = dialog.findViewById(R.id.but_cancel);
        but_cancel.setText(butCancel != null? butCancel: "");

        if (hideCancelButton) {
            Button butCancelButton = dialog.findViewById(R.id.but_cancel);
            butCancelButton.setVisibility(View.GONE);
        }

        if (dialog.getWindow() != null) {
            if (noDimColor) {
                dialog.getWindow().setDimAmount(0);
            }
            if (transparentDimColor) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        setPopupDialogStyle(dialog, context);

        return dialog;
    }

    public static void buildPopupDialogFromJS(CpActivity cpActivity, String title, String message, String butOk, String butCancel, final String okFn, final String cancelFn, final boolean refreshActivityOnClose, String showType) {
        final GlobalFunctions globalFunctions = new GlobalFunctions(cpActivity);

        boolean transparentDimColor = ((cpActivity instanceof FirstLogin) || (cpActivity instanceof Loading));

        boolean hideCancelButton  = (butOk == null || butCancel == null);
        boolean popupCanceledOnBackPressed = !transparentDimColor;
        boolean noDimColor  = transparentDimColor;

        final Dialog dialog = buildPopupDialog(cpActivity, title, message, butOk, butCancel, R.drawable.ic_popup_alert,
                hideCancelButton, popupCanceledOnBackPressed, transparentDimColor, noDimColor);

        if (cpActivity instanceof Loading) {
            setVisibilityViewOnUiThread(cpActivity, cpActivity.findViewById(R.id.loadingContentLayout), true);
        } else if (cpActivity instanceof FirstLogin) {
            if (cpActivity.findViewById(R.id.selectorLayout) != null && cpActivity.findViewById(R.id.selectorLayout).isShown())
                ((FirstLogin)cpActivity).dismissSelectorFragment();
            setVisibilityViewOnUiThread(cpActivity, cpActivity.findViewById(R.id.popupLoginLayout), true);
            setVisibilityViewOnUiThread(cpActivity, cpActivity.findViewById(R.id.loginLayout), false);
        }

        // set popup type icon (info | alert | success | question)
        LogCp.d(LOG_TAG, "Popup type: " + showType);
        ImageView popupIcon = dialog.findViewById(R.id.popupIcon);
        if (showType.equalsIgnoreCase("info")) {
            if (
                    cpActivity instanceof FirstLogin || cpActivity instanceof Loading) {
                int color = cpActivity.getResources().getColor(R.color.popup_embedded_icon_color);
                cpActivity.paintIcon(cpActivity.getResources().getDrawable(R.drawable.ic_popup_embedded_info), color);
                popupIcon.setImageDrawable(cpActivity.getResources().getDrawable(R.drawable.ic_popup_embedded_info));
            } else {
                popupIcon.setImageDrawable(cpActivity.getResources().getDrawable(R.drawable.ic_popup_info));
            }
        } else if (showType.equalsIgnoreCase("alert")) {
            popupIcon.setImageDrawable(cpActivity.getResources().getDrawable(R.drawable.ic_popup_alert));
        } else if (showType.equalsIgnoreCase("success")) {
            popupIcon.setImageDrawable(cpActivity.getResources().getDrawable(R.drawable.ic_popup_success));
        } else if (showType.equalsIgnoreCase("question")) {
            if (cpActivity instanceof FirstLogin || cpActivity instanceof Loading) {
                int color = cpActivity.getResources().getColor(R.color.popup_embedded_icon_color);
                cpActivity.paintIcon(cpActivity.getResources().getDrawable(R.drawable.ic_popup_embedded_question), color);
                popupIcon.setImageDrawable(cpActivity.getResources().getDrawable(R.drawable.ic_popup_embedded_question));
            } else {
                popupIcon.setImageDrawable(cpActivity.getResources().getDrawable(R.drawable.ic_popup_question));
            }
        }
        //End of - set popup type icon

        // Buttons
        Button butOkButton = dialog.findViewById(R.id.but_ok);
        Button butCancelButton = dialog.findViewById(R.id.but_cancel);

        if (butOk != null) {
            butOkButton.setVisibility(View.VISIBLE);
            butOkButton.setOnClickListener(v -> {
                if (okFn != null) {
                    globalFunctions.callJSFunctionNewThread("javascript:" + okFn);
                }
                dialog.dismiss();
                if (cpActivity instanceof Loading) {
                    setVisibilityViewOnUiThread(cpActivity, cpActivity.findViewById(R.id.loadingContentLayout), false);
                } else if (cpActivity instanceof FirstLogin) {
                    setVisibilityViewOnUiThread(cpActivity, cpActivity.findViewById(R.id.popupLoginLayout), false);
                    setVisibilityViewOnUiThread(cpActivity, cpActivity.findViewById(R.id.loginLayout), true);
                }
                if (refreshActivityOnClose)
                    globalFunctions.refreshActivity();
            });
        } else {
            butOkButton.setVisibility(View.GONE);
        }
        if (butCancel != null) {
            butCancelButton.setVisibility(View.VISIBLE);
            butCancelButton.setOnClickListener(v -> {
                if (cancelFn != null) {
                    globalFunctions.callJSFunctionNewThread("javascript:" + cancelFn);
                }
                dialog.dismiss();
                if (cpActivity instanceof Loading) {
                    setVisibilityViewOnUiThread(cpActivity, cpActivity.findViewById(R.id.loadingContentLayout), false);
                } else if (cpActivity instanceof FirstLogin) {
                    setVisibilityViewOnUiThread(cpActivity, cpActivity.findViewById(R.id.popupLoginLayout), false);
                    setVisibilityViewOnUiThread(cpActivity, cpActivity.findViewById(R.id.loginLayout), true);
                }
                if (refreshActivityOnClose)
                    globalFunctions.refreshActivity();
            });
        } else {
            butCancelButton.setVisibility(View.GONE);
        }
        //End of - Buttons
        LogCp.d(LOG_TAG, "popup showing...");
        dialog.show();
    }

    private static void setPopupDialogStyle(Dialog dialog, Context context) {
        setFont((TextView) dialog.findViewById(R.id.titol), context.getString(R.string.font_default_light), context);
        setFont((TextView) dialog.findViewById(R.id.text), context.getString(R.string.font_default_regular), context);
        setFont((TextView) dialog.findViewById(R.id.but_ok), context.getString(R.string.font_default_regular), context);
        setFont((TextView) dialog.findViewById(R.id.but_cancel), context.getString(R.string.font_default_regular), context);

        if (context instanceof MyActivity) {
            MyActivity activity = (MyActivity) context;
            XMLSkin xmlSkin = activity.getXmlSkin();

            int profileColor = !xmlSkin.getModuleProfileColor().isEmpty() ? AppUtils.getColor(xmlSkin.getModuleProfileColor()) :
                    context.getResources().getColor(R.color.strong_cyan);

            activity.setProfileColor((TextView)dialog.findViewById(R.id.titol));
            activity.setProfileColor((TextView)dialog.findViewById(R.id.text));

            activity.setTextViewStyles((ViewGroup) dialog.findViewById(R.id.popupLayout), context.getResources().getColor(R.color.popup_header_line_color));

            dialog.findViewById(R.id.popupLine1).setBackgroundColor(profileColor);
            dialog.findViewById(R.id.popupLine2).setBackgroundColor(profileColor);

            dialog.findViewById(R.id.but_ok).setBackground(activity.setStateListDrawable(
                    activity.createDrawableButton(context.getResources().getColor(android.R.color.transparent), profileColor),
                    activity.createDrawableButton(profileColor, profileColor),
                    activity.createDrawableButton(profileColor, profileColor),
                    activity.createDrawableButton(context.getResources().getColor(android.R.color.transparent), profileColor)));
            dialog.findViewById(R.id.but_cancel).setBackground(activity.setStateListDrawable(
                    activity.createDrawableButton(profileColor, profileColor),
                    activity.createDrawableButton(context.getResources().getColor(android.R.color.transparent), profileColor),
                    activity.createDrawableButton(profileColor, profileColor),
                    activity.createDrawableButton(context.getResources().getColor(android.R.color.transparent), profileColor)));

            ((Button)dialog.findViewById(R.id.but_ok)).setTextColor(activity.setColorListState(
                    profileColor,
                    context.getResources().getColor(R.color.white),
                    profileColor,
                    profileColor));
            ((Button)dialog.findViewById(R.id.but_cancel)).setTextColor(activity.setColorListState(
                    context.getResources().getColor(R.color.white),
                    profileColor,
                    profileColor,
                    profileColor));

            if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
                activity.canviarFont((TextView)dialog.findViewById(R.id.but_ok), xmlSkin.getModuleProfileFontFamily());
                activity.canviarFont((TextView)dialog.findViewById(R.id.but_cancel), xmlSkin.getModuleProfileFontFamily());
            }
        }
    }

    public static int getColorWithAlphaFactor(String xmlColor, float alphaFactor) {
        try {
            String[] colors = xmlColor.split(",");

            int red = Integer.parseInt(colors[0].trim());
            int green = Integer.parseInt(colors[1].trim());
            int blue = Integer.parseInt(colors[2].trim());
            int alpha = (int) (Float.parseFloat(colors[3].trim()) * alphaFactor * 255);

            return Color.argb(alpha, red, green, blue);
        } catch (Exception e) {
            LogCp.w(LOG_TAG, "xmlSkin exception " + e.getMessage());
            return 0;
        }
    }

    public static int getColor(String xmlColor) {
        return getColorWithAlphaFactor(xmlColor, 1.0f);
    }

    public static int generatePressedColor(String xmlColor) {
        return getColorWithAlphaFactor(xmlColor, 0.5f);
    }

    public static int generateDisabledColor(String xmlColor) {
        return getColorWithAlphaFactor(xmlColor, 0.25f);
    }

    public static int getColorWithAlphaFactor(int colorValue, float alphaFactor){
        try{
            int alpha = Math.round(Color.alpha(colorValue) * alphaFactor);
            int red = Color.red(colorValue);
            int green = Color.green(colorValue);
            int blue = Color.blue(colorValue);

            return Color.argb(alpha, red, green, blue);
        } catch (Exception e) {
            LogCp.w(LOG_TAG, "xmlSkin exception " + e.getMessage());
            return 0;
        }
    }

    public static boolean checkAppUpdate(Context context, int minVersionCode){

        boolean showAskForUpdate = false;
        int appVersionCode = 0;

        try {
            appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        LogCp.d(LOG_TAG, "Installed app version: " + appVersionCode);

        if (appVersionCode < minVersionCode){
            showAskForUpdate = true;
        }

        return showAskForUpdate;
    }

    public static boolean checkSqliteModels(Context context, int minVersionCode, String codeCompany) {

        boolean showAskForUpdate = false;
        String currCompanyCode = context.getSharedPreferences("sessio", Context.MODE_PRIVATE).getString("code", "");
        if(codeCompany.equals(currCompanyCode)) {
            int dbVersionCode = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("sqlite_current_version", 0);
            LogCp.d(LOG_TAG, "Sqlite version from Config: " + dbVersionCode);
            if (dbVersionCode < minVersionCode) {
                showAskForUpdate = true;
            }
        } else {
            LogCp.d(LOG_TAG, "Company code " + codeCompany + " does not match with current company code " + currCompanyCode);
        }
        return showAskForUpdate;
    }

    public static String toStringPrice(Context context, double toPrice){
        DecimalsConfiguration decimalsConfiguration = ((MyActivity)context).getDecimalsConfiguration();
        DecimalFormat decimalFormat = decimalsConfiguration.getDecimalFormat(context);

        decimalFormat.setMinimumFractionDigits(decimalsConfiguration.getMin());
        decimalFormat.setMaximumFractionDigits(decimalsConfiguration.getMax());
        return decimalFormat.format(toPrice);
    }

    public static String toStringNumber(Context context, double toNumber){
        DecimalsConfiguration decimalsConfiguration = ((MyActivity)context).getDecimalsConfiguration();
        DecimalFormat decimalFormat = decimalsConfiguration.getDecimalFormat(context);

        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(2);
        return decimalFormat.format(toNumber);
    }

    public static String toStringNumberRounded(Context context, double toNumber){
        DecimalsConfiguration decimalsConfiguration = ((MyActivity)context).getDecimalsConfiguration();
        DecimalFormat decimalFormat = decimalsConfiguration.getDecimalFormat(context);

        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(0);
        return decimalFormat.format(toNumber);
    }

    public static String getCircleText(String input){
        String circleText = "-";
        String text = input.replaceAll("\\s\\s+", " ");
        String[] split = text.split(" ");
        if (split.length > 0 && !split[0].isEmpty()) {
            circleText = String.valueOf(split[0].charAt(0)).toUpperCase();
            if (split.length >= 2) {
                circleText += String.valueOf(split[1].charAt(0)).toUpperCase();
            }
        }
        return circleText;
    }

    public static float parseFloat(MyActivity activity, String value){
        float returnValue;
        DecimalsConfiguration decimalsConfiguration = activity.getDecimalsConfiguration();
        DecimalFormat decimalFormat = decimalsConfiguration.getDecimalFormat(activity);
        try {
            returnValue = decimalFormat.parse(value).floatValue();
        } catch (ParseException pe) {
            returnValue = 0;
            LogCp.d(LOG_TAG, "Error parseFloat: " + pe + ", returning 0");
        }
        return returnValue;
    }

    public static int parseInt(String value){
        int returnValue;
        try {
            returnValue = Integer.parseInt(value);
        } catch (NumberFormatException pe) {
            returnValue = 0;
            LogCp.d(LOG_TAG, "Error parseInt: " + pe + ", returning 0");
        }
        return returnValue;
    }

    public static float parseFloat(String value){
        float returnValue;
        try {
            returnValue = Float.parseFloat(value);
        } catch (NumberFormatException pe) {
            returnValue = 0;
            LogCp.d(LOG_TAG, "Error parseFloat: " + pe + ", returning 0");
        }
        return returnValue;
    }

    public static boolean checkChromeVersion(MyActivity activity) {
        boolean ok = true;
        try {
            String previousUserAgent = activity.getJsWebView().getSettings().getUserAgentString();
            Pattern pattern = Pattern.compile("Chrome/[0-9]*");
            Matcher matcher = pattern.matcher(previousUserAgent);
            if (matcher.find()) {
                String chromeVersionText = matcher.group().replaceAll("Chrome/", "");
                int version = Integer.parseInt(chromeVersionText);
                ok = version >= WEBVIEW_VERSION_43;
            }
        } catch (Exception e) {
            //do nothing
        }
        return ok;
    }

    public static int getViewHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    public static boolean allowMobile(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("allowMobileDownloads", false);
    }

    public static CircularProgressDrawable generateCircularProgressDrawable(MyActivity activity, XMLSkin xmlSkin) {
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(activity);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);

        int profileIconColor = (!xmlSkin.getModuleProfileColor().isEmpty()) ? AppUtils.getColor(xmlSkin.getModuleProfileColor()) : activity.getResources().getColor(R.color.strong_cyan);
        activity.paintIcon(circularProgressDrawable, profileIconColor);

        circularProgressDrawable.start();
        return circularProgressDrawable;
    }

    public static boolean setApplicationLanguage(String languageISO, Context context) {
        Locale locale = new Locale(languageISO);
        if (!AppUtils.getLocale(context).getLanguage().equalsIgnoreCase(locale.getLanguage())){
            LogCp.d(LOG_TAG, "Changing language: " + languageISO);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, null);
            return true;
        } else {
            LogCp.d(LOG_TAG, "Not changing language: " + languageISO);
            return false;
        }
    }

    public static Locale getLocale(Context context) {
        Locale locale =  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? context.getResources().getConfiguration().getLocales().get(0) :
                context.getResources().getConfiguration().locale;
        return locale;
    }

    public static String toMD5(final String s) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogCp.e(LOG_TAG, "Error in MD5: " + e.getMessage(), e);
        }
        digest.update(s.getBytes());
        String hash = String.format("%032x", new BigInteger(1, digest.digest()));
        return hash;
    }

    public static boolean checkGooglePlayServices(Activity context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            LogCp.w(LOG_TAG, "Google Play Services not installed");
            googleAPI.getErrorDialog(context, result, 0).show();
            return false;
        } else {
            LogCp.d(LOG_TAG, "Google Play Services installed");
            return true;
        }
    }

    public static String getFileRemotePath(Context context, long idFile, String xmlFile){
        String hostCompanyCode = context.getSharedPreferences("sessio", Context.MODE_PRIVATE).getString("code", "");
        String xmlFileMd5 = AppUtils.toMD5(xmlFile);
        return String.format("https://%s.files.example/index.php/product/viewFile/id/%s/name/%s/download/%s/",
                hostCompanyCode,
                idFile,
                xmlFileMd5,
                xmlFile);
    }

    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
