package model;

import android.content.Context;
import android.widget.LinearLayout;

import image.loader.ImageFetcher;

/**
 * Settings and state shared by every item row of one shopping list, filled in once by the items
 * adapter from the preferences and read by the row holders and their listeners.
 */
public final class ListContext {
    public Context context;
    public String[] unitTypes;
    public boolean leftHanded;
    public boolean showCategoryTitle;
    public String fontSize;
    public boolean showQuantity;
    public boolean multiplyPrice;
    public boolean showPriceAlways;
    public String currency;
    public boolean showPicture;
    public int thumbnailSize;
    public LinearLayout.LayoutParams thumbnailParams;
    public ImageFetcher imageLoader;
    public boolean featureCategories;
    /**
     * Checking an item deletes it instead of marking it bought.
     */
    public boolean deleteBought;
    /**
     * Id of the shown list, as text.
     */
    public String listId;
    public boolean dontShowSameNameAgain;
    public boolean alwaysPerformChange;
    public int defaultColor;
}
