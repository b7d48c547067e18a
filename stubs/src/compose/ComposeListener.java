// Stand-in for the FFmpeg Android wrapper's compose listener (not served): the same callbacks as
// callback.ProgressListener.
package compose;

public interface ComposeListener extends callback.ProgressListener {
}
