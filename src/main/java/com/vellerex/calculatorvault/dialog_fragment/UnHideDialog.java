/*
 * Asks where hidden files should be restored, offering either the path passed to newInstance or a
 * folder on external storage named after the app's label. onCreate works out and creates that
 * folder, then binds the host activity as the listener. onCreateDialog writes both paths into the
 * radio button labels, with a larger heading and smaller path text. onClick hands the selected
 * path to the matching listener method, and getApplicationName supplies the folder name.
 */
package com.vellerex.calculatorvault.dialog_fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.common_interface.OnDialogUnHideClickListener;
import com.vellerex.calculatorvault.utils.ConstantString;

import java.io.File;

public class UnHideDialog extends DialogFragment implements View.OnClickListener {

    private RadioGroup rg_unhide_path;
    private RadioButton rb_original_path, rb_gallery_lock_path;
    private TextView tv_select;

    /**
     * Empty when no original path is known; onCreateDialog also turns a null argument back into
     * "".
     */
    private String old_path = "";
    private String gallery_path;

    private OnDialogUnHideClickListener onDialogUnHideClickListener;

    public static UnHideDialog newInstance(String old_path){
        UnHideDialog fragment = new UnHideDialog();
        Bundle args = new Bundle();
        args.putString(ConstantString.OLD_PATH, old_path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The folder is the external storage root plus the app label, created together with any
        // missing parents if it is absent.
        File parentFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +File.separator+ getApplicationName(getActivity()));
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        gallery_path = parentFile.getAbsolutePath();

        if(getArguments() != null){
            old_path = getArguments().getString(ConstantString.OLD_PATH);
        }

        try {
            // The listener is the host context rather than a target fragment, so the activity
            // showing this dialog must implement OnDialogUnHideClickListener.
            onDialogUnHideClickListener = (OnDialogUnHideClickListener) getContext();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implements DialogClickListener interface");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_un_hide, null);
        builder.setView(view);

        tv_select = view.findViewById(R.id.tv_select);
        rg_unhide_path = view.findViewById(R.id.rg_unhide_path);
        rb_original_path = view.findViewById(R.id.rb_original_path);
        rb_gallery_lock_path = view.findViewById(R.id.rb_gallery_lock_path);

        String gallery_path_s = getString(R.string.gallery_path) + " :\n" + gallery_path;
        String original_path_s;
        // With no original path the label shows only the heading, and old_path is normalised to ""
        // so the later checks and the listener see an empty string, never null.
        if(old_path != null && !old_path.equals("")){
            original_path_s = getString(R.string.original_path) + " :\n" + old_path;
        }else {
            old_path = "";
            original_path_s = getString(R.string.original_path);
        }
        SpannableStringBuilder str_original = new SpannableStringBuilder(original_path_s);
        SpannableStringBuilder str_gallery = new SpannableStringBuilder(gallery_path_s);
        RelativeSizeSpan largeSizeSpan = new RelativeSizeSpan(1.1f);
        RelativeSizeSpan smallSizeSpan = new RelativeSizeSpan(0.8f);
        if(old_path != null && !old_path.equals("")){
            // Spans are placed by searching the built text: the heading plus " :" gets 1.1x size
            // and the path gets 0.8x. For example, with a 13-character heading the first span
            // covers 0 to 15, the newline sits at 15 and the path span starts at 16.
            str_original.setSpan(largeSizeSpan, original_path_s.indexOf(getString(R.string.original_path) + " :"), original_path_s.indexOf(getString(R.string.original_path) + " :") + (getString(R.string.original_path) + " :").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str_original.setSpan(smallSizeSpan, original_path_s.indexOf(old_path), original_path_s.indexOf(old_path) + old_path.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else {
            // Without a path, only the bare heading is enlarged.
            str_original.setSpan(largeSizeSpan, original_path_s.indexOf(getString(R.string.original_path)), original_path_s.indexOf(getString(R.string.original_path)) + getString(R.string.original_path).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        str_gallery.setSpan(largeSizeSpan, gallery_path_s.indexOf(getString(R.string.gallery_path) + " :"), gallery_path_s.indexOf(getString(R.string.gallery_path) + " :") + (getString(R.string.gallery_path) + " :").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str_gallery.setSpan(smallSizeSpan, gallery_path_s.indexOf(gallery_path), gallery_path_s.indexOf(gallery_path) + gallery_path.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rb_original_path.setText(str_original);
        rb_gallery_lock_path.setText(str_gallery);

        tv_select.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_select:
                dismiss();
                // The dialog closes first, then the checked button decides which listener method
                // receives which path; with neither checked, nothing is reported.
                if(rg_unhide_path.getCheckedRadioButtonId() == R.id.rb_original_path) {
                    onDialogUnHideClickListener.onOriginalPathClick(old_path);
                }else if(rg_unhide_path.getCheckedRadioButtonId() == R.id.rb_gallery_lock_path) {
                    onDialogUnHideClickListener.onGalleryPathClick(gallery_path);
                }
                break;
        }
    }

    public static String  getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Applies an absolute size in pixels to the first occurrence of s. s must appear in the text,
     * because a missing match gives start -1 and setSpan rejects that range.
     */
    public static void setFontSizeForPath(Spannable spannable, String s, int fontSize){
        int start = spannable.toString().indexOf(s);
        spannable.setSpan(new AbsoluteSizeSpan(fontSize), start, start + s.length(), 0);
    }

}
