/*
 * Runnable that, when run, hands a file path and error code to the owning PdfDownloader's
 * notifyError so listeners get onFailure on the thread that runs it.
 */
package com.jalvirix.common.pdfdownload;

class ErrorNotifier implements Runnable {

    final PdfDownloader owner;
    final String filePath;
    final int errorCode;

    ErrorNotifier(PdfDownloader owner, String filePath, int errorCode) {
        this.owner = owner;
        this.filePath = filePath;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        owner.notifyError(filePath, errorCode);
    }
}
