package com.panaccess.android.drm;

/**
 * Stand-in for the Panaccess DRM SDK's DrmException: a DRM step that failed.
 */
public class DrmException extends Exception {
    public DrmException(String message) {
        super(message);
    }
}
