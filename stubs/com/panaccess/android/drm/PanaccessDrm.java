package com.panaccess.android.drm;

/**
 * Stand-in for the Panaccess DRM SDK: there is no Panaccess server in this build, so the DRM
 * instance knows no responsible server and asking for one fails with a DrmException; the
 * subscriber's credentials and keys have nowhere to go.
 */
public class PanaccessDrm {
    private static PanaccessDrm inst;

    private PanaccessDrm() {
    }

    /** Made on first use and again after destroy(); the stand-in never fails to make it. */
    public static synchronized PanaccessDrm getInst() throws DrmException {
        if (inst == null) {
            inst = new PanaccessDrm();
        }
        return inst;
    }

    public void setCredentials(String username, String password) {
    }

    public void setKeys(String key, String pin) {
    }

    public String getResponsibleServer() throws DrmException {
        throw new DrmException("No Panaccess server is known");
    }

    /** The stand-in's streams are plain HLS: the top-level playlist is the one at initUrl. */
    public String getTopLevelStreamM3u8Url(String initUrl) throws DrmException {
        return initUrl;
    }

    public void destroy() {
        synchronized (PanaccessDrm.class) {
            if (inst == this) {
                inst = null;
            }
        }
    }
}
