/*
 * Binds the title bar that the fragment layouts use as a nested binding: a RelativeLayout with
 * five ImageViews and two TextViews. It has no inflate, only bind, which runs on the included view
 * found by the outer binding. All seven children must be present, or binding throws a
 * NullPointerException with the missing resource name, which then also ends the outer bind.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.game.fastfun.R;

public final class TitleBarBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView line;

  @NonNull
  public final ImageView picBtnBack;

  @NonNull
  public final ImageView picBtnHistory;

  @NonNull
  public final ImageView picBtnRefresh;

  @NonNull
  public final ImageView settingsBtnBack;

  /**
   * title and titleCenter are separate TextViews, found under the IDs title and title_center.
   */
  @NonNull
  public final TextView title;

  @NonNull
  public final TextView titleCenter;

  public TitleBarBinding(@NonNull RelativeLayout rootView, @NonNull ImageView line,
      @NonNull ImageView picBtnBack, @NonNull ImageView picBtnHistory,
      @NonNull ImageView picBtnRefresh, @NonNull ImageView settingsBtnBack,
      @NonNull TextView title, @NonNull TextView titleCenter) {
    this.rootView = rootView;
    this.line = line;
    this.picBtnBack = picBtnBack;
    this.picBtnHistory = picBtnHistory;
    this.picBtnRefresh = picBtnRefresh;
    this.settingsBtnBack = settingsBtnBack;
    this.title = title;
    this.titleCenter = titleCenter;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleBarBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup that returns null breaks out here, leaving id on that view so the message below
    // names it.
    missingId: {
      id = R.id.line;
      ImageView line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.pic_btn_back;
      ImageView picBtnBack = ViewBindings.findChildViewById(rootView, id);
      if (picBtnBack == null) {
        break missingId;
      }

      id = R.id.pic_btn_history;
      ImageView picBtnHistory = ViewBindings.findChildViewById(rootView, id);
      if (picBtnHistory == null) {
        break missingId;
      }

      id = R.id.pic_btn_refresh;
      ImageView picBtnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (picBtnRefresh == null) {
        break missingId;
      }

      id = R.id.settings_btn_back;
      ImageView settingsBtnBack = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtnBack == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_center;
      TextView titleCenter = ViewBindings.findChildViewById(rootView, id);
      if (titleCenter == null) {
        break missingId;
      }

      // The root passed in must be a RelativeLayout; otherwise the cast fails.
      return new TitleBarBinding((RelativeLayout) rootView, line, picBtnBack, picBtnHistory,
          picBtnRefresh, settingsBtnBack, title, titleCenter);
    }
    // getResourceName turns the failing numeric ID into its readable name, such as the
    // title_center entry when that last lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
