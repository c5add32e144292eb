package com.jalvirex.account.v4.android.tools.pdf;

/**
 * Callbacks of a file transfer.
 */
public class FileTransferKits {

    public interface FileTransferProgress {
        void onProgress(int percent);
    }
}
