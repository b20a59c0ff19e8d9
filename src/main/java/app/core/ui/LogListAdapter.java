/*
 * List-row form of the to-do cell: the item_log_list layout with BaseLogAdapter's binding.
 */
package app.core.ui;

import android.content.Context;

import com.telnelix.watoo.R;

/**
 * To-dos as list rows.
 */
public class LogListAdapter extends BaseLogAdapter {
    public LogListAdapter(Context context) {
        super(context, R.layout.item_log_list);
    }
}
