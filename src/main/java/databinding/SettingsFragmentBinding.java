/*
 * Holds typed references to the views of fragment_settings. inflate builds the layout without
 * attaching it, adds it to the parent only when asked, and then calls bind. bind looks up each
 * required view by id in turn and either builds the binding or throws, naming the first id it
 * could not find. The title bar is wrapped in its own TitleBarBinding, and the root view is cast
 * to ViewGroup, so the layout root must be one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.binding.TitleBarBinding;

import com.game.fastfun.R;

/**
 * Binds fragment_settings: a title bar, the user agreement (pro_setting_item), privacy
 * (pri_setting_item) and about (about_setting_item) rows, and the ad container.
 */
public final class SettingsFragmentBinding implements ViewBinding {
  @NonNull
  public final ViewGroup rootView;

  @NonNull
  public final TitleBarBinding actionBar;

  @NonNull
  public final View userAgreementItem;

  @NonNull
  public final View privacyItem;

  @NonNull
  public final View aboutItem;

  @NonNull
  public final FrameLayout adContainer;

  public SettingsFragmentBinding(@NonNull ViewGroup rootView, @NonNull TitleBarBinding actionBar,
      @NonNull View userAgreementItem, @NonNull View privacyItem, @NonNull View aboutItem,
      @NonNull FrameLayout adContainer) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.userAgreementItem = userAgreementItem;
    this.privacyItem = privacyItem;
    this.aboutItem = aboutItem;
    this.adContainer = adContainer;
  }

  @Override
  @NonNull
  public ViewGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false, so the root itself, not the parent, is returned and
    // bound; attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsFragmentBinding bind(@NonNull View rootView) {
    // Holds the last id tried, so after a break it names the view that was missing.
    int id;
    // Labelled block: a missing view breaks out to the throw, and reaching the return means all
    // five views were found.
    missingId: {
      id = R.id.action_bar;
      View actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }
      TitleBarBinding binding_actionBar = TitleBarBinding.bind(actionBar);

      id = R.id.pro_setting_item;
      View userAgreementItem = ViewBindings.findChildViewById(rootView, id);
      if (userAgreementItem == null) {
        break missingId;
      }

      id = R.id.pri_setting_item;
      View privacyItem = ViewBindings.findChildViewById(rootView, id);
      if (privacyItem == null) {
        break missingId;
      }

      id = R.id.about_setting_item;
      View aboutItem = ViewBindings.findChildViewById(rootView, id);
      if (aboutItem == null) {
        break missingId;
      }

      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      return new SettingsFragmentBinding((ViewGroup) rootView, binding_actionBar, userAgreementItem,
          privacyItem, aboutItem, adContainer);
    }
    // Example: if ad_container is absent, id is R.id.ad_container and the message ends with its
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
