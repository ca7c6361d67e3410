/*
 * Holds one catalogue series: its descriptive and price fields as plain strings, a progress value,
 * a version number and the list of its Episode objects. It implements Serializable, so the series
 * and its episode list can be written out as one object graph. compareTo orders series by their
 * cost text, with "FREE" placed first.
 */
package com.bc.avm.model;

import com.bc.avm.model.databse.Episode;

import java.io.Serializable;
import java.util.ArrayList;

public class Series implements Serializable, Comparable<Series>{

	private static final long serialVersionUID = 1L;
	private String seriesIconUrl;
	/**
	 * Per-series view state; a new series starts collapsed (false).
	 */
	private boolean isGroupElementExpanded=false;
	public String getSeriesIconUrl() {
		return seriesIconUrl;
	}
	public void setSeriesIconUrl(String seriesIconUrl) {
		this.seriesIconUrl = seriesIconUrl;
	}
	private String seriesId;
	private String seriesTitle;
	private String seriesCost;
	private String seriesLevel;
	private String seriesMediaType;
	private String seriesIcon;
	private String seriesDescription;
	private String seriesLength;
	private String seriesNumberOfepisode;
	private String seriesPriceCurrency;
	/**
	 * Kept as text like every other price field, so nothing here checks that it parses as a
	 * number.
	 */
	private String seriesPriceAmountMicros;
	private float seriesVersion;
	private int seriesProgress;
	/**
	 * Starts as an empty list, so the getter never returns null until the setter is given null.
	 * The getter hands out this same list object, so a caller that adds or removes episodes
	 * changes this series directly.
	 */
	private ArrayList<Episode> seriesEpisodeList= new ArrayList<Episode>();
	boolean isAscending = true;
	
	public String getSeriesId() {
		return seriesId;
	}
	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}
	public String getSeriesTitle() {
		return seriesTitle;
	}
	public void setSeriesTitle(String seriesTitle) {
		this.seriesTitle = seriesTitle;
	}
	public String getSeriesCost() {
		return seriesCost;
	}
	public void setSeriesCost(String seriesCost) {
		this.seriesCost = seriesCost;
	}
	public String getSeriesLevel() {
		return seriesLevel;
	}
	public void setSeriesLevel(String seriesLevel) {
		this.seriesLevel = seriesLevel;
	}
	public String getSeriesMediaType() {
		return seriesMediaType;
	}
	public void setSeriesMediaType(String seriesMediaType) {
		this.seriesMediaType = seriesMediaType;
	}
	public String getSeriesIcon() {
		return seriesIcon;
	}
	public void setSeriesIcon(String seriesIcon) {
		this.seriesIcon = seriesIcon;
	}
	public String getSeriesDescription() {
		return seriesDescription;
	}
	public void setSeriesDescription(String seriesDescription) {
		this.seriesDescription = seriesDescription;
	}
	public String getSeriesLength() {
		return seriesLength;
	}
	public void setSeriesLength(String seriesLength) {
		this.seriesLength = seriesLength;
	}
	public ArrayList<Episode> getSeriesEpisodeList() {
		return seriesEpisodeList;
	}
	public void setSeriesEpisodeList(ArrayList<Episode> seriesEpisodeList) {
		this.seriesEpisodeList = seriesEpisodeList;
	}
	public float getSeriesVersion() {
		return seriesVersion;
	}
	public void setSeriesVersion(float seriesVersion) {
		this.seriesVersion = seriesVersion;
	}
	public int getSeriesProgress() {
		return seriesProgress;
	}
	public void setSeriesProgress(int seriesProgress) {
		this.seriesProgress = seriesProgress;
	}
	public boolean isGroupElementExpanded() {
		return isGroupElementExpanded;
	}
	public void setGroupElementExpanded(boolean isGroupElementExpanded) {
		this.isGroupElementExpanded = isGroupElementExpanded;
	}
	public String getSeriesNumberOfepisode() {
		return seriesNumberOfepisode;
	}
	public void setSeriesNumberOfepisode(String seriesNumberOfepisode) {
		this.seriesNumberOfepisode = seriesNumberOfepisode;
	}
	@Override
	public int compareTo(Series other) {
		// Any casing of "FREE" becomes the empty string, which sorts before every non-empty cost.
		// For example, "Free" against "1.99" compares "" with "1.99" and gives a negative result,
		// so the free series comes first.
		String o1Num = other.getSeriesCost().equalsIgnoreCase("FREE")?"":other.getSeriesCost();
		String o2Num = this.getSeriesCost().equalsIgnoreCase("FREE")?"":this.getSeriesCost();
		// This compares this series against the other, so the order is ascending by cost text,
		// ignoring case. The comparison is by character, not by number: "10" sorts before "9". A
		// null cost on either series throws NullPointerException in the lines above.
		return o2Num.compareToIgnoreCase(o1Num);
	}
	public String getSeriesPriceCurrency() {
		return seriesPriceCurrency;
	}
	public void setSeriesPriceCurrency(String seriesPriceCurrency) {
		this.seriesPriceCurrency = seriesPriceCurrency;
	}
	public String getSeriesPriceAmountMicros() {
		return seriesPriceAmountMicros;
	}
	public void setSeriesPriceAmountMicros(String seriesPriceAmountMicros) {
		this.seriesPriceAmountMicros = seriesPriceAmountMicros;
	}
}
