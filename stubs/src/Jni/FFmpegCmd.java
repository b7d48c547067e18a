// Stand-in for the FFmpeg Android wrapper (not served): runs Debian's ffmpeg in a process.
package Jni;

import listener.ProgressListener;

public class FFmpegCmd {

    /**
     * Runs ffmpeg with cmd on a new thread: onStart, onProgress from its "time=" output against
     * duration (seconds), then onStop once it has ended.
     */
    public static void exec(final String[] cmd, final long duration, final ProgressListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                FFmpegProcess.run(java.util.Arrays.asList(cmd), duration, listener::onProgress);
                listener.onStop();
            }
        }, "ffmpeg").start();
    }
}
