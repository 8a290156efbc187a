/*
 * Backs a Spinner with an insertion-ordered map, turning a position into a key and then into a
 * value. Keys are copied into an array once, so positions follow the map's insertion order. Both
 * the closed view and the drop-down rows are built as new text views on every call, and position 0
 * is drawn in the hint colour.
 */
package com.cyrobex.track.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import com.cyrobex.track.R;
import com.cyrobex.track.views.FontTextView;

import java.util.LinkedHashMap;

public class MapSpinnerAdapter extends BaseAdapter implements SpinnerAdapter{
	
	private LinkedHashMap <String, String> mData 	= new LinkedHashMap<String, String>();
	private Context  					baseActivity;
	private String[] 					mKeys;
	
	public MapSpinnerAdapter(LinkedHashMap <String, String> data, Context context) {
		
		this.mData   = data;
		// Keys are copied once, in the map's insertion order; position n always means the n-th
		// inserted key.
		mKeys        = mData.keySet().toArray(new String[data.size()]);
		baseActivity = context;
	}

	@Override
	public int getCount() {
		
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		
		// For a map {"x":"Choose","a":"Apple"}, position 1 gives mKeys[1] = "a", which looks up
		// "Apple".
		return mData.get(mKeys[position]);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        String key    = mKeys[position];
        // toString throws NullPointerException if the map holds a null value for this key.
        String string = getItem(position).toString();

        // A new view is made on every call and convertView is not reused.
        FontTextView textView = new FontTextView(baseActivity);
        textView.setPadding((int)baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int)baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int)baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int)baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
        textView.setTextSize(15);
        textView.setGravity(Gravity.LEFT);
        textView.setText(string);
        
        // the first entry acts as a hint
        if (position == 0) {
        	
        	textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
        } else {
        	
        	textView.setTextColor(Color.BLACK);
        }
        textView.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
        return textView;
    }
	
 	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String key    = mKeys[position];
        String string = getItem(position).toString();

        FontTextView textView = new FontTextView(baseActivity);
        textView.setGravity(Gravity.LEFT);
        textView.setPadding((int)baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int)baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int)baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int)baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
        textView.setTextSize(15);
        // Only the closed view gets the down arrow at its right end; drop-down rows get a white
        // background instead.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
        textView.setText(string);
        
        if (position == 0) {
        	
        	textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
        } else {
        	
        	textView.setTextColor(Color.BLACK);
        }
        return textView;
    }
}
