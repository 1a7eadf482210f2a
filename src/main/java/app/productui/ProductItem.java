/*
 * Mutable holder for one product's fields, each paired with a flag telling whether it was
 * assigned. Only pictureUri has a setter that raises its flag; every other flag must be set by
 * hand.
 */
package app.productui;

public final class ProductItem {

    public int unitTypeId;
    public String quantity;
    public boolean checked;
    public int categoryId;
    public String pictureUri;
    public String note;
    public String price;
    public String name;
    // Each flag records whether the matching value has been set.
    public boolean quantitySet = false;
    public boolean noteSet = false;
    public boolean priceSet = false;
    public boolean pictureUriSet = false;
    public boolean checkedSet = false;
    public boolean unitTypeIdSet = false;
    public boolean categoryIdSet = false;
    public boolean nameSet = false;

    public final void setPictureUri(String pictureUri) {
        this.pictureUri = pictureUri;
        this.pictureUriSet = true;
    }
}
