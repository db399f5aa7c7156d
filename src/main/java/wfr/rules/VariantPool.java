/*
 * Hands out Variant wrappers for plain values, reusing one instance per distinct Double, Long or
 * Date key through three static Hashtables shared by the whole process. Null of any type maps to
 * VARIANT_NULL, and Boolean maps to the shared true and false constants. Strings, builders, result
 * sets and other objects get a new Variant on every call. Each cache grows until it passes its
 * size limit, and entries leave it only through remove.
 */
package wfr.rules;

import java.sql.ResultSet;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

public class VariantPool {

    public static final int MAX_SIZE_STRING = 100;
    public static final int INITIAL_POOL_SIZE = 1000;
    /**
     * A value is cached only while its pool holds at most this many entries, so a pool can reach
     * 10001: with 10000 entries the check 10000 <= 10000 still allows one more put. After that,
     * values not already cached are returned uncached.
     */
    public static final int MAX_POOL_SIZE = 10000;
    public static final boolean ENABLED = true;

    private static final Map<Double, Variant> doublePool = new Hashtable<Double, Variant>(INITIAL_POOL_SIZE);
    private static final Map<Long, Variant> longPool = new Hashtable<Long, Variant>(INITIAL_POOL_SIZE);
    private static final Map<Date, Variant> datePool = new Hashtable<Date, Variant>(INITIAL_POOL_SIZE);

    public static final void remove(Long key) {
        if (longPool != null) {
            longPool.remove(key);
        }
    }

    public static final void remove(Double key) {
        if (doublePool != null) {
            doublePool.remove(key);
        }
    }

    public static final void remove(String key) {
    }

    public static final void remove(Date key) {
        if (datePool != null) {
            datePool.remove(key);
        }
    }

    /**
     * Comparing a Boolean with true unboxes it, so any Boolean object holding true maps to
     * VARIANT_TRUE, not only Boolean.TRUE.
     */
    public static final Variant get(Boolean value) {

        if (value == null) {
            return Variant.VARIANT_NULL;
        }

        if (value == true) {
            return Variant.VARIANT_TRUE;
        }

        return Variant.VARIANT_FALSE;

    }

    public static final Variant get(Float value) {
        if (value == null) {
            return Variant.VARIANT_NULL;
        }
        // Widens to double first, so the key is the float's exact binary value: 0.1f becomes
        // 0.10000000149011612, which is a different pool entry from Double 0.1.
        return get((Double) (double) value);
    }

    public static final Variant get(Date value) {

        if (value == null) {
            return Variant.VARIANT_NULL;
        }

        if (ENABLED) {

            // Lookup relies on Date.equals, so two Date objects with the same millisecond time
            // share one Variant.
            Variant v = datePool.get(value);

            if (v == null) {
                v = new Variant(value);
                if (datePool.size() <= MAX_POOL_SIZE) {
                    datePool.put(value, v);
                }
            }
            return v;

        } else {
            return new Variant(value);
        }
    }

    public static final Variant get(Long value) {

        if (value == null) {
            return Variant.VARIANT_NULL;
        }

        if (ENABLED) {

            Variant v = longPool.get(value);

            if (v == null) {
                v = new Variant(value);
                if (longPool.size() <= MAX_POOL_SIZE) {
                    longPool.put(value, v);
                }
            }
            return v;

        } else {
            return new Variant(value);
        }
    }

    public static final Variant get(String value) {

        if (value == null) {
            return Variant.VARIANT_NULL;
        }

        return new Variant(value);
    }

    public static final Variant get(StringBuffer value) {

        if (value == null) {
            return Variant.VARIANT_NULL;
        }

        // The buffer's current contents are copied into a new StringBuilder, so later changes to
        // the buffer do not reach the Variant.
        return new Variant(new StringBuilder(value));
    }

    public static final Variant get(StringBuilder value) {

        if (value == null) {
            return Variant.VARIANT_NULL;
        }

        return new Variant(value);
    }

    /**
     * An existing Variant is returned as it is, never wrapped again.
     */
    public static final Variant get(Variant value) {
        if (value == null) {
            return Variant.VARIANT_NULL;
        }
        return value;
    }

    /**
     * Java picks the overload by static type, so a Long or Double passed as Object lands here and
     * gets a new, uncached Variant instead of a pooled one.
     */
    public static final Variant get(Object value) {

        if (value == null) {
            return Variant.VARIANT_NULL;
        }

        if (value instanceof Variant) {
            return (Variant) value;
        }

        return new Variant(value);
    }

    public static final Variant get(ResultSet value) {

        if (value == null) {
            return Variant.VARIANT_NULL;
        }

        return new Variant(value);

    }

    public static final Variant get(Double value) {
        if (value == null) {
            return Variant.VARIANT_NULL;
        }

        if (ENABLED) {

            // Double keys follow Double.equals, which treats 0.0 and -0.0 as different keys and
            // NaN as equal to itself.
            Variant v = doublePool.get(value);
            if (v == null) {
                v = new Variant(value);
                if (doublePool.size() <= MAX_POOL_SIZE) {
                    doublePool.put(value, v);
                }
            }
            return v;

        } else {
            return new Variant(value);
        }

    }

}
