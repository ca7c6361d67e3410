/*
 * Acts only as a redirect: onCreate stores itself in both static fields, opens SeriesActivity with
 * CLEAR_TOP and a "restore" extra, then calls finish, so this screen does not stay on the back
 * stack.
 */
package com.bc.avm.search;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bc.avm.SeriesActivity;

public class SearchActivity extends ExpandableListActivity  implements View.OnClickListener {

	public static Activity activity;

	public static Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		ctx = this;
		// The store is the main screen's Store tab.
		Intent intent = new Intent(this, SeriesActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("restore", "restore");
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
	}

}
