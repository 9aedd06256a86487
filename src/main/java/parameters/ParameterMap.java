package parameters;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A parameter structure that is backed by a ConcurrentHashMap. Although <code>ParameterMap</code>
 * doesn't synchronize on access operations such methods provide thread-safe access to their data.
 */
public class ParameterMap extends BaseParameters implements Serializable, Cloneable
{
    /**
     * Keys are Strings and values are never null, because put enforces both rules.
     */
    public ConcurrentHashMap values = new ConcurrentHashMap();

    @Override
    public Parameters put(Object value, String key)
    {
        // A null key is ignored and nothing is stored.
        if(key==null)
        {
            return this;
        }
        else
        {
            // ConcurrentHashMap rejects null values, so putting null removes the key instead.
            if(value != null)
            {
                values.put(key, value);
            }
            else
            {
                values.remove(key);
            }

            return this;
        }
    }

    @Override
    public Object get(String key)
    {
        return values.get(key);
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Entries are re-added through put into the clone's own map, and the values themselves
        // are not copied.
        final ParameterMap clone = (ParameterMap)super.clone();
        clone.values = new ConcurrentHashMap();

        for(Map.Entry entry : (Set<Map.Entry>)values.entrySet())
        {
            final String key = (String)entry.getKey();
            final Object value = entry.getValue();

            clone.put(value, key);
        }

        return clone;
    }

    @Override
    public final String toString()
    {
        return "[parameters=" + values + "]";
    }
}
