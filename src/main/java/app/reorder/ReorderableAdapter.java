package app.reorder;

/**
 * An adapter whose rows can be dragged into a new order. The drag callback reports each step of a
 * drag through onItemMove.
 */
public interface ReorderableAdapter {

    /**
     * The row at fromPosition has been dragged onto toPosition.
     */
    void onItemMove(int fromPosition, int toPosition);
}
