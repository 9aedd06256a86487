/*
 * Makes put, get and clone of ParameterMap synchronized on this object, so the copy loop in clone
 * can't overlap a put or get made through this class.
 */
package parameters;

/**
 * A ParameterMap implementation that is synchronized.
 */
public final class SynchronizedParameterMap extends ParameterMap
{
    @Override
    public final synchronized Parameters put(Object value, String key)
    {
        super.put(value, key);
        return this;
    }

    @Override
    public final synchronized Object get(String key)
    {
        return values.get(key);
    }

    @Override
    public final synchronized Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
