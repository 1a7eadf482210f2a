package app.text;

/**
 * Joins values into a new StringBuilder that the caller can keep appending to.
 */
public final class StringBuilderUtils {

    private StringBuilderUtils() {
    }

    /**
     * Returns a builder holding first followed by second. A null value is written as "null", as
     * StringBuilder.append does.
     */
    public static StringBuilder concat(final String first, final String second) {
        final StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        return builder;
    }
}
