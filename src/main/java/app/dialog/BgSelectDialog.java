/*
 * A full-screen dialog that lists background choices in a three-column grid through
 * ImageBgAdapter. Each adapter item is simply its own index. A tap on a cell stores that index in
 * CoreApplication.backgroundId and in preferences, tells the listener so the caller can redraw,
 * and rebinds the grid. The dialog stays open after a choice and closes only when the
 * Layout_Select_None view is tapped or the dialog is cancelled. setCallback has to be called
 * before any item can be tapped, because onItemClick calls the listener directly.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ui.ImageBgAdapter;
import app.core.ui.ItemAdapter;
import app.download.DisplayUtils;

import com.telnelix.watoo.CoreApplication;
import com.telnelix.watoo.R;

/**
 * Grid of 12 backgrounds in three columns. The chosen index is stored as "BG_ID" and in
 * CoreApplication.backgroundId.
 */
public class BgSelectDialog extends Dialog implements ItemAdapter.ClickListener<Integer>
{
    // ---------------------------------------------------------------------------------------------
    // Data Type
    // ---------------------------------------------------------------------------------------------
    public interface BgSelectListener
    {
        void onBackgroundChanged();
    }

    // ---------------------------------------------------------------------------------------------
    // Views & Variables
    // ---------------------------------------------------------------------------------------------
    public View rootView;
    public RecyclerView listView;
    public ImageBgAdapter adapter;
    public BgSelectListener callback;

    // ---------------------------------------------------------------------------------------------
    // Callback
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onItemClick(ItemAdapter itemAdapter, RecyclerView.ViewHolder baseViewHolder, int index, Integer itemData)
    {
        // The grid position is used directly as the background id. The values therefore run from 0
        // to 11, matching the items added in initViews.
        CoreApplication.backgroundId = index;
        CoreApplication.getPrefs().edit().putInt("BG_ID", index).apply();
        callback.onBackgroundChanged();
        // Rebinds every cell once the stored id has changed.
        adapter.notifyDataSetChanged();
    }

    public void setCallback(BgSelectListener callback)
    {
        this.callback = callback;
    }

    // ---------------------------------------------------------------------------------------------
    // Implementation
    // ---------------------------------------------------------------------------------------------
    public BgSelectDialog(Context context)
    {
        super(context, R.style.Dialog);
        // The constructor does all of the view setup, so the dialog is ready for show as soon as
        // it exists.
        initViews();
    }

    private void initViews()
    {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_select_bg, null);
        // Must be called before setContentView, because Android rejects window feature requests
        // once content is present.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        {
            // The window fills the whole screen in both directions and uses the dialog animation
            // style.
            WindowManager.LayoutParams params=getWindow().getAttributes();
            params.windowAnimations = R.style.DialogAnim;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(params);
        }

        listView = findViewById(R.id.Layout_Select_List);
        listView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        listView.setAdapter(adapter = new ImageBgAdapter(getContext()));
        // Adds the integers 0 to 11, so each cell's data equals its position.
        for (int i = 0; i < 12; i++)
        {
            adapter.addItem(i);
        }
        // 2 dp is applied on all four sides of every cell. Neighbouring cells therefore end up 4
        // dp apart, while the outer edges get 2 dp.
        final int spacing = DisplayUtils.dpToPx(getContext(), 2);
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

        // Only closes the dialog, because every choice has already been saved at the moment it was
        // tapped.
        findViewById(R.id.Layout_Select_None).setOnClickListener(view -> {
            dismiss();
        });
    }
}
