/*
 * Binds the toolbar layout: a FrameLayout root wrapping a Material toolbar and a title text view.
 * inflate builds the tree and calls bind, which requires both children. bind throws a
 * NullPointerException naming the first one missing. The root also serves as toolbarContainer.
 */
package com.talrono.judo3ds2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.talrono.judo3ds2.R;

public final class JudoToolbarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView challengeTitle;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Same instance as rootView; bind casts the root rather than searching for it, so this field
   * never refers to a child.
   */
  @NonNull
  public final FrameLayout toolbarContainer;

  private JudoToolbarBinding(@NonNull FrameLayout rootView, @NonNull TextView challengeTitle,
      @NonNull MaterialToolbar toolbar, @NonNull FrameLayout toolbarContainer) {
    this.rootView = rootView;
    this.challengeTitle = challengeTitle;
    this.toolbar = toolbar;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JudoToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JudoToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind is given this layout's root; attaching is done below
    // when asked.
    View root = inflater.inflate(R.layout.judo_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JudoToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.challengeTitle;
      // Searched under the whole root, not inside the toolbar, so any descendant with this ID
      // satisfies the lookup.
      TextView challengeTitle = ViewBindings.findChildViewById(rootView, id);
      if (challengeTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast comes after both lookups, so missing children are reported before a wrong root
      // type would be.
      FrameLayout toolbarContainer = (FrameLayout) rootView;

      return new JudoToolbarBinding((FrameLayout) rootView, challengeTitle, toolbar,
          toolbarContainer);
    }
    // Only challengeTitle or toolbar can reach this point; id tells which one was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
