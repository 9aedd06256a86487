package parameters;

/**
 * A keyed store of parameter values.
 */
public interface Parameters
{
    /**
     * Stores value under key and returns a Parameters, so calls can be chained.
     */
    Parameters put(Object value, String key);

    /**
     * Returns the value stored under key.
     */
    Object get(String key);
}
