/*
 * Callback an activity implements to receive the category id picked in
 * CategoryPickerDialogFragment.
 */
package app.dialogs;

public interface CategoryPickListener {
    void onCategoryPicked(long selection);
}
