/*
 * A help dialog that pages through three inflated layouts in a ViewPager. The button moves forward
 * one page with animation, and on the last page it dismisses the dialog instead. The window is as
 * wide as its content needs and 60% of the screen height, and it uses the dialog animation style.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import app.core.ui.PagerViewAdapter;
import app.download.DisplayUtils;

import com.telnelix.watoo.R;

/**
 * 说明
 */
public class ReadmeDialog extends Dialog
{
    public View rootView;
    public ViewPager pager;
    public PagerViewAdapter pagerAdapter;

    public ReadmeDialog(Context context)
    {
        super(context, R.style.Dialog);
        initViews();
    }

    private void initViews()
    {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_readme, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        {
            WindowManager.LayoutParams params=getWindow().getAttributes();
            params.windowAnimations = R.style.DialogAnim;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The height is 0.6 of the screen height, truncated to an int; for example, a 2000 px
            // screen gives 1200 px.
            params.height = (int)(DisplayUtils.getScreenHeight(getContext()) * 0.6f);
            getWindow().setAttributes(params);
        }

        pager = findViewById(R.id.Layout_Readme_ViewPager);
        pager.setAdapter(pagerAdapter = new PagerViewAdapter());
        // The pages are added to the adapter's list after setAdapter, so notifyDataSetChanged is
        // needed for the pager to pick them up.
        pagerAdapter.getViews().add(LayoutInflater.from(getContext()).inflate(R.layout.layout_tu_0, null));
        pagerAdapter.getViews().add(LayoutInflater.from(getContext()).inflate(R.layout.layout_tu_1, null));
        pagerAdapter.getViews().add(LayoutInflater.from(getContext()).inflate(R.layout.layout_tu_2, null));
        pagerAdapter.notifyDataSetChanged();

        findViewById(R.id.Layout_Readme_Btn_Next).setOnClickListener(view -> {
            // getCount() - 1 is the last page index. With three pages, taps on pages 0 and 1 move
            // forward, and a tap on page 2 dismisses the dialog.
            if (pager.getCurrentItem() < pagerAdapter.getCount() - 1)
            {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
            else
            {
                dismiss();
            }
        });
    }
}
