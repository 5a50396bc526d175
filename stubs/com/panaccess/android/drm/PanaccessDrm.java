package com.panaccess.android.drm;

import com.telraren.eitvcloudapi.network.HttpRequester;

/**
 * Stand-in for the Panaccess DRM SDK, a device service: its responsible server is the app's API
 * server (the address HttpRequester has from the server_address setting), whose replacement serves
 * a channel's top-level playlist as plain HLS; the subscriber's credentials and keys have nowhere
 * to go.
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

    /** The server's address without its final "/", as the caller appends "/index.php…". */
    public String getResponsibleServer() throws DrmException {
        return HttpRequester.SERVER_ADDR_HTTPS.replaceFirst("/$", "");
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
