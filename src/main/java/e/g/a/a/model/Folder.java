/*
 * Pairs a folder name with the list of images inside it.
 */
package e.g.a.a.model;

import java.util.ArrayList;

public class Folder {

    public String name;
    public ArrayList<ImageData> images;
}
