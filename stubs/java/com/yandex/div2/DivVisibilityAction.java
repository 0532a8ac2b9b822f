// Stand-in for Yandex DivKit (not served by a registry): only the types src/main/java/com/yandex/div/core/g_2.java names.
package com.yandex.div2;

/** Passed through g_2's callbacks, which read nothing from it. */
public class DivVisibilityAction {
}
