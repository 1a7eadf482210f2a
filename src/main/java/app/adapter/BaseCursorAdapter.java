package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * A list adapter over a cursor that starts without one; subclasses build a row with createView
 * and fill it with bindView.
 */
public abstract class BaseCursorAdapter extends CursorAdapter {

    public BaseCursorAdapter(final Context context, final String[] columns) {
        super(context, null, 0);
    }

    public abstract View createView(ViewGroup parent);

    public abstract void bindView(View view, Cursor cursor);

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return createView(parent);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        bindView(view, cursor);
    }
}
