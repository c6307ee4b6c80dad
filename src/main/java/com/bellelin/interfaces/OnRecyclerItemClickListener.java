/*
 * Callback reporting a click on a list item's view along with its position.
 */
package com.bellelin.interfaces;

import android.view.View;

public interface OnRecyclerItemClickListener {
    public void onItemClick(View view, int position);
}
