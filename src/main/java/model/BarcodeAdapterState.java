package model;

/**
 * State the item editor may be handed back across a configuration change; its presence tells the
 * editor to forget the last scanned barcode.
 */
public final class BarcodeAdapterState {
}
