package app.lists.ui;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.ads.MediaDataStore;
import app.db.PicturePagerHost;
import app.pager.BasePageAdapter;

/*
 Pages over the photo list; each page takes 90% of the width when there is
 more than one.
 */
public final class ScaledPageAdapter extends BasePageAdapter {
    public PicturePagerHost host;

    public ScaledPageAdapter(final PicturePagerHost host) {
        this.host = host;
    }

    @Override
    public int getCount() {
        // The return value is unused. The count comes from the static MediaDataStore.entries.
        host.getPictures();
        return MediaDataStore.entries.size();
    }

    @Override
    public float getPageWidth (final int position) {
        host.getPictures();
        // Two or more entries give each page 0.9 of the width; zero or one entry gives full width.
        return (MediaDataStore.entries.size() > 1) ? 0.9f: 1f;
    }

    /**
     * A page shows the picture of one entry: a tap opens it, the button in the top corner asks
     * whether to remove it.
     */
    @Override
    public View createPage(final ViewGroup container, final int position) {
        final Context context = container.getContext();
        final Uri uri = MediaDataStore.entries.get(position).uri;
        final FrameLayout page = new FrameLayout(context);
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new UriClickListener(context, uri, this));
        page.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final ImageButton removeButton = new ImageButton(context);
        removeButton.setImageResource(android.R.drawable.ic_menu_delete);
        removeButton.setOnClickListener(new RemovePhotoClickListener(context, uri, this));
        page.addView(removeButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        host.getImageFetcher().displayImage(uri.toString(), imageView);
        return page;
    }

}
