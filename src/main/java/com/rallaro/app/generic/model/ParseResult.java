package com.rallaro.app.generic.model;

/**
 * Outcome of an extraction: success and the media URL it found.
 */
public class ParseResult {
    public boolean success;
    /**
     * This holds the trimmed media URL, and is null whenever success is false.
     */
    public String result;

    public ParseResult(boolean success, String result) {
        this.success = success;
        this.result = result;
    }
}
