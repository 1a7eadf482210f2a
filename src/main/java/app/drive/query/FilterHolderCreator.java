/*
 * Builds a FilterHolder from a parcel that may carry up to nine filters, each under its own field
 * id from 1 to 9 and each read with its own type's CREATOR. The loop reads tagged fields until the
 * bound p and keeps the last value seen for each id. It then hands all nine slots to the
 * FilterHolder constructor, passing null for any id that never appeared.
 */
package app.drive.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.drive.query.internal.FilterHolder;

import app.drive.query.p_2;
import app.drive.query.r;
import app.drive.query.t_2;
import app.drive.query.x_2;

public final class FilterHolderCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int p = u3.b_2.p(parcel);
        ComparisonFilter comparisonFilter = null;
        FieldOnlyFilter fieldOnlyFilter = null;
        p_2 thirdFilter = null;
        t_2 fourthFilter = null;
        InFilter inFilter = null;
        r sixthFilter = null;
        HasFilter hasFilter = null;
        FullTextSearch fullTextSearch = null;
        x_2 ninthFilter = null;
        while (parcel.dataPosition() < p) {
            int readInt = parcel.readInt();
            // Casting to char keeps the low 16 bits of the tag as the id; ids above 9 go to
            // u3.b_2.o and fill no slot.
            switch ((char) readInt) {
                case 1:
                    comparisonFilter = (ComparisonFilter) u3.b_2.c(parcel, readInt, ComparisonFilter.CREATOR);
                    break;
                case 2:
                    fieldOnlyFilter = (FieldOnlyFilter) u3.b_2.c(parcel, readInt, FieldOnlyFilter.CREATOR);
                    break;
                case 3:
                    thirdFilter = (p_2) u3.b_2.c(parcel, readInt, p_2.CREATOR);
                    break;
                case 4:
                    fourthFilter = (t_2) u3.b_2.c(parcel, readInt, t_2.CREATOR);
                    break;
                case 5:
                    inFilter = (InFilter) u3.b_2.c(parcel, readInt, InFilter.CREATOR);
                    break;
                case 6:
                    sixthFilter = (r) u3.b_2.c(parcel, readInt, r.CREATOR);
                    break;
                case 7:
                    hasFilter = (HasFilter) u3.b_2.c(parcel, readInt, HasFilter.CREATOR);
                    break;
                case 8:
                    fullTextSearch = (FullTextSearch) u3.b_2.c(parcel, readInt, FullTextSearch.CREATOR);
                    break;
                case 9:
                    ninthFilter = (x_2) u3.b_2.c(parcel, readInt, x_2.CREATOR);
                    break;
                default:
                    u3.b_2.o(parcel, readInt);
                    break;
            }
        }
        u3.b_2.i(parcel, p);
        // A parcel holding only id 7 yields a holder whose only non-null argument is the
        // HasFilter, in the seventh position.
        return new FilterHolder(comparisonFilter, fieldOnlyFilter, thirdFilter, fourthFilter, inFilter, sixthFilter, hasFilter, fullTextSearch, ninthFilter);
    }

    @Override
    public final Object[] newArray(int i) {
        return new FilterHolder[i];
    }
}
