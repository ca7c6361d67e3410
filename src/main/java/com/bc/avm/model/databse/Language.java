/*
 * Pairs a numeric language id with two strings, langParser and langDisplay. The no-argument
 * constructor leaves the id at 0 and both strings null until the setters fill them.
 */
package com.bc.avm.model.databse;

public class Language {
	
	public Language() {

	}
	
	public Language(int langId, String langParser, String langDisplay) {
		super();
		this.langId = langId;
		this.langParser = langParser;
		this.langDisplay = langDisplay;	
	}
	
	private static final String TAG = "Language";
	private int langId;
	private String langParser;
	private String langDisplay;
	public int getLangId() {
		return langId;
	}
	public void setLangId(int langId) {
		this.langId = langId;
	}
	public String getLangParser() {
		return langParser;
	}
	public void setLangParser(String langParser) {
		this.langParser = langParser;
	}
	public String getLangDisplay() {
		return langDisplay;
	}
	public void setLangDisplay(String langDisplay) {
		this.langDisplay = langDisplay;
	}

}
