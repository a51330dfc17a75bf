/*
 * Binds the HTML challenge fragment layout: a ConstraintLayout root holding one required WebView.
 * Inflating creates the tree and calls bind. bind finds the WebView by ID and throws a
 * NullPointerException naming it when it is absent.
 */
package com.talrono.judo3ds2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talrono.judo3ds2.R;

public final class HtmlChallengeFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found among the root's descendants; bind never returns a holder with this field null.
   */
  @NonNull
  public final WebView challengeWebView;

  private HtmlChallengeFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull WebView challengeWebView) {
    this.rootView = rootView;
    this.challengeWebView = challengeWebView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HtmlChallengeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HtmlChallengeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params; the manual attach below keeps bind working on the
    // fragment's own root.
    View root = inflater.inflate(R.layout.html_challenge_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HtmlChallengeFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.challengeWebView;
      WebView challengeWebView = ViewBindings.findChildViewById(rootView, id);
      if (challengeWebView == null) {
        break missingId;
      }

      // The root is cast after the WebView lookup, so a missing WebView is reported even when the
      // root type is also wrong.
      return new HtmlChallengeFragmentBinding((ConstraintLayout) rootView, challengeWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
