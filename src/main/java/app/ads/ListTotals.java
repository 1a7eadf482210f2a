package app.ads;

import app.shoppinglist.ui.ShoppingListViewHolder;

public final class ListTotals {
    public ShoppingListViewHolder holder;
    public long listId;
    /**
     * Neither constructor sets total or boughtTotal; both stay 0 until assigned.
     */
    public double total = 0d;
    public double boughtTotal = 0d;

    public ListTotals() {
    }
    
    public ListTotals(ShoppingListViewHolder holder, long listId) {
    	this.holder = holder;
    	this.listId = listId;
    }
}
