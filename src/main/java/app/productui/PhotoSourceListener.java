package app.productui;

/**
 * Implemented by the host activity; the dialog calls it only when present.
 */
public interface PhotoSourceListener {
    /**
     * Callback will be fired when use selects the first option in {@link PhotoSourceDialogFragment}
     * to take a picture with the device camera.
     */
    void onTakePicture();

    /**
     * Callback will be fired when use selects the second option in {@link PhotoSourceDialogFragment}
     * to select an existing picture from the device gallery.
     */
    void onPickFromAlbums();
}
