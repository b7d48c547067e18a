/*
 * Serializable record of a project's name, width, path, description and duration, with each
 * constructor filling a different subset.
 */
package e.g.a.a.model;

import java.io.Serializable;

public class Project implements Serializable {
    public String description = "";
    public int duration = 0;
    public String name;
    public int width;
    public String path;

    static {
        // Builds an instance when the class loads and discards it; nothing keeps it.
        new Project("", -1, -1, null, "", -1, "");
    }

    /**
     * Only name, width and path are kept; description stays "" and duration stays 0.
     */
    public Project(String name, int i, int width, String path, String description, int duration, String str) {
        this.name = name;
        this.width = width;
        this.path = path;
    }

    /**
     * description_whole is ignored, so description stays empty.
     */
    public Project(String imgPath, String title, String description_whole) {

        this.name = title;
        this.path = imgPath;
    }

    /**
     * Sets only description and duration; name and path stay null and width stays 0.
     */
    public Project(String s, int seconds) {
        this.description = s;
        this.duration = seconds;
    }

    public Project() {
    }
}
