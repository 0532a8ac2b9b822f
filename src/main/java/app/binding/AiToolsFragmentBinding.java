/*
 * Binds the views of the fragment_ai_tools layout: a title bar, a loading indicator, a data list,
 * a refresh layout and two included error panels. inflate creates the tree from the layout and
 * passes it to bind. bind resolves every required view by ID, wraps the three included layouts in
 * their own binding classes and builds one immutable holder. A missing view stops binding with a
 * NullPointerException that names its resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.game.fastfun.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class AiToolsFragmentBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TitleBarBinding actionBar;

  @NonNull
  public final ContentLoadingProgressBar customLoading;

  /**
   * Binding over the included data-error panel; its image, text and button are reached through
   * this field.
   */
  @NonNull
  public final DataErrorBinding dataErrorLayout;

  @NonNull
  public final RecyclerView dataList;

  @NonNull
  public final NetErrorBinding netErrorLayout;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  public AiToolsFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull TitleBarBinding actionBar, @NonNull ContentLoadingProgressBar customLoading,
      @NonNull DataErrorBinding dataErrorLayout, @NonNull RecyclerView dataList,
      @NonNull NetErrorBinding netErrorLayout, @NonNull SmartRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.customLoading = customLoading;
    this.dataErrorLayout = dataErrorLayout;
    this.dataList = dataList;
    this.netErrorLayout = netErrorLayout;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiToolsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding the view afterwards lets parent supply layout parameters
    // without attaching twice; a null parent with attachToParent true makes addView throw.
    View root = inflater.inflate(R.layout.fragment_ai_tools, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiToolsFragmentBinding bind(@NonNull View rootView) {
    int id;
    // A break anywhere in this block jumps straight to the error path below, with id still set to
    // the lookup that failed.
    missingId: {
      id = R.id.action_bar;
      View actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }
      TitleBarBinding binding_actionBar = TitleBarBinding.bind(actionBar);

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
      // The view found under this ID is handed to DataErrorBinding, which checks its own children
      // and may throw before the remaining lookups here run.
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

      return new AiToolsFragmentBinding((RelativeLayout) rootView, binding_actionBar,
          customLoading, binding_dataErrorLayout, dataList, binding_netErrorLayout, refreshLayout);
    }
    // Reached only through a break; the thrown message carries the readable resource name of the
    // first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
