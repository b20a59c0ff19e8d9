/*
 * Grid-card form of the to-do cell: the item_log_grid layout with BaseLogAdapter's binding.
 */
package app.core.ui;

import android.content.Context;

import com.telnelix.watoo.R;

/**
 * To-dos as grid cards.
 */
public class LogGridAdapter extends BaseLogAdapter {
    public LogGridAdapter(Context context) {
        super(context, R.layout.item_log_grid);
    }
}
