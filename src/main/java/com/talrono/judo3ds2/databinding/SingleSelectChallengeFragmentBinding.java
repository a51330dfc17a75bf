/*
 * Gives typed access to the single-select challenge layout, a ChallengeCustomView root with a
 * FlexboxLayout child under id challengeInput. inflate builds the view tree from the layout
 * resource and bind resolves the child once, so callers reuse the public challengeInput field
 * instead of repeated lookups.
 */
package com.talrono.judo3ds2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.talrono.judo3ds2.R;
import com.talrono.judo3ds2.ui.challenge.components.ChallengeCustomView;

public final class SingleSelectChallengeFragmentBinding implements ViewBinding {
  @NonNull
  private final ChallengeCustomView rootView;

  @NonNull
  public final FlexboxLayout challengeInput;

  private SingleSelectChallengeFragmentBinding(@NonNull ChallengeCustomView rootView,
      @NonNull FlexboxLayout challengeInput) {
    this.rootView = rootView;
    this.challengeInput = challengeInput;
  }

  @Override
  @NonNull
  public ChallengeCustomView getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleSelectChallengeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleSelectChallengeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attachment happens only through addView below, which needs parent to be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.single_select_challenge_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleSelectChallengeFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.challengeInput;
      FlexboxLayout challengeInput = ViewBindings.findChildViewById(rootView, id);
      // A null result, such as when the layout has no view with this id, leads to the exception
      // below instead of a binding with a null field.
      if (challengeInput == null) {
        break missingId;
      }

      return new SingleSelectChallengeFragmentBinding((ChallengeCustomView) rootView, challengeInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
