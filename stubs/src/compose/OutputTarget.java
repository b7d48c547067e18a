// Stand-in for the FFmpeg Android wrapper's output target (not served): the file to write.
package compose;

public class OutputTarget {
    public final String path;

    public OutputTarget(String path) {
        this.path = path;
    }
}
