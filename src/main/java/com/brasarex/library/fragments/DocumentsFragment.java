/*
 * Shows one module's documents as a grid, a vertical list or a horizontal strip, either embedded
 * or as a centered dialog. When the module's view is "tags", the user can also narrow the
 * documents by tag and by name. Arguments set in newInstance carry the module, the product code
 * and the skin; onAttach resolves the listener and sets defaults, onCreate fetches the product,
 * and onCreateView reads the arguments and builds the view. Each row is inflated in addDocument,
 * styled from the skin, given its document's thumbnail and icon actions, and added to the
 * container chosen by the module's display mode. Tag choices live in tagsList and the parallel
 * checkSelected array, which filterDocuments reads; tagsList is also handed to the drop-down
 * adapter.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.gridlayout.widget.GridLayout;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.parsersXML.XMLModule;
import com.brasarex.library.parsersXML.XMLProductSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.adapters.DropDownListAdapter;
import com.brasarex.library.view.asynctasks.DownloadDocumentAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Also acts as the product source for DocumentDialogFragment through getProductPrimary, and as a
 * download listener whose callbacks do nothing.
 */
public class DocumentsFragment extends DialogFragment implements DownloadDocumentAsyncTask.DownloadDocumentAsyncTaskListener, DocumentDialogFragment.DocumentDialogFragmentListener {

    private static final String LOG_TAG = "DocumentsFragment";

    private static final int DOCUMENT_DIALOG_FRAGMENT = 1;
    private DocumentsFragmentListener listener;

    private MyActivity activity;
    private XMLProductSkin xmlProductSkin;
    private XMLModule xmlModule;
    private ProductPrimary productPrimary;

    LayoutInflater inflater;
    /**
     * One flag per entry of tagsList, at the same index; getTags sets them all to true, so every
     * tag starts selected.
     */
    public boolean[] checkSelected;
    /**
     * Keyed by position: addDocuments reads keys 0 to size-1, so a key outside that range is never
     * shown and a gap in the keys passes null to addDocument.
     */
    private HashMap<Integer, BrasaRexDocument> documents;
    private ArrayList<BrasaRexDocument> documentsList;
    private ArrayList<String> tagsList;
    private String moduleName;
    /**
     * One of icons, noicons or default; only noicons changes a row, by hiding its icon area.
     */
    private String viewItem;
    private String pathToCode;
    private ListView listView;
    /**
     * The current tags drop-down; it is kept in a field so the touch interceptor can dismiss it.
     */
    private PopupWindow pw;
    private static final String DOCUMENT_VIEWITEM_ICONS = "icons";
    private static final String DOCUMENT_VIEWITEM_NOICONS = "noicons";
    private static final String DOCUMENT_VIEWITEM_DEFAULT = "default";

    public interface DocumentsFragmentListener {
        ProductPrimary getProductPrimary();
    }

    /**
     * The skin and the module travel in the arguments Bundle as Serializable values, so they come
     * back when the fragment is re-created.
     */
    public static DocumentsFragment newInstance(XMLProductSkin xmlProductSkin, String code, XMLModule xmlModule) {
        DocumentsFragment fragment = new DocumentsFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlModule", xmlModule);
        args.putString("code", code);
        args.putSerializable("xmlProductSkin", xmlProductSkin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MyActivity or this cast throws ClassCastException; the listener comes
        // from the parent fragment when there is one, otherwise from the activity.
        this.activity = (MyActivity) context;

        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof DocumentsFragmentListener))
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + DocumentsFragmentListener.class.toString());
            this.listener = (DocumentsFragmentListener) getParentFragment();
        } else {
            if (!(context instanceof DocumentsFragmentListener))
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + DocumentsFragmentListener.class.toString());
            this.listener = (DocumentsFragmentListener) context;
        }

        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Empty defaults keep these fields non-null until onCreateView replaces them with values
        // from the arguments.
        pathToCode = "";
        documents = new HashMap<>();
        moduleName = "";

        xmlProductSkin = new XMLProductSkin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once here; getProductPrimary later returns this same value to
        // DocumentDialogFragment.
        productPrimary = listener.getProductPrimary();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        // Used only when the fragment is shown as a dialog: a window with no title and a faint
        // gray background (alpha 20 of 255), sized from dimension resources, centered, closed by
        // an outside touch, with the keyboard hidden at start.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View layout = getActivity().getLayoutInflater().inflate(R.layout.documents_fragment, null, false);
        Drawable ColorDraw = new ColorDrawable(Color.GRAY);
        ColorDraw.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(ColorDraw);
        dialog.getWindow().setContentView(layout);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.documents_fragment_popup_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.documents_fragment_popup_height);
        params.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View documentsLayout = inflater.inflate(R.layout.documents_fragment, parent, false);

        Bundle args = getArguments();
        // For code "123" this gives "/brasaRex/123/", which is later appended to the
        // activity's files path to find skin images.
        pathToCode = "/brasaRex/" + args.getString("code") + "/";
        // Replaces the empty skin made in onAttach; the module argument must be present, or
        // getModuleName throws NullPointerException.
        xmlProductSkin = (XMLProductSkin) args.getSerializable("xmlProductSkin");
        xmlModule = (XMLModule) args.getSerializable("xmlModule");
        moduleName = xmlModule.getModuleName();
        documents = xmlModule.getDocuments();

        // Must run after the fields above are set, because building the rows reads xmlModule,
        // documents and pathToCode.
        setDocumentsModule((ViewGroup) documentsLayout);

        setDialogStyle(documentsLayout);

        return documentsLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setDocumentsModule(ViewGroup documentFragmentLayout) {
        TextView title = documentFragmentLayout.findViewById(R.id.title);

        ViewGroup containerLayout=null;

        if (xmlModule.getViewItem()!=null) {
            viewItem = xmlModule.getViewItem();
        } else {
            viewItem = DOCUMENT_VIEWITEM_DEFAULT;
        }

        // The display mode picks the container: portrait gives the grid, list the vertical scroll
        // and landscape the horizontal scroll. Any other non-empty value shows no container, adds
        // no documents and leaves containerLayout null.
        if (!xmlModule.getDisplay().isEmpty()){
            if (xmlModule.getDisplay().equals("portrait")){
                ViewGroup documentsLayout = documentFragmentLayout.findViewById(R.id.gridViewDocuments);
                containerLayout = documentsLayout;
                documentFragmentLayout.findViewById(R.id.gridScrollDocuments).setVisibility(View.VISIBLE);
                addDocuments(documentFragmentLayout, documentsLayout);
            }
            if (xmlModule.getDisplay().equals("list")){
                ViewGroup documentsLayout = documentFragmentLayout.findViewById(R.id.containerVerticalDocuments);
                containerLayout = documentsLayout;
                documentFragmentLayout.findViewById(R.id.verticalScrollDocuments).setVisibility(View.VISIBLE);
                addDocuments(documentFragmentLayout, documentsLayout);
            }
            if (xmlModule.getDisplay().equals("landscape")){
                ViewGroup documentsLayout = documentFragmentLayout.findViewById(R.id.containerHorizontalDocuments);
                containerLayout = documentsLayout;
                documentFragmentLayout.findViewById(R.id.horizontalScrollDocuments).setVisibility(View.VISIBLE);
                addDocuments(documentFragmentLayout, documentsLayout);
            }
        } else {
            // Writing "portrait" back matters, because addDocument and addDocumentToContainer read
            // the display mode again and apply grid parameters only for portrait.
            xmlModule.setDisplay("portrait");
            ViewGroup documentsLayout = documentFragmentLayout.findViewById(R.id.gridViewDocuments);
            containerLayout = documentsLayout;
            documentFragmentLayout.findViewById(R.id.gridScrollDocuments).setVisibility(View.VISIBLE);
            addDocuments(documentFragmentLayout, documentsLayout);
        }

        if (moduleName!=null && !moduleName.isEmpty()){
            title.setText(moduleName);
            setDocumentsModuleTitleStyle(title);
        } else {
            title.setVisibility(View.GONE);
        }


        // Only the tags view gets the tag drop-down and the search box; for any other view both
        // are hidden.
        if (xmlModule.getView().equals("tags")) {
            setTags(documentFragmentLayout, containerLayout);
        } else {
            ViewGroup tagsSpinnerLayout = documentFragmentLayout.findViewById(R.id.tagsSpinner);
            tagsSpinnerLayout.setVisibility(View.GONE);

            ViewGroup searchFilterLayout = documentFragmentLayout.findViewById(R.id.searchFilter);
            searchFilterLayout.setVisibility(View.GONE);
        }

        // The header is hidden only when it has nothing to show: no title and no tags bar.
        if (moduleName==null || moduleName.isEmpty()) {
            if (!xmlModule.getView().equals("tags")) {
                View containerHeader = documentFragmentLayout.findViewById(R.id.documentsContainerHeader);
                containerHeader.setVisibility(View.GONE);
            }
        }
    }

    private void addDocuments(ViewGroup documentFragmentLayout, ViewGroup containerLayout) {
        // Documents are looked up by the keys 0, 1, 2 and so on, so the rows follow key order
        // rather than the map's iteration order.
        for (int i=0;i<documents.size(); i++) {
            addDocument(documents.get(i), containerLayout);
        }
    }

    /**
     * Copies the module's tags and marks each one selected, so the first filter keeps every tagged
     * document whose name matches the search.
     */
    private void getTags () {
        tagsList = new ArrayList<String>();
        tagsList.addAll(xmlModule.getTags());
        checkSelected = new boolean[tagsList.size()];
        for (int x = 0; x < checkSelected.length; x++) {
            checkSelected[x] = true;
        }
    }

    /**
     * Three triggers run the same filter: the search button, the keyboard's search action and the
     * release of the Enter key. The first two also hide the keyboard.
     */
    private void setTags(final ViewGroup documentFragmentLayout, final ViewGroup containerLayout) {
        LogCp.d(LOG_TAG, "Loading documents module view tags");

        // Setting the tags
        final ViewGroup tagsSpinnerLayout = documentFragmentLayout.findViewById(R.id.tagsSpinner);
        tagsSpinnerLayout.setVisibility(View.VISIBLE);
        getTags();
        final TextView tagsSelectBox = (TextView) tagsSpinnerLayout.findViewById(R.id.tagsSelectBox);
        tagsSpinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogCp.d(LOG_TAG, "Click on tags spinner!");
                tagsSpinnerClicked(tagsList, tagsSelectBox, xmlModule, documentFragmentLayout, containerLayout);
            }
        });

        // Setting the search filter
        ViewGroup searchFilterLayout = documentFragmentLayout.findViewById(R.id.searchFilter);
        final EditText searchEditText = (EditText) searchFilterLayout.findViewById(R.id.searchEditText);
        searchFilterLayout.setVisibility(View.VISIBLE);

        View searchButton = searchFilterLayout.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogCp.d(LOG_TAG, "Click on search button!");
                AppUtils.hideSoftKeyboard(v,activity);
                filterDocuments(xmlModule, documentFragmentLayout, containerLayout);
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtils.hideSoftKeyboard(v,activity);
                    LogCp.d(LOG_TAG, "Click on search softkeyboard!");
                    filterDocuments(xmlModule, documentFragmentLayout, containerLayout);
                    return true;
                }
                return false;
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Reacting only to ACTION_UP keeps a single Enter press, which sends both a down
                // and an up event, from filtering twice.
                if (event.getAction() == KeyEvent.ACTION_UP &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    filterDocuments(xmlModule, documentFragmentLayout, containerLayout);
                    return true;
                }
                return false;
            }
        });

        setDocumentsModuleTagsStyle(documentFragmentLayout);
    }

    private void setDialogStyle (View layout){
        // getDialog is null when the fragment is embedded, so this background and padding apply
        // only in dialog mode.
        if (this.getDialog()!=null) {
            layout.setBackgroundColor(getResources().getColor(R.color.documents_fragment_dialog_background_color));
            View containerLayout = layout.findViewById(R.id.documentsContainerLayout);
            int padding = activity.getResources().getDimensionPixelSize(R.dimen.documents_fragment_dialog_padding);
            containerLayout.setPadding(padding, padding, padding, padding);
        }
    }

    private void setDocumentsModuleTitleStyle(TextView title) {
        // A background color wins over a background image. The image is loaded from the files
        // path, then pathToCode, then the file name, for example the files path followed by
        // /brasaRex/123/ and the image name.
        if (!xmlProductSkin.getDocBgColor().equals("")){
            activity.pintarRgba(title, xmlProductSkin.getDocBgColor());
        } else {
            if (!xmlProductSkin.getDocBgImage().equals("")) {
                String pathAux = activity.getFilesPath() + pathToCode;
                BitmapDrawable background = new BitmapDrawable( pathAux + xmlProductSkin.getDocBgImage());
                title.setBackground(background);
            }
        }

        if (!xmlProductSkin.getDefaultTextColor().equals("")) {
            activity.pintarRgbaText(title,xmlProductSkin.getDefaultTextColor());
        }

        // The size must be a numeric string, or Float.parseFloat throws NumberFormatException;
        // setTextSize without a unit reads it as scaled pixels.
        if (!xmlProductSkin.getDefaultTextFontSize().equals("")){
            title.setTextSize(Float.parseFloat(xmlProductSkin.getDefaultTextFontSize()));
        }

        if (!xmlProductSkin.getDefaultTextFontFamily().equals("")) {
            activity.canviarFont(title, xmlProductSkin.getDefaultTextFontFamily());
        }
    }

    private void setDocumentNameStyle(TextView title) {
        if (!xmlProductSkin.getDefaultH3Color().equals("")) {
            activity.pintarRgbaText(title,xmlProductSkin.getDefaultH3Color());
        }

        if (!xmlProductSkin.getDefaultH3FontFamily().equals("")) {
            activity.canviarFont(title, xmlProductSkin.getDefaultH3FontFamily());
        }

        if (!xmlProductSkin.getDefaultH3FontSize().equals("")){
            title.setTextSize(Float.parseFloat(xmlProductSkin.getDefaultH3FontSize()));
        }

        // Only the exact string "true" turns on capitals; any other non-empty value leaves the
        // case unchanged.
        if (!xmlProductSkin.getDefaultH3UpperCase().equals("")) {
            if (xmlProductSkin.getDefaultH3UpperCase().equals("true")) {
                AppUtils.setTextAllCaps(title, true);
            }
        }
    }

    private void setDocumentDescriptionStyle(TextView description) {
        if (!xmlProductSkin.getDefaultTextFontFamily().equals("")) {
            activity.canviarFont(description, xmlProductSkin.getDefaultTextFontFamily());
        }
    }

    private void setDocumentsModuleTagsStyle(ViewGroup documentFragmentLayout) {
        if (!xmlProductSkin.getDefaultTextFontFamily().isEmpty()) {
            TextView spinner = documentFragmentLayout.findViewById(R.id.tagsSelectBox);
            activity.canviarFont(spinner, xmlProductSkin.getDefaultTextFontFamily());

            EditText searchEditText = documentFragmentLayout.findViewById(R.id.searchEditText);
            activity.canviarFont(searchEditText, xmlProductSkin.getDefaultTextFontFamily());
        }
    }

    private void tagsSpinnerClicked(final ArrayList<String> tagsList, final TextView tagsSelectBox, final XMLModule xmlModule, final ViewGroup documentsFragmentLayout, final ViewGroup containerLayout) {
        // Each click inflates a new drop-down and popup, and the new popup replaces the previous
        // one in pw.
        LinearLayout viewGroup = (LinearLayout) inflater.inflate(R.layout.tags_spinner_drop_down_list, (ViewGroup) activity.findViewById(R.id.PopUpView));
        RelativeLayout tagsSpinner = (RelativeLayout) documentsFragmentLayout.findViewById(R.id.tagsSpinner);
        // The width matches the spinner's measured width so the list lines up under it; passing
        // true makes the popup focusable, so it takes touch and key input.
        pw = new PopupWindow(viewGroup, tagsSpinner.getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);

        // A background drawable, here transparent, is what lets a PopupWindow react to outside
        // touches on older platform versions; the interceptor then dismisses the popup on
        // ACTION_OUTSIDE.
        pw.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        pw.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    pw.dismiss();
                    return true;
                }
                return false;
            }
        });

        pw.setContentView(viewGroup);

        pw.showAsDropDown(tagsSpinner);

        ListView listView = (ListView) viewGroup.findViewById(R.id.tagsSpinnerDropDownList);
        DropDownListAdapter documentListViewAdapter = new DropDownListAdapter(activity, tagsList, tagsSelectBox, xmlModule, documentsFragmentLayout, this, containerLayout);
        listView.setAdapter(documentListViewAdapter);
    }

    // Shows the documents that have a selected tag and whose name contains the search text
    public void filterDocuments(final XMLModule xmlModule, final ViewGroup documentsFragmentLayout, ViewGroup containerLayout) {
        // The search text is trimmed and then escaped, so names are matched against the escaped
        // form of the input.
        EditText editText = documentsFragmentLayout.findViewById(R.id.searchEditText);
        String input = editText.getText().toString().trim();
        input = AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(input);

        // The container is cleared and rebuilt from all of the module's documents, not from the
        // rows currently on screen.
        containerLayout.removeAllViews();

        boolean dontContinueLooking;
        // A document is shown when any of its tags is a selected entry of tagsList and its
        // lowercased name contains the lowercased input. For example, with tags [a, b] both
        // selected, the name "User Manual" and the input "man": tag a matches, the name contains
        // "man", the row is added, and the flag ends the loops so tag b cannot add it again. An
        // empty input matches every name, and a document with no tags is never shown.
        for (int i=0; i<xmlModule.getDocuments().size(); i++){
            BrasaRexDocument doc = xmlModule.getDocuments().get(i);
            dontContinueLooking=false;

            for (String docTags: doc.getTags()){
                for (int j=0; j<tagsList.size(); j++){
                    if (tagsList.get(j).equals(docTags) && checkSelected[j]){

                        // The name is lowercased with the app's locale and the input with the
                        // device's default locale, so the two conversions can differ when those
                        // locales differ.
                        if (doc.getName().toLowerCase(AppUtils.getLocale(getContext())).contains(input.toLowerCase(Locale.getDefault()))){
                            addDocument(doc, containerLayout);
                        }
                        dontContinueLooking = true;
                        break;
                    }
                }
                if (dontContinueLooking) {
                    break;
                }
            }
        }
    }

    protected void addDocumentToContainer(BrasaRexDocument doc, ViewGroup containerLayout, ViewGroup rl) {
        // Adds nothing once the fragment is detached, because getResources below needs an attached
        // fragment.
        if (isAdded()) {
            containerLayout.addView(rl);
            if (xmlModule.getDisplay().equals("portrait")) {
                // The cast holds because the grid container creates GridLayout parameters for the
                // view in addView. A width of 0 with a column weight of 1 makes the grid columns
                // share the row width equally.
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) rl.getLayoutParams();
                params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.document_container_bottom_margin));
                params.width = 0;
                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            }
        }
    }

    protected void addDocument(BrasaRexDocument doc, ViewGroup containerLayout) {
        // Rows use the default layout unless the display mode is list, which inflates the list
        // layout in its place. Both layouts must contain docTitle and docThumb, and docIconsLayout
        // when viewItem is noicons.
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.open_document_per_inflar,null);

        if (xmlModule.getDisplay().equals("list")){
            relativeLayout = (RelativeLayout) inflater.inflate(R.layout.document_list_per_inflar,null);
        }

        if (viewItem.equals(DOCUMENT_VIEWITEM_NOICONS)) {
            relativeLayout.findViewById(R.id.docIconsLayout).setVisibility(View.GONE);
        }

        TextView docTitle = relativeLayout.findViewById(R.id.docTitle);
        docTitle.setText(doc.getName());
        setDocumentNameStyle(docTitle);

        ImageView docThumbImageView = relativeLayout.findViewById(R.id.docThumb);

        doc.setDocumentThumb(docThumbImageView, activity);
        // The document sets up its own icon actions and receives the product, the skin and this
        // fragment for them.
        doc.setIconsActions(relativeLayout, productPrimary, activity, xmlProductSkin, this);
        addDocumentToContainer(doc, containerLayout, relativeLayout);

    }

    // DownloadDocumentAsyncTaskListener
    @Override
    public void downloadDocumentStarted() {
    }

    /**
     * These download callbacks take no action.
     */
    @Override
    public void downloadDocumentProgress() {
    }

    @Override
    public void downloadDocumentFinished() {
    }

    @Override
    public void downloadDocumentCancelled() {
    }

    // DocumentDialogFragmentListener
    @Override
    public ProductPrimary getProductPrimary() {
        // Returns the product fetched in onCreate, or null if onCreate has not run yet.
        return productPrimary;
    }

}
