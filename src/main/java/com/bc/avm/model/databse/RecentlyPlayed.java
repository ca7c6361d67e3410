/*
 * Holds one recently played episode: the row id, the episode and series ids, the episode name and
 * when it was played. These are set and read through paired accessors with no checks.
 */
package com.bc.avm.model.databse;

/**
 * One recently played episode with the time it was played.
 */
public class RecentlyPlayed {

	private int id;
	private String episodeId;
	private String seriesId;
	/**
	 * Kept as text; no format or unit is fixed here.
	 */
	private String episodeTime;
	private String episodeName;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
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
	public String getEpisodeTime() {
		return episodeTime;
	}
	public void setEpisodeTime(String episodeTime) {
		this.episodeTime = episodeTime;
	}
	public String getEpisodeName() {
		return episodeName;
	}
	public void setEpisodeName(String episodeName) {
		this.episodeName = episodeName;
	}

}
