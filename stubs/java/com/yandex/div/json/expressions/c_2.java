// Stand-in for Yandex DivKit (not served by a registry): only the types src/main/java/com/yandex/div/core/g_2.java names.
package com.yandex.div.json.expressions;

/** The expression resolver g_2's callbacks pass along, under the name the code gives it; nothing reads it. */
public interface c_2 {
}
