// Stand-in for the FFmpeg Android wrapper's start/stop listener (not served): see Jni.FFmpegCmd.
package listener;

/** Called from the thread that runs ffmpeg: start, progress as a fraction of the duration, stop. */
public interface ProgressListener {
    void onStart();

    /** Called when ffmpeg has ended, whatever its exit code. */
    void onStop();

    void onProgress(float progress);
}
