package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Stand-in for mobile-ffmpeg's FFmpeg (not served): runs Debian's ffmpeg with the same arguments,
 * keeps its return code and output, and feeds the statistics callback from the output's "time=".
 */
public class FFmpeg {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");
    private static int lastReturnCode;
    private static String lastCommandOutput = "";

    public static int execute(String command) {
        return execute(parseArguments(command));
    }

    public static synchronized int execute(String[] arguments) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        for (String a : arguments) cmd.add(a);
        int rc = run(cmd, true);
        lastReturnCode = rc;
        return rc;
    }

    public static int getLastReturnCode() {
        return lastReturnCode;
    }

    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    /**
     * Reads the file's format and its metadata tags with Debian's ffprobe; null when it can't be
     * read.
     */
    public static MediaInformation getMediaInformation(String path) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffprobe");
        cmd.add("-v");
        cmd.add("quiet");
        cmd.add("-of");
        cmd.add("json");
        // Only the format is probed; the streams, which mobile-ffmpeg's MediaInformation also
        // lists, are left out.
        cmd.add("-show_format");
        cmd.add(path);
        StringBuilder out = new StringBuilder();
        if (runTo(cmd, out) != 0) return null;
        try {
            JSONObject format = new JSONObject(out.toString()).optJSONObject("format");
            return format == null ? null : new MediaInformation(format);
        } catch (Exception e) {
            return null;
        }
    }

    private static int run(List<String> cmd, boolean statistics) {
        StringBuilder out = new StringBuilder();
        int rc;
        try {
            ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null"));
            Process p = pb.start();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = r.readLine()) != null) {
                out.append(line).append('\n');
                Matcher m = TIME.matcher(line);
                if (statistics && m.find()) {
                    int ms = ((Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 60
                            + Integer.parseInt(m.group(3))) * 1000 + Integer.parseInt(m.group(4)) * 10;
                    // Only the time is filled; mobile-ffmpeg's statistics also carry frame, size,
                    // bitrate and speed.
                    Config.statistics(new Statistics(ms));
                }
            }
            rc = p.waitFor();
        } catch (Exception e) {
            out.append(e).append('\n');
            rc = 1;
        }
        lastCommandOutput = out.toString();
        return rc;
    }

    private static int runTo(List<String> cmd, StringBuilder out) {
        try {
            Process p = new ProcessBuilder(cmd).redirectInput(new File("/dev/null")).start();
            byte[] b = p.getInputStream().readAllBytes();
            out.append(new String(b, StandardCharsets.UTF_8));
            return p.waitFor();
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Splits a command line on spaces; text in single or double quotes stays one argument, as
     * mobile-ffmpeg does.
     */
    public static String[] parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean inArg = false;
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) quote = 0;
                else cur.append(c);
            } else if (c == '"' || c == '\'') {
                quote = c;
                inArg = true;
            } else if (c == ' ') {
                if (inArg) {
                    args.add(cur.toString());
                    cur.setLength(0);
                    inArg = false;
                }
            } else {
                cur.append(c);
                inArg = true;
            }
        }
        if (inArg) args.add(cur.toString());
        return args.toArray(new String[0]);
    }
}
