package com.bc.avm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bc.avm.database.dao.SeriesDao;
import com.bc.avm.model.Series;
import com.bc.avm.utils.Utils;

import java.util.ArrayList;

/**
 * My Content tab fragment: the series the user owns.
 */
public class MyContentFragment extends Fragment {

	private static final String TAG = "MyContentFragment";
	private MyContentFragmentAdapter myContentFragmentAdapter;
	private ListView myContentListView;
	private TextView noContentText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mycontent_series_list, container, false);
		myContentListView = (ListView) rootView.findViewById(R.id.list_view_mycontent);
		noContentText = (TextView) rootView.findViewById(R.id.empty);
		myContentListView.setEmptyView(noContentText);

		ArrayList<Series> seriesList = new ArrayList<Series>();
		try {
			seriesList = new SeriesDao(getActivity()).getSeriesList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		myContentFragmentAdapter = new MyContentFragmentAdapter(getActivity(), seriesList,
				Utils.getLocale(getActivity()));
		myContentListView.setAdapter(myContentFragmentAdapter);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateList();
	}

	public void updateList() {
		if (myContentFragmentAdapter != null) {
			myContentFragmentAdapter.updateList();
		}
	}

	public void edit() {
		myContentFragmentAdapter.editEpisode();
	}

	public void done() {
		myContentFragmentAdapter.editSeriesDone();
	}
}
