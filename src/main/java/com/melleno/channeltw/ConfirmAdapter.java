/*
 * List adapter for a dialog's list of strings, where each row shows one string beside an edit
 * button. Row views are reused through a ConfirmViewHolder kept in the view's tag. Tapping a row's
 * button goes to a ConfirmClickListener, which copies that string into the activity's search box
 * and dismisses the dialog held here.
 */
package com.melleno.channeltw;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class ConfirmAdapter extends BaseAdapter {
   private Context context;
   ArrayList items;
   private int layoutId;
   final ActivityChs activity;
   /**
    * May be null; ConfirmClickListener checks it before dismissing.
    */
   AlertDialog dialog;

   public ConfirmAdapter(ActivityChs activity, Context context, ArrayList items, AlertDialog dialog) {
      this.activity = activity;
      this.context = context;
      this.items = items;
      this.layoutId = R.layout.item_listview_confirm;
      this.dialog = dialog;
   }

   @Override
   public final View getView(int position, View view, ViewGroup parent) {
      ConfirmViewHolder holder;
      if(view == null) {
         holder = new ConfirmViewHolder(this);
         view = View.inflate(this.context, this.layoutId, null);
         holder.editButton = (ImageView)view.findViewById(R.id.btnEdit);
         holder.textView = (TextView)view.findViewById(R.id.tvText);
         view.setTag(holder);
      } else {
         holder = (ConfirmViewHolder)view.getTag();
      }

      holder.textView.setText((CharSequence)this.items.get(position));
      // A fresh listener is attached on every call because a recycled view may have served another
      // position; the listener captures this call's position.
      holder.editButton.setOnClickListener(new ConfirmClickListener(this, position));
      return view;
   }

   @Override
   public final int getCount() {
      return this.items.size();
   }

   @Override
   public final Object getItem(int position) {
      return this.items.get(position);
   }

   @Override
   public final long getItemId(int position) {
      return position;
   }
}
