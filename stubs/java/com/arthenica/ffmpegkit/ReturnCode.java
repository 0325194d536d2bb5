/*
 * Stand-in for FFmpegKit's return code (native Android code, not served): the exit value of a
 * run, where 0 is success.
 */
package com.arthenica.ffmpegkit;

public class ReturnCode {
    private final int value;

    ReturnCode(int value) {
        this.value = value;
    }

    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == 0;
    }
}
