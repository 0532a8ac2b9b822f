/*
 * Holds a mode, a depth and a list of items. The constructor copies the given items into its own
 * list, so later changes to the argument list are not seen here.
 */
package app.webkit;

import java.util.ArrayList;
import java.util.List;

public class FeatureSpec {
    public int mode;
    public int depth;
    public final List items = new ArrayList<>();

    public FeatureSpec(int mode, List<String> items, int depth) {
        this.mode = mode;
        this.items.addAll(items);
        this.depth = depth;
    }

    public List getItems() {
        return items;
    }

    public int getMode() {
        return mode;
    }

    public int getDepth() {
        return depth;
    }
}
