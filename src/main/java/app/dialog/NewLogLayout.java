/*
 * Main list of pending entries, kept in CoreApplication.newLogs. They are shown as a two-column
 * staggered grid or as a vertical list, and the layout choice and a sort mode are both stored in
 * preferences. initViews loads "NewLogData" into newLogs. applyLayout then builds the adapter for
 * the current listType, and refresh sorts newLogs in place and copies it into that adapter. A
 * single item tap is reported to the LogClickListener through a timer thread about 200 ms later. A
 * quick second tap on the same item instead moves it to CoreApplication.deletedLogs and saves both
 * lists. The list-type button toggles the layout, and a double tap on the top bar toggles the
 * sort.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.core.ApiResult;
import app.core.AppState;
import app.core.Logger;
import app.core.model.IdAscComparator;
import app.core.model.RecordItem;
import app.core.model.StatusThenIdComparator;
import app.core.ui.BaseLogAdapter;
import app.core.ui.ItemAdapter;
import app.core.ui.LogGridAdapter;
import app.core.ui.LogListAdapter;
import app.download.DisplayUtils;

import com.google.gson.reflect.TypeToken;
import com.telnelix.watoo.CoreApplication;
import com.telnelix.watoo.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class NewLogLayout extends LinearLayout implements ItemAdapter.ClickListener<RecordItem>, View.OnClickListener
{
    // ---------------------------------------------------------------------------------------------
    // Data Type
    // ---------------------------------------------------------------------------------------------
    public interface LogClickListener
    {
        /**
         * Receives the tapped item on the UI thread, after the single-tap delay has passed without
         * a second tap.
         */
        void onLogClick(RecordItem logData);
    }

    // ---------------------------------------------------------------------------------------------
    // Views & Variables
    // ---------------------------------------------------------------------------------------------
    public RecyclerView listView;
    public ImageView listTypeButton;
    public TextView countText;
    public BaseLogAdapter adapter;

    public int listType = 0;  // 0.grid 1.list
    /**
     * 0 orders the list with IdAscComparator and 1 with StatusThenIdComparator. The value is
     * toggled by a double tap on the top bar and stored under "NewListSortType".
     */
    public int sortType = 0;
    public LogClickListener listener;

    /**
     * The item from the latest tap that the timer has not reported yet. It is cleared when the
     * timer reports it or when a double tap uses it up, and it is shared with DoubleTapTimer under
     * this object's lock.
     */
    public RecordItem pendingLog;
    public long lastItemClickTime;
    /**
     * The timer for the current tap. A new one is created only after the previous one has stopped
     * running.
     */
    public DoubleTapTimer tapTimer;

    /**
     * Time of the last top-bar tap, used to detect a double tap that toggles the sort.
     */
    public long lastTopClickTime;

    // ---------------------------------------------------------------------------------------------
    // Callback
    // ---------------------------------------------------------------------------------------------
    @Override
    public synchronized void onItemClick(ItemAdapter itemAdapter, RecyclerView.ViewHolder baseViewHolder, int index, RecordItem itemData)
    {
        // The method is synchronized on the layout, the same lock the timer holds while it checks
        // and reports. The timer's wait(5) releases that lock, which is what lets taps get in
        // while it is counting down.
        if (index < 0) return;

        // a second tap on the same item within 250 ms, before the timer reported the first,
        // moves it to the deleted list, otherwise the timer reports a single tap once it runs out
        if (pendingLog == itemData && System.currentTimeMillis() - lastItemClickTime < 250)
        {
            // Example: A tapped at 0 ms sets a 200 ms deadline, and a second tap on A at 150 ms
            // lands here and stops the timer. A second tap at 230 ms comes after the timer has
            // reported A and cleared pendingLog, so it starts a new single tap.
            if (tapTimer != null)
            {
                tapTimer.running = false;
            }
            pendingLog = null;

            // Removes by adapter position. That position matches newLogs only because refresh
            // copied the sorted list into the adapter in the same order.
            CoreApplication.newLogs.remove(index);
            CoreApplication.getPrefs().edit().putString("NewLogData", ApiResult.getGson().toJson(CoreApplication.newLogs)).apply();

            adapter.removeItemAt(index);
            adapter.notifyItemRemoved(index);

            // The item is appended to the deleted list, and both lists are saved under their own
            // keys.
            CoreApplication.deletedLogs.add(itemData);
            CoreApplication.getPrefs().edit().putString("DeleteLogData", ApiResult.getGson().toJson(CoreApplication.deletedLogs)).apply();
        }
        else
        {
            pendingLog = itemData;

            // A tap while the timer is still running only pushes its deadline to 200 ms from now
            // and makes this item pending. For example, with A at 0 ms and B at 100 ms, only B is
            // reported, at about 300 ms.
            if (tapTimer != null && tapTimer.running)
            {
                tapTimer.deadline = System.currentTimeMillis() + 200;
            }
            else
            {
                tapTimer = new DoubleTapTimer();
                tapTimer.deadline = System.currentTimeMillis() + 200;
                tapTimer.start();
            }
        }
        lastItemClickTime = System.currentTimeMillis();

        // The count is updated after both branches, since a double tap has just removed an item.
        updateCount();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == listTypeButton.getId())
        {
            if (listType == 0) listType = 1;
            else listType = 0;
            // Saved before rebuilding, so the next initViews opens with the same layout.
            CoreApplication.getPrefs().edit().putInt("NewListType", listType).apply();
            applyLayout();
        }
        else if (v.getId() == R.id.Layout_New_Layout_Top)
        {
            // A single tap only records its time. A second tap within 250 ms toggles the sort,
            // saves it and re-sorts the list.
            if (System.currentTimeMillis() - lastTopClickTime < 250)
            {
                if (sortType == 0) sortType = 1;
                else sortType = 0;
                CoreApplication.getPrefs().edit().putInt("NewListSortType", sortType).apply();

                // true asks for the range-changed notification. That is valid here because
                // toggling the sort does not change the number of items.
                refresh(true);
            }
            lastTopClickTime = System.currentTimeMillis();
        }
    }

    public void setOnLogDataClick(LogClickListener listener)
    {
        this.listener = listener;
    }

    // ---------------------------------------------------------------------------------------------
    // Implementation
    // ---------------------------------------------------------------------------------------------
    public NewLogLayout(Context context)
    {
        this(context, null);
    }

    public NewLogLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 1);
    }

    public NewLogLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews()
    {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_new, this, true);
        v.findViewById(R.id.Layout_New_Layout_Top).setOnClickListener(this);
        listTypeButton = v.findViewById(R.id.Layout_New_Img_ListType);
        countText = v.findViewById(R.id.Layout_New_Txt_Num);

        // Both preferences are read before applyLayout, which depends on listType and sortType.
        listType = CoreApplication.getPrefs().getInt("NewListType", 0);
        sortType = CoreApplication.getPrefs().getInt("NewListSortType", 0);
        listTypeButton.setOnClickListener(this);

        // On Lollipop and later the placeholder is sized to the status bar height; on older
        // versions it is hidden.
        View statusBar = findViewById(R.id.Layout_Status);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (statusBar != null)
            {
                ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                layoutParams.height = AppState.statusBarHeight;
                statusBar.setLayoutParams(layoutParams);
            }
        }
        else
        {
            if (statusBar != null)
            {
                statusBar.setVisibility(GONE);
            }
        }

        String listString = CoreApplication.getPrefs().getString("NewLogData", "");
        if (!TextUtils.isEmpty(listString))
        {
            List<RecordItem> newList = ApiResult.getGson().fromJson(listString, new TypeToken<List<RecordItem>>(){}.getType());
            // A preference that parses to null or an empty list leaves newLogs as it is.
            if (newList != null && newList.size() > 0)
            {
                CoreApplication.newLogs.clear();
                CoreApplication.newLogs.addAll(newList);
            }
        }

        listView = findViewById(R.id.Layout_New_List);
        listView.setItemAnimator(new DefaultItemAnimator());

        applyLayout();
    }

    private void applyLayout()
    {
        // Each layout branch adds its own spacing decoration, so the old ones are removed first to
        // stop the offsets piling up on every switch.
        while (listView.getItemDecorationCount() > 0)
        {
            listView.removeItemDecorationAt(0);
        }

        if (listType == 0)
        {
            listTypeButton.setImageResource(R.drawable.icon_list);
            listView.setLayoutManager(new StaggeredGridLayoutManager(2, 1));
            // A new adapter is created on every switch, which is why the click listener has to be
            // attached again further down.
            listView.setAdapter(adapter = new LogGridAdapter(getContext()));
            final int spacing = DisplayUtils.dpToPx(getContext(), 5);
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
        }
        else if (listType == 1)
        {
            listTypeButton.setImageResource(R.drawable.icon_grid);
            listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            listView.setAdapter(adapter = new LogListAdapter(getContext()));
            // Uses the same 5 dp offset on every side as the grid layout.
            final int spacing = DisplayUtils.dpToPx(getContext(), 5);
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
        }

        adapter.setClickListener(this);
        // Fills the new adapter with a full rebind, without animation.
        refresh(false);
    }

    public void refresh(boolean anim)
    {
        adapter.clearItems();

        // Sorts the shared list in place. The adapter positions follow this order, and onItemClick
        // relies on that.
        if (sortType == 0)
        {
            // 0 orders the list with IdAscComparator.
            Collections.sort(CoreApplication.newLogs, new IdAscComparator());
        }
        else
        {
            Collections.sort(CoreApplication.newLogs, new StatusThenIdComparator());
        }
        adapter.addItems(CoreApplication.newLogs);

        // A changed-range notification over the current size, so items can animate into their new
        // order instead of being fully reset.
        if (anim) adapter.notifyItemRangeChanged(0, CoreApplication.newLogs.size());
        else adapter.notifyDataSetChanged();
        updateCount();
    }

    private void updateCount()
    {
        // Zero is shown as "0". Other counts are padded to two digits, so 7 is shown as "07" and
        // 12 as "12".
        if (adapter.getItemCount() == 0) countText.setText("0");
        else countText.setText(String.format(Locale.getDefault(), "%02d", adapter.getItemCount()));
    }

    // ---------------------------------------------------------------------------------------------
    // Threads
    // ---------------------------------------------------------------------------------------------
    public class DoubleTapTimer extends Thread
    {
        /**
         * Set to false by a double tap to stop the timer without a report, or by the thread itself
         * once it finishes. Taps reuse the timer only while this is true.
         */
        public boolean running = true;
        /**
         * Absolute time in milliseconds at which the pending tap is reported. A tap always sets it
         * before starting the thread.
         */
        public long deadline = 0;

        @Override
        public void run()
        {
            // Polls every 5 ms. Later taps can move the deadline forward while the loop is
            // waiting. The loop's checks and the report hold the layout's lock, so a tap either
            // moves the deadline before the timer runs out or finds it stopped.
            synchronized (NewLogLayout.this)
            {
                while (running && System.currentTimeMillis() < deadline)
                {
                    try
                    {
                        NewLogLayout.this.wait(5);
                    }
                    catch (InterruptedException e)
                    {
                        // An interruption is only logged, and the loop goes back to checking
                        // running and the deadline.
                        e.printStackTrace();
                    }
                }
                // Reports nothing if a double tap stopped the timer or already used up the pending
                // item.
                if (running && pendingLog != null)
                {
                    Logger.logDebug("触发" + pendingLog.getData());
                    if (listener != null)
                    {
                        // Runs on this background thread, so the callback is posted to the UI thread
                        // with the item that was tapped.
                        final RecordItem log = pendingLog;
                        post(() -> listener.onLogClick(log));
                    }
                    // Reported, so a later tap on it starts a new single tap and is no double tap.
                    pendingLog = null;
                }
                // Marks the timer as finished, so the next tap creates and starts a new thread.
                running = false;
            }
        }
    }
}
