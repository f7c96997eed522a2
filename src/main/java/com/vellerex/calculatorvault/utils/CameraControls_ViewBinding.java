/*
 * Binds views from a layout into fields of a CameraControls and routes their touch and click
 * events to its handler methods. The constructor looks up each required view by id, casts it to
 * the field's type and stores it in the target. It also keeps the three views that carry
 * listeners, so unbind can detach those listeners and clear the fields. unbind works once; a
 * second call throws.
 */
package com.vellerex.calculatorvault.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vellerex.calculatorvault.R;

public class CameraControls_ViewBinding implements Unbinder {
  private CameraControls target;

  private View facingButtonView;

  private View cancelButtonView;

  private View captureButtonView;

  @UiThread public CameraControls_ViewBinding(CameraControls target) {
    // Uses the target itself as the root to search, so the target view must contain every bound
    // id.
    this(target, target);
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread public CameraControls_ViewBinding(final CameraControls target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the text names the field and method for that
    // error message.
    view = Utils.findRequiredView(source, R.id.facingButton, "field 'facingButton' and method "
        + "'onTouchFacing'");
    target.facingButton = Utils.castView(view, R.id.facingButton, "field 'facingButton'", ImageView.class);
    facingButtonView = view;
    // The handler's boolean return decides whether the touch event counts as consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        return target.onTouchFacing(v, event);
      }
    });
    target.timerLayout = Utils.findRequiredViewAsType(source, R.id.layout_timer, "field "
        + "'timerLayout'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.cancelButton, "field 'cancelButton' and method "
        + "'onTouchCancel'");
    target.cancelButton = Utils.castView(view, R.id.cancelButton, "field 'cancelButton'", Button.class);
    cancelButtonView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        return target.onTouchCancel(v, event);
      }
    });
    target.timerRedPill = Utils.findRequiredViewAsType(source, R.id.iv_red_pill, "field "
        + "'timerRedPill'", ImageView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", Chronometer.class);
    // The capture button is not stored on the target, only kept here so its listeners can be
    // removed later.
    view = Utils.findRequiredView(source, R.id.captureButton, "method 'onCaptureClick' and method"
        + " 'onTouchCapture'");
    captureButtonView = view;
    // The debouncing listener keeps rapid repeated taps from calling onCaptureClick several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onCaptureClick();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        return target.onTouchCapture(v, event);
      }
    });
  }

  @Override @CallSuper public void unbind() {
    CameraControls target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes a repeat call fail at the null check above.
    this.target = null;

    target.facingButton = null;
    target.timerLayout = null;
    target.cancelButton = null;
    target.timerRedPill = null;
    target.mTime = null;

    // Removing the listeners stops these views from calling into the target after unbinding.
    facingButtonView.setOnTouchListener(null);
    facingButtonView = null;
    cancelButtonView.setOnTouchListener(null);
    cancelButtonView = null;
    captureButtonView.setOnClickListener(null);
    captureButtonView.setOnTouchListener(null);
    captureButtonView = null;
  }
}
