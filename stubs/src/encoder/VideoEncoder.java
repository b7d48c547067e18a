// Stand-in for the FFmpeg Android wrapper's encoder (not served): runs Debian's ffmpeg in a process.
package encoder;

import Jni.FFmpegProcess;
import callback.ProgressListener;
import compose.ComposeListener;
import compose.ComposeRequest;
import compose.ImageOverlay;
import compose.OutputTarget;

import java.util.ArrayList;
import java.util.List;

public class VideoEncoder {

    /**
     * Runs ffmpeg with cmd (split on whitespace) on a new thread: onProgress from its "time="
     * output against duration (seconds), then onSuccess on exit 0 and onFailure otherwise.
     */
    public static void execute(String cmd, long duration, ProgressListener listener) {
        run(FFmpegProcess.split(cmd), duration, listener);
    }

    /** "HH:MM:SS", "MM:SS" or "SS" to whole seconds. */
    public static long toDuration(String time) {
        return (long) FFmpegProcess.seconds(time);
    }

    /**
     * Draws each overlay image over the video at its (x, y), scaled to its size, keeping the
     * video's audio, and writes the target as H.264.
     */
    public static void compose(ComposeRequest request, OutputTarget target, ComposeListener listener) {
        List<String> args = new ArrayList<>();
        args.add("-i");
        args.add(request.videoPath);
        StringBuilder filter = new StringBuilder();
        String last = "0:v";
        for (int i = 0; i < request.overlays.size(); i++) {
            ImageOverlay o = request.overlays.get(i);
            args.add("-i");
            args.add(o.imagePath);
            int h = o.keepAspect ? -1 : o.height;
            filter.append('[').append(i + 1).append(":v]scale=").append(o.width).append(':').append(h)
                    .append("[o").append(i).append("];[").append(last).append("][o").append(i)
                    .append("]overlay=").append(o.x).append(':').append(o.y).append("[v").append(i).append("];");
            last = "v" + i;
        }
        if (filter.length() > 0) {
            filter.setLength(filter.length() - 1);
            args.add("-filter_complex");
            args.add(filter.toString());
            args.add("-map");
            args.add("[" + last + "]");
        } else {
            args.add("-map");
            args.add("0:v");
        }
        args.add("-map");
        args.add("0:a?");
        for (String a : new String[]{"-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "copy", target.path}) {
            args.add(a);
        }
        run(args, 0, listener);
    }

    private static void run(final List<String> args, final long duration, final ProgressListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (FFmpegProcess.run(args, duration, listener::onProgress) == 0) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        }, "ffmpeg").start();
    }
}
