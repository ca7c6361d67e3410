/*
 * Holds one episode: its ids, text, media fields, progress and session time, its local and network
 * status codes, and two pieces of view state. It implements Serializable with a fixed
 * serialVersionUID, so instances can be stored or passed whole. compareTo orders episodes by the
 * text of their id.
 */
package com.bc.avm.model.databse;

import java.io.Serializable;

public class Episode implements Serializable, Comparable<Episode>{
	
	private static final String TAG = "Episode";
	private static final long serialVersionUID = 1L;
	private String episodeId;
	private String seriesId;
	private String episodeName;
	private int episodeProgress;
	private String episodeMediaType;
	private String episodeMediaFile;
	/**
	 * A plain int code, kept apart from the two network status codes below. Any meaning of the
	 * values is left to the callers.
	 */
	private int episodeDownloadStatus;
	private String episodeDescription;
	private int sessionTime;
	private String episodeSize;
	/**
	 * Stored as text, unlike the float version held by Series.
	 */
	private String episodeVersion;
	private int episodeDownloadStatusFromNetwork;
	private int episodeInstallStatusFromNetwork;
	/**
	 * Starts true for each new episode and changes only through setOnFirstClick.
	 */
	private boolean onFirstClick=true;
	/**
	 * Starts as the empty string rather than null, so a caller can read it before any URL has been
	 * set without a null check.
	 */
	private String contentUrl="";
	private boolean isGroupElementExpanded=false;
	
	public String getEpisodeId() {
		return episodeId;
	}
	public void setEpisodeId(String episodeId) {
		this.episodeId = episodeId;
	}
	public String getSeriesId() {
		return seriesId;
	}
	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}
	public String getEpisodeName() {
		return episodeName;
	}
	public void setEpisodeName(String episodeName) {
		this.episodeName = episodeName;
	}
	public int getEpisodeProgress() {
		return episodeProgress;
	}
	public void setEpisodeProgress(int episodeProgress) {
		this.episodeProgress = episodeProgress;
	}
	public String getEpisodeMediaType() {
		return episodeMediaType;
	}
	public void setEpisodeMediaType(String episodeMediaType) {
		this.episodeMediaType = episodeMediaType;
	}
	public String getEpisodeMediaFile() {
		return episodeMediaFile;
	}
	public void setEpisodeMediaFile(String episodeMediaFile) {
		this.episodeMediaFile = episodeMediaFile;
	}
	public int getEpisodeDownloadStatus() {
		return episodeDownloadStatus;
	}
	public void setEpisodeDownloadStatus(int episodeDownloadStatus) {
		this.episodeDownloadStatus = episodeDownloadStatus;
	}
	public String getEpisodeDescription() {
		return episodeDescription;
	}
	public void setEpisodeDescription(String episodeDescription) {
		this.episodeDescription = episodeDescription;
	}
	public int getSessionTime() {
		return sessionTime;
	}
	public void setSessionTime(int sessionTime) {
		this.sessionTime = sessionTime;
	}
	public String getEpisodeSize() {
		return episodeSize;
	}
	public void setEpisodeSize(String episodeSize) {
		this.episodeSize = episodeSize;
	}
	public String getEpisodeVersion() {
		return episodeVersion;
	}
	public void setEpisodeVersion(String episodeVersion) {
		this.episodeVersion = episodeVersion;
	}
	public boolean isGroupElementExpanded() {
		return isGroupElementExpanded;
	}
	public void setGroupElementExpanded(boolean isGroupElementExpanded) {
		this.isGroupElementExpanded = isGroupElementExpanded;
	}
	@Override
	public int compareTo(Episode other) {
		// Episodes sort ascending by id, ignoring case, as text rather than as numbers: "10" comes
		// before "9", and "2" comes after "10". A null id on either episode throws
		// NullPointerException.
		String o1Num = other.getEpisodeId();
        String o2Num = this.episodeId;
        return o2Num.compareToIgnoreCase(o1Num);
	}
	public int getEpisodeInstallStatusFromNetwork() {
		return episodeInstallStatusFromNetwork;
	}
	public void setEpisodeInstallStatusFromNetwork(int episodeInstallStatusFromNetwork) {
		this.episodeInstallStatusFromNetwork = episodeInstallStatusFromNetwork;
	}
	public int getEpisodeDownloadStatusFromNetwork() {
		return episodeDownloadStatusFromNetwork;
	}
	public void setEpisodeDownloadStatusFromNetwork(
			int episodeDownloadStatusFromNetwork) {
		this.episodeDownloadStatusFromNetwork = episodeDownloadStatusFromNetwork;
	}
	
	public void setOnFirstClick(boolean onFirstClick){
		this.onFirstClick=onFirstClick;
	}
	
	public boolean isOnFirstClick(){
		return this.onFirstClick;
	}
	
	public String getContentUrl() {
		return contentUrl;
	}
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
}
