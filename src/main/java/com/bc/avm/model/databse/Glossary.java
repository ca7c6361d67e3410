package com.bc.avm.model.databse;

/**
 * One glossary word of an episode. Word, definition and example hold language-keyed JSON text, or
 * the text "null" when absent.
 */
public class Glossary {

	/**
	 * Ids are text; the player looks a word up by the ids a tape-script line lists in its glossary
	 * array.
	 */
	private String id;
	private String def;
	private String example;
	private String episodeId;
	/**
	 * The player shows the "english" entry of this JSON text, whatever the locale.
	 */
	private String word;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDef() {
		return def;
	}
	public void setDef(String def) {
		this.def = def;
	}
	public String getExample() {
		return example;
	}
	public void setExample(String example) {
		this.example = example;
	}
	public String getEpisodeId() {
		return episodeId;
	}
	public void setEpisodeId(String episodeId) {
		this.episodeId = episodeId;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}

}
