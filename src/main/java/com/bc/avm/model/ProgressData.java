package com.bc.avm.model;

/**
 * Download progress of one episode: percent done and its download status.
 */
public class ProgressData {

	private int progress;
	private int downloadStatus;

	public int getProgress() {
		return progress;
	}
	/**
	 * Percent done; nothing here keeps it within 0..100.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public int getDownloadStatus() {
		return downloadStatus;
	}
	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

}
