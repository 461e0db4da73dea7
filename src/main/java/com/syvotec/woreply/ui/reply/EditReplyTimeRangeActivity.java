/*
 * Lets the user build a list of from-to times and hands it back to the caller as JSON. The
 * incoming intent may carry a list under timeRangeListJsonString, which is loaded into
 * TimeRangeAdapter at start. The two time fields are filled by EditFwdTimeRangeChooseActivity
 * through onActivityResult, and onInsertTimeRange parses them into a new TimeRange at the top of
 * the list. Each row offers delete, or replace, which removes the range and puts its times back
 * into the fields. onSaveRuleTimeRange returns the list as JSON under the same key with RESULT_OK.
 */
package com.syvotec.woreply.ui.reply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.domain.TimeRange;
import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class EditReplyTimeRangeActivity extends BaseSubActivity {

	private ListView listView;
	private TextView emptyView;
	private TimeRangeAdapter adapter;

	/**
	 * Request codes for the time chooser; onActivityResult routes REQUEST_FROM to fromText and any
	 * other code to toText.
	 */
	public static int REQUEST_FROM = 3;

	public static int REQUEST_TO = 4;

	TextView fromText;
	TextView toText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_reply_time_range);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.title_activity_edit_reply_time_range));

		listView = (ListView) findViewById(R.id.lv_rules);
		emptyView = (TextView) findViewById(R.id.tv_empty);

		fromText = (TextView) findViewById(R.id.tv_time_from);
		toText = (TextView) findViewById(R.id.tv_time_to);

		adapter = new TimeRangeAdapter();
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);

		loadData();
	}
	
	/**
	 * Both fields must be non-empty, and each is split on ":" into hour and minute. One leading
	 * zero of a minute is dropped before parsing, so "7:05" gives hour 7 and minute 5, while "7:0"
	 * keeps "0".
	 */
	public void onInsertTimeRange(View view) {
		TimeRange timeRange=new TimeRange();
		String from = fromText.getText().toString();
		String to = toText.getText().toString();
		
		if(from == null || from.length() == 0) {
			Toast.makeText(this, R.string.time_set_wrong_from, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(to == null || to.length() == 0) {
			Toast.makeText(this, R.string.time_set_wrong_to, Toast.LENGTH_SHORT).show();
			return;
		}
		
		String[] strFrom = from.split(":");
		String[] strTo = to.split(":");
		timeRange.setTimeFromHour(Integer.parseInt(strFrom[0]));
		if(strFrom[1].startsWith("0") && strFrom[1].length() > 1) {
			timeRange.setTimeFromMin(Integer.parseInt(strFrom[1].substring(1)));
		} else {
			timeRange.setTimeFromMin(Integer.parseInt(strFrom[1]));
		}
		timeRange.setTimeToHour(Integer.parseInt(strTo[0]));
		if(strTo[1].startsWith("0") && strTo[1].length() > 1) {
			timeRange.setTimeToMin(Integer.parseInt(strTo[1].substring(1)));
		} else {
			timeRange.setTimeToMin(Integer.parseInt(strTo[1]));
		}
		
		// Adding a range equal to one already in the list leaves the list unchanged.
		adapter.addRange(timeRange);
	}

	/**
	 * The adapter's list field is never null, so saving always returns a result, even for an empty
	 * list.
	 */
	public void onSaveRuleTimeRange(View view) {
		ArrayList<TimeRange> ranges=adapter.getRanges();
		if(ranges!=null) {
			Intent intent = new Intent();
			intent.putExtra("timeRangeListJsonString", JsonUtils.toJsonTimeRanges(ranges));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void onSetTimeRangeFrom(View view) {
		startTimeChooser(REQUEST_FROM);
	}

	public void onSetTimeRangeTo(View view) {
		startTimeChooser(REQUEST_TO);
	}

	/**
	 * Passes the current text under "from" or "to" so the chooser can start from it.
	 */
	private void startTimeChooser(int requestCode) {
		Intent i = new Intent(EditReplyTimeRangeActivity.this,
				EditFwdTimeRangeChooseActivity.class);
		if (requestCode == REQUEST_FROM) {
			i.putExtra("from", fromText.getText().toString());
		}
		if (requestCode == REQUEST_TO) {
			i.putExtra("to", toText.getText().toString());
		}
		startActivityForResult(i, requestCode);
	}

	private void confirmDelete(final TimeRange range){
		DialogUtils.showConfirmDialog(this, null, getString(R.string.ask_delete_this_rule), new DialogUtils.ConfirmListener() {
			@Override
			public void onConfirm(int which) {
				if (which == 0) {
					adapter.removeRange(range);
					Toast.makeText(getBaseContext(),R.string.time_set_deleted,Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * Replace is a delete plus a refill of the time fields; the range only comes back into the
	 * list if the user inserts it again.
	 */
	private void confirmReplace(final TimeRange range){
		DialogUtils.showConfirmDialog(this, null, getString(R.string.ask_replace_this_rule), new DialogUtils.ConfirmListener() {
			@Override
			public void onConfirm(int which) {
				if (which == 0) {
					// take the range out of the list and put it back into the editors
					adapter.removeRange(range);
					refreshRange(range);
					fromText.requestFocus();
					Toast.makeText(EditReplyTimeRangeActivity.this, R.string.time_set_replace_info, Toast.LENGTH_LONG).show();
				}
			}
		});

	}
	
	private void refreshRange(TimeRange range){
		showRange(range);
	}
	
	/**
	 * Parses only when the intent has extras; a null parse result leaves the list empty.
	 */
	private void loadTimeRangesFromIntent(){
		if(getIntent()!=null&&getIntent().getExtras()!=null&&getIntent().getExtras().size()>0){
			List<TimeRange> range=JsonUtils.parseTimeRanges(getIntent().getStringExtra("timeRangeListJsonString"));
			if(range!=null){
				adapter.setRanges(range);
			}
		}
	}
	
	private void loadDefaults(){
	}

	/**
	 * Minutes are not zero-padded here (for example 9:5), and onInsertTimeRange still parses that
	 * form.
	 */
	private void showRange(TimeRange data){
		fromText.setText(data.getTimeFromHour() + ":" + data.getTimeFromMin());
		toText.setText(data.getTimeToHour() + ":" + data.getTimeToMin());
	}

	private class TimeRangeAdapter extends BaseAdapter {

		private List<TimeRange> ranges = new ArrayList<>();

		/**
		 * Newest first: a new range goes to index 0, and duplicates found by indexOf, and so by
		 * TimeRange.equals, are skipped.
		 */
		public void addRange(TimeRange data){
			if(ranges.indexOf(data)==-1) {
				ranges.add(0,data);
			}
			notifyDataSetChanged();
		}

		/**
		 * Each item is put at the front, so the input order is reversed: [A, B, C] is shown as C,
		 * B, A.
		 */
		public void addRanges(List<TimeRange> data){
			if(data!=null&&data.size()>0) {
				for(TimeRange range:data) {
					if (ranges.indexOf(range) == -1) {
						ranges.add(0,range);
					}
				}
				notifyDataSetChanged();
			}
		}

		public void removeRange(TimeRange data){
			ranges.remove(data);
			notifyDataSetChanged();
		}

		/**
		 * Returns the live list rather than a copy; the cast holds because the field always refers
		 * to an ArrayList.
		 */
		public ArrayList<TimeRange> getRanges(){
			return (ArrayList<TimeRange>) ranges;
		}

		/**
		 * Adds to the current list rather than replacing it; null or empty input does nothing.
		 */
		public void setRanges(List<TimeRange> datas){
			if(datas!=null&&datas.size()>0){
				addRanges(datas);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			if (ranges == null){
				return 0;
			}
			return ranges.size();
		}

		@Override
		public Object getItem(int position) {
			if (ranges == null){
				return null;
			}
			return ranges.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call and binds the delete and replace buttons to that row's
		 * range.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup){
			LayoutInflater vi = (LayoutInflater)viewGroup.getContext().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = vi.inflate(R.layout.item_time_range, null);
			final TimeRange data=(TimeRange) getItem(position);
			if(data!=null) {
				TextView weekView = (TextView) view.findViewById(R.id.tv_week_day);
				TextView delView = (TextView) view.findViewById(R.id.tv_time_range_del);
				TextView replaceView = (TextView) view.findViewById(R.id.tv_time_range_replace);
				if(weekView!=null){
					weekView.setText(TimeRange.toString(getBaseContext(),data));
				}
				if(delView!=null){
					delView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDelete(data);
						}
					});
				}
				if(replaceView!=null){
					replaceView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmReplace(data);
						}
					});
				}
			}
			return view;
		}
	}


	private void loadData() {
		loadTimeRangesFromIntent();
		loadDefaults();
	}

	/**
	 * resultCode is not checked; only a null intent leaves the fields unchanged. The chooser's
	 * hour and minute extras are joined as "hour:minute".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data == null) {
			return;
		}
		String from = data.getStringExtra("hour") + ":"
				+ data.getStringExtra("minute");
		if (requestCode == REQUEST_FROM) {
			fromText.setText(from);
		} else {
			toText.setText(from);
		}
	}

	@Override
	protected int getToolbarId() {
		return R.id.toolbar;
	}
}
