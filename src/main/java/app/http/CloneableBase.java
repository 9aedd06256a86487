/*
 * Empty abstract base whose only effect is to make subclasses Cloneable and Serializable.
 */
package app.http;

import java.io.Serializable;

public abstract class CloneableBase implements Cloneable, Serializable {
}
