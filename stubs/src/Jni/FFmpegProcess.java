// Stand-in for the FFmpeg Android wrapper (not served): runs Debian's ffmpeg in a process and
// reads its progress. Shared by Jni.FFmpegCmd, encoder.VideoEncoder and exporter.VideoExporter.
package Jni;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FFmpegProcess {
    private static final Pattern TIME = Pattern.compile("time=\\s*(-?[0-9:.]+)");
    private static final Pattern DURATION = Pattern.compile("Duration:\\s*([0-9:.]+)");

    private FFmpegProcess() {
    }

    /** Splits a command line on whitespace. */
    public static List<String> split(String cmd) {
        return new ArrayList<>(Arrays.asList(cmd.trim().split("\\s+")));
    }

    /** "HH:MM:SS.xx", "MM:SS" or "SS" to seconds; 0 when it cannot be read. */
    public static double seconds(String time) {
        if (time == null) return 0;
        double total = 0;
        try {
            for (String part : time.trim().split(":")) total = total * 60 + Double.parseDouble(part);
        } catch (NumberFormatException e) {
            return 0;
        }
        return total;
    }

    /**
     * Runs ffmpeg with args (a leading "ffmpeg" is dropped) and waits for it. Progress is the time
     * ffmpeg has written divided by durationSeconds (or by the first input's duration when that is
     * not above 0). Returns the exit code, -1 when ffmpeg could not be run.
     */
    public static int run(List<String> args, long durationSeconds, Consumer<Float> progress) {
        List<String> command = new ArrayList<>(args);
        if (!command.isEmpty() && command.get(0).equals("ffmpeg")) command.remove(0);
        if (!command.contains("-y")) command.add(0, "-y");
        command.add(0, "-nostdin");
        command.add(0, "ffmpeg");
        double duration = durationSeconds;
        ArrayDeque<String> tail = new ArrayDeque<>();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (tail.size() == 20) tail.removeFirst();
                    tail.addLast(line);
                    Matcher m = DURATION.matcher(line);
                    if (duration <= 0 && m.find()) duration = seconds(m.group(1));
                    m = TIME.matcher(line);
                    if (m.find() && duration > 0) progress.accept((float) (seconds(m.group(1)) / duration));
                }
            }
            int code = process.waitFor();
            if (code != 0) System.err.println("ffmpeg exit " + code + ": " + command + "\n" + String.join("\n", tail));
            return code;
        } catch (Exception e) {
            System.err.println("ffmpeg failed: " + command + ": " + e);
            return -1;
        }
    }
}
