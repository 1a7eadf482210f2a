/*
 * Mutable pair of a list id and a ShoppingListViewHolder, with both fields public and
 * reassignable.
 */
package app.ads;

import app.shoppinglist.ui.ShoppingListViewHolder;

public final class TotalsRequest {
	public long listId;
    public ShoppingListViewHolder viewHolder;
    
	/**
	 * Leaves listId 0 and viewHolder null.
	 */
	public TotalsRequest() {
    }
    
    /**
     * Stores both arguments as given, without checks; a null holder is kept.
     */
    public TotalsRequest(long listId, ShoppingListViewHolder viewHolder) {
    	this.listId = listId;
    	this.viewHolder = viewHolder;
    }
}
