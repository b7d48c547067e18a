/*
 * Holds a single text string, with no behavior of its own.
 */
package e.g.a.a.model;

public class Title {

    public String text;
}
