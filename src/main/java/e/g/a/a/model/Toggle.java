/*
 * Wraps one enabled flag, false by default; the id argument is discarded.
 */
package e.g.a.a.model;

public class Toggle {

    public Toggle(String id) {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean enabled;
}
