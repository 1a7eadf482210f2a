package app.productui;

/**
 * Each *Set flag tells an unassigned field apart from one set to a default like 0, false or null.
 */
public final class ProductItem {

    public int categoryId;
    public String code;
    public boolean checked;
    public int position;
    public String title;
    public String note;
    public String unit;
    public String name;
    // Each flag records whether the matching value has been set.
    public boolean codeSet = false;
    public boolean noteSet = false;
    public boolean unitSet = false;
    public boolean titleSet = false;
    public boolean checkedSet = false;
    public boolean categoryIdSet = false;
    public boolean positionSet = false;
    public boolean nameSet = false;

    /**
     * Sets the flag along with the value; assigning a field directly leaves its flag false.
     */
    public final void setTitle(String title) {
        this.title = title;
        this.titleSet = true;
    }
}
