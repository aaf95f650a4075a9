package com.free.fastvideodownloader.extractor;

/**
 * Says why StreamExtractor could not read a video's streams.
 */
public class ExtractorException extends Exception {

    public ExtractorException(String message) {
        super(message);
    }

    public ExtractorException(String message, Throwable cause) {
        super(message, cause);
    }
}
