package com.bc.avm.interfaces;

/**
 * Receives messages and notification updates while episode content is being installed.
 */
public interface ProgressDialogListener {
    public void updateProgressDialogMessage(String message);

    /**
     * noOfMediaLoaded and totalNoOfMediaFiles are file counts, as in 3 of 5.
     */
    public void updateNotification(String totalMediaName, int noOfMediaLoaded, int totalNoOfMediaFiles, String notificationMessage);
}
