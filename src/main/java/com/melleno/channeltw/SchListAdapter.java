/*
 * Builds the rows of one schedule day and handles each row's two actions. getView binds a
 * ProgramInfo, sends check box clicks to setAlarm and sends delete clicks to confirmDelete, whose
 * OK button calls delete. Both actions write through activity.scheduleDb and
 * activity.calendarHelper. delete also edits the day's list and activity.feeds, then asks the
 * activity to rebuild its pager.
 */
package com.melleno.channeltw;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Rows of one My Schedule day (ProgramInfo as loadScheduleGroups reads it: channelNo is the row
 * id, progTime the time, progName the programme, chName the channel). The check box turns the
 * calendar alarm on or off (CalendarHelper, ChannelDbHelper.updateSchedule); the delete button
 * asks, then removes the row (and its alarm) and rebuilds the pager.
 */
final class SchListAdapter extends BaseAdapter {
	final ActivitySch activity;
	private Context context;
	/**
	 * delete removes items from this object directly.
	 */
	private DayGroup group;

	SchListAdapter(ActivitySch activity, Context context, DayGroup group) {
		this.activity = activity;
		this.context = context;
		this.group = group;
	}

	@Override
	public int getCount() {
		return group.items.size();
	}

	@Override
	public Object getItem(int position) {
		return group.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Rows are recycled, so the texts, the check state and both listeners are set again below;
		// nothing from the previous row carries over.
		if (view == null) {
			view = View.inflate(context, R.layout.item_listview_sch, null);
		}
		final ProgramInfo pi = (ProgramInfo)group.items.get(position);
		((TextView)view.findViewById(R.id.tvSchTime)).setText(pi.progTime);
		((TextView)view.findViewById(R.id.tvSchName)).setText(pi.progName);
		((TextView)view.findViewById(R.id.tvSchChName)).setText((pi.chType == 1 ? "TV-" : "MOD-") + pi.chName);
		final CheckBox cbAlarm = (CheckBox)view.findViewById(R.id.cbAlarm);
		cbAlarm.setChecked(pi.alarm == 1);
		// This is a click listener, not a checked-change listener, so the setChecked calls here
		// and in setAlarm's rollback never re-enter setAlarm.
		cbAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAlarm(pi, cbAlarm);
			}
		});
		view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete(pi);
			}
		});
		return view;
	}

	private void setAlarm(ProgramInfo pi, CheckBox cbAlarm) {
		// By the time onClick runs, the box already shows the new state, so isChecked is the alarm
		// state being requested.
		boolean on = cbAlarm.isChecked();
		Boolean ok = on ? activity.calendarHelper.addEvent(pi) : activity.calendarHelper.deleteEvent(pi);
		// On failure the box is flipped back, and neither pi nor the database is changed.
		if (!ok) {
			cbAlarm.setChecked(!on);
			activity.showToast("設定提醒失敗");
			return;
		}
		pi.alarm = on ? 1 : 0;
		// Turning the alarm off clears extra, so the stored row gets alarm 0 and an empty extra.
		// Turning it on keeps pi.extra as it is.
		if (!on) {
			pi.extra = "";
		}
		SQLiteDatabase db = activity.scheduleDb.getWritableDatabase();
		// The row is keyed by channelNo, which holds the row id. Example: switching on writes
		// alarm 1 to that row.
		ChannelDbHelper.updateSchedule(db, pi.channelNo, pi.alarm, pi.extra);
		db.close();
		activity.showToast(on ? "已設定提醒" : "已取消提醒");
	}

	private void confirmDelete(final ProgramInfo pi) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCustomTitle(activity.createTitleView(pi.progName, 0, dialog));
		View buttons = LayoutInflater.from(context).inflate(R.layout.item_dialog_btn, null);
		buttons.findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				delete(pi);
			}
		});
		buttons.findViewById(R.id.btnCancel).setOnClickListener(new DialogCloseListener(activity, dialog));
		dialog.setMessage("確定刪除?");
		dialog.setView(buttons);
		dialog.show();
	}

	private void delete(ProgramInfo pi) {
		// Only alarmed rows have a calendar event to take off.
		if (pi.alarm == 1) {
			activity.calendarHelper.deleteEvent(pi);
		}
		SQLiteDatabase db = activity.scheduleDb.getWritableDatabase();
		db.delete("schedule", "id=?", new String[] { "" + pi.channelNo });
		db.close();
		// The same object is removed from the day's list. When the day becomes empty, its group
		// leaves activity.feeds so setupPager builds no page for it.
		group.items.remove(pi);
		if (group.items.size() == 0) {
			activity.feeds.remove(group);
		}
		activity.setupPager();
	}
}
