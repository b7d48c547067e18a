package e.g.a.a.model;

public class Segment {

    public int end, start;
    public String text;

    /**
     * The arguments are start then end, which is the reverse of the field declaration order.
     */
    public Segment(int start, int end, String str) {
        this.start = start;
        this.end = end;
        this.text = str;
    }

}
