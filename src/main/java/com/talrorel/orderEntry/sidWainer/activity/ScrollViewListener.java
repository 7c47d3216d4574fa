package com.talrorel.orderEntry.sidWainer.activity;

/** 
 * Callbacks for {@link ObservableScrollView} scroll observation.
 */
public interface ScrollViewListener {

    /**
     * Called with the new (x, y) and previous (oldx, oldy) scroll offsets.
     */
    void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);

}
