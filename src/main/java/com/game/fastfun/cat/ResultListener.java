/*
 * Callback reporting a category label item, its index and whether it is selected.
 */
package com.game.fastfun.cat;

public interface ResultListener {
    void onResult(int itemIndex, CatLabelItem item, boolean isSelected);
}
