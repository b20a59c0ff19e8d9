/*
 * Lists deleted entries, grouped by calendar day. On construction it loads the "DeleteLogData"
 * JSON from preferences into CoreApplication.deletedLogs. refreshGroups then sorts that list with
 * IdDescComparator and walks through it, starting a new DateLogGroup each time the date formatted
 * from an item's id changes. Each group reports back here. Removing a single item or a whole group
 * updates deletedLogs and rewrites the JSON, and a removed group's view is also taken out of the
 * container.
 */
package app.dialog;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.core.ApiResult;
import app.core.AppState;
import app.core.model.IdDescComparator;
import app.core.model.RecordItem;

import com.google.gson.reflect.TypeToken;
import com.telnelix.watoo.CoreApplication;
import com.telnelix.watoo.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

public class DeleteListLayout extends LinearLayout implements DateLogGroup.DateLogGroupListener
{
    // ---------------------------------------------------------------------------------------------
    // Views & Variables
    // ---------------------------------------------------------------------------------------------
    public ViewGroup container;

    // ---------------------------------------------------------------------------------------------
    // Callback
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onLogDeleted(RecordItem item)
    {
        // List.remove(Object) removes the first element equal to the item. The whole remaining
        // list is then written back.
        CoreApplication.deletedLogs.remove(item);
        CoreApplication.getPrefs().edit().putString("DeleteLogData", ApiResult.getGson().toJson(CoreApplication.deletedLogs)).apply();
    }

    @Override
    public void onGroupDeleted(DateLogGroup group)
    {
        // removeAll drops every element of deletedLogs that equals any item in the group, and that
        // includes duplicates.
        CoreApplication.deletedLogs.removeAll(group.getLogData());
        CoreApplication.getPrefs().edit().putString("DeleteLogData", ApiResult.getGson().toJson(CoreApplication.deletedLogs)).apply();
        container.removeView(group);
    }

    // ---------------------------------------------------------------------------------------------
    // Implementation
    // ---------------------------------------------------------------------------------------------
    public DeleteListLayout(Context context)
    {
        this(context, null);
    }

    public DeleteListLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 1);
    }

    public DeleteListLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_delete, this, true);
        View statusBar = findViewById(R.id.Layout_Status);
        // On Lollipop and later, the placeholder view is sized to AppState.statusBarHeight so the
        // content starts below the status bar. On older versions it is hidden.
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

        container = findViewById(R.id.Layout_Delete_List);

        String listString = CoreApplication.getPrefs().getString("DeleteLogData", "");
        // A missing or empty preference leaves the in-memory list as it is.
        if (!TextUtils.isEmpty(listString))
        {
            List<RecordItem> deleteList = ApiResult.getGson().fromJson(listString, new TypeToken<List<RecordItem>>(){}.getType());
            // A stored list that parses to null or empty also leaves deletedLogs untouched rather
            // than clearing it.
            if (deleteList != null && deleteList.size() > 0)
            {
                CoreApplication.deletedLogs.clear();
                CoreApplication.deletedLogs.addAll(deleteList);
            }
        }

        refreshGroups();
    }

    public void refreshGroups()
    {
        // The date pattern is used both for the headers and as the grouping key. format is given
        // the id as a Number, which it treats as epoch milliseconds.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
        container.removeAllViews();

        // With no deleted items the container is simply left empty.
        if (CoreApplication.deletedLogs.size() > 0)
        {
            // Grouping only compares each item with the current group. The sort has to put items
            // of the same day next to each other, otherwise one day would appear as several
            // groups.
            Collections.sort(CoreApplication.deletedLogs, new IdDescComparator());

            DateLogGroup group = new DateLogGroup(getContext());
            // The first group takes its date from the first item. The loop then adds that same
            // item to it, because its date matches.
            group.setDate(formatter.format(CoreApplication.deletedLogs.get(0).getItemId()));
            group.setOnDelete(DeleteListLayout.this);
            container.addView(group);

            for (RecordItem item : CoreApplication.deletedLogs)
            {
                // For example, with A and B from one day followed by C from another, A and B join
                // the first group. C then fills the first group's grid and opens a new group.
                if (group.getDate().equals(formatter.format(item.getItemId())))
                {
                    group.getLogData().add(item);
                }
                else
                {
                    // Copies the finished group's items into its adapter before moving on to a new
                    // group.
                    group.refreshList();

                    group = new DateLogGroup(getContext());
                    group.setDate(formatter.format(item.getItemId()));
                    group.getLogData().add(item);
                    group.setOnDelete(DeleteListLayout.this);
                    container.addView(group);
                }
            }
            // The last group is never followed by a date change, so it has to be refreshed here.
            group.refreshList();
        }
    }
}
