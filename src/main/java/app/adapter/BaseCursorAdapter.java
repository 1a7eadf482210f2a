package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * A list adapter over a cursor that starts without one; subclasses build a row with createView
 * and fill it with bindView. columns names the columns whose value stands for a row as text,
 * the first one being used.
 */
public abstract class BaseCursorAdapter extends CursorAdapter {

    public final String[] columns;

    public BaseCursorAdapter(final Context context, final String[] columns) {
        super(context, null, 0);
        this.columns = columns;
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

    @Override
    public CharSequence convertToString(final Cursor cursor) {
        final int index = cursor.getColumnIndex(columns[0]);
        return index < 0 ? super.convertToString(cursor) : cursor.getString(index);
    }
}
