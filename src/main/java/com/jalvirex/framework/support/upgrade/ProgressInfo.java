package com.jalvirex.framework.support.upgrade;

/**
 * Download progress as a dialog shows it; failedErrorInfo only on failure.
 */
public class ProgressInfo {
    public String totalSize;
    public String finishedSize;
    public int progressValue;
    public String percent;
    public String failedErrorInfo;
}
