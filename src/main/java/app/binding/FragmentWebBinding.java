/*
 * Holds typed references to the web page's views so callers avoid repeated lookups. inflate
 * creates the layout unattached, adds it to the parent itself when asked, and passes the root to
 * bind. bind finds each required child by id in a fixed order, wraps the title bar and the error
 * panel in their own binding classes, and builds the instance. The first id that is not found
 * stops the lookup, and its resource name goes into the exception message.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.game.fastfun.R;

/**
 * Binds fragment_user_pro, the web page: a title bar, the WebView, a network-error panel and a
 * loading view. The root is a ViewGroup, since a full-screen video view is added to it.
 */
public final class FragmentWebBinding implements ViewBinding {
  @NonNull
  public final ViewGroup rootView;

  @NonNull
  public final TitleBarBinding titleBar;

  @NonNull
  public final WebView webView;

  @NonNull
  public final NetErrorBinding networkErrorLayout;

  @NonNull
  public final View loadingView;

  public FragmentWebBinding(@NonNull ViewGroup rootView, @NonNull TitleBarBinding titleBar,
      @NonNull WebView webView, @NonNull NetErrorBinding networkErrorLayout,
      @NonNull View loadingView) {
    this.rootView = rootView;
    this.titleBar = titleBar;
    this.webView = webView;
    this.networkErrorLayout = networkErrorLayout;
    this.loadingView = loadingView;
  }

  @Override
  @NonNull
  public ViewGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so that the returned view is the layout's own root rather
    // than the parent. When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_user_pro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebBinding bind(@NonNull View rootView) {
    // id always holds the id being searched, so after a break it names the view that was missing.
    int id;
    // Labeled block: any failed lookup breaks out to the error path below, and only a complete set
    // of views reaches the return.
    missingId: {
      id = R.id.action_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      TitleBarBinding binding_titleBar = TitleBarBinding.bind(titleBar);

      id = R.id.webview;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.net_error_layout_id;
      View networkErrorLayout = ViewBindings.findChildViewById(rootView, id);
      if (networkErrorLayout == null) {
        break missingId;
      }
      NetErrorBinding binding_networkErrorLayout = NetErrorBinding.bind(networkErrorLayout);

      id = R.id.customLoading;
      View loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // The cast needs the layout root to be a ViewGroup; any other root type throws a
      // ClassCastException here.
      return new FragmentWebBinding((ViewGroup) rootView, binding_titleBar, webView,
          binding_networkErrorLayout, loadingView);
    }
    // getResourceName turns the numeric id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
