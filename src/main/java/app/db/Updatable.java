package app.db;

/**
 * Interface providing a single update callback.
 */
public interface Updatable {

	/**
	 * Takes no arguments, so implementers read any changed state themselves.
	 */
	public void update();
	
}
