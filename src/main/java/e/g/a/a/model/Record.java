/*
 * Empty serializable class with no fields or methods.
 */
package e.g.a.a.model;

import java.io.Serializable;

public class Record implements Serializable {
}
