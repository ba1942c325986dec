/*
 * Models one catalog file (a document, image, video or another type) that Gson fills from JSON,
 * and turns its fields into actions. It works out where the file sits on disk, opens it in the
 * in-app video viewer or an external viewer app, sends it, and wires the buttons of a list row.
 * Local paths are built from the files path, the "code" value kept in the "sessio" preferences,
 * and either a per-type media subfolder or the stored relative path. The availability string
 * chooses how videos and the row's view actions behave. Opening and sending each record a tracking
 * event for the active portfolio.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.controller.TrackingController;
import com.brasarex.library.fragments.DocumentDialogFragment;
import com.brasarex.library.fragments.DocumentsFragment;
import com.brasarex.library.fragments.SharePopup;
import com.brasarex.library.parsersXML.XMLProductSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.asynctasks.DownloadDocumentAsyncTask;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BrasaRexDocument extends BrasaRexObject
{
    /**
     * Numeric file kinds read from "file_type". Some values repeat: TYPE_DOCUMENT and TYPE_XML are
     * both 3, and TYPE_DOC and TYPE_MEDIA are both 4. A check against one of these names therefore
     * also matches the other.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_XML = 3;
    public static final int TYPE_MEDIA = 4;
    public static final int TYPE_DOCUMENT = 3;
    public static final int TYPE_DOC = 4;
    public static final int TYPE_INDESIGN = 5;


    // Extensiones Imagen
    public static final String EXTENSION_PNG = "png";
    public static final String EXTENSION_JPG = "jpg";

    // Extensiones Documento
    public static final String EXTENSION_PDF = "pdf";

    // Extensiones Video
    public static final String EXTENSION_MP4 = "mp4";
    /**
     * MP4 is matched with equals in open and with endsWith on full paths elsewhere, while MOV is
     * matched with endsWith. All of these comparisons are case-sensitive, so "MP4" or "MOV" in
     * capitals does not match.
     */
    public static final String EXTENSION_MOV = "mov";

    // Extensiones Documentos
    public static final String EXTENSION_DOC = "doc";

    // On Demand Logic STRINGS
    private static final String LOG_TAG = "BrasaRexDocument";
    /**
     * Values of the available field. In openCheckingAvailable, any value not listed here,
     * including the empty default, takes the offline branch. In setIconsActions, any value other
     * than offline, external and no_download opens the downloaded copy by file name.
     */
    public static final String AVAILABLE_ON_DEMAND = "on_demand";
    public static final String AVAILABLE_ONLINE = "online";
    public static final String AVAILABLE_EXTERNAL = "external";
    public static final String AVAILABLE_NO_DOWNLOAD = "no_download";
    public static final String AVAILABLE_OFFLINE = "offline";



    /**
     * Drives isVideo, isImage, isDocument, getDocumentFolder, the open methods and the type label
     * and icon.
     */
    @SerializedName("file_type")
    private int type;

    /**
     * Server id of the file. getId returns it, and send uses it as the outbox item id.
     */
    @SerializedName("file_id")
    private int id_2;

    /**
     * getPhoto returns this for images. openWithFile appends it to the type folder, and open takes
     * a missing extension from its last dot.
     */
    @SerializedName("file")
    private String file;

    /**
     * Name of the downloaded copy inside getDocumentFolder. Both exists and the on-demand video
     * branch look it up there.
     */
    @SerializedName("file_name")
    private String fileName;

    /**
     * Filled from file the first time open runs while it is empty, then kept. It also appears in
     * the incompatible-format toasts.
     */
    private String extension;
    private List<String> tags;
    /**
     * Holds one of the AVAILABLE_ strings. Several methods call equals on it, so it must never be
     * null.
     */
    private String available;


    /**
     * For openWithPath and offline videos this is relative to the code folder. For external items
     * it is handed to a viewer as a URI.
     */
    private String path;
    private String name;
    /**
     * Relative path that findThumb checks and may rewrite in place.
     */
    private String thumb;
    /**
     * Starts at -1 until a position is set.
     */
    private int position;

    private String description;

    private boolean share;


    /**
     * Starts as false and is only read here, through isDownloadable.
     */
    @SerializedName(value = "is_downloadable")
    private boolean downloadable;

    @SerializedName("updated_at")
    private long updatedAt;

    /**
     * Has only a getter here, so it stays 0 unless Gson sets it.
     */
    private double size;

    /**
     * Delegates with TYPE_DEFAULT, so a document built without a type counts as a document in
     * isDocument and gets the generic label and icon.
     */
    public BrasaRexDocument()
    {
        this(TYPE_DEFAULT);
    }

    /**
     * Every String field starts as "" and tags as an empty list, so the equals, isEmpty and
     * concatenation calls in the methods below work on a new instance. Sharing starts enabled and
     * downloadable starts false.
     */
    public BrasaRexDocument(int type)
    {
        this.type = type;
        tags = new ArrayList<>();
        share = true;
        downloadable = false;
        file = "";
        fileName = "";
        extension = "";

        id_2 = 0;
        path = "";
        name = "";
        thumb = "";
        position = -1;
        description = "";
        available = "";

        updatedAt = 0;
        size = 0;
    }

    //+---------------------------------------------------------------------------------------------+
    //| On Demand
    //+---------------------------------------------------------------------------------------------+
    public boolean openCheckingAvailable(MyActivity myActivity)
    {
        // Handles videos only. The result is true only when an activity was started; every other
        // path, including any non-video type, returns false. Example: available "on_demand" with a
        // downloaded "clip.mp4" plays the file at getDocumentFolder plus "clip.mp4", that is under
        // media/videos.
        if (isVideo())
        {
           LogCp.d(LOG_TAG, "The element to open is a video");
            // on_demand and online share this branch. A downloaded on_demand copy plays locally;
            // otherwise the video streams when a connection is present.
            if (available.equals(AVAILABLE_ON_DEMAND) || available.equals(AVAILABLE_ONLINE))
            {
                LogCp.d(LOG_TAG, "On demand | Online Video!");
                // If the on_demand file exists but its name does not end in mp4, this branch
                // starts nothing and does not fall through to streaming.
                if (available.equals(AVAILABLE_ON_DEMAND) && exists(myActivity)) {
                    LogCp.d(LOG_TAG, "On Demand video is already downloaded. Playing offline");
                    String fileDirectory = getDocumentFolder(myActivity);
                    String videoUrl = fileDirectory+fileName;
                    LogCp.d(LOG_TAG, "Video location: "+videoUrl);
                    if (videoUrl.endsWith(EXTENSION_MP4)) {
                        try {
                            Intent intent = new Intent(GlobalState.getPackageNameString() + ".VIDEO_VIEWER_ACTION");
                            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("video_file", videoUrl);
                            myActivity.startActivity(intent);
                            return true;
                        }
                        catch (Exception e) {
                            // After the toast, control reaches the final return false.
                            Toast.makeText(myActivity, myActivity.getString(R.string.videocrash), Toast.LENGTH_LONG).show();

                        }
                    }
                } else if (AppUtils.checkConnection(myActivity)) {

                    try {
                        Intent intent = new Intent(GlobalState.getPackageNameString() + ".VIDEO_VIEWER_ACTION");
                        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // Passes this whole object rather than a path. That works because
                        // BrasaRexObject is Serializable, so any field added to these classes must
                        // be serializable too.
                        intent.putExtra("video_object", this);
                        myActivity.startActivity(intent);
                        return true;
                    }
                    catch (Exception e) {
                        Toast.makeText(myActivity, myActivity.getString(R.string.videocrash), Toast.LENGTH_LONG).show();
                        return false;
                    }
                }

            } else if (available.equals(AVAILABLE_EXTERNAL)) {
                if (AppUtils.checkConnection(myActivity)) {
                    LogCp.d(LOG_TAG, "External video, launching video intent!");
                    // For external videos, path holds the address given to a viewer app.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getPath()));
                    myActivity.startActivity(browserIntent);
                    return true;
                }
            } else if (available.equals(AVAILABLE_NO_DOWNLOAD)) {
                LogCp.d(LOG_TAG, "No download video, do nothing!");
            } else {
                // Reached for offline and for any unrecognized value, including "". The file is
                // looked up under getPathToCode plus path. A file that exists but does not end in
                // mp4 returns false with no message.
                LogCp.d(LOG_TAG, "Offline Video!");
                String videoLocation = myActivity.getPathToCode() + getPath();
                if (new File(videoLocation).exists()) {
                    if (videoLocation.endsWith(EXTENSION_MP4)) {
                        try {
                            Intent intent = new Intent(GlobalState.getPackageNameString() + ".VIDEO_VIEWER_ACTION");
                            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("video_file", videoLocation);
                            myActivity.startActivity(intent);
                            return true;
                        }
                        catch (Exception e) {
                            Toast.makeText(myActivity, myActivity.getString(R.string.videocrash), Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }
                } else {
                    Toast.makeText(myActivity, myActivity.getString(R.string.videocrash), Toast.LENGTH_LONG).show();
                }
            }
        }
        return false;
    }

    public String getPhoto()
    {
        // Images show their own file; every other type shows thumb.
        return isImage() ? file : thumb;
    }

    public boolean isVideo()
    {
        return (type == TYPE_VIDEO);
    }

    public boolean isDocument()
    {
        // Checks for types 0 and 3. Because TYPE_XML is also 3, XML items count as documents here.
        return (type == TYPE_DEFAULT || type == TYPE_DOCUMENT);
    }

    public boolean isImage()
    {
        return (type == TYPE_IMAGE);
    }

    /**
     * Builds the local folder from the "code" entry in the "sessio" preferences. Example: files
     * path "/data/f" and code "abc" give "/data/f/brasaRex/abc/media/pdfs/" for a document.
     * Videos go to media/videos and images to media/img. Every other type shares pdfs. The result
     * ends with a separator so a file name can be appended directly.
     */
    public String getDocumentFolder(MyActivity activity)
    {
        SharedPreferences prefs = activity.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        String code = prefs.getString("code", "");
        String folderName = "/brasaRex/" + code + "/";

        String folder;

        if (isVideo())
        {
            folder = activity.getFilesPath() + folderName + "media" + File.separator + "videos" + File.separator;
        }
        else if (isImage())
        {
            folder = activity.getFilesPath() + folderName + "media" + File.separator + "img" + File.separator;
        }
        else
        {
            folder = activity.getFilesPath() + folderName + "media" + File.separator + "pdfs" + File.separator;
        }

        return folder;
    }

    public boolean exists(MyActivity activity)
    {
        // Looks up fileName. openWithFile, by contrast, appends file.
        String path = getDocumentFolder(activity) + getFileName();

        return (new File(path)).exists();
    }

    /**
     * Types 4 and 5 get a toast instead of opening; 4 is TYPE_DOC as well as TYPE_MEDIA. The three
     * open variants differ only in the path they pass: the type folder plus file, the type folder
     * plus fileName, or the code folder plus path.
     */
    public void openWithFile(MyActivity activity, ProductPrimary productPrimary)
    {
        if (type != TYPE_MEDIA && type != TYPE_INDESIGN)
        {
            open(activity, getDocumentFolder(activity) + getFile(), productPrimary);
        }
        else
        {
            Toast.makeText(activity, activity.getString(R.string.incompatible_file_format) + " (" + extension + ")", Toast.LENGTH_LONG).show();
        }
    }

    public void openWithFileName(MyActivity activity, ProductPrimary productPrimary)
    {
        if (type != TYPE_MEDIA && type != TYPE_INDESIGN)
        {
            open(activity, getDocumentFolder(activity) + getFileName(), productPrimary);
        }
        else
        {
            Toast.makeText(activity, activity.getString(R.string.incompatible_file_format) + " (" + extension + ")", Toast.LENGTH_LONG).show();
        }
    }

    public void openWithPath(MyActivity activity, ProductPrimary productPrimary)
    {
        if (type != TYPE_MEDIA && type != TYPE_INDESIGN)
        {
            SharedPreferences prefs = activity.getSharedPreferences("sessio", Context.MODE_PRIVATE);
            String code = prefs.getString("code", "");
            String folderName = "/brasaRex/" + code + "/";

            // Treats path as relative to the code folder and skips the media subfolder that
            // getDocumentFolder adds. Example: code "abc" and path "media/pdfs/x.pdf" give
            // filesPath + "/brasaRex/abc/media/pdfs/x.pdf".
            open(activity, activity.getFilesPath() + folderName + getPath(), productPrimary);
        }
        else
        {
            Toast.makeText(activity, activity.getString(R.string.incompatible_file_format) + " (" + extension + ")", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The path argument only locates the file. The viewer is chosen from the extension field, or
     * from file when that field is empty.
     */
    private void open (final MyActivity activity, String path, ProductPrimary productPrimary)
    {
        final File file = new File(path);

        Uri fileUri;
        MimeTypeMap map = MimeTypeMap.getSingleton();

        // The derived extension is stored back into the field, so later calls and the toast text
        // reuse it.
        if (extension.isEmpty())
        {
            extension = this.getExtensionFromFile();
        }

        //Si es MOV motrar toaster y no continuar
        if (extension.endsWith(EXTENSION_MOV))
        {
            Toast.makeText(activity, activity.getString(R.string.mov_video_incompatible), Toast.LENGTH_LONG).show();
            return;
        }

        //Si es un video MP4 abrir el visor de video con su action
        if (extension.equals(EXTENSION_MP4))
        {
            try {
                Intent intent = new Intent(GlobalState.getPackageNameString() + ".VIDEO_VIEWER_ACTION");
                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("video_file", path);
                activity.startActivity(intent);
            }
            catch (Exception e) {
                Toast.makeText(activity, activity.getString(R.string.videocrash), Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // MimeTypeMap returns null for an extension it does not know. If no app accepts the
            // resulting intent, the catch below shows the incompatible-format toast.
            String type = map.getMimeTypeFromExtension(extension);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Builds a content URI from the app's FileProvider authority. The read-grant flag
            // added below lets the receiving app open it.
            fileUri = FileProvider.getUriForFile(activity, GlobalState.getPackageNameString() + ".fileprovider", file);
            intent.setDataAndType(fileUri, type);
            // setFlags replaces every flag, so it has to come before addFlags or the grant would
            // be lost.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                activity.startActivity(intent);
            }
            catch (Exception e) {
                Toast.makeText(activity, activity.getString(R.string.incompatible_file_format) + " (" + extension + ")", Toast.LENGTH_LONG).show();
            }
        }

        TrackingController.trackPortfolioFileView(activity, this, productPrimary, activity.getActivePortfolio());
    }

    private String getExtensionFromFile()
    {
        // Reads file, not the path being opened. Only a dot after the first character counts:
        // "a.b.pdf" gives "pdf", while ".pdf" and "report" both give "".
        int index = this.file.lastIndexOf('.');
        String result = "";

        if (index > 0)
        {
            result = this.file.substring(index + 1);
        }

        return result;
    }

    /**
     * With no product, tracking receives a new empty ProductPrimary.
     */
    @Override
    public void send(MyActivity activity)
    {
        send(activity, new ProductPrimary());
    }

    public void send(MyActivity activity, ProductPrimary productPrimary)
    {
        // With the DOCS module, the file is queued in the outbox by id. Otherwise a share popup
        // opens with this document and an empty product list. Tracking runs in both cases.
        if (activity.hasModule("DOCS"))
        {
            LogCp.d(LOG_TAG, "Sending document with DOCS MODULE active");
            List<OutboxItem> list = new ArrayList<>();
            list.add(new OutboxItem(id_2, OutboxItem.TYPE_ID_OUTBOX_ITEM_FILE));

            activity.addToOutbox(list);
        }
        else
        {
            LogCp.d(LOG_TAG, "Sending document via popup");
            ArrayList<ProductPrimary> listP = new ArrayList<>();
            List<BrasaRexDocument> listD = new ArrayList<>();

            listD.add(this);
            SharePopup.newInstance(activity.getXmlSkin(), listD, listP).show(activity.getSupportFragmentManager(), "sharePopup");
        }

        TrackingController.trackPortfolioFileShare(activity, this, productPrimary, activity.getActivePortfolio());
    }

    public String findThumb(Context context)
    {
        LogCp.d(LOG_TAG,"Looking for documents thumb on: " +getThumb());

        // The cast requires context to be a MyActivity.
        MyActivity activity = (MyActivity)context;
        String url = activity.getPathToCode() + this.getThumb();
        File file = new File(url);

        // If thumb is not found under getPathToCode, every "pdfs" in it is replaced by "img" and
        // the check is repeated. Example: missing "media/pdfs/a.jpg" becomes "media/img/a.jpg".
        // The rewrite is kept even when both checks fail and "" is returned.
        if (file.isFile())
        {
            return this.getThumb();
        }
        else
        {
            LogCp.d(LOG_TAG, "Thumb not found");
            this.setThumb(this.getThumb().replace("pdfs", "img"));
            LogCp.d(LOG_TAG,"Looking for documents thumb on: " +getThumb());

            url = activity.getPathToCode() + this.getThumb();
            file = new File(url);

            if (file.isFile())
            {
                return this.getThumb();
            }

            LogCp.d(LOG_TAG, "Thumb not found - returning empty string");


            return "";
        }

    }

    public void setDocumentThumb(ImageView docThumb, final MyActivity activity)
    {
        final SharedPreferences prefs = activity.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        String code = prefs.getString("code", "");
        String folderName = "/brasaRex/" + code + "/";

        // findThumb must run before getThumb, because it may rewrite thumb. The load then uses the
        // rewritten path. If neither location holds the thumb, the bundled pdf drawable is shown
        // instead.
        if (!findThumb(activity).equals(""))
        {
            //Load Downloaded Document Thumb
            GlideApp.with(activity)
                    .load(activity.getFilesPath() + folderName + getThumb())
                    .into(docThumb);
        }
        else
        {
            //Default pdf icon
            GlideApp.with(activity)
                    .load(R.drawable.pdf)
                    .into(docThumb);
        }
    }

    /**
     * The row must contain the send, download, view, docThumb and favorites views, and parent must
     * be a ViewGroup for the download task. Offline and already downloaded items show the view
     * button; all others show the download button. Long presses open the document dialog only
     * inside a DocumentsFragment.
     */
    public void setIconsActions(View parent, final ProductPrimary product, final MyActivity activity, final XMLProductSkin productSkin, final Fragment fragment)
    {
        if (!isShare())
        {
            parent.findViewById(R.id.send).setVisibility(View.GONE);
        }
        else
        {
            parent.findViewById(R.id.send).setVisibility(View.VISIBLE);
        }

        // Offline files open through openWithPath without any existence check.
        if (available.equals(BrasaRexDocument.AVAILABLE_OFFLINE))
        {
            parent.findViewById(R.id.download).setVisibility(View.GONE);
            parent.findViewById(R.id.view).setVisibility(View.VISIBLE);

            ImageView docThumb = parent.findViewById(R.id.docThumb);
            docThumb.setOnClickListener(v -> openWithPath(activity, product));
            if (fragment instanceof DocumentsFragment)
            {
                docThumb.setOnLongClickListener(v -> {
                    showDocumentDialogFragment(fragment, productSkin);
                    // Returning true consumes the long press, so no click follows when the
                    // finger lifts.
                    return true;
                });
            }
        }
        else if (exists(activity))
        {
            parent.findViewById(R.id.download).setVisibility(View.GONE);
            parent.findViewById(R.id.view).setVisibility(View.VISIBLE);

            ImageView docThumb = parent.findViewById(R.id.docThumb);

                // The external and no_download checks repeat here because a downloaded copy may
                // still carry those values.
                docThumb.setOnClickListener(view -> {
                    if(available.equals(BrasaRexDocument.AVAILABLE_EXTERNAL)){
                        if (AppUtils.checkConnection(activity)) {
                            LogCp.d(LOG_TAG, "External document");
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getPath()));
                            activity.startActivity(browserIntent);
                        }
                    }else if(available.equals(BrasaRexDocument.AVAILABLE_NO_DOWNLOAD)){
                        LogCp.d(LOG_TAG, "No Download document");
                        return;
                    }else {
                        openWithFileName(activity, product);
                    }
                });
            if (fragment instanceof DocumentsFragment)
            {
                docThumb.setOnLongClickListener(v -> {
                    showDocumentDialogFragment(fragment, productSkin);
                    return true;
                });

            }
        }
        else
        {
            // In this state docThumb gets no listeners during this call.
            parent.findViewById(R.id.download).setVisibility(View.VISIBLE);
            parent.findViewById(R.id.view).setVisibility(View.GONE);
        }

        ImageButton viewButton = parent.findViewById(R.id.view);
        // Set in every state, even while the button is hidden. It uses the thumbnail's
        // availability logic plus the offline case.
        viewButton.setOnClickListener(v -> {
            if(available.equals(BrasaRexDocument.AVAILABLE_OFFLINE)){
                openWithPath(activity, product);
            }else if(available.equals(BrasaRexDocument.AVAILABLE_EXTERNAL)){
                if (AppUtils.checkConnection(activity)) {
                    LogCp.d(LOG_TAG, "External document");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getPath()));
                    activity.startActivity(browserIntent);
                }
            }else if(available.equals(BrasaRexDocument.AVAILABLE_NO_DOWNLOAD)) {
                LogCp.d(LOG_TAG, "No Download document");
                return;
            }else{
                    openWithFileName(activity, product);
            }
        });

        ImageButton sendButton = parent.findViewById(R.id.send);
        sendButton.setOnClickListener(v -> send(activity, product));

        ImageButton downloadButton = parent.findViewById(R.id.download);
        downloadButton.setOnClickListener(v -> {
            // Hands the task this document and the row cast to ViewGroup.
            new DownloadDocumentAsyncTask(activity, fragment, BrasaRexDocument.this, (ViewGroup) parent).execute();
        });

        ImageButton favoritesButton = parent.findViewById(R.id.favorites);
        // Always hidden here, and favorites does nothing in this class.
        favoritesButton.setVisibility(View.GONE);
        favoritesButton.setOnClickListener(v -> favorites(activity));

        if (fragment instanceof DocumentsFragment)
        {
            parent.setOnLongClickListener(v -> {
                showDocumentDialogFragment(fragment, productSkin);

                // Returning false leaves this long press unconsumed, unlike the thumbnail
                // listeners, which return true.
                return false;
            });
        }
    }

    public void favorites(MyActivity activity)
    {
        //Para clases heredadas
    }

    private void showDocumentDialogFragment(Fragment fragment, XMLProductSkin productSkin)
    {
        DocumentDialogFragment.newInstance(this, productSkin).show(fragment.getChildFragmentManager(), "DocumentDialogFragment");
    }

    public String getTypeString(Context context)
    {
        // Types 0 and 3 share the document label. Type 4 gets the doc label even when it means
        // TYPE_MEDIA. Any other value gives "".
        switch (type)
        {
            case TYPE_IMAGE:
            {
                return context.getResources().getString(R.string.image);
            }
            case TYPE_VIDEO:
            {
                return context.getResources().getString(R.string.video);
            }
            case TYPE_DOCUMENT:
            {
                return context.getResources().getString(R.string.file_type_document);
            }
            case TYPE_DOC:
            {
                return context.getResources().getString(R.string.doc);
            }
            case TYPE_INDESIGN:
            {
                return context.getResources().getString(R.string.indesign);
            }
            case TYPE_DEFAULT:
            {
                return context.getResources().getString(R.string.file_type_document);
            }
            default:
            {
                return  "";
            }
        }
    }

    public Drawable getTypeIcon(MyActivity activity)
    {
        // Unknown types fall back to the generic files icon, the same one TYPE_DEFAULT uses.
        switch (type)
        {
            case TYPE_IMAGE:
            {
                return AppCompatResources.getDrawable(activity, R.drawable.ic_advanced_search_image);
            }
            case TYPE_VIDEO:
            {
                return AppCompatResources.getDrawable(activity, R.drawable.ic_advanced_search_video);
            }
            case TYPE_DOCUMENT:
            {
                return AppCompatResources.getDrawable(activity, R.drawable.ic_advanced_search_pdf);
            }
            case TYPE_DOC:
            {
                return AppCompatResources.getDrawable(activity, R.drawable.ic_advanced_search_doc);
            }
            case TYPE_INDESIGN:
            {
                return AppCompatResources.getDrawable(activity, R.drawable.ic_advanced_search_indesign);
            }
            case TYPE_DEFAULT:
            {
                return AppCompatResources.getDrawable(activity, R.drawable.ic_advanced_search_files);
            }
            default:
            {
                return AppCompatResources.getDrawable(activity, R.drawable.ic_advanced_search_files);
            }
        }
    }

    public String getPathToImage()
    {
        // Videos use thumb; every other type uses path.
        return isVideo() ? thumb : path;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getThumb()
    {
        return thumb;
    }

    public void setThumb(String thumb)
    {
        this.thumb = thumb;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public int getId()
    {
        return id_2;
    }

    public void setId(int id)
    {
        this.id_2 = id;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getExtension()
    {
        return extension;
    }

    public void setExtension(String extension)
    {
        this.extension = extension;
    }

    public boolean isShare()
    {
        return share;
    }

    public void setShare(boolean share)
    {
        this.share = share;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public List<String> getTags()
    {
        return tags;
    }


    public void setTags(List<String> tags)
    {
        this.tags = tags;
    }


    public String getAvailable()
    {
        return available;
    }

    public void setAvailable(String available)
    {
        this.available = available;
    }

    public String getFile()
    {
        return file;
    }

    public void setFile(String file)
    {
        this.file = file;
    }

    public long getUpdatedAt()
    {
        return updatedAt;
    }

    public double getSize()
    {
        return size;
    }
}
