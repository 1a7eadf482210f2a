package app.ads;

import app.shoppinglist.ui.ShoppingListViewHolder;

public final class LocationAdInfo {
    public ShoppingListViewHolder viewHolder;
    public long id;
    /**
     * Neither constructor sets latitude or longitude; both stay 0 until assigned.
     */
    public double latitude = 0d;
    public double longitude = 0d;

    public LocationAdInfo() {
    }
    
    public LocationAdInfo(ShoppingListViewHolder viewHolder, long id) {
    	this.viewHolder = viewHolder;
    	this.id = id;
    }
}
