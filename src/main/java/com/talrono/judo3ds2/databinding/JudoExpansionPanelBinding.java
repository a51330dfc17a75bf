/*
 * Binds the expansion panel layout to typed fields: a ConstraintLayout root with a title row, an
 * icon, a description and a divider. Both inflate overloads build the tree and route it through
 * bind. bind resolves the five children in a fixed order and stops at the first absent one. All
 * five are required, so a returned holder never has null fields. The root is reached through
 * getRoot.
 */
package com.talrono.judo3ds2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talrono.judo3ds2.R;
import com.talrono.judo3ds2.ui.challenge.components.JudoTextView;

public final class JudoExpansionPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View challengeInputDivider;

  @NonNull
  public final JudoTextView expansionPanelDescription;

  /**
   * Typed as a plain TextView, unlike the title and description. The layout element must be a
   * TextView or a subclass for the cast in bind to succeed.
   */
  @NonNull
  public final TextView expansionPanelIcon;

  @NonNull
  public final JudoTextView expansionPanelTitle;

  /**
   * A nested ConstraintLayout found by ID, separate from the root that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout titleContainer;

  /**
   * Private; bind is its only caller and passes views it has already null-checked.
   */
  private JudoExpansionPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull View challengeInputDivider, @NonNull JudoTextView expansionPanelDescription,
      @NonNull TextView expansionPanelIcon, @NonNull JudoTextView expansionPanelTitle,
      @NonNull ConstraintLayout titleContainer) {
    this.rootView = rootView;
    this.challengeInputDivider = challengeInputDivider;
    this.expansionPanelDescription = expansionPanelDescription;
    this.expansionPanelIcon = expansionPanelIcon;
    this.expansionPanelTitle = expansionPanelTitle;
    this.titleContainer = titleContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JudoExpansionPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the tree detached; the caller adds getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JudoExpansionPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the returned root is the panel's own layout and not the
    // parent.
    View root = inflater.inflate(R.layout.judo_expansion_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JudoExpansionPanelBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. If both the icon and the title are missing, the exception names
    // the icon, because the first null ends the block.
    missingId: {
      id = R.id.challengeInputDivider;
      View challengeInputDivider = ViewBindings.findChildViewById(rootView, id);
      if (challengeInputDivider == null) {
        break missingId;
      }

      id = R.id.expansionPanelDescription;
      JudoTextView expansionPanelDescription = ViewBindings.findChildViewById(rootView, id);
      if (expansionPanelDescription == null) {
        break missingId;
      }

      id = R.id.expansionPanelIcon;
      TextView expansionPanelIcon = ViewBindings.findChildViewById(rootView, id);
      if (expansionPanelIcon == null) {
        break missingId;
      }

      id = R.id.expansionPanelTitle;
      JudoTextView expansionPanelTitle = ViewBindings.findChildViewById(rootView, id);
      if (expansionPanelTitle == null) {
        break missingId;
      }

      id = R.id.titleContainer;
      ConstraintLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      return new JudoExpansionPanelBinding((ConstraintLayout) rootView, challengeInputDivider,
          expansionPanelDescription, expansionPanelIcon, expansionPanelTitle, titleContainer);
    }
    // id holds whichever lookup failed; it is turned into a readable resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
