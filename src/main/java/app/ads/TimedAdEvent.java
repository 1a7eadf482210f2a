package app.ads;

import app.shoppinglist.ui.ShoppingListViewHolder;

public final class TimedAdEvent {
	public long timestamp;
    public ShoppingListViewHolder viewHolder;
    
	/**
	 * Leaves timestamp 0 and viewHolder null.
	 */
	public TimedAdEvent() {
    }
    
    public TimedAdEvent(long timestamp, ShoppingListViewHolder viewHolder) {
    	this.timestamp = timestamp;
    	this.viewHolder = viewHolder;
    }
}
