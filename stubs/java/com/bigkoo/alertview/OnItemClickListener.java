// Stand-in for the outside library com.bigkoo.alertview (not served by any registry): only what this app calls.
package com.bigkoo.alertview;

/**
 * Told which button of an AlertView was pressed: -1 for cancel, 0.. for the destructive buttons,
 * then the other buttons after them.
 */
public interface OnItemClickListener {

    void onItemClick(Object o, int position);
}
