/*
 * Mutable holder pairing a label with item strings; both fields start null.
 */
package app.db;

public final class ItemEntry {
    public ItemEntry() {}
    public String label;
    public String[] items;
};
