package actions;

/**
 * A row that is told when a drag picks it up and when it is let go again.
 */
public interface ItemActionListener {

    void onItemSelected();

    void onItemCleared();
}
