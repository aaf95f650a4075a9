/*
 * Logging entry points for text and numbers whose bodies are empty, so calls have no effect.
 */
package com.free.fastvideodownloader.extractor.utils;

public class LogUtils {

    public static void log(String msg) {
    }

    public static void log(int msg) {
    }
}
