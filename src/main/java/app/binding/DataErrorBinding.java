/*
 * Binds an error panel with an image, a text and a button under a ConstraintLayout root. Only bind
 * is offered, so the panel is reached from a view that is already in a tree, as the fragment
 * bindings do with the view under data_error_layout_id.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.game.fastfun.R;

public final class DataErrorBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView dataErrorImg;

  @NonNull
  public final TextView dataErrorText;

  @NonNull
  public final Button setDataBtn;

  public DataErrorBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView dataErrorImg,
      @NonNull TextView dataErrorText, @NonNull Button setDataBtn) {
    this.rootView = rootView;
    this.dataErrorImg = dataErrorImg;
    this.dataErrorText = dataErrorText;
    this.setDataBtn = setDataBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DataErrorBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run image, then text, then button; the first null breaks out with id naming that
    // view.
    missingId: {
      id = R.id.data_error_img;
      ImageView dataErrorImg = ViewBindings.findChildViewById(rootView, id);
      if (dataErrorImg == null) {
        break missingId;
      }

      id = R.id.data_error_text;
      TextView dataErrorText = ViewBindings.findChildViewById(rootView, id);
      if (dataErrorText == null) {
        break missingId;
      }

      id = R.id.set_data_btn;
      Button setDataBtn = ViewBindings.findChildViewById(rootView, id);
      if (setDataBtn == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws a ClassCastException.
      return new DataErrorBinding((ConstraintLayout) rootView, dataErrorImg, dataErrorText,
          setDataBtn);
    }
    // When a fragment binding binds this panel, this exception propagates out of that binding's
    // bind as well.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
