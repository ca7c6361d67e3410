package com.bc.avm.customlayout.listner;

/**
 * Callback fired when a dragged item is dropped; both positions are indices in the same list.
 */
public interface OnRearrangeListener {
    /**
     * @param fromPosition Position of item of moved item.
     * @param toPosition Position of item where moved item is going to drop.
     * */
    public void onRearrange(int fromPosition, int toPosition);
}
