package com.telraren.eitvplay;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.InstanceInfo;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;

/**
 * The app's Application: one object for the whole process, holding the current instance, its
 * settings and the logged-in user. At start it points HttpRequester at the server address set in
 * res/values/config.xml.
 */
public class EitvApplication extends Application {

    /** The current instance's settings; set together with the instance by setCurrentInstance. */
    public static InstanceInfo instanceInfo;
    /** The logged-in user, or null while nobody is logged in. */
    public static User currentUser;

    /**
     * Set in onCreate, which runs before any activity; getInstance returns null before that.
     */
    private static EitvApplication app;

    private Instance currentInstance;
    private Guide guide;
    private boolean updateDialogShown;

    public static EitvApplication getInstance() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // Empty rather than null when the package lookup fails, so init still gets a string.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logException(e);
        }
        // Runs before any screen starts, so requests made from activities find HttpRequester set
        // up.
        HttpRequester.init(this, getString(R.string.server_address), versionName);
    }

    public Instance getCurrentInstance() {
        return currentInstance;
    }

    /**
     * Also replaces the static instanceInfo, which callers read right after this call.
     */
    public void setCurrentInstance(Instance instance) {
        currentInstance = instance;
        // A null instance clears the settings too, so instanceInfo never belongs to an instance
        // that was replaced.
        instanceInfo = instance != null ? instance.instanceInfo : null;
    }

    public static boolean isUserLoggedIn() {
        return currentUser != null;
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * The exception goes to the log and to Crashlytics.
     */
    public static void logException(Exception e) {
        Log.e("EitvApplication", "exception", e);
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /** The app-update dialog is offered once per process. */
    public boolean isUpdateDialogShown() {
        // The flag lives in the Application, so it resets only when the process ends.
        return updateDialogShown;
    }

    public void setUpdateDialogShown(boolean shown) {
        updateDialogShown = shown;
    }

    /** The multi-channel guide, kept so the player does not fetch it again. */
    public Guide getGuide() {
        return guide;
    }

    public void setGuide(Guide guide) {
        this.guide = guide;
    }

    /**
     * A restart (BaseActivity, on a recreated state) ends the process at once, so a screen that
     * runs never finds the app restarting.
     */
    public boolean isRestarting() {
        return false;
    }

    /** The build setting hide_comments: the player then shows no comments. */
    public boolean isCommentsHidden() {
        // Read from resources on each call; the value is fixed per build.
        return getResources().getBoolean(R.bool.hide_comments);
    }
}
