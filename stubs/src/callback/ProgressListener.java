// Stand-in for the FFmpeg Android wrapper's result listener (not served): see encoder.VideoEncoder.
package callback;

/** Called from the thread that runs ffmpeg: success on exit 0, failure otherwise. */
public interface ProgressListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
