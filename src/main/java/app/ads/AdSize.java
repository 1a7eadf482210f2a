package app.ads;

/**
 * Mutable holder; sizes and scale factors start at 0 until assigned.
 */
public final class AdSize {
    public int width;
    public int height;
    public String name;
    public float scaleX;
    public float scaleY;
}
