/*
 * Every subclass prints as Filter[...] wrapping its v text.
 */
package app.drive.query;

public abstract class Filter extends u3.a_2 implements e4.a_2 {
    @Override
    public final String toString() {
        return String.format("Filter[%s]", new Object[]{v(new m2.g_2())});
    }
}
