package app.productui;

import java.util.ArrayList;

/**
 * Interface to be implemented by Activities (or any component)
 * which allow user to select entries (e.g. products) and provides
 * list of IDs of the selected entries for other components to
 * apply actions on them.
 */
public interface SelectionProvider {
    /**
     * CopyToListDialogFragment treats a null or empty list as nothing to copy.
     */
    ArrayList<Long> getSelectedIds();
}
