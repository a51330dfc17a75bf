/*
 * Binds the switch view layout: a LinearLayoutCompat root with an information text and a switch.
 * inflate creates the tree and passes it to bind. bind resolves both children by ID and builds the
 * holder only when both exist; otherwise it throws naming the first one missing.
 */
package com.talrono.judo3ds2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talrono.judo3ds2.R;
import com.talrono.judo3ds2.ui.challenge.components.JudoSwitch;
import com.talrono.judo3ds2.ui.challenge.components.JudoTextView;

public final class JudoSwitchViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final JudoTextView whitelistingInformationText;

  /**
   * Typed as JudoSwitch, so the layout element with this ID must be that class or a subclass for
   * the assignment in bind to succeed.
   */
  @NonNull
  public final JudoSwitch whitelistingSwitch;

  private JudoSwitchViewBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull JudoTextView whitelistingInformationText, @NonNull JudoSwitch whitelistingSwitch) {
    this.rootView = rootView;
    this.whitelistingInformationText = whitelistingInformationText;
    this.whitelistingSwitch = whitelistingSwitch;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static JudoSwitchViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JudoSwitchViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here and is done separately, so bind gets the switch view's own root.
    View root = inflater.inflate(R.layout.judo_switch_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JudoSwitchViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked first, so if both children are missing the exception names this ID.
      id = R.id.whitelistingInformationText;
      JudoTextView whitelistingInformationText = ViewBindings.findChildViewById(rootView, id);
      if (whitelistingInformationText == null) {
        break missingId;
      }

      id = R.id.whitelistingSwitch;
      JudoSwitch whitelistingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (whitelistingSwitch == null) {
        break missingId;
      }

      // The root is cast only after both lookups pass; a root that is not a LinearLayoutCompat
      // fails here with ClassCastException.
      return new JudoSwitchViewBinding((LinearLayoutCompat) rootView, whitelistingInformationText,
          whitelistingSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
