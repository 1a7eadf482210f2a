package app.ads;

/**
 * Mutable holder of a list's totals; counts and prices start at 0 until assigned.
 */
public final class ItemTotals {
    public int itemCount;
    public int boughtCount;
    public String listTitle;
    public float totalPrice;
    public float boughtPrice;
}
