/*
 * Binds a RecordItem into a to-do cell for both the grid and the list layouts, so both layouts
 * must contain the same three view ids. The item's status is used directly as an index into the
 * strip and icon tables.
 */
package app.core.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.model.RecordItem;

import com.telnelix.watoo.R;

/**
 * A to-do's cell: its text, and its status (0 to 4) as the top strip's colour and the icon.
 */
public class BaseLogAdapter extends ItemAdapter<RecordItem> {
    /**
     * The index into both tables is the status value. A status outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException in bind.
     */
    public static final int[] backgrounds = new int[]{R.drawable.item_bg_top_r_0, R.drawable.item_bg_top_r_1, R.drawable.item_bg_top_r_2, R.drawable.item_bg_top_r_3, R.drawable.item_bg_top_r_4};
    public static final int[] icons = new int[]{R.drawable.item_icon_00_00, R.drawable.item_icon_01_00, R.drawable.item_icon_02_00, R.drawable.item_icon_03_00, R.drawable.item_icon_04_00};

    public BaseLogAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bind(View view, RecordItem item) {
        view.findViewById(R.id.Item_Log_Top).setBackgroundResource(backgrounds[item.getStatus()]);
        ((ImageView) view.findViewById(R.id.Item_Log_Img_Status)).setImageResource(icons[item.getStatus()]);
        ((TextView) view.findViewById(R.id.Item_Log_Txt_Data)).setText(item.getData());
    }
}
