// Stand-in for the FFmpeg Android wrapper's exporter (not served): runs Debian's ffmpeg in a process.
package exporter;

import Jni.FFmpegProcess;
import listener.ProgressListener;

public class VideoExporter {

    /** The same as Jni.FFmpegCmd.exec, for a command line split on whitespace. */
    public static void export(final String cmd, final long duration, final ProgressListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                FFmpegProcess.run(FFmpegProcess.split(cmd), duration, listener::onProgress);
                listener.onStop();
            }
        }, "ffmpeg").start();
    }

    /** "HH:MM:SS", "MM:SS" or "SS" to whole seconds. */
    public static long durationOf(String time) {
        return (long) FFmpegProcess.seconds(time);
    }
}
