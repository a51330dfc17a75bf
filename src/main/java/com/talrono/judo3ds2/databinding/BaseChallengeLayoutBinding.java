/*
 * Maps the base challenge screen's view tree onto typed fields, so callers can reach each view
 * without repeated lookups. Either inflate overload builds the layout and hands its root to bind.
 * bind can also wrap a tree inflated elsewhere. bind resolves each child by resource ID in a fixed
 * order and fills one immutable holder. The root must be a ScrollView, and every child except the
 * CTA buttons container must be present, or bind throws before any holder exists. Fields are final
 * and set once, so a holder reflects the tree as it was at bind time.
 */
package com.talrono.judo3ds2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talrono.judo3ds2.R;
import com.talrono.judo3ds2.ui.challenge.components.JudoButton;
import com.talrono.judo3ds2.ui.challenge.components.JudoExpansionPanel;
import com.talrono.judo3ds2.ui.challenge.components.JudoSwitchView;
import com.talrono.judo3ds2.ui.challenge.components.JudoTextView;

public final class BaseChallengeLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final View brandingDivider;

  @NonNull
  public final JudoTextView challengeInfoHeaderTextView;

  @NonNull
  public final JudoTextView challengeInfoLabelTextView;

  @NonNull
  public final ImageView challengeInfoTextIndicatorImageView;

  @NonNull
  public final JudoTextView challengeInfoTextView;

  @NonNull
  public final LinearLayout challengeInputContainer;

  @NonNull
  public final JudoButton continueOobButton;

  /**
   * The only child that bind does not require. It stays null when the bound tree has no view with
   * this ID, so callers must check it before use.
   */
  @Nullable
  public final LinearLayout ctaButtonsContainer;

  @NonNull
  public final JudoExpansionPanel expandInfoExpansionPanel;

  @NonNull
  public final LinearLayout imagesContainer;

  @NonNull
  public final ImageView issuerImageView;

  @NonNull
  public final ImageView psImageView;

  @NonNull
  public final JudoButton resendInformationButton;

  /**
   * Not found by ID: bind casts the root itself, so this field and getRoot give the same
   * ScrollView.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final JudoButton submitAuthenticationButton;

  @NonNull
  public final JudoSwitchView whitelistingSwitchView;

  @NonNull
  public final JudoExpansionPanel whyInfoExpansionPanel;

  /**
   * Private, so holders come only from bind, which has already null-checked every argument marked
   * non-null.
   */
  private BaseChallengeLayoutBinding(@NonNull ScrollView rootView, @NonNull View brandingDivider,
      @NonNull JudoTextView challengeInfoHeaderTextView,
      @NonNull JudoTextView challengeInfoLabelTextView,
      @NonNull ImageView challengeInfoTextIndicatorImageView,
      @NonNull JudoTextView challengeInfoTextView, @NonNull LinearLayout challengeInputContainer,
      @NonNull JudoButton continueOobButton, @Nullable LinearLayout ctaButtonsContainer,
      @NonNull JudoExpansionPanel expandInfoExpansionPanel, @NonNull LinearLayout imagesContainer,
      @NonNull ImageView issuerImageView, @NonNull ImageView psImageView,
      @NonNull JudoButton resendInformationButton, @NonNull ScrollView scrollView,
      @NonNull JudoButton submitAuthenticationButton, @NonNull JudoSwitchView whitelistingSwitchView,
      @NonNull JudoExpansionPanel whyInfoExpansionPanel) {
    this.rootView = rootView;
    this.brandingDivider = brandingDivider;
    this.challengeInfoHeaderTextView = challengeInfoHeaderTextView;
    this.challengeInfoLabelTextView = challengeInfoLabelTextView;
    this.challengeInfoTextIndicatorImageView = challengeInfoTextIndicatorImageView;
    this.challengeInfoTextView = challengeInfoTextView;
    this.challengeInputContainer = challengeInputContainer;
    this.continueOobButton = continueOobButton;
    this.ctaButtonsContainer = ctaButtonsContainer;
    this.expandInfoExpansionPanel = expandInfoExpansionPanel;
    this.imagesContainer = imagesContainer;
    this.issuerImageView = issuerImageView;
    this.psImageView = psImageView;
    this.resendInformationButton = resendInformationButton;
    this.scrollView = scrollView;
    this.submitAuthenticationButton = submitAuthenticationButton;
    this.whitelistingSwitchView = whitelistingSwitchView;
    this.whyInfoExpansionPanel = whyInfoExpansionPanel;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseChallengeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's XML layout parameters are not resolved against a container
    // and the tree stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseChallengeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and uses parent only for layout params. The view is added
    // by hand below because inflating with attach true would return the parent instead of the
    // layout's own root, and bind needs that root.
    View root = inflater.inflate(R.layout.base_challenge_layout, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseChallengeLayoutBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the view that was missing.
    int id;
    // Each required lookup leaves this labeled block on null, so control reaches the constructor
    // only when every required lookup has succeeded.
    missingId: {
      id = R.id.brandingDivider;
      View brandingDivider = ViewBindings.findChildViewById(rootView, id);
      if (brandingDivider == null) {
        break missingId;
      }

      id = R.id.challengeInfoHeaderTextView;
      // The generic result is cast on assignment, so a view with this ID but an unrelated class
      // fails with ClassCastException rather than the missing-view error.
      JudoTextView challengeInfoHeaderTextView = ViewBindings.findChildViewById(rootView, id);
      if (challengeInfoHeaderTextView == null) {
        break missingId;
      }

      id = R.id.challengeInfoLabelTextView;
      JudoTextView challengeInfoLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (challengeInfoLabelTextView == null) {
        break missingId;
      }

      id = R.id.challengeInfoTextIndicatorImageView;
      ImageView challengeInfoTextIndicatorImageView = ViewBindings.findChildViewById(rootView, id);
      if (challengeInfoTextIndicatorImageView == null) {
        break missingId;
      }

      id = R.id.challengeInfoTextView;
      JudoTextView challengeInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (challengeInfoTextView == null) {
        break missingId;
      }

      id = R.id.challengeInputContainer;
      LinearLayout challengeInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (challengeInputContainer == null) {
        break missingId;
      }

      id = R.id.continueOobButton;
      JudoButton continueOobButton = ViewBindings.findChildViewById(rootView, id);
      if (continueOobButton == null) {
        break missingId;
      }

      id = R.id.ctaButtonsContainer;
      // No null check: a missing container is passed on as null instead of failing the bind.
      LinearLayout ctaButtonsContainer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.expandInfoExpansionPanel;
      JudoExpansionPanel expandInfoExpansionPanel = ViewBindings.findChildViewById(rootView, id);
      if (expandInfoExpansionPanel == null) {
        break missingId;
      }

      id = R.id.imagesContainer;
      LinearLayout imagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (imagesContainer == null) {
        break missingId;
      }

      id = R.id.issuerImageView;
      ImageView issuerImageView = ViewBindings.findChildViewById(rootView, id);
      if (issuerImageView == null) {
        break missingId;
      }

      id = R.id.psImageView;
      ImageView psImageView = ViewBindings.findChildViewById(rootView, id);
      if (psImageView == null) {
        break missingId;
      }

      id = R.id.resendInformationButton;
      JudoButton resendInformationButton = ViewBindings.findChildViewById(rootView, id);
      if (resendInformationButton == null) {
        break missingId;
      }

      // Casts the root rather than searching its children. A root that is not a ScrollView throws
      // ClassCastException here, and only after the earlier lookups have passed.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.submitAuthenticationButton;
      JudoButton submitAuthenticationButton = ViewBindings.findChildViewById(rootView, id);
      if (submitAuthenticationButton == null) {
        break missingId;
      }

      id = R.id.whitelistingSwitchView;
      JudoSwitchView whitelistingSwitchView = ViewBindings.findChildViewById(rootView, id);
      if (whitelistingSwitchView == null) {
        break missingId;
      }

      id = R.id.whyInfoExpansionPanel;
      JudoExpansionPanel whyInfoExpansionPanel = ViewBindings.findChildViewById(rootView, id);
      if (whyInfoExpansionPanel == null) {
        break missingId;
      }

      return new BaseChallengeLayoutBinding((ScrollView) rootView, brandingDivider,
          challengeInfoHeaderTextView, challengeInfoLabelTextView, challengeInfoTextIndicatorImageView,
          challengeInfoTextView, challengeInputContainer, continueOobButton, ctaButtonsContainer,
          expandInfoExpansionPanel, imagesContainer, issuerImageView, psImageView,
          resendInformationButton, scrollView, submitAuthenticationButton, whitelistingSwitchView,
          whyInfoExpansionPanel);
    }
    // Reached only through a break, with id still set to the failed lookup. For example, if
    // issuerImageView is absent, no later lookups run and its full resource name
    // (package:type/entry) goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException, so code guarding bind must catch that
    // type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
