/*
 * One date section of the deleted-items screen. It has a date header, a clear button, and a
 * two-column staggered grid of RecordItems drawn by LogGridAdapter. The owner fills getLogData(),
 * calls setDate and setOnDelete, and then calls refreshList to copy that list into the adapter. A
 * quick second tap on an item removes it from the grid and reports it through onLogDeleted. The
 * clear button asks for confirmation first and then reports the whole group through
 * onGroupDeleted. Saving the changes is left to the listener.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.core.model.RecordItem;
import app.core.ui.ItemAdapter;
import app.core.ui.LogGridAdapter;
import app.download.DisplayUtils;

import com.telnelix.watoo.R;

import java.util.ArrayList;
import java.util.List;

public class DateLogGroup extends LinearLayout implements ItemAdapter.ClickListener<RecordItem>
{
    // ---------------------------------------------------------------------------------------------
    // Views & Variables
    // ---------------------------------------------------------------------------------------------
    public RecyclerView listView;
    public TextView dateText;
    public LogGridAdapter adapter;

    /**
     * Set together with the header text by setDate. The owner compares items against it to decide
     * which group they belong to.
     */
    public String date = "";
    /**
     * The backing list returned by getLogData. Changes to it reach the grid only when refreshList
     * is called.
     */
    public List<RecordItem> logItems = new ArrayList<>();
    public DateLogGroupListener deleteListener;

    /**
     * Time of the last tap on any item in this group, in milliseconds. The next tap is compared
     * against it.
     */
    public long lastClickTime;

    // ---------------------------------------------------------------------------------------------
    // Callback
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onItemClick(ItemAdapter itemAdapter, RecyclerView.ViewHolder baseViewHolder, int index, RecordItem itemData)
    {
        // Taps that report a negative position are ignored.
        if (index < 0) return;

        // a second tap within 250 ms removes the item
        if (System.currentTimeMillis() - lastClickTime < 250)
        {
            // Without a listener a double tap removes nothing, so items leave the grid only when
            // someone can record the deletion.
            if (deleteListener != null)
            {
                adapter.removeItemAt(index);
                adapter.notifyItemRemoved(index);

                deleteListener.onLogDeleted(itemData);
            }
        }
        // Updated on every tap, including the one that removed an item. For example, taps at 0,
        // 200 and 400 ms each fall within 250 ms of the one before, so the second and third taps
        // both remove the item they hit.
        lastClickTime = System.currentTimeMillis();
    }

    public interface DateLogGroupListener
    {
        void onLogDeleted(RecordItem item);
        void onGroupDeleted(DateLogGroup group);
    }

    // ---------------------------------------------------------------------------------------------
    // Implementation
    // ---------------------------------------------------------------------------------------------
    public DateLogGroup(Context context)
    {
        this(context, null);
    }

    public DateLogGroup(Context context, AttributeSet attrs)
    {
        this(context, attrs, 1);
    }

    public DateLogGroup(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_delete_grid, this, true);

        dateText = findViewById(R.id.Layout_Delete_Grid_Txt_Time);
        findViewById(R.id.Layout_Delete_Grid_Img_Clear).setOnClickListener(view -> {
            // The confirmation dialog appears only when a listener is set. Confirming hands this
            // whole view to onGroupDeleted, and the listener is the one that removes it from its
            // parent.
            if (deleteListener != null) new TipDialog(getContext(), "确定要删除吗").setTitleText("啊").setOkButton((dialog, which) -> {
                dialog.cancel();
                deleteListener.onGroupDeleted(DateLogGroup.this);
            }, "删除").setCloseButton((dialog, which) -> dialog.cancel(), "取消").show();
        });

        listView = findViewById(R.id.Layout_Delete_Grid_List);
        // A two-column staggered grid; the value 1 is StaggeredGridLayoutManager.VERTICAL.
        listView.setLayoutManager(new StaggeredGridLayoutManager(2, 1));
        listView.setAdapter(adapter = new LogGridAdapter(getContext()));
        // A 10 dp offset is applied on every side of each cell, so neighbouring cells are 20 dp
        // apart.
        final int spacing = DisplayUtils.dpToPx(getContext(), 10);
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = spacing;
                outRect.right = spacing;
                outRect.top = spacing;
                outRect.bottom = spacing;
            }
        });
        adapter.setClickListener(this);

        listView.setItemAnimator(new DefaultItemAnimator());

        // logItems is still empty at this point, so the grid starts empty until the owner fills
        // the list and refreshes.
        refreshList();
    }

    public String getDate()
    {
        return this.date;
    }

    public List<RecordItem> getLogData()
    {
        return this.logItems;
    }

    public void setDate(String date)
    {
        this.date = date;
        dateText.setText(date);
    }

    public void refreshList()
    {
        adapter.clearItems();
        adapter.addItems(logItems);
        // A full rebind, because the adapter's whole contents have just been replaced.
        adapter.notifyDataSetChanged();
    }

    public void setOnDelete(DateLogGroupListener listener)
    {
        this.deleteListener = listener;
    }
}
