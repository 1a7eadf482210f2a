/*
 * Static helpers. appendIdentity writes a short class name and identity hash, and
 * getSingleFieldType finds the single field type in a metadata bundle. getIntProperty and
 * parseLongProperty read a bounded decimal number from a system property, and toHex and fromHex
 * convert between bytes and lowercase hex. parseLongProperty parses the text by hand, accumulating
 * negative values so the full long range, including Long.MIN_VALUE, is accepted without overflow.
 */
package app.util2;

import com.google.android.gms.drive.metadata.internal.MetadataBundle;

import java.util.HashSet;

import fields.FieldType;
import ranges.RadixRange;
import registry.FieldRegistry;

public final class Utils {
    public static void appendIdentity(Object obj, StringBuilder output) {
        String text;
        // Appends ClassName{ followed by the identity hash in hex; no closing brace is appended
        // here.
        if (obj == null) {
            text = "null";
            output.append(text);
            return;
        }
        String simpleName = obj.getClass().getSimpleName();
        // Anonymous classes have an empty simple name, so the text after the last dot of the full
        // name is used, e.g. app.util2.Utils$1 becomes Utils$1.
        if (simpleName.length() <= 0) {
            simpleName = obj.getClass().getName();
            int lastIndexOf = simpleName.lastIndexOf('.');
            if (lastIndexOf > 0) {
                simpleName = simpleName.substring(lastIndexOf + 1);
            }
        }
        output.append(simpleName);
        output.append('{');
        text = Integer.toHexString(System.identityHashCode(obj));
        output.append(text);
    }

    public static FieldType getSingleFieldType(MetadataBundle bundle) {
        HashSet set = new HashSet();
        // Each key of the bundle's map is looked up in FieldRegistry.byName; a name missing from
        // the registry adds null to the set.
        for (String fieldName : bundle.i.keySet()) {
            FieldType fieldType = (FieldType) FieldRegistry.byName.get(fieldName);
            set.add(fieldType);
        }
        // The set merges duplicates, so several keys of one type pass; an empty bundle or two
        // distinct types throw.
        if (set.size() == 1) {
            return (FieldType) set.iterator().next();
        }
        throw new IllegalArgumentException("bundle should have exactly 1 populated field");
    }

    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static int getIntProperty(String propertyName, int defaultValue, int minValue, int maxValue, int flags) {
        // flag 4 selects the default minimum of 1, flag 8 the default maximum of Integer.MAX_VALUE
        if ((flags & 4) != 0) {
            // For example, flags 4 with minValue 5 checks against 1 instead.
            minValue = 1;
        }
        if ((flags & 8) != 0) {
            maxValue = Integer.MAX_VALUE;
        }
        // Narrowing back to int cannot lose bits: a parsed value is checked against the int bounds
        // first, and otherwise the int default comes back unchanged.
        return (int) parseLongProperty(propertyName, (long) defaultValue, (long) minValue, (long) maxValue);
    }

    public static final long parseLongProperty(String propertyName, long defaultValue, long min, long max) {
        String str = null;
        try {
            // A SecurityException is treated the same as an unset property.
            str = System.getProperty(propertyName);
        } catch (SecurityException e) {
            str = null;
        }
        if (str != null) {
            if (10 > new RadixRange(2, 36).last) {
                throw new IllegalArgumentException("radix 10 was not in valid range " + new RadixRange(2, 36));
            }
            Long parsed = null;
            int length = str.length();
            // An empty value leaves parsed null and so ends in the unrecognized-value exception.
            if (length != 0) {
                char firstChar = str.charAt(0);
                // Positive numbers may reach -Long.MAX_VALUE while accumulating; a leading minus
                // lowers the limit to Long.MIN_VALUE.
                long limit = -Long.MAX_VALUE;
                int index = 0;
                boolean negative = false;
                boolean valid = true;
                // Only a leading '-' or '+' is allowed below '0'; a lone sign or any other such
                // character is invalid.
                if (firstChar < '0') {
                    if (length == 1) {
                        valid = false;
                    } else if (firstChar == '-') {
                        limit = Long.MIN_VALUE;
                        index = 1;
                        negative = true;
                    } else if (firstChar == '+') {
                        index = 1;
                    } else {
                        valid = false;
                    }
                }
                if (valid) {
                    // digits are accumulated as a negative number so that Long.MIN_VALUE fits
                    long result = 0L;
                    long limitForMaxRadix = -256204778801521550L; // -Long.MAX_VALUE / 36
                    long limitBeforeMultiply = limitForMaxRadix;
                    while (index < length) {
                        int digit = Character.digit((int) str.charAt(index), 10);
                        if (digit < 0) {
                            valid = false;
                            break;
                        }
                        // Before multiplying by 10, result is compared first with the radix-36
                        // bound and then, once, with the tighter limit / 10; passing both means
                        // the multiply cannot overflow.
                        if (result < limitBeforeMultiply) {
                            if (limitBeforeMultiply != limitForMaxRadix) {
                                valid = false;
                                break;
                            }
                            limitBeforeMultiply = limit / 10;
                            if (result < limitBeforeMultiply) {
                                valid = false;
                                break;
                            }
                        }
                        long multiplied = result * 10;
                        // Checks that subtracting the digit stays at or above the limit.
                        // "9223372036854775808" fails here, while "-9223372036854775808" reaches
                        // exactly Long.MIN_VALUE.
                        if (multiplied < limit + digit) {
                            valid = false;
                            break;
                        }
                        result = multiplied - digit;
                        index++;
                    }
                    if (valid) {
                        // The negative total is negated back for unsigned input, e.g. "42"
                        // accumulates to -42 and returns 42.
                        parsed = negative ? Long.valueOf(result) : Long.valueOf(-result);
                    }
                }
            }
            if (parsed == null) {
                // Any unparsable text, e.g. "12a" or "1.5", throws instead of falling back to the
                // default.
                throw new IllegalStateException(("System property '" + propertyName + "' has unrecognized value '" + str + '\'').toString());
            }
            defaultValue = parsed.longValue();
            // Out-of-range values throw rather than being clamped; an unset property returns the
            // default without this check.
            if (!(min <= defaultValue && defaultValue <= max)) {
                throw new IllegalStateException(("System property '" + propertyName + "' should be in range " + min + ".." + max + ", but is '" + defaultValue + '\'').toString());
            }
        }
        return defaultValue;
    }

    public static String toHex(byte[] bytes) {
        char[] chars = new char[(bytes.length * 2)];
        int i = 0;
        int outIndex = 0;
        while (i < bytes.length) {
            // Masking maps a negative byte to 0..255, so (byte) -1 becomes "ff" and never a
            // sign-extended index.
            int value = bytes[i] & 255;
            int nextIndex = outIndex + 1;
            char[] digits = HEX_DIGITS;
            chars[outIndex] = digits[value >>> 4];
            outIndex = nextIndex + 1;
            // Writes the high nibble first, then the low one, two chars per byte.
            chars[nextIndex] = digits[value & 15];
            i++;
        }
        return new String(chars);
    }

    public static byte[] fromHex(String hex) {
        int length = hex.length();
        // An odd length throws; an empty string gives an empty array.
        if (length % 2 == 0) {
            int i = 0;
            byte[] bytes = new byte[(length / 2)];
            while (i < length) {
                int end = i + 2;
                // parseInt with radix 16 also accepts uppercase digits, so "0aFF" gives {10, -1};
                // a non-hex pair throws NumberFormatException.
                bytes[i / 2] = (byte) Integer.parseInt(hex.substring(i, end), 16);
                i = end;
            }
            return bytes;
        }
        throw new IllegalArgumentException("Hex string has odd number of characters");
    }
}
