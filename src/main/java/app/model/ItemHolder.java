package app.model;

/**
 * Holder for one product row of the product list. The list adapter creates one when it is set
 * up; the row views themselves are cached in a ProductViewHolder.
 */
public final class ItemHolder {
}
