/*
 * Stand-in for FFmpegKit (native Android code, not served): hands the same arguments to the
 * machine's ffmpeg, waits for it to end, as the original call does, and returns its exit value.
 */
package com.arthenica.ffmpegkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegKit {

    public static FFmpegSession executeWithArguments(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            return new FFmpegSession(new ReturnCode(new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(new File("/dev/null")).start().waitFor()));
        } catch (Exception e) {
            e.printStackTrace();
            return new FFmpegSession(new ReturnCode(1));
        }
    }
}
