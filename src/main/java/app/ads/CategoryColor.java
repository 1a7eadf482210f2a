package app.ads;

/**
 * The colour a row's category indicator shows when its category has none.
 */
public final class CategoryColor {
    public int color;
}
