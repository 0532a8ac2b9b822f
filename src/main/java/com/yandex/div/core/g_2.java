/*
 * Declares Div2View event callbacks that all do nothing by default, so an implementation overrides
 * only the ones it needs. Five path-taking variants, c, f, q, x and y, drop the path and forward
 * to a four-argument callback (r, t, m, h and i), so overriding only the shorter form also
 * receives those calls. The other String-taking methods, d, e, g and u, stay no-ops. The shared
 * instance a relies on every default.
 */
package com.yandex.div.core;

import android.view.View;

import com.yandex.div.core.view2.Div2View;
import com.yandex.div2.DivAction;
import com.yandex.div2.DivData;
import com.yandex.div2.DivDisappearAction;
import com.yandex.div2.DivGallery;
import com.yandex.div2.DivPager;
import com.yandex.div2.DivVisibilityAction;

/**
 * Callbacks with no-op defaults. The variants taking an extra String delegate
 * to the matching variant without it.
 */
public interface g_2 {
  /**
   * Instance with all callbacks left as no-op.
   */
  g_2 a = new g_2() {
  };

  default void a(Div2View root, com.yandex.div.json.expressions.c_2 resolver, View view, DivAction action) {
    // no-op
  }

  default void b(Div2View root) {
    // no-op
  }

  /**
   * Forwards to r, not a, even though both take the same leading arguments.
   */
  default void c(Div2View root, com.yandex.div.json.expressions.c_2 resolver, View view, DivAction action, String path) {
    r(root, resolver, view, action);
  }

  /**
   * Takes two String arguments yet, unlike the path variants, forwards nothing.
   */
  default void d(Div2View root, DivData oldData, DivData newData, String fromLog, String dataProviderId) {
    // no-op
  }

  default void e(Div2View root, com.yandex.div.json.expressions.c_2 resolver, DivPager pager, int id, String path) {
    // no-op
  }

  /**
   * Forwards to t; an override of f stops calls from reaching t unless it calls t itself.
   */
  default void f(Div2View root, com.yandex.div.json.expressions.c_2 resolver, View view, DivAction action, String path) {
    t(root, resolver, view, action);
  }

  /**
   * Has the arguments of s plus a path, but s is not called from here.
   */
  default void g(Div2View root, com.yandex.div.json.expressions.c_2 resolver, int id, String path, DivAction action) {
    // no-op
  }

  default void h(Div2View root, com.yandex.div.json.expressions.c_2 resolver, View view, DivVisibilityAction action) {
    // no-op
  }

  default void i(Div2View root, com.yandex.div.json.expressions.c_2 resolver, View view, DivAction action) {
    // no-op
  }

  default void j(Div2View root) {
    // no-op
  }

  default void k(Div2View root, com.yandex.div.json.expressions.c_2 resolver, View view, DivAction action) {
    // no-op
  }

  default void l(Div2View root, int state) {
    // no-op
  }

  default void m(Div2View root, com.yandex.div.json.expressions.c_2 resolver, View view, DivDisappearAction action) {
    // no-op
  }

  default void n(Div2View root, DivAction action) {
    // no-op
  }

  default void o(Div2View root, com.yandex.div.json.expressions.c_2 resolver, View view, DivAction action, boolean flag) {
    // no-op
  }

  default void p(Div2View root, com.yandex.div.json.expressions.c_2 resolver, View view, DivAction action, boolean flag) {
    // no-op
  }

  /**
   * Forwards to m, so a disappear action reported with a path reaches the same handler as one
   * reported without.
   */
  default void q(Div2View root, com.yandex.div.json.expressions.c_2 resolver, View view, DivDisappearAction action, String path) {
    m(root, resolver, view, action);
  }

  default void r(Div2View root, com.yandex.div.json.expressions.c_2 resolver, View view, DivAction action) {
    // no-op
  }

  default void s(Div2View root, com.yandex.div.json.expressions.c_2 resolver, int id, DivAction action) {
    // no-op
  }

  default void t(Div2View root, com.yandex.div.json.expressions.c_2 resolver, View view, DivAction action) {
    // no-op
  }

  default void u(Div2View root, com.yandex.div.json.expressions.c_2 resolver, DivGallery gallery, int fromPosition, int toPosition, String path) {
    // no-op
  }

  default void v(Div2View root, com.yandex.div.json.expressions.c_2 resolver, View view, DivAction action, boolean flag) {
    // no-op
  }

  default void w(Div2View root, View view, Float factor) {
    // no-op
  }

  /**
   * Forwards visibility actions to h, dropping the path.
   */
  default void x(Div2View root, com.yandex.div.json.expressions.c_2 resolver, View view, DivVisibilityAction action, String path) {
    h(root, resolver, view, action);
  }

  /**
   * Forwards to i, not k, though i and k share these four leading parameter types.
   */
  default void y(Div2View root, com.yandex.div.json.expressions.c_2 resolver, View view, DivAction action, String path) {
    i(root, resolver, view, action);
  }
}
