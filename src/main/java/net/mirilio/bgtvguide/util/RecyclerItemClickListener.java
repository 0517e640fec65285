/*
 * Callback for a tapped list item, receiving its view and position.
 */
package net.mirilio.bgtvguide.util;

import android.view.View;

public interface RecyclerItemClickListener {
    public void onItemClick(View view, int position);
}
