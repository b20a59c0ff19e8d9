/*
 * A PagerAdapter whose pages are the View objects in views; each view also serves as its own page
 * key.
 */
package app.core.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages a list of ready views: add them to getViews(), then call notifyDataSetChanged().
 */
public class PagerViewAdapter extends PagerAdapter {
    public List<View> views = new ArrayList<>();

    public List<View> getViews() {
        return views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // The view is attached here and detached in destroyItem, so it must have no other parent
        // when ViewPager pages it in.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
