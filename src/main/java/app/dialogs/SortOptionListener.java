/*
 * Callback an activity implements to receive the index picked in SortDialogFragment's list.
 */
package app.dialogs;

public interface SortOptionListener {
    void onSortOptionPicked(int which);
}
