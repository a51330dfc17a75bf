/*
 * Binds the challenge activity layout: its LinearLayout root is exposed both as the root and as
 * challengeContainer, plus one required FrameLayout child. inflate builds the tree and passes it
 * to bind, which throws naming that child if it is absent.
 */
package com.talrono.judo3ds2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talrono.judo3ds2.R;

public final class ChallengeActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout challengeContainer;

  @NonNull
  public final FrameLayout rootContainer;

  private ChallengeActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout challengeContainer, @NonNull FrameLayout rootContainer) {
    this.rootView = rootView;
    this.challengeContainer = challengeContainer;
    this.rootContainer = rootContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChallengeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChallengeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach step is done by hand below, so bind receives the layout root and not the parent.
    View root = inflater.inflate(R.layout.challenge_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChallengeActivityBinding bind(@NonNull View rootView) {
    // This cast runs before any lookup, so a root that is not a LinearLayout fails with
    // ClassCastException instead of the missing-view error.
    LinearLayout challengeContainer = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.rootContainer;
      FrameLayout rootContainer = ViewBindings.findChildViewById(rootView, id);
      if (rootContainer == null) {
        break missingId;
      }

      return new ChallengeActivityBinding((LinearLayout) rootView, challengeContainer, rootContainer);
    }
    // Only rootContainer can break out of the block, so the message always names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
