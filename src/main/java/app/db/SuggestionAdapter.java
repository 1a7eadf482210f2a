/*
 * Shows rows from the list-item suggestions content provider in a filterable list.
 * runQueryOnBackgroundThread builds the filtered, newest-first cursor, newView inflates a
 * suggestion_item row, and bindView fills in its title, quantity with unit, last-used text and
 * optional picture. convertToString supplies the text a chosen row turns into. The adapter starts
 * with no cursor, so rows appear only after one is swapped in, for example when CursorAdapter's
 * filter runs runQueryOnBackgroundThread.
 */
package app.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.ListItemSuggestionsContract;
import com.ixtavel.android.shoppinglist.R;
import image.loader.ImageLoader;

public final class SuggestionAdapter extends CursorAdapter {
    public ContentResolver contentResolver;
    public Context context;
    public final LayoutInflater inflater;
    /**
     * Unit names indexed by the SLIUNITTYPE column, used only when a row has no UTTITLE; loaded
     * once in the constructor.
     */
    public String[] unitTypes = null;

    public SuggestionAdapter(Context context) {
        super(context, null);
        this.contentResolver = context.getContentResolver();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.unitTypes = context.getResources().getStringArray(R.array.unit_types);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Every column except SLIQUANTITY is required, and a missing one throws
        // IllegalArgumentException.
        int iTitle = cursor.getColumnIndexOrThrow("SLITITLE");
        int iQuantity = cursor.getColumnIndex("SLIQUANTITY");
        int iUnitType = cursor.getColumnIndexOrThrow("SLIUNITTYPE");
        int iModified = cursor.getColumnIndexOrThrow("SLIMODIFIED");
        int iURI = cursor.getColumnIndexOrThrow("SLIPICTUREURI");
        int iUnitName = cursor.getColumnIndexOrThrow("UTTITLE");
        String title = cursor.getString(iTitle);
        String quantity = cursor.getString(iQuantity);
        // The unit falls back in order: UTTITLE text, then unitTypes[SLIUNITTYPE] when that index
        // is within 0 to length-1, else "-". For example, with five unit types, SLIUNITTYPE 7
        // shows "-".
        String unit = "-";
        if (!cursor.isNull(iUnitName)) {
            unit = cursor.getString(iUnitName);
        } else if (!cursor.isNull(iUnitType) && cursor.getInt(iUnitType) >= 0 && this.unitTypes.length > cursor.getInt(iUnitType)) {
            unit = unitTypes[cursor.getInt(iUnitType)];
        }
        // SLIMODIFIED is compared with System.currentTimeMillis() as milliseconds, and 0 selects
        // the never-used text.
        Long longDate = cursor.getLong(iModified);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        tvTitle.setText(title);
        TextView subTitle = (TextView) view.findViewById(R.id.subTitle);
        subTitle.setText(quantity + " " + unit);
        TextView bought = (TextView) view.findViewById(R.id.bought);
        String usedText = "";
        if (longDate == 0) {
            usedText = this.context.getString(R.string.suggestionNeverUsed);
        } else {
            Long nowSeconds = new Long(System.currentTimeMillis());
            Long mseconds = nowSeconds - longDate;
            // Elapsed time is split into cascading units, each remainder kept for the next smaller
            // unit; a month counts as four weeks, or 28 days. For example, 90,061,000 ms gives
            // 90061 s, then 1501 min and 1 s, then 25 h and 1 min, then 1 day and 1 h, so the days
            // branch shows 1.
            int seconds = (int)(mseconds/1000);

            int minutes = seconds / 60;
            seconds = seconds % 60;

            int hours = minutes / 60;
            minutes = minutes % 60;

            int days = hours  / 24;
            hours = hours % 24;

            int weeks = days  / 7;
            days = days % 7;

            int months = weeks  / 4;
            weeks = weeks % 4;

            // Only the largest nonzero unit is shown. For example, 30 days gives weeks 4, then
            // months 1 and weeks 0, so the months branch prints 1.
            if (months > 0 && months > 10) { // 11 month and more we print "Long time ago" instead of exact number of months
                usedText = String.format("%s", this.context.getString(

                    R.string.suggestionUsedLongTimeAgo
                ));
            } else if (months > 0) {
                usedText = String.format("%s %d %s %s", this.context.getString(
                    R.string.suggestionUsed
                ), months, this.context.getString(
                    R.string.suggestionUsedMonths
                ), this.context.getString(R.string.suggestionUsedAgo));
            } else if (weeks > 0) {
                usedText = String.format("%s %d %s %s", this.context.getString(

                    R.string.suggestionUsed
                ), weeks, this.context.getString(
                    R.string.suggestionUsedWeeks
                ), this.context.getString(R.string.suggestionUsedAgo));
            } else if (days > 0) {
                usedText = String.format("%s %d %s %s", this.context.getString(

                    R.string.suggestionUsed
                ), days, this.context.getString(
                    R.string.suggestionUsedDays
                ), this.context.getString(R.string.suggestionUsedAgo));
            } else if (hours > 0) {
                usedText = String.format("%s %d %s %s", this.context.getString(

                    R.string.suggestionUsed
                ), hours, this.context.getString(
                    R.string.suggestionUsedHours
                ), this.context.getString(R.string.suggestionUsedAgo));
            } else if (minutes > 0) {
                usedText = String.format("%s %d %s %s", this.context.getString(

                    R.string.suggestionUsed
                ), minutes, this.context.getString(
                    R.string.suggestionUsedMinutes
                ), this.context.getString(R.string.suggestionUsedAgo));
            } else {
                // Reached when every unit above seconds is zero or negative. At least one second
                // shows the seconds text, while under one second, or a SLIMODIFIED later than now
                // (which makes every value negative), shows the never-used text.
                usedText = String.format("%s", seconds > 0 ? this.context.getString(

                    R.string.suggestionUsedSecondsLong
                ) : this.context.getString(R.string.suggestionNeverUsed));
            }
        }
        bought.setText(usedText);
        ImageView imgView = (ImageView)view.findViewById(R.id.image);
        // With no picture URI the image view is hidden; otherwise it is made visible again, which
        // matters because CursorAdapter reuses row views that an earlier bind may have hidden.
        if (iURI == -1 || cursor.isNull(iURI)) {
            imgView.setVisibility(View.GONE);
        } else {
            String uri = cursor.getString(iURI);
            // The adapter's Context must implement ImageLoader, or this cast throws
            // ClassCastException; its fetcher then loads the URI into the view.
            ImageLoader imageLoader = ((ImageLoader)(this.context));
            imageLoader.getImageFetcher().displayImage(uri, imgView);
            imgView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A FilterQueryProvider, when set, replaces the built-in query entirely.
        if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(constraint);
        }
        StringBuffer query = null;
        String[] selectionArgsTemp = null;
        // A null constraint leaves both selection and arguments null, so every suggestion is
        // returned. Otherwise a row needs a title and a quantity, and its upper-cased title must
        // match the GLOB pattern; for example, "milk" becomes "*MILK*", matching titles that
        // contain it in any case. Results come newest first by SLIMODIFIED.
        if (constraint != null) {
            query = new StringBuffer();
            query.append("SLITITLE IS NOT NULL AND SLIQUANTITY IS NOT NULL AND ");
            query.append("UPPER(SLITITLE) GLOB ?");
            selectionArgsTemp = new String[1];
            selectionArgsTemp[0] = "*" + constraint.toString().toUpperCase() + "*";
        }
    return this.contentResolver.query(ListItemSuggestionsContract.CONTENT_URI, null, query != null ? query.toString() : null, selectionArgsTemp, "SLIMODIFIED DESC");
}

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        // attachToRoot is false because the adapter's list view adds the row itself.
        return this.inflater.inflate(R.layout.suggestion_item, parent, false);   }

    @Override
    public CharSequence convertToString(Cursor c) {
        // The text for a chosen row is the title alone.
        String strQuantity = c.getString(c.getColumnIndexOrThrow("SLIQUANTITY"));
        String strTitle = c.getString(c.getColumnIndexOrThrow("SLITITLE"));
        return strTitle;
    }
}
