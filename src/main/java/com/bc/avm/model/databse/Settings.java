/*
 * Holds app settings. The yes/no options are stored as ints, so they can be read back as booleans
 * or as their raw values.
 */
package com.bc.avm.model.databse;

public class Settings {

	public Settings() {
		
	}
	
	public Settings(int isCellularData, int languagePreference,
			int maxStorageLimit, int id, String currentLanguage) {
		super();
		this.isCellularData = isCellularData;
		this.languagePreference = languagePreference;
		this.maxStorageLimit = maxStorageLimit;
		this.id = id;
		this.currentLanguage = currentLanguage;
	}

	private static final String TAG = "Settings";
	/**
	 * Neither constructor sets this, so it stays 0 and isAppInitialised() returns false until
	 * setAppInitialised is called.
	 */
	private int isAppInitialised;
	private int isCellularData;
	private int languagePreference;
	private int maxStorageLimit;
	private int id;
	private String currentLanguage;
	public boolean isAppInitialised() {
		// Any non-zero value counts as true. For example, 2 and -1 both give true, and only 0
		// gives false.
		return (isAppInitialised != 0);
	}
	public void setAppInitialised(int isAppInitialised) {
		this.isAppInitialised = isAppInitialised;
	}
	public boolean isCellularData() {
		return (isCellularData != 0);
	}
	public void setCellularData(int isCellularData) {
		this.isCellularData = isCellularData;
	}
	public int getLanguagePreference() {
		return languagePreference;
	}
	public void setLanguagePreference(int languagePreference) {
		this.languagePreference = languagePreference;
	}
	public int getMaxStorageLimit() {
		return maxStorageLimit;
	}
	public void setMaxStorageLimit(int maxStorageLimit) {
		this.maxStorageLimit = maxStorageLimit;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * Returns the raw int behind isCellularData(), so the value can be stored again unchanged.
	 */
	public int getIsCellularData() {
		return isCellularData;
	}
	public String getCurrentLanguage() {
		return currentLanguage;
	}
	public void setCurrentLanguage(String currentLanguage) {
		this.currentLanguage = currentLanguage;
	}
}
