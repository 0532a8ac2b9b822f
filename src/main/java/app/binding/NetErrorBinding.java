/*
 * Binds an error panel made of an image, a text and a button under a ConstraintLayout root. It has
 * only bind, so it is applied to an existing view, as the fragment bindings do with the view under
 * net_error_layout_id.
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

public final class NetErrorBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView netErrorImg;

  @NonNull
  public final TextView netErrorText;

  @NonNull
  public final Button setNetBtn;

  public NetErrorBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView netErrorImg,
      @NonNull TextView netErrorText, @NonNull Button setNetBtn) {
    this.rootView = rootView;
    this.netErrorImg = netErrorImg;
    this.netErrorText = netErrorText;
    this.setNetBtn = setNetBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NetErrorBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run image, then text, then button; a null result breaks out of the block with id
    // naming the absent view.
    missingId: {
      id = R.id.net_error_img;
      ImageView netErrorImg = ViewBindings.findChildViewById(rootView, id);
      if (netErrorImg == null) {
        break missingId;
      }

      id = R.id.net_error_text;
      TextView netErrorText = ViewBindings.findChildViewById(rootView, id);
      if (netErrorText == null) {
        break missingId;
      }

      id = R.id.set_net_btn;
      Button setNetBtn = ViewBindings.findChildViewById(rootView, id);
      if (setNetBtn == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new NetErrorBinding((ConstraintLayout) rootView, netErrorImg, netErrorText, setNetBtn);
    }
    // Thrown from here, the exception also ends any enclosing fragment bind that called this
    // method.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
