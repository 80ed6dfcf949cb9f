package com.Fenravo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public interface ListElement {
    /**
     * This method is called when the listelement is about to be shown. You may populate a view and finally return it or just return the layout which is specified using the getLayoutId() method.
     * 
     */
    View getViewForListElement(LayoutInflater inflater, Context context, View convertView);

    /**
     * Returns your layout of the list item which is used for all items (Use inflater to get your view!)
     */
    int getLayoutId();

    /**
     * Set this to true if you need all your items to be clickable
     */
    boolean isClickable();

}
