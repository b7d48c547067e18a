package e.g.a.a.model;

public class Segment {

    public int imageIndex, folderIndex;
    public String path;

    /**
     * The arguments are the folder index then the image index, the reverse of the field
     * declaration order.
     */
    public Segment(int folderIndex, int imageIndex, String path) {
        this.folderIndex = folderIndex;
        this.imageIndex = imageIndex;
        this.path = path;
    }

}
