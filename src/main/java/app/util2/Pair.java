/*
 * An immutable pair of two values with null-safe equality, an XOR hash and a Pair{first second}
 * text form.
 */
package app.util2;

public final class Pair<F, S> {
    public final F first;
    public final S second;

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair that = (Pair) o;
        // Accepts any Pair whatever its type parameters; null halves compare equal to null.
        return java.util.Objects.equals(that.first, this.first) && java.util.Objects.equals(that.second, this.second);
    }

    @Override
    public final int hashCode() {
        int f = this.first == null ? 0 : this.first.hashCode();
        int s = this.second == null ? 0 : this.second.hashCode();
        // XOR makes Pair(a, b) and Pair(b, a) hash the same, and gives 0 when both halves have
        // equal hashes.
        return f ^ s;
    }

    @Override
    public final String toString() {
        // For example, new Pair<>(1, "x") prints as Pair{1 x}, and null halves print as null.
        StringBuilder sb = new StringBuilder("Pair{");
        sb.append(this.first);
        sb.append(" ");
        sb.append(this.second);
        sb.append("}");
        return sb.toString();
    }

    public Pair(F from, S to) {
        this.first = from;
        this.second = to;
    }
}
