/*
 * Gives typed access to the text challenge layout, where a ChallengeCustomView root holds a
 * JudoEditText under id challengeInput. Callers either inflate the layout or pass an existing view
 * to bind; both routes return the same binding or throw if the edit text is missing.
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
import com.talrono.judo3ds2.ui.challenge.components.JudoEditText;

public final class TextChallengeFragmentBinding implements ViewBinding {
  @NonNull
  private final ChallengeCustomView rootView;

  @NonNull
  public final JudoEditText challengeInput;

  private TextChallengeFragmentBinding(@NonNull ChallengeCustomView rootView,
      @NonNull JudoEditText challengeInput) {
    this.rootView = rootView;
    this.challengeInput = challengeInput;
  }

  @Override
  @NonNull
  public ChallengeCustomView getRoot() {
    return rootView;
  }

  @NonNull
  public static TextChallengeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root is unattached and its layout
    // params are not derived from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextChallengeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.text_challenge_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextChallengeFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.challengeInput;
      JudoEditText challengeInput = ViewBindings.findChildViewById(rootView, id);
      if (challengeInput == null) {
        break missingId;
      }

      return new TextChallengeFragmentBinding((ChallengeCustomView) rootView, challengeInput);
    }
    // Only reached after the break; the resource name of the id makes the NullPointerException
    // message point at the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
