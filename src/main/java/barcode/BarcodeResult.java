package barcode;

/**
 * One scan: the code read and the name of its format ("QR_CODE", "EAN_13", ...).
 */
public final class BarcodeResult {

    public final String contents;
    public final String format;

    public BarcodeResult(String contents, String format) {
        this.contents = contents;
        this.format = format;
    }
}
