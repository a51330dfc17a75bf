/*
 * Gives typed access to the multi-select challenge layout: a ChallengeCustomView root holding a
 * FlexboxLayout found by id challengeInput. Both inflate overloads end in bind, which returns the
 * binding or throws when the child is absent.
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

public final class MultiSelectChallengeFragmentBinding implements ViewBinding {
  @NonNull
  private final ChallengeCustomView rootView;

  @NonNull
  public final FlexboxLayout challengeInput;

  private MultiSelectChallengeFragmentBinding(@NonNull ChallengeCustomView rootView,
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
  public static MultiSelectChallengeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiSelectChallengeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so the parent only supplies layout params; it is added
    // afterwards, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.multi_select_challenge_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiSelectChallengeFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.challengeInput;
      FlexboxLayout challengeInput = ViewBindings.findChildViewById(rootView, id);
      if (challengeInput == null) {
        // Breaking out of the labeled block skips the return and reaches the code that names the
        // missing id in the exception.
        break missingId;
      }

      // A root that is not a ChallengeCustomView fails here with ClassCastException.
      return new MultiSelectChallengeFragmentBinding((ChallengeCustomView) rootView, challengeInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
