/*
 * Callback an activity implements to hear that a confirm dialog was accepted or declined.
 */
package app.dialogs;

public interface ConfirmDialogListener {
    void onConfirmed(int instance);
    void onNegativeClicked();
}
