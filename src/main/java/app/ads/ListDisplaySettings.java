package app.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * How the rows of the list of lists are shown, filled in once by the adapter from the preferences
 * and the theme and shared by every row holder.
 */
public final class ListDisplaySettings {
    public Context context;
    public boolean priceMultiplyWithQuantity;
    public String currency;
    public boolean showListPicture;
    public boolean showTotalPriceForList;
    public boolean showItemsUnderListName;
    public boolean showProgressBar;
    public boolean showNamesOnlyForMarkedItems;
    public boolean showNamesOnlyForNonmarkedItems;
    public int maxLinesOfItems;
    public int greenColor;
    public int yellowColor;
    public int redColor;
    public int neutralColor;
    public int titleColor;
    public int tintMenuColor;
    public boolean tintMenuNeeded;
    /**
     * 1 for the medium title appearance, 0 for the large one.
     */
    public int titleFontSize;
    public String copyToastText;
    public int imageHeight;
    public LinearLayout.LayoutParams layoutParams;
}
