/*
 * A query filter that pairs an operator with a MetadataBundle carrying one field and its compared
 * value. Only the operator and the bundle go into the parcel, as ids 1 and 2. valueField is
 * rebuilt from the bundle by the constructor, which ComparisonFilterCreator also calls when
 * reading.
 */
package app.drive.query;

import android.os.Parcel;

import com.google.android.gms.drive.metadata.internal.MetadataBundle;

import app.drive.query.v_2;

public final class ComparisonFilter<T> extends Filter {
    public static final ComparisonFilterCreator CREATOR = new ComparisonFilterCreator();
    public final v_2 operator;
    public final MetadataBundle bundle;
    public final c4.b_2<T> valueField;

    public ComparisonFilter() {
        // not meant to be called
        throw null;
    }

    public ComparisonFilter(v_2 operator, MetadataBundle metadataBundle) {
        this.operator = operator;
        this.bundle = metadataBundle;
        this.valueField = j0.b_2.f(metadataBundle);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int q = b1.a_2.q(dest, 20293);
        b1.a_2.k(dest, 1, this.operator, flags);
        b1.a_2.k(dest, 2, this.bundle, flags);
        b1.a_2.r(dest, q);
    }

    @Override
    public final String v(m2.g_2 visitor) {
        v_2 operator = this.operator;
        c4.b_2<T> valueField = this.valueField;
        // The compared value is taken from the bundle's i member through the field derived from
        // that bundle, giving cmp(operator, name, value).
        T value = valueField.a(this.bundle.i);
        return String.format("cmp(%s,%s,%s)", new Object[]{operator.i, valueField.getName(), value});
    }
}
