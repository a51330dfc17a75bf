/*
 * Gives typed access to the oob layout, whose ChallengeCustomView root holds a JudoButton with id
 * challengeInput. The one-argument inflate passes a null parent and false, so the result is
 * unattached; every path ends in bind.
 */
package com.talrono.judo3ds2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talrono.judo3ds2.R;
import com.talrono.judo3ds2.ui.challenge.components.ChallengeCustomView;
import com.talrono.judo3ds2.ui.challenge.components.JudoButton;

public final class OobFragmentBinding implements ViewBinding {
  @NonNull
  private final ChallengeCustomView rootView;

  @NonNull
  public final JudoButton challengeInput;

  private OobFragmentBinding(@NonNull ChallengeCustomView rootView,
      @NonNull JudoButton challengeInput) {
    this.rootView = rootView;
    this.challengeInput = challengeInput;
  }

  @Override
  @NonNull
  public ChallengeCustomView getRoot() {
    return rootView;
  }

  @NonNull
  public static OobFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OobFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView below keeps attaching in one place; with
    // attachToParent true and a null parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.oob_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OobFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.challengeInput;
      JudoButton challengeInput = ViewBindings.findChildViewById(rootView, id);
      if (challengeInput == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ChallengeCustomView.
      return new OobFragmentBinding((ChallengeCustomView) rootView, challengeInput);
    }
    // Reached only when the lookup fails; getResourceName turns the numeric id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
