package app.lists.ui;

import app.ads.AdUriList;
import app.db.ListNavigator;
import app.pager.BasePageAdapter;

/*
 Pages over the photo list; each page takes 90% of the width when there is
 more than one.
 */
public final class ScaledPageAdapter extends BasePageAdapter {
    public ListNavigator fragment;

    public ScaledPageAdapter(final ListNavigator fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // The return value is unused. The count comes from the static AdUriList.entries.
        fragment.getAdapter();
        return AdUriList.entries.size();
    }

    @Override
    public float getPageWidth () {
        fragment.getAdapter();
        // Two or more entries give each page 0.9 of the width; zero or one entry gives full width.
        return (AdUriList.entries.size() > 1) ? 0.9f: 1f;
    }

}
