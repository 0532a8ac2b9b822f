/*
 * Binds the fragment_hot layout, which has the same set of views as AiToolsFragmentBinding: title
 * bar, loading indicator, data list, refresh layout and two included error panels. inflate creates
 * the tree from the layout and passes the root to bind. bind looks each view up by ID in a fixed
 * order and builds the holder, with nested bindings for the included parts. The first view not
 * found ends binding with a NullPointerException carrying its resource name.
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

public final class HotFragmentBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TitleBarBinding actionBar;

  @NonNull
  public final ContentLoadingProgressBar customLoading;

  @NonNull
  public final DataErrorBinding dataErrorLayout;

  @NonNull
  public final RecyclerView dataList;

  /**
   * Nested binding over the included network-error panel, giving access to its image, text and
   * button.
   */
  @NonNull
  public final NetErrorBinding netErrorLayout;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  public HotFragmentBinding(@NonNull RelativeLayout rootView, @NonNull TitleBarBinding actionBar,
      @NonNull ContentLoadingProgressBar customLoading, @NonNull DataErrorBinding dataErrorLayout,
      @NonNull RecyclerView dataList, @NonNull NetErrorBinding netErrorLayout,
      @NonNull SmartRefreshLayout refreshLayout) {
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
  public static HotFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps parent only as the source of layout parameters;
    // attachment, if requested, happens on the next lines.
    View root = inflater.inflate(R.layout.fragment_hot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HotFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks here to the shared error path, and id keeps the ID that failed.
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
      // NetErrorBinding.bind throws on its own missing children before refresh_layout is checked.
      NetErrorBinding binding_netErrorLayout = NetErrorBinding.bind(netErrorLayout);

      id = R.id.refresh_layout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root.
      return new HotFragmentBinding((RelativeLayout) rootView, binding_actionBar, customLoading,
          binding_dataErrorLayout, dataList, binding_netErrorLayout, refreshLayout);
    }
    // getResourceName gives the readable name of the failing ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
