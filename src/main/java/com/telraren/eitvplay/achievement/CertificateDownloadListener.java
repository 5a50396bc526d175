/*
 * Receives a download request: a display title, a file-name prefix, an id and a URL.
 */
package com.telraren.eitvplay.achievement;

public interface CertificateDownloadListener {
    void onDownloadRequested(String title, String filePrefix, String id, String url);
}
