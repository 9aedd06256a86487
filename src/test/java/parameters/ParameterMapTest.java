/*
 * Checks that a cloned SynchronizedParameterMap and its original no longer share values: a put on
 * either side leaves the other unchanged.
 */
package parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** ParameterMap's clone keeps values of its own. */
public class ParameterMapTest {
  @Test
  public void aCloneAndItsOriginalChangeApart() throws Exception {
    ParameterMap original = new SynchronizedParameterMap();
    // put takes the value first and the name second.
    original.put(1, "level");
    ParameterMap clone = (ParameterMap) original.clone();
    clone.put(2, "level");
    original.put(true, "music");
    assertEquals(1, original.get("level"));
    assertEquals(2, clone.get("level"));
    assertNull(clone.get("music"));
  }
}
