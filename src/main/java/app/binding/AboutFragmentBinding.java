/*
 * Holds typed references to the views of the fragment_about layout, so callers need no
 * findViewById calls of their own. inflate builds the view tree from that layout and hands it to
 * bind. bind looks up each required child by ID, wraps the included title bar in a TitleBarBinding
 * and passes everything to the constructor. Every field is final and set once, so an instance
 * reflects exactly the tree it was bound to.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.game.fastfun.R;

public final class AboutFragmentBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView aboutAppVersion;

  @NonNull
  public final TextView aboutMainText;

  @NonNull
  public final TextView aboutSubText;

  /**
   * A nested binding over the included title bar, not a plain view; its own children are reached
   * through it, for example actionBar.title.
   */
  @NonNull
  public final TitleBarBinding actionBar;

  @NonNull
  public final ImageView iconImg;

  @NonNull
  public final TextView updateFirstItem;

  @NonNull
  public final RelativeLayout updateItem;

  @NonNull
  public final ContentLoadingProgressBar updateLoading;

  @NonNull
  public final TextView updateSecondItem;

  @NonNull
  public final TextView updateThirdItem;

  public AboutFragmentBinding(@NonNull RelativeLayout rootView, @NonNull TextView aboutAppVersion,
      @NonNull TextView aboutMainText, @NonNull TextView aboutSubText,
      @NonNull TitleBarBinding actionBar, @NonNull ImageView iconImg,
      @NonNull TextView updateFirstItem, @NonNull RelativeLayout updateItem,
      @NonNull ContentLoadingProgressBar updateLoading, @NonNull TextView updateSecondItem,
      @NonNull TextView updateThirdItem) {
    this.rootView = rootView;
    this.aboutAppVersion = aboutAppVersion;
    this.aboutMainText = aboutMainText;
    this.aboutSubText = aboutSubText;
    this.actionBar = actionBar;
    this.iconImg = iconImg;
    this.updateFirstItem = updateFirstItem;
    this.updateItem = updateItem;
    this.updateLoading = updateLoading;
    this.updateSecondItem = updateSecondItem;
    this.updateThirdItem = updateThirdItem;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToParent false, so parent only supplies layout parameters,
    // and the view is added by hand when requested. parent must be non-null whenever
    // attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutFragmentBinding bind(@NonNull View rootView) {
    // id always holds the ID of the lookup tried most recently, so after a break it names the view
    // that was missing.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and falling through
    // to the exception below; lookups run in order, so only the first missing ID is reported.
    missingId: {
      id = R.id.about_app_version;
      TextView aboutAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (aboutAppVersion == null) {
        break missingId;
      }

      id = R.id.about_main_text;
      TextView aboutMainText = ViewBindings.findChildViewById(rootView, id);
      if (aboutMainText == null) {
        break missingId;
      }

      id = R.id.about_sub_text;
      TextView aboutSubText = ViewBindings.findChildViewById(rootView, id);
      if (aboutSubText == null) {
        break missingId;
      }

      id = R.id.action_bar;
      View actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }
      // TitleBarBinding.bind checks its own children and throws on its own missing ID before the
      // remaining lookups here run.
      TitleBarBinding binding_actionBar = TitleBarBinding.bind(actionBar);

      id = R.id.icon_img;
      ImageView iconImg = ViewBindings.findChildViewById(rootView, id);
      if (iconImg == null) {
        break missingId;
      }

      id = R.id.update_first_item;
      TextView updateFirstItem = ViewBindings.findChildViewById(rootView, id);
      if (updateFirstItem == null) {
        break missingId;
      }

      id = R.id.update_item;
      RelativeLayout updateItem = ViewBindings.findChildViewById(rootView, id);
      if (updateItem == null) {
        break missingId;
      }

      id = R.id.updateLoading;
      ContentLoadingProgressBar updateLoading = ViewBindings.findChildViewById(rootView, id);
      if (updateLoading == null) {
        break missingId;
      }

      id = R.id.update_second_item;
      TextView updateSecondItem = ViewBindings.findChildViewById(rootView, id);
      if (updateSecondItem == null) {
        break missingId;
      }

      id = R.id.update_third_item;
      TextView updateThirdItem = ViewBindings.findChildViewById(rootView, id);
      if (updateThirdItem == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type fails with a
      // ClassCastException.
      return new AboutFragmentBinding((RelativeLayout) rootView, aboutAppVersion, aboutMainText,
          aboutSubText, binding_actionBar, iconImg, updateFirstItem, updateItem, updateLoading,
          updateSecondItem, updateThirdItem);
    }
    // getResourceName turns the numeric ID into its readable resource name, so a missing
    // about_main_text, for example, is reported by name rather than as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
