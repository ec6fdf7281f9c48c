package com.jalvirix.common.pdfdownload;

/**
 * Hears how a file download goes. Also the listener of a DownloadTask (PdfDownloader) and of
 * PdfDownloader itself (addListener), whose implementers used other names for the same slots.
 */
public interface DownloadListener {

    /** The download of url stopped with errorCode (an HTTP status, or -1 for an I/O failure). */
    void onFailure(String url, int errorCode);

    /** done of total bytes of url are written; total is -1 while the size is unknown. */
    void onProgress(String url, int done, int total);

    /** The file of url is complete under its final name. */
    default void onComplete(String url) {
    }
}
