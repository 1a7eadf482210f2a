package app.ads;

public final class AdRequestInfo {
    public String adUnitId;
    public int type;
    public String format;

	public AdRequestInfo(int type, String adUnitId, String format) {
    	this.adUnitId = adUnitId;
    	this.type = type;
    	this.format = format;
    }

	/**
	 * Leaves adUnitId and format null and type 0.
	 */
	public AdRequestInfo() {
    }
}
