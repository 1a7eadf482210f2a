/*
 * Mutable holder of one list's title together with one item's id and title; every field is public.
 */
package app.ads;

public final class ListSummary {
    public String listTitle;
    public int itemId;
    public String itemTitle;

	/**
	 * Takes itemId first, ahead of both titles.
	 */
	public ListSummary(int itemId, String listTitle, String itemTitle) {
    	this.listTitle = listTitle;
    	this.itemId = itemId;
    	this.itemTitle = itemTitle;
    }

	/**
	 * Leaves listTitle and itemTitle null and itemId 0.
	 */
	public ListSummary() {
    }
}
