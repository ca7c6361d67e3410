package com.bc.avm.model.databse;

/**
 * One timed line of an episode's tape script. Times are in milliseconds; the transcript is the
 * language-keyed JSON text when stored and the localised text when read back.
 */
public class TapeScript {

	private int id;
	private String episodeId;
	private String episodeTranscript;
	/**
	 * Start and end are in ms. The player expects lines sorted by start, since its highlight
	 * search compares each start with the next.
	 */
	private int startTime;
	private int endTime;
	/**
	 * JSON array text of glossary ids, or "null" for a line without words; the player then shows
	 * no words for it.
	 */
	private String glossary;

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
	public String getEpisodeTranscript() {
		return episodeTranscript;
	}
	public void setEpisodeTranscript(String episodeTranscript) {
		this.episodeTranscript = episodeTranscript;
	}
	public int getStartTime() {
		return startTime;
	}
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}
	public int getEndTime() {
		return endTime;
	}
	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
	public String getGlossary() {
		return glossary;
	}
	public void setGlossary(String glossary) {
		this.glossary = glossary;
	}

}
