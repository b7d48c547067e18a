/*
 * Holds a single name string, with no behavior of its own.
 */
package e.g.a.a.model;

public class Category {

    public String name;
}
