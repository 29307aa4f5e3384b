package com.sellebex;

/**
 * Download outcomes reported to analytics.
 */
public enum DownloadStatus {
    COMPLETE
}
