/*
 * Serializable holder for a file's path, name, mime and type strings.
 */
package e.g.a.a.model;

import java.io.Serializable;

public class FileInfo implements Serializable {
    public String mime;
    public String name;
    public String path;
    public String type;
}
