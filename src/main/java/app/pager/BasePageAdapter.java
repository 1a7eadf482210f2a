package app.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * A pager adapter whose pages are plain views: the subclass builds each page with createPage, and
 * this class adds it to the pager and removes it again. Every page is rebuilt when the data set
 * changes, so a removed entry disappears at once.
 */
public abstract class BasePageAdapter extends PagerAdapter {

    public abstract View createPage(ViewGroup container, int position);

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final View page = createPage(container, position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(final Object object) {
        return POSITION_NONE;
    }
}
