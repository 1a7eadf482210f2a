package app.reorder;

/**
 * The screen that owns the drag-to-reorder of a list. It holds the ItemTouchHelper that a row's
 * drag handle starts a drag with.
 */
public interface ReorderHost {
}
