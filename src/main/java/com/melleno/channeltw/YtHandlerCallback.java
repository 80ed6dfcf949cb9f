package com.melleno.channeltw;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows the entries YtSearchTask delivers: a new search replaces the list, an appended page is
 * added to it. The footer "more" (this listener) is shown while the feed reports more entries.
 */
final class YtHandlerCallback implements Handler.Callback, View.OnClickListener {
	final ActivityYt activity;

	YtHandlerCallback(ActivityYt activity) {
		this.activity = activity;
	}

	@Override
	public final boolean handleMessage(Message message) {
		ArrayList list = (ArrayList)message.obj;
		if(list == null) {
			activity.showToast("連線失敗");
		} else if(message.arg2 == 1 && activity.items != null) {
			activity.items.addAll(list);
			activity.pageIndex = message.arg1;
			activity.feedAdapter.notifyDataSetChanged();
		} else {
			activity.items = list;
			activity.pageIndex = message.arg1;
			if(activity.feedAdapter != null) {
				activity.feedAdapter.release();
			}
			activity.feedAdapter = new YtListAdapter(activity, list);
			activity.feedList.setAdapter(activity.feedAdapter);
		}
		// A failed fetch leaves the footer as it was, so "more" can be tried again.
		if(list != null) {
			if(list.size() > 0 && activity.items.size() < activity.feedParser.totalResults) {
				activity.footerView.setOnClickListener(this);
				activity.footerView.setVisibility(View.VISIBLE);
			} else {
				activity.footerView.setVisibility(View.GONE);
			}
		}
		activity.searching = false;
		activity.loading = false;
		activity.loadingDialog.dismiss();
		return true;
	}

	// Footer "more": appends the next page of the current keyword.
	@Override
	public final void onClick(View view) {
		if(!activity.searching && !activity.loading) {
			activity.loading = true;
			activity.loadingDialog.show();
			activity.loadFeed(activity.keyword, true);
		}
	}
}
