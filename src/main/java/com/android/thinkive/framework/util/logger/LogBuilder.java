package com.android.thinkive.framework.util.logger;

/**
 * Builds a log entry line by line.
 */
public class LogBuilder {

    private final StringBuilder mBuilder = new StringBuilder();

    public LogBuilder appendln(String line) {
        mBuilder.append(line).append('\n');
        return this;
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }
}
