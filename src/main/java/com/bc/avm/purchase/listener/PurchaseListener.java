/*
 * Callback with one method for a completed purchase and one for a failed purchase.
 */
package com.bc.avm.purchase.listener;

public interface PurchaseListener {
    public void purchaseCompleted();
    public void purchaseFailed();
}
