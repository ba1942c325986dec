/*
 * Shows one document in a dialog, with its name, file type, description, size on disk and
 * thumbnail, styled from a product skin. The factory stores the document and skin in the fragment
 * arguments. onAttach then resolves a listener from the parent fragment or the host activity, and
 * onCreate reads the arguments and asks that listener for the product. onCreateView fills in the
 * text, lets the document wire its action icons, and only then applies the skin styles. When a
 * download finishes, the size label is recomputed from the file.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.parsersXML.XMLProductSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.view.asynctasks.DownloadDocumentAsyncTask;

import java.io.File;
import java.text.DecimalFormat;

@SuppressWarnings("FieldCanBeLocal")
public class DocumentDialogFragment extends DialogFragment implements DownloadDocumentAsyncTask.DownloadDocumentAsyncTaskListener{

    /**
     * Argument key for the document; the skin uses the literal key "xmlProductSkin", which must
     * match between newInstance and onCreate.
     */
    private static final String INTENT_EXTRA_DOCUMENT ="document";
    private XMLProductSkin xmlProductSkin;
    private ProductPrimary productPrimary;
    private TextView sizeTextView;
    /**
     * Host cast to MyActivity in onAttach; the styling helpers and file lookups all go through it.
     */
    private MyActivity activity;
    private BrasaRexDocument brasaRexDocument;
    private  DocumentDialogFragmentListener listener;

    /**
     * Passing the data through arguments rather than fields lets the fragment be recreated with
     * the same document and skin after a configuration change.
     */
    public static DocumentDialogFragment newInstance(BrasaRexDocument brasaRexDocument, XMLProductSkin xmlProductSkin) {
        DocumentDialogFragment fragment = new DocumentDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(DocumentDialogFragment.INTENT_EXTRA_DOCUMENT, brasaRexDocument);
        args.putSerializable("xmlProductSkin", xmlProductSkin);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host must be a MyActivity, or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity=(MyActivity)context;

        // A parent fragment takes priority as listener; the activity is used only when the dialog
        // is shown directly from it.
        if (this.getParentFragment() != null) {
            if (!(this.getParentFragment() instanceof DocumentDialogFragmentListener)) {
                throw new ClassCastException(this.getParentFragment().getClass().toString() + " must implement " + DocumentDialogFragmentListener.class.toString());
            }
            listener = ((DocumentDialogFragmentListener) this.getParentFragment());
        }else {
            if (!(context instanceof DocumentDialogFragmentListener)) {
                throw new ClassCastException(context.getClass().toString() + " must implement " + DocumentDialogFragmentListener.class.toString());
            }
            listener = ((DocumentDialogFragmentListener) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        brasaRexDocument = (BrasaRexDocument) args.getSerializable(INTENT_EXTRA_DOCUMENT);
        xmlProductSkin = (XMLProductSkin) args.getSerializable("xmlProductSkin");
        // Relies on onAttach having set listener, which the fragment lifecycle guarantees runs
        // before onCreate.
        productPrimary=listener.getProductPrimary();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(this.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = this.activity.getLayoutInflater();
        View view= inflater.inflate(R.layout.document_dialog_fragment, null,false);
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Size comes from dimension resources and the dialog is centred; the title bar was removed
        // before the content was set.
        params.width=getResources().getDimensionPixelSize(R.dimen.document_dialog_fragment_width);
        params.height=getResources().getDimensionPixelSize(R.dimen.document_dialog_fragment_height);
        params.gravity= Gravity.CENTER;
        return dialog;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.document_dialog_fragment, container,false);
        sizeTextView =v.findViewById(R.id.docSizeTextView);
        // Fill the content first so sizeTextView is populated and visible before setInfoStyle
        // styles it.
        setContent(v);
        // The fragment passes itself, which implements the download listener, along with the
        // product and skin.
        brasaRexDocument.setIconsActions(v,productPrimary,activity,xmlProductSkin,this);
        setStyles(v);
        return v;
    }

    /**
     * Order is title bar, icon strip, then info labels; each step only changes attributes whose
     * skin value is non-empty.
     */
    private void setStyles(View view) {
        setTitleStyle(view);
        setIconsLayoutStyle(view);
        setInfoStyle(view);
    }

    private void setInfoStyle(View view) {
        TextView typeTextView =view.findViewById(R.id.docTypeTextView);
        TextView descTextView =view.findViewById(R.id.docDescTextView);
        setTextViewStyle(sizeTextView);
        setTextViewStyle(typeTextView);
        setDescTextViewStyle(descTextView);

    }

    /**
     * Uses the skin's H3 settings for the description. The font size string is parsed with
     * Float.parseFloat, so a non-numeric value throws NumberFormatException. setTextSize treats it
     * as scaled pixels.
     */
    private void setDescTextViewStyle(TextView descTextView) {
        if (!xmlProductSkin.getDefaultH3Color().isEmpty() )  activity.pintarRgbaText(descTextView, xmlProductSkin.getDefaultH3Color());
        if (!xmlProductSkin.getDefaultH3FontFamily().isEmpty() )activity.canviarFont(descTextView,xmlProductSkin.getDefaultH3FontFamily());
        if (!xmlProductSkin.getDefaultH3FontSize().isEmpty()) descTextView.setTextSize(Float.parseFloat(xmlProductSkin.getDefaultH3FontSize()));
        // Upper case is applied only for the exact, case-sensitive string "true"; "TRUE" or "1"
        // leave the text unchanged.
        if(!xmlProductSkin.getDefaultH3UpperCase().isEmpty() && xmlProductSkin.getDefaultH3UpperCase().equals("true"))
            AppUtils.setTextAllCaps(descTextView,true);
    }

    /**
     * Shared H2 styling for the size and type labels, with the same parsing and "true" rules as
     * the description.
     */
    private void setTextViewStyle(TextView tView){
        if (!xmlProductSkin.getDefaultH2Color().isEmpty() )  activity.pintarRgbaText(tView,xmlProductSkin.getDefaultH2Color());
        if (!xmlProductSkin.getDefaultH2FontFamily().isEmpty() )activity.canviarFont(tView,xmlProductSkin.getDefaultH2FontFamily());
        if (!xmlProductSkin.getDefaultH2FontSize().isEmpty()) tView.setTextSize(Float.parseFloat(xmlProductSkin.getDefaultH2FontSize()));
        if(!xmlProductSkin.getDefaultH2UpperCase().isEmpty() && xmlProductSkin.getDefaultH2UpperCase().equals("true"))
            AppUtils.setTextAllCaps(tView,true);
    }

    /**
     * The icon strip reuses the top background colour, so it matches the title bar.
     */
    private void setIconsLayoutStyle(View view) {
        LinearLayout iconsLayout =view.findViewById(R.id.docIconsLayout);
        if(!xmlProductSkin.getTopBgColor().equals(""))
            activity.pintarRgba(iconsLayout,xmlProductSkin.getTopBgColor());
    }

    /**
     * The title bar background and the H1 text style are applied independently; an empty colour
     * leaves the layout's own background.
     */
    private void setTitleStyle(View view) {
        LinearLayout titleLayout=view.findViewById(R.id.docTitleLayout);
        if (!xmlProductSkin.getTopBgColor().isEmpty() )  activity.pintarRgba(titleLayout,xmlProductSkin.getTopBgColor());
        TextView titleTextView= titleLayout.findViewById(R.id.docTitleTextView);
        if (!xmlProductSkin.getDefaultH1Color().isEmpty() )  activity.pintarRgbaText(titleTextView,xmlProductSkin.getDefaultH1Color());
        if (!xmlProductSkin.getDefaultH1FontFamily().isEmpty() )activity.canviarFont(titleTextView,xmlProductSkin.getDefaultH1FontFamily());
        if (!xmlProductSkin.getDefaultH1FontSize().isEmpty()) titleTextView.setTextSize(Float.parseFloat(xmlProductSkin.getDefaultH1FontSize()));
        if(!xmlProductSkin.getDefaultH1UpperCase().isEmpty() && xmlProductSkin.getDefaultH1UpperCase().equals("true"))
            AppUtils.setTextAllCaps(titleTextView,true);
    }

    /**
     * Type, description and size labels are made visible only when they have something to show;
     * otherwise they keep their layout visibility.
     */
    private void setContent(View vu) {
        TextView titleTextView =vu.findViewById(R.id.docTitleTextView);
        TextView typeTextView =vu.findViewById(R.id.docTypeTextView);
        TextView descTextView =vu.findViewById(R.id.docDescTextView);
        ImageView docThumb =vu.findViewById(R.id.docThumb);

        if (brasaRexDocument.getName()!=null && !brasaRexDocument.getName().equals("")) titleTextView.setText(brasaRexDocument.getName());
        if(!brasaRexDocument.getExtension().isEmpty()){
            typeTextView.setText(getString(R.string.file_type) +" "+brasaRexDocument.getExtension());
            typeTextView.setVisibility(View.VISIBLE);
        }
        if (brasaRexDocument.getDescription()!=null && !brasaRexDocument.getDescription().equals("")){
            descTextView.setText(brasaRexDocument.getDescription());
            descTextView.setVisibility(View.VISIBLE);
        }
        // Size is shown only for a document already on disk; otherwise it appears later through
        // downloadDocumentFinished.
        if (brasaRexDocument.exists(activity)){
            sizeTextView.setText(calcSize());
            sizeTextView.setVisibility(View.VISIBLE);
        }
        brasaRexDocument.setDocumentThumb(docThumb,activity);


    }

    /**
     * Builds the path by plain concatenation of folder and file name, so the folder string must
     * end with a separator.
     */
    private String calcSize() {
        String filename =brasaRexDocument.getDocumentFolder(activity) + brasaRexDocument.getFileName();
        File file = new File(filename);
        // File.length returns 0 for a missing file, which gives "0.00 KB".
        double bytes = file.length();
        double kilobytes = (bytes / 1024);
        double megabytes = (kilobytes / 1024);
        DecimalFormat df = new DecimalFormat("0.00");
        // Switches unit at 1024 KB. Example: 1,572,864 bytes is 1536 KB, so the result is "1.50
        // MB". 512,000 bytes is 500 KB, so it is "500.00 KB". DecimalFormat uses the default
        // locale's decimal separator.
        if (kilobytes>=1024){
            return df.format(megabytes).concat(" MB");
        }else {
            return  df.format((kilobytes)).concat(" KB");
        }
    }

    /**
     * Start, progress and cancel events need no change to the dialog.
     */
    @Override
    public void downloadDocumentStarted() {

    }

    @Override
    public void downloadDocumentProgress() {

    }

    @Override
    public void downloadDocumentCancelled() {

    }

    /**
     * Recompute the size from the newly written file and reveal the label, which may have stayed
     * hidden if the document was absent at creation.
     */
    @Override
    public void downloadDocumentFinished() {
        sizeTextView.setText(calcSize());
        sizeTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Must be implemented by the parent fragment or the activity that shows the dialog; it
     * supplies the product passed to the document's icon actions.
     */
    public  interface DocumentDialogFragmentListener {
        ProductPrimary getProductPrimary();
    }
}
