package app.ads;

import app.shoppinglist.ui.ShoppingListViewHolder;

public final class TimedAdEvent {
	public long listId;
    public ShoppingListViewHolder viewHolder;
    
	/**
	 * Leaves listId 0 and viewHolder null.
	 */
	public TimedAdEvent() {
    }
    
    public TimedAdEvent(long listId, ShoppingListViewHolder viewHolder) {
    	this.listId = listId;
    	this.viewHolder = viewHolder;
    }
}
