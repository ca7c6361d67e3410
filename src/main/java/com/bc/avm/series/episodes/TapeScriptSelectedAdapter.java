/*
 * ArrayAdapter over a String array that draws each row from the video_player_tapescript_list
 * layout and gives one selected position a black background and all others red. Callers change the
 * selection with setSelectedPosition, which makes the list redraw.
 */
package com.bc.avm.series.episodes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bc.avm.R;

public class TapeScriptSelectedAdapter extends ArrayAdapter{

	/**
	 * -1 matches no row, since positions start at 0, so no row is highlighted at first.
	 */
	private int selectedPos = -1;
	public TapeScriptSelectedAdapter(Context context, int simple_list_item_1,
			String[] evenArray) {
		super(context, simple_list_item_1, evenArray);
	}

	public void setSelectedPosition(int pos){
	    selectedPos = pos;
	    // inform the view of this change
	    notifyDataSetChanged();
	}

	public int getSelectedPosition(){
	    return selectedPos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	


	    View v = convertView;

	    if (v == null) {
	        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Rows are inflated only when no recycled view is passed in; otherwise the old row is
	        // reused.
	        v = vi.inflate(R.layout.video_player_tapescript_list, null);
	    }

	    // change the row color based on selected state
	    TextView textView = (TextView)v.findViewById(R.id.tapeScriptTextView);
	    // Both colors are set on every call because a recycled row keeps the background of the
	    // position it showed before.
	    if(selectedPos == position){
	    	textView.setBackgroundColor(Color.BLACK); // selected row
	    } else{
	    	textView.setBackgroundColor(Color.RED);
	    }

		  // Each item is one String of the array given to the constructor.
		  textView.setText(getItem(position).toString());
		return v;
	}

}
