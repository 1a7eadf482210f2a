package app.db;

/**
 * Titles of the other shopping lists and the title of the current one.
 */
public final class ListTitles {

	/**
	 * Titles of the lists that were not excluded, in _id order.
	 */
	public String[] items;

	/**
	 * Title of the excluded list; null if none matched.
	 */
	public String label;
}
