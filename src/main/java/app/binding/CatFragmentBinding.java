/*
 * Binds the views of the fragment_cat layout. Besides the title bar, loading indicator, data list,
 * refresh layout and error panels, it has a second list with a title, a second loading indicator
 * and a toggle switch inside its own container. inflate builds the tree and hands it to bind. bind
 * looks up the eleven required views in a fixed order and wraps the three included layouts in
 * nested bindings. It either returns a fully populated holder or throws a NullPointerException
 * naming the first ID not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.game.fastfun.R;
import com.game.fastfun.views.ToggleSwitch;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class CatFragmentBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TitleBarBinding actionBar;

  /**
   * This layout holds two RecyclerViews, catList and dataList; they are distinct views found under
   * different IDs.
   */
  @NonNull
  public final RecyclerView catList;

  @NonNull
  public final TextView catListTitle;

  /**
   * customLoading and subCustomLoading are separate progress bars, found under the IDs
   * customLoading and sub_customLoading.
   */
  @NonNull
  public final ContentLoadingProgressBar customLoading;

  @NonNull
  public final DataErrorBinding dataErrorLayout;

  @NonNull
  public final RecyclerView dataList;

  @NonNull
  public final NetErrorBinding netErrorLayout;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final ContentLoadingProgressBar subCustomLoading;

  @NonNull
  public final ConstraintLayout toggleContainer;

  /**
   * ToggleSwitch comes from the com.game.fastfun.views package; the view under toggle_switch must
   * be of that type, or the assignment from the generic lookup fails with a ClassCastException.
   */
  @NonNull
  public final ToggleSwitch toggleSwitch;

  public CatFragmentBinding(@NonNull RelativeLayout rootView, @NonNull TitleBarBinding actionBar,
      @NonNull RecyclerView catList, @NonNull TextView catListTitle,
      @NonNull ContentLoadingProgressBar customLoading, @NonNull DataErrorBinding dataErrorLayout,
      @NonNull RecyclerView dataList, @NonNull NetErrorBinding netErrorLayout,
      @NonNull SmartRefreshLayout refreshLayout,
      @NonNull ContentLoadingProgressBar subCustomLoading,
      @NonNull ConstraintLayout toggleContainer, @NonNull ToggleSwitch toggleSwitch) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.catList = catList;
    this.catListTitle = catListTitle;
    this.customLoading = customLoading;
    this.dataErrorLayout = dataErrorLayout;
    this.dataList = dataList;
    this.netErrorLayout = netErrorLayout;
    this.refreshLayout = refreshLayout;
    this.subCustomLoading = subCustomLoading;
    this.toggleContainer = toggleContainer;
    this.toggleSwitch = toggleSwitch;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CatFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only supplies layout parameters here; attaching is done separately, so the
    // inflater itself never attaches the view.
    View root = inflater.inflate(R.layout.fragment_cat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CatFragmentBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every failed lookup share one error path: a break skips the
    // constructor call and leaves id on the missing view.
    missingId: {
      id = R.id.action_bar;
      View actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }
      // A missing child inside the title bar throws from TitleBarBinding.bind, so that error
      // surfaces even when later views of this layout are also absent.
      TitleBarBinding binding_actionBar = TitleBarBinding.bind(actionBar);

      id = R.id.cat_list;
      RecyclerView catList = ViewBindings.findChildViewById(rootView, id);
      if (catList == null) {
        break missingId;
      }

      id = R.id.cat_list_title;
      TextView catListTitle = ViewBindings.findChildViewById(rootView, id);
      if (catListTitle == null) {
        break missingId;
      }

      id = R.id.customLoading;
      ContentLoadingProgressBar customLoading = ViewBindings.findChildViewById(rootView, id);
      if (customLoading == null) {
        break missingId;
      }

      id = R.id.data_error_layout_id;
      View dataErrorLayout = ViewBindings.findChildViewById(rootView, id);
      if (dataErrorLayout == null) {
        break missingId;
      }
      DataErrorBinding binding_dataErrorLayout = DataErrorBinding.bind(dataErrorLayout);

      id = R.id.data_list;
      RecyclerView dataList = ViewBindings.findChildViewById(rootView, id);
      if (dataList == null) {
        break missingId;
      }

      id = R.id.net_error_layout_id;
      View netErrorLayout = ViewBindings.findChildViewById(rootView, id);
      if (netErrorLayout == null) {
        break missingId;
      }
      NetErrorBinding binding_netErrorLayout = NetErrorBinding.bind(netErrorLayout);

      id = R.id.refresh_layout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.sub_customLoading;
      ContentLoadingProgressBar subCustomLoading = ViewBindings.findChildViewById(rootView, id);
      if (subCustomLoading == null) {
        break missingId;
      }

      id = R.id.toggleContainer;
      ConstraintLayout toggleContainer = ViewBindings.findChildViewById(rootView, id);
      if (toggleContainer == null) {
        break missingId;
      }

      id = R.id.toggle_switch;
      ToggleSwitch toggleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (toggleSwitch == null) {
        break missingId;
      }

      // Casting the root to RelativeLayout fails with a ClassCastException if the layout's root is
      // another type.
      return new CatFragmentBinding((RelativeLayout) rootView, binding_actionBar, catList,
          catListTitle, customLoading, binding_dataErrorLayout, dataList, binding_netErrorLayout,
          refreshLayout, subCustomLoading, toggleContainer, toggleSwitch);
    }
    // Only reached by a break; the resource name lets the message name the missing view, for
    // example the toggle_switch entry if that lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
