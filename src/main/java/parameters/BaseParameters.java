package parameters;

/**
 * Typed accessors over the stored parameter values.
 */
public abstract class BaseParameters implements Parameters
{
    /**
     * Returns def when the key is absent. A stored value of another type throws
     * ClassCastException.
     */
    public final boolean getBoolean(String key, boolean def)
    {
        final Object o = get(key);
        return (o == null) ? def : ((Boolean)o);
    }

    /**
     * Returns a parameter value as an int.
     */
    public final int getInt(int def, String key)
    {
        // Same rule as getBoolean: def when absent, ClassCastException for a non-Integer value.
        final Object o = get(key);
        return (o == null) ? def : ((Integer)o);
    }
}
