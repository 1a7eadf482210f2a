package popup;

/**
 * Told by an action of a popup once it has run, so that the popup offering it can close.
 */
public interface ItemSelectionListener {

    void onSelectionChanged();
}
