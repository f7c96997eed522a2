package com.vellerex.calculatorvault.dialog_fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.common_interface.OnDialogClickListener;
import com.vellerex.calculatorvault.utils.CommonClass;

/**
 * A 3×3 grid of dots; a pattern is the string of dot indices (0 to 8) that one stroke passes over.
 * Opened from settings (with a target fragment) it sets the backup pattern: drawn twice, it is
 * stored under "patterlock" and "confirmpatterlock". Opened from a lock screen (no target) it
 * checks one stroke against the stored pattern and, on a match, calls the listener that the lock
 * screen set on the handle that CommonClass returns.
 */
public class BackupPatternDialog extends DialogFragment implements View.OnClickListener {

    private TextView tv_title, tv_cancel;
    private ViewGroup gl_pattern;

    private boolean isSetting;
    private String firstPattern;
    private final StringBuilder drawn = new StringBuilder();

    private OnDialogClickListener onDialogClickListener;

    public static BackupPatternDialog newInstance() {
        BackupPatternDialog fragment = new BackupPatternDialog();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSetting = getTargetFragment() != null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_backup_pattern, null);
        builder.setView(view);

        tv_title = view.findViewById(R.id.tv_title);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        gl_pattern = view.findViewById(R.id.gl_pattern);

        tv_title.setText(isSetting ? R.string.draw_backup_pattern : R.string.draw_your_pattern);
        tv_cancel.setOnClickListener(this);
        gl_pattern.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        drawn.setLength(0);
                    case MotionEvent.ACTION_MOVE:
                        Rect rect = new Rect();
                        for (int i = 0; i < gl_pattern.getChildCount(); i++) {
                            View dot = gl_pattern.getChildAt(i);
                            dot.getHitRect(rect);
                            if (rect.contains((int) event.getX(), (int) event.getY()) && drawn.indexOf(String.valueOf(i)) < 0) {
                                drawn.append(i);
                                dot.setActivated(true);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        for (int i = 0; i < gl_pattern.getChildCount(); i++) {
                            gl_pattern.getChildAt(i).setActivated(false);
                        }
                        if (drawn.length() > 0) {
                            onPatternDrawn(drawn.toString());
                        }
                        break;
                }
                return true;
            }
        });

        return builder.create();
    }

    private void onPatternDrawn(String pattern) {
        if (!isSetting) {
            if (pattern.equals(GlobalPreferManager.getString("patterlock", ""))) {
                dismiss();
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(1);
                }
            } else {
                CommonClass.showToast(getContext(), getString(R.string.wrong_pattern));
            }
        } else if (firstPattern == null) {
            firstPattern = pattern;
            tv_title.setText(R.string.draw_pattern_again);
        } else if (firstPattern.equals(pattern)) {
            GlobalPreferManager.setString("patterlock", firstPattern);
            GlobalPreferManager.setString("confirmpatterlock", pattern);
            GlobalPreferManager.setBoolean("is_backup_pattern_primary", true);
            CommonClass.showToast(getContext(), getString(R.string.pattern_saved));
            dismiss();
        } else {
            // A mismatch starts over from the first drawing.
            firstPattern = null;
            tv_title.setText(R.string.draw_backup_pattern);
            CommonClass.showToast(getContext(), getString(R.string.pattern_mismatch));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_cancel) {
            dismiss();
        }
    }
}
