package com.bc.avm.search;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.view.View;

public class SearchActivity extends ExpandableListActivity  implements View.OnClickListener {

	public static Activity activity;

	public static Context ctx;

	@Override
	public void onClick(View v) {
	}

}
