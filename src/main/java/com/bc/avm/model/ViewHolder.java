/*
 * Holds direct references to the widgets of one list row, so the row's views can be reached again
 * without a fresh lookup. The fields are public and start null until something assigns them.
 */
package com.bc.avm.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewHolder {
	public TextView contentSize;
	public TextView contentName;
	public TextView description;
	public ImageView deleteImage;
	public ImageView reloadImage;
	public ProgressBar progressbar;
	public LinearLayout tablerow;
	public ImageView navigateImage;
	public TextView progressStatus;
	public TextView taptodownload;
	public View statusLine;
	public View statusLineProgressBar;
	public ImageView cancelDownloadImage;
	
	// Series Content
	public ImageView seriesThumbnail;
	/**
	 * Only rows that show a series use these fields; other rows can leave them null.
	 */
	public TextView seriesDescriptionText;
	public ImageView seriesMediaType;
	public LinearLayout seriesDescription;
	public LinearLayout seriesDescriptionLayout;
}
