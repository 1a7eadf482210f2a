package app.ads;

/**
 * Plain mutable holder; fields start null, false or 0 until assigned.
 */
public final class AdMetadata {
    public String name;
    public boolean active;
	public boolean expired;
	public long timestamp;
	public String label;
}
