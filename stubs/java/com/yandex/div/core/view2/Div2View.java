// Stand-in for Yandex DivKit (not served by a registry): only the types src/main/java/com/yandex/div/core/g_2.java names.
package com.yandex.div.core.view2;

import android.content.Context;
import android.widget.FrameLayout;

/** The view a div is shown in; g_2's callbacks only pass it along. */
public class Div2View extends FrameLayout {
    public Div2View(Context context) {
        super(context);
    }
}
