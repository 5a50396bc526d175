/*
 * A static gateway to the API server: init builds one OkHttp client, with a persistent cookie jar
 * and the intercept hook, and one Retrofit instance over it whose callbacks are posted to the main
 * looper. Each public request method creates a Retrofit service interface, fills a query map or
 * body, and hands the call to enqueue, which tracks it so cancelAllRequests can stop it. The Sync
 * and Response-returning methods execute on the caller's thread and skip that tracking. All
 * requests, isOnline and the cookie helpers read the static context, retrofit and cookieJar, so
 * init must run first. The device id and push token set through the setters are copied into login,
 * sign-up and device bodies when those calls are made. The URL helpers only concatenate paths onto
 * SERVER_ADDR_HTTPS.
 */
package com.telraren.eitvcloudapi.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.telraren.eitvcloudapi.model.user.DeviceInfo;
import com.telraren.eitvcloudapi.model.user.UserDevice;
import com.telraren.eitvcloudapi.network.exceptions.NoConnectivityException;
import com.telraren.eitvcloudapi.network.exceptions.TooManyRequestsException;
import com.telraren.eitvcloudapi.network.requests.gets.AudioListRequest;
import com.telraren.eitvcloudapi.network.requests.gets.CategoryListRequest;
import com.telraren.eitvcloudapi.network.requests.gets.CategoryRequest;
import com.telraren.eitvcloudapi.network.requests.gets.ChannelListRequest;
import com.telraren.eitvcloudapi.network.requests.gets.ChannelRequest;
import com.telraren.eitvcloudapi.network.requests.gets.CloudCommandRequest;
import com.telraren.eitvcloudapi.network.requests.gets.CommunityListRequest;
import com.telraren.eitvcloudapi.network.requests.gets.CouponRequest;
import com.telraren.eitvcloudapi.network.requests.gets.DownloadFileRequest;
import com.telraren.eitvcloudapi.network.requests.gets.EmbedMediaListRequest;
import com.telraren.eitvcloudapi.network.requests.gets.EventListRequest;
import com.telraren.eitvcloudapi.network.requests.gets.GuideRequest;
import com.telraren.eitvcloudapi.network.requests.gets.HomeRequest;
import com.telraren.eitvcloudapi.network.requests.gets.InstanceRequest;
import com.telraren.eitvcloudapi.network.requests.gets.LeaderboardsRequest;
import com.telraren.eitvcloudapi.network.requests.gets.MediaRequest;
import com.telraren.eitvcloudapi.network.requests.gets.PlaylistListRequest;
import com.telraren.eitvcloudapi.network.requests.gets.PlaylistRequest;
import com.telraren.eitvcloudapi.network.requests.gets.QuizRequest;
import com.telraren.eitvcloudapi.network.requests.gets.SearchRequest;
import com.telraren.eitvcloudapi.network.requests.gets.UserDonationsRequest;
import com.telraren.eitvcloudapi.network.requests.gets.UserGroupRequest;
import com.telraren.eitvcloudapi.network.requests.gets.UserRequest;
import com.telraren.eitvcloudapi.network.requests.gets.UserSubscriptionRequest;
import com.telraren.eitvcloudapi.network.requests.gets.UserSubscriptionsRequest;
import com.telraren.eitvcloudapi.network.requests.gets.UserTvOdsRequest;
import com.telraren.eitvcloudapi.network.requests.gets.VerifySocialUserRequest;
import com.telraren.eitvcloudapi.network.requests.gets.VideoListRequest;
import com.telraren.eitvcloudapi.network.requests.gets.VideoMediaRequest;
import com.telraren.eitvcloudapi.network.requests.posts.AccessCodeData;
import com.telraren.eitvcloudapi.network.requests.posts.ParentalControlPin;
import com.telraren.eitvcloudapi.network.requests.posts.PostQuizRequest;
import com.telraren.eitvcloudapi.network.requests.posts.ValidateAccessCodeRequest;
import com.telraren.eitvcloudapi.network.requests.posts.chat.ChatData;
import com.telraren.eitvcloudapi.network.requests.posts.chat.PostChatData;
import com.telraren.eitvcloudapi.network.requests.posts.comments.CommentData;
import com.telraren.eitvcloudapi.network.requests.posts.comments.CommentDataReply;
import com.telraren.eitvcloudapi.network.requests.posts.comments.CommentMediaRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.ActivationCodeLoginData;
import com.telraren.eitvcloudapi.network.requests.posts.login.ActivationCodeLoginRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.FormUser;
import com.telraren.eitvcloudapi.network.requests.posts.login.FormUserData;
import com.telraren.eitvcloudapi.network.requests.posts.login.ResetPasswordData;
import com.telraren.eitvcloudapi.network.requests.posts.login.ResetPasswordRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.SubmitNewUserRequest;
import com.telraren.eitvcloudapi.network.requests.posts.MediaViewsBooleanData;
import com.telraren.eitvcloudapi.network.requests.posts.MediaViewsRequest;
import com.telraren.eitvcloudapi.network.requests.posts.MediaViewsStringData;
import com.telraren.eitvcloudapi.network.requests.posts.NewMediaViewsBooleanData;
import com.telraren.eitvcloudapi.network.requests.posts.NewMediaViewsStringData;
import com.telraren.eitvcloudapi.network.requests.posts.UserDeviceRequest;
import com.telraren.eitvcloudapi.network.requests.posts.ValidateParentalControl;
import com.telraren.eitvcloudapi.network.requests.posts.login.FormSocialUser;
import com.telraren.eitvcloudapi.network.requests.posts.login.LoginData;
import com.telraren.eitvcloudapi.network.requests.posts.login.LoginRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.LoginSocialUserRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.LogoutRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.NewSocialUserRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.RemoveUserData;
import com.telraren.eitvcloudapi.network.requests.posts.login.RemoveUserRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.ResendVerificationCodeData;
import com.telraren.eitvcloudapi.network.requests.posts.login.ResendVerificationCodeRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.SocialUserData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.CardTokenData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.PagSeguroSessionRequest;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.PayTVODRequest;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.SubscribeUserGroupRequest;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.SubscriptionRequest;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.SubscriptionUserData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguTokenRequest;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguTokenRequestData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe.StripeCardData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe.StripeTokenRequest;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi.VindiTokenRequest;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi.VindiTokenRequestData;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvcloudapi.network.responses.SubscribeUserGroupResponse;
import com.telraren.eitvcloudapi.network.utils.CookiesCleanupListener;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okio.BufferedSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one way to the API server. Every asynchronous method enqueues its request on the given
 * callback (null is allowed) and returns the call; replies reach the callback on the main thread.
 * The server address comes from {@link #init}, the session from a persistent cookie store.
 */
public class HttpRequester {

    /** Host name of the server. */
    public static String SERVER;
    /** Base address of the server, ending in "/". */
    public static String SERVER_ADDR_HTTPS;
    /** Base address of the server for plain links, ending in "/". */
    public static String SERVER_ADDR_HTTP;
    /** The app's version name, sent to the server's web pages. */
    public static String APP_VERSION;
    /** Key under which the app keeps the chosen domain in its shared preferences. */
    public static final String domainKey = "domain";

    /** The cookies keep their own file: BaseActivity reads every value of its preferences as a String. */
    private static final String PREFS_NAME = "aztvplay_cookies";

    /**
     * Shared by the Retrofit converter and parseErrorBody, so error bodies are read with the same
     * field mapping as normal replies.
     */
    private static final Gson gson = new Gson();
    /**
     * Calls that cancelAllRequests may cancel. It is locked on itself, and the same lock also
     * guards keepRunningCalls. enqueue adds to it, delivery removes from it, and cancelAllRequests
     * clears it.
     */
    private static final List<Call> trackedCalls = new ArrayList<>();

    /**
     * The application context rather than an Activity, so keeping it in a static field does not
     * hold on to a screen.
     */
    private static Context context;
    /**
     * Replaced on every init; service() builds each request interface from whichever instance is
     * current.
     */
    private static Retrofit retrofit;
    private static PersistentCookieJar cookieJar;
    /**
     * Told on the main thread when intercept drops the session; null means nobody is told.
     */
    private static CookiesCleanupListener cookiesCleanupListener;
    /**
     * A one-shot flag: enqueue reads it and resets it under the trackedCalls lock, so it affects
     * only the next call made.
     */
    private static boolean keepRunningCalls;
    /**
     * Null until setDeviceId runs; withDevice and the device requests copy whatever value is here
     * at call time, so it must be set before logging in.
     */
    private static String deviceId;
    private static String firebaseDeviceToken;

    /**
     * Sets the server address and builds the client. Called again with another address, it
     * switches to that server; the stored cookies stay.
     */
    public static void init(Context appContext, String serverAddress, String appVersion) {
        // The application context is taken from whatever context is passed in, so any Activity can
        // call init without being kept alive by it.
        context = appContext.getApplicationContext();
        // HttpUrl.get throws IllegalArgumentException on a malformed address; at that point only
        // context has changed, so SERVER and the address fields keep their old values.
        HttpUrl serverUrl = HttpUrl.get(serverAddress);
        // Only the host part of the address is kept here, without scheme, port or path.
        SERVER = serverUrl.host();
        SERVER_ADDR_HTTPS = serverAddress;
        SERVER_ADDR_HTTP = serverAddress;
        APP_VERSION = appVersion;
        // A new jar on every init, but over the same preferences file, so cookies saved while
        // using one server address are still on disk after switching.
        cookieJar = new PersistentCookieJar(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), serverUrl);
        // Added with addInterceptor, intercept runs before OkHttp attaches the Cookie header. That
        // is why intercept asks the jar directly whether a session would be sent.
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .addInterceptor(HttpRequester::intercept)
                .build();
        // Without this executor, Retrofit's callbacks would run on its default executor; with it,
        // every onResponse and onFailure is posted to the UI thread.
        Handler mainThread = new Handler(Looper.getMainLooper());
        // Retrofit rejects a base URL with a path that does not end in "/", so serverAddress must
        // end in "/" for init to succeed.
        retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .client(client)
                .callbackExecutor(mainThread::post)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * True once init has got past parsing the address, since only init assigns SERVER_ADDR_HTTPS.
     */
    public static boolean serverNameInitialized() {
        return SERVER_ADDR_HTTPS != null;
    }

    public static boolean isOnline() {
        // Needs context from init; getActiveNetworkInfo returns null when there is no active
        // network, and the next line treats that as offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Offline or with the server out of reach, a call fails with NoConnectivityException; an
     * HTTP 429 fails it with TooManyRequestsException. A 401 to a request that carried the
     * session means the server dropped it: the cookies go and the listener is told.
     */
    private static okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
        // Checked before the request is sent, so no connection is attempted while the device
        // reports no network.
        if (!isOnline()) {
            throw new NoConnectivityException();
        }
        // True when the jar would attach at least one cookie to this URL. The request itself does
        // not carry the cookies yet at this point in the chain.
        boolean sentSession = !cookieJar.loadForRequest(chain.request().url()).isEmpty();
        okhttp3.Response response;
        try {
            response = chain.proceed(chain.request());
        } catch (ConnectException | UnknownHostException e) {
            throw new NoConnectivityException();
        }
        // The response is closed before throwing, releasing its connection, because no caller will
        // ever see this response.
        if (response.code() == 429) {
            response.close();
            throw new TooManyRequestsException();
        }
        // A 401 to a request sent without cookies leaves the store alone and does not notify the
        // listener.
        if (response.code() == 401 && sentSession) {
            // This runs on OkHttp's worker thread, so the listener is notified by posting to the
            // main looper instead of being called here.
            cleanCookies();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (cookiesCleanupListener != null) {
                    cookiesCleanupListener.onCookiesCleanup();
                }
            });
        }
        // A 401 response is still returned, so the caller's callback gets onResponse with code 401
        // even after the cookies are cleared.
        return response;
    }

    //----------------------------------------------------------------------------------------------
    // Calls, cookies, errors, device
    //----------------------------------------------------------------------------------------------

    /**
     * Enqueues the call and keeps it for cancelAllRequests until its reply is delivered, unless
     * setKeepRunningCalls(true) was called just before.
     */
    private static Call enqueue(Call call, final Callback callback) {
        synchronized (trackedCalls) {
            // For example, setKeepRunningCalls(true) followed by logout(cb) leaves logout out of
            // trackedCalls, so a cancelAllRequests right after does not cancel it; the call after
            // logout is tracked again.
            if (keepRunningCalls) {
                keepRunningCalls = false;
            } else {
                trackedCalls.add(call);
            }
        }
        // The wrapper removes the call from tracking and then forwards the reply, so the caller's
        // callback never needs to untrack anything.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Untracking happens before delivery, so a callback that calls cancelAllRequests
                // does not try to cancel the call it is handling.
                untrack(call);
                // A null callback sends the request and ignores the reply, while the call is still
                // tracked until it ends.
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Cancellation from cancelAllRequests also ends here, so callbacks must expect a
                // failure for calls they cancelled.
                untrack(call);
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
        // The returned call lets the caller cancel just this request; it is the same object that
        // sits in trackedCalls.
        return call;
    }

    private static void untrack(Call call) {
        synchronized (trackedCalls) {
            // Removing a call that is already gone, for example after cancelAllRequests cleared
            // the list, does nothing.
            trackedCalls.remove(call);
        }
    }

    /**
     * Cancels every call in flight; their callbacks get onFailure with the call canceled.
     */
    public static void cancelAllRequests() {
        synchronized (trackedCalls) {
            for (Call call : trackedCalls) {
                // Each cancelled call's onFailure arrives later; the untrack it triggers is then a
                // no-op because the list is cleared below.
                call.cancel();
            }
            trackedCalls.clear();
        }
    }

    /**
     * With true, the next call made is kept out of cancelAllRequests, so it runs to its end.
     */
    public static void setKeepRunningCalls(boolean keepRunning) {
        synchronized (trackedCalls) {
            // Passing false clears a pending true that no call has used yet.
            keepRunningCalls = keepRunning;
        }
    }

    /**
     * The stored cookies as a Cookie header value ("a=1; b=2"), empty when there are none.
     */
    public static String getCookies() {
        StringBuilder header = new StringBuilder();
        for (Cookie cookie : cookieJar.validCookies()) {
            // The separator goes only between entries: cookies a=1 and b=2 give "a=1; b=2", and a
            // single cookie gives "a=1".
            if (header.length() > 0) {
                header.append("; ");
            }
            // Only the name and value are written; domain, path and expiry are left out, as a
            // Cookie header expects.
            header.append(cookie.name()).append('=').append(cookie.value());
        }
        return header.toString();
    }

    public static boolean haveCookies() {
        // Counts only what validCookies returns from the jar, the same set that getCookies writes
        // out.
        return !cookieJar.validCookies().isEmpty();
    }

    public static void cleanCookies() {
        // Also called by intercept on a 401 to a request that carried the session.
        cookieJar.clear();
    }

    public static void setCookiesCleanupListener(CookiesCleanupListener listener) {
        // Passing null stops the notifications, because intercept checks for null before calling
        // it.
        cookiesCleanupListener = listener;
    }

    /**
     * The server's error body ({status, message, verified}), or null when it cannot be read.
     */
    public static DefaultStatusResponse parseDefaultError(Response response) {
        // A body that does not match the type is still parsed by Gson, leaving the missing fields
        // at their defaults.
        return parseErrorBody(response, DefaultStatusResponse.class);
    }

    /**
     * The payment error body ({status, errors}), or null when it cannot be read.
     */
    public static SubscribeUserGroupResponse parsePaymentError(Response response) {
        return parseErrorBody(response, SubscribeUserGroupResponse.class);
    }

    /**
     * Reads a copy of the error body, so the same response can be parsed more than once.
     */
    private static <T> T parseErrorBody(Response response, Class<T> type) {
        // Any failure is turned into null: no error body, a read error, or JSON that Gson cannot
        // parse.
        try {
            BufferedSource source = response.errorBody().source();
            // Buffers the whole body into memory. request returns false at the end of the body
            // instead of throwing, so short bodies are fine.
            source.request(Long.MAX_VALUE);
            // The clone is read, not the buffer, so the source keeps its bytes and a later
            // parseDefaultError or parsePaymentError on the same response reads them again. An
            // empty body parses to null.
            return gson.fromJson(source.buffer().clone().readUtf8(), type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The device id sent with logins, sign-ups and device registration.
     */
    public static void setDeviceId(String id) {
        deviceId = id;
    }

    /**
     * The push token sent with logins, sign-ups and device registration.
     */
    public static void setFirebaseDeviceToken(String token) {
        firebaseDeviceToken = token;
    }

    /**
     * Overwrites any device fields already set with the current static values, and returns the
     * same object so the calls can be chained.
     */
    private static <T extends DeviceInfo> T withDevice(T info) {
        info.device_id = deviceId;
        info.device_token = firebaseDeviceToken;
        return info;
    }

    private static <T> T service(Class<T> request) {
        // Builds a new service proxy on each call from the current retrofit. It throws a
        // NullPointerException if init has not run.
        return retrofit.create(request);
    }

    private static Map<String, String> page(int page) {
        // A new mutable map each time, so callers can add more keys to it. Page 3 becomes "page"
        // -> "3".
        Map<String, String> opts = new HashMap<>();
        opts.put("page", String.valueOf(page));
        return opts;
    }

    //----------------------------------------------------------------------------------------------
    // Session and account
    //----------------------------------------------------------------------------------------------

    /**
     * A successful login stores the session cookie.
     */
    public static Call login(Callback callback, String login, String password) {
        // The device id and push token are added to the login body here, so they must be set
        // before this call.
        return enqueue(service(LoginRequest.class).login(withDevice(new LoginData(login, password))), callback);
    }

    public static Call verifySocialUser(Callback callback, String provider, String token) {
        // A plain query with the provider and token, and no device fields, unlike loginSocialUser.
        Map<String, String> opts = new HashMap<>();
        opts.put("provider", provider);
        opts.put("access_token", token);
        return enqueue(service(VerifySocialUserRequest.class).get(opts), callback);
    }

    /**
     * The parameters are token then provider, the reverse of verifySocialUser's provider then
     * token; swapping them sends the wrong values.
     */
    public static Call loginSocialUser(Callback callback, String token, String provider) {
        return enqueue(service(LoginSocialUserRequest.class).login(withDevice(new SocialUserData(token, provider))), callback);
    }

    public static Call submitNewSocialUser(Callback callback, SocialUserData socialUserData) {
        // The device fields are set on the outer form, while the social user data goes in
        // form.user.
        FormSocialUser form = withDevice(new FormSocialUser());
        form.user = socialUserData;
        return enqueue(service(NewSocialUserRequest.class).submitFormSocialUser(form), callback);
    }

    public static Call resendVerificationCode(Callback callback, String email) {
        return enqueue(service(ResendVerificationCodeRequest.class).resend(new ResendVerificationCodeData(email)), callback);
    }

    public static Call removeUser(Callback callback, String userId, String password, boolean usePassword) {
        return enqueue(service(RemoveUserRequest.class).removeUser(userId, new RemoveUserData(password, usePassword)), callback);
    }

    public static Call logout(Callback callback) {
        // Sends an empty map as the body. This method leaves the local cookie store as it is.
        return enqueue(service(LogoutRequest.class).logout(new HashMap<String, String>()), callback);
    }

    public static Call revokeParentalControlPermission(Callback callback) {
        return enqueue(service(ValidateParentalControl.class).revokePin(), callback);
    }

    /**
     * Registers this device (the id from setDeviceId, the push token) under the user.
     */
    public static Call registerUserDevice(Callback callback, String userId) {
        // Fills the same two fields withDevice would, on a UserDevice built with its no-argument
        // constructor.
        UserDevice device = new UserDevice();
        device.device_id = deviceId;
        device.device_token = firebaseDeviceToken;
        return enqueue(service(UserDeviceRequest.class).registerUserDevice(userId, device), callback);
    }

    /**
     * Removes this device (the id from setDeviceId) from the user's devices.
     */
    public static Call unregisterUserDevice(Callback callback, String userId) {
        // Only the device id goes to the server; the push token is not needed to remove the
        // device.
        return enqueue(service(UserDeviceRequest.class).unregisterUserDevice(userId, deviceId), callback);
    }

    public static Call requestInstanceInfo(Callback callback) {
        return enqueue(service(InstanceRequest.class).get(), callback);
    }

    public static Call requestUser(Callback callback) {
        return enqueue(service(UserRequest.class).get(), callback);
    }

    public static Call requestUserPaymentInfo(Callback callback) {
        return enqueue(service(UserRequest.class).getPaymentInfo(), callback);
    }

    public static Call requestUserDonations(Callback callback, String userId, int page) {
        return enqueue(service(UserDonationsRequest.class).get(userId, page(page)), callback);
    }

    public static Call requestLeaderboards(Callback callback, int page) {
        return enqueue(service(LeaderboardsRequest.class).get(page(page)), callback);
    }

    /**
     * Asks the server to send a password reset e-mail.
     */
    public static Call resetPassword(Callback callback, String email) {
        return enqueue(service(ResetPasswordRequest.class).resetPassword(new ResetPasswordData(email)), callback);
    }

    /**
     * Signs up with the registration form; the session comes with the login that follows.
     */
    public static Call submitNewUser(Callback callback, FormUserData userData) {
        // As in submitNewSocialUser, the device fields go on the outer form and the user's fields
        // go in form.user.
        FormUser form = withDevice(new FormUser());
        form.user = userData;
        return enqueue(service(SubmitNewUserRequest.class).submitNewUser(form), callback);
    }

    /**
     * Logs in once a user activates the code shown on this screen on another device.
     */
    public static Call activationCodeLogin(Callback callback, String code) {
        return enqueue(service(ActivationCodeLoginRequest.class).login(new ActivationCodeLoginData(code)), callback);
    }

    public static Call validateAccessCode(Callback callback, String code) {
        return enqueue(service(ValidateAccessCodeRequest.class).validateCode(new AccessCodeData(code)), callback);
    }

    /**
     * A right PIN unlocks parental control for the session, until revokeParentalControlPermission.
     */
    public static Call sendParentalPin(Callback callback, String pin) {
        return enqueue(service(ValidateParentalControl.class).sendPin(new ParentalControlPin(pin)), callback);
    }

    public static Call postChatMessage(Callback callback, String eventId, String message) {
        return enqueue(service(PostChatData.class).postChatMessage(eventId, new ChatData(message)), callback);
    }

    /**
     * Comments on a media, or answers the comment parentId when it is not null.
     */
    public static Call commentMedia(Callback callback, String collection, String mediaId, String comment, String parentId) {
        CommentMediaRequest request = service(CommentMediaRequest.class);
        // The body type depends on parentId: a null parent sends CommentData, and anything else
        // sends CommentDataReply with the parent id.
        return enqueue(parentId == null ? request.commentMedia(collection, mediaId, new CommentData(comment))
                : request.commentMedia(collection, mediaId, new CommentDataReply(comment, parentId)), callback);
    }

    /**
     * Sends a quiz's answers as named parts, with the uploaded files as raw parts.
     */
    public static Call postQuiz(Callback callback, String quizId, Map<String, RequestBody> answers, List<MultipartBody.Part> files) {
        // The map and parts are passed on unchanged; callers build the RequestBody and Part
        // objects themselves.
        return enqueue(service(PostQuizRequest.class).postQuiz(quizId, answers, files), callback);
    }

    //----------------------------------------------------------------------------------------------
    // Lists, search, medias
    //----------------------------------------------------------------------------------------------

    public static Call requestHome(Callback callback, int page) {
        return enqueue(service(HomeRequest.class).get(page(page)), callback);
    }

    public static Call requestVideoList(Callback callback, int page) {
        return enqueue(service(VideoListRequest.class).get(page(page)), callback);
    }

    public static Call requestAudioList(Callback callback, int page) {
        return enqueue(service(AudioListRequest.class).get(page(page)), callback);
    }

    public static Call requestEmbedMediaList(Callback callback, int page) {
        return enqueue(service(EmbedMediaListRequest.class).get(page(page)), callback);
    }

    public static Call requestPlaylistList(Callback callback, int page) {
        return enqueue(service(PlaylistListRequest.class).get(page(page)), callback);
    }

    public static Call requestEventList(Callback callback, int page) {
        return enqueue(service(EventListRequest.class).get(page(page)), callback);
    }

    /**
     * With all false, only the categories that hold medias.
     */
    public static Call requestCategoryList(Callback callback, boolean all) {
        Map<String, String> opts = new HashMap<>();
        // The boolean is sent as its string form, "true" or "false".
        opts.put("all", String.valueOf(all));
        return enqueue(service(CategoryListRequest.class).get(opts), callback);
    }

    public static Call requestCategory(Callback callback, String categoryId, int page) {
        return enqueue(service(CategoryRequest.class).get(categoryId, page(page)), callback);
    }

    public static Call search(Callback callback, String keyword, int page) {
        // The search keys are added to the page map, so page 2 with keyword k sends page=2 and
        // search=k.
        Map<String, String> opts = page(page);
        opts.put("search", keyword);
        return enqueue(service(SearchRequest.class).get(opts), callback);
    }

    /**
     * Searches within the categories whose ids are listed, comma-separated.
     */
    public static Call searchCategories(Callback callback, String keyword, String categoryIds, int page) {
        Map<String, String> opts = page(page);
        opts.put("search", keyword);
        // categoryIds is sent as given; this method does not join or check the ids.
        opts.put("categories", categoryIds);
        return enqueue(service(SearchRequest.class).get(opts), callback);
    }

    public static Call searchChannels(Callback callback, String keyword, String channelId, int page) {
        Map<String, String> opts = page(page);
        opts.put("search", keyword);
        // Uses the same search request as search; only the extra channel_id key differs.
        opts.put("channel_id", channelId);
        return enqueue(service(SearchRequest.class).get(opts), callback);
    }

    /**
     * Any media; tvod and donation ask for its rental and donation data. Videos go through their
     * own request.
     */
    public static Call requestMedia(Callback callback, String collection, String id, int page, boolean tvod, boolean donation) {
        Map<String, String> opts = page(page);
        // Both flags are always sent, as "true" or "false", whichever request class is used below.
        opts.put("tvod", String.valueOf(tvod));
        opts.put("donation", String.valueOf(donation));
        // Only the exact string "videos" takes the video request, which puts no collection in the
        // call; "audios" or a null collection go to MediaRequest with the collection passed
        // through.
        if ("videos".equals(collection)) {
            return enqueue(service(VideoMediaRequest.class).get(id, opts), callback);
        }
        return enqueue(service(MediaRequest.class).get(collection, id, opts), callback);
    }

    public static Call requestQuiz(Callback callback, String quizId) {
        return enqueue(service(QuizRequest.class).get(quizId), callback);
    }

    public static Call requestSignedLink(Callback callback, String collection, String id) {
        // Async like the others, so the signed URL reaches the callback on the main thread.
        return enqueue(service(MediaRequest.class).getSignedLink(collection, id), callback);
    }

    public static Call requestSubtitlesList(Callback callback, String collection, String id) {
        return enqueue(service(MediaRequest.class).getSubtitles(collection, id), callback);
    }

    public static Response requestSubtitlesListSync(String collection, String id) throws IOException {
        // Runs on the calling thread and is not tracked, so cancelAllRequests cannot stop it. On
        // Android it must not run on the main thread, and intercept still applies.
        return service(MediaRequest.class).getSubtitles(collection, id).execute();
    }

    /**
     * What is needed to download the media offline in the given quality.
     */
    public static Response requestDownloadInfo(String collection, String id, String quality) throws IOException {
        Map<String, String> opts = new HashMap<>();
        // The quality string is sent as the "format" value, for example one of the entries in
        // GeneralMediaInfo.formats.
        opts.put("format", quality);
        return service(MediaRequest.class).getDownloadInfo(collection, id, opts).execute();
    }

    /**
     * Fetches a file with the session; the body is streamed and must be read by the caller.
     */
    public static Response downloadFileSync(String url) throws IOException {
        // Runs through the same client, so the stored cookies and intercept's checks apply to this
        // URL as well.
        return service(DownloadFileRequest.class).download(url).execute();
    }

    public static Call requestPlaylist(Callback callback, String playlistId, int page, int mediaPage) {
        Map<String, String> opts = page(page);
        // Two separate page counters go out together, page and media_page, for example page=1 and
        // media_page=3.
        opts.put("media_page", String.valueOf(mediaPage));
        return enqueue(service(PlaylistRequest.class).get(playlistId, opts), callback);
    }

    public static Call requestPlaylistMedia(Callback callback, String playlistId, String collection, String mediaId) {
        return enqueue(service(PlaylistRequest.class).getMedia(playlistId, collection, mediaId), callback);
    }

    public static Call requestUserGroup(Callback callback, String userGroupId, int page) {
        return enqueue(service(UserGroupRequest.class).get(userGroupId, page(page)), callback);
    }

    public static Call requestUserGroupList(Callback callback, int page) {
        return enqueue(service(UserGroupRequest.class).list(page(page)), callback);
    }

    //----------------------------------------------------------------------------------------------
    // Channels
    //----------------------------------------------------------------------------------------------

    public static Call requestChannelList(Callback callback, int page) {
        return enqueue(service(ChannelListRequest.class).get(page(page)), callback);
    }

    public static Call requestCommunityList(Callback callback, int page) {
        return enqueue(service(CommunityListRequest.class).get(page(page)), callback);
    }

    /**
     * adult tells that the user agreed to see adult content.
     */
    public static Call requestChannel(Callback callback, String channelId, int page, int quizPage, boolean adult) {
        Map<String, String> opts = page(page);
        // The quizzes of the channel page on their own counter, quiz_page, next to page.
        opts.put("quiz_page", String.valueOf(quizPage));
        opts.put("adult", String.valueOf(adult));
        return enqueue(service(ChannelRequest.class).get(channelId, opts), callback);
    }

    public static Call requestSubChannel(Callback callback, String channelId, String subChannelId, int page, boolean adult) {
        Map<String, String> opts = page(page);
        opts.put("adult", String.valueOf(adult));
        return enqueue(service(ChannelRequest.class).getSubChannel(channelId, subChannelId, opts), callback);
    }

    /**
     * The programmes of the day given as yyyy-MM-dd; an empty date means today.
     */
    public static Call requestChannelGuide(Callback callback, String channelId, String date) {
        Map<String, String> opts = new HashMap<>();
        // The date string is sent as given, including an empty one.
        opts.put("date", date);
        return enqueue(service(ChannelRequest.class).getGuide(channelId, opts), callback);
    }

    public static Call requestGuideSimple(Callback callback) {
        return enqueue(service(GuideRequest.class).get(), callback);
    }

    public static Call requestCloudCommands(Callback callback, String eventId) {
        return enqueue(service(CloudCommandRequest.class).get(eventId), callback);
    }

    public static Call requestProgram(Callback callback, String channelId, String programId, int page) {
        return enqueue(service(ChannelRequest.class).getProgram(channelId, programId, page(page)), callback);
    }

    //----------------------------------------------------------------------------------------------
    // Views statistics
    //----------------------------------------------------------------------------------------------

    /**
     * Reports played and total time; inside a playlist the playlist id is sent.
     */
    public static Call newMediaViews(Callback callback, String collection, String mediaId, String action, long played, long time, boolean withPlaylist, String playlistId) {
        MediaViewsRequest request = service(MediaViewsRequest.class);
        // The flag picks the body class: true sends the playlist id, and false sends a body whose
        // boolean is always false on this branch.
        if (withPlaylist) {
            return enqueue(request.mediaViews(collection, mediaId, new NewMediaViewsStringData(action, played, time, playlistId)), callback);
        }
        return enqueue(request.mediaViews(collection, mediaId, new NewMediaViewsBooleanData(action, played, time, withPlaylist)), callback);
    }

    public static Call newChannelViews(Callback callback, String channelId, String programId, String action, long played, long time, boolean withPlaylist) {
        // Channel views always send the boolean body; there is no playlist id variant here.
        return enqueue(service(MediaViewsRequest.class).channelViews(channelId, programId, new NewMediaViewsBooleanData(action, played, time, withPlaylist)), callback);
    }

    /**
     * Reports one value for the action; inside a playlist the playlist id is sent.
     */
    public static Call mediaViews(Callback callback, String collection, String mediaId, String action, long data, boolean withPlaylist, String playlistId) {
        MediaViewsRequest request = service(MediaViewsRequest.class);
        if (withPlaylist) {
            // Same split as newMediaViews, but with a single data value instead of played and
            // total time.
            return enqueue(request.mediaViews(collection, mediaId, new MediaViewsStringData(action, data, playlistId)), callback);
        }
        return enqueue(request.mediaViews(collection, mediaId, new MediaViewsBooleanData(action, data, withPlaylist)), callback);
    }

    public static Call channelViews(Callback callback, String channelId, String programId, String action, long data, boolean withPlaylist) {
        return enqueue(service(MediaViewsRequest.class).channelViews(channelId, programId, new MediaViewsBooleanData(action, data, withPlaylist)), callback);
    }

    //----------------------------------------------------------------------------------------------
    // Subscriptions and payments
    //----------------------------------------------------------------------------------------------

    /**
     * With all false, the listing the server gives by default.
     */
    public static Call requestUserSubscriptions(Callback callback, String userId, int page, boolean all) {
        Map<String, String> opts = page(page);
        // Sent as "true" or "false" next to the page number.
        opts.put("all", String.valueOf(all));
        return enqueue(service(UserSubscriptionsRequest.class).get(userId, opts), callback);
    }

    public static Call requestUserSubscription(Callback callback, String userId, String subscriptionId) {
        return enqueue(service(UserSubscriptionRequest.class).get(userId, subscriptionId), callback);
    }

    public static Call requestTvOdsUser(Callback callback, String userId, int page, boolean all) {
        Map<String, String> opts = page(page);
        opts.put("all", String.valueOf(all));
        return enqueue(service(UserTvOdsRequest.class).get(userId, opts), callback);
    }

    public static Call requestTvOdUser(Callback callback, String userId, String tvodId) {
        return enqueue(service(UserTvOdsRequest.class).getTvOd(userId, tvodId), callback);
    }

    public static Call subscribeUserGroup(Callback callback, String userGroupId, SubscriptionUserData data) {
        // Failures from this call can be read with parsePaymentError.
        return enqueue(service(SubscribeUserGroupRequest.class).subscribe(userGroupId, data), callback);
    }

    public static Call payTVODVideos(Callback callback, String collection, String mediaId, SubscriptionUserData data) {
        return enqueue(service(PayTVODRequest.class).pay(collection, mediaId, data), callback);
    }

    /**
     * The comment, the reason the user gave, may be null.
     */
    public static Call cancelSubscription(Callback callback, String userId, String subscriptionId, String comment) {
        return enqueue(service(SubscriptionRequest.class).cancel(userId, subscriptionId, comment), callback);
    }

    public static Call reactivateSubscription(Callback callback, String userId, String subscriptionId) {
        return enqueue(service(SubscriptionRequest.class).reactivate(userId, subscriptionId), callback);
    }

    public static Call changeCreditCard(Callback callback, String userId, String subscriptionId, String cardToken) {
        return enqueue(service(SubscriptionRequest.class).changeCard(userId, subscriptionId, new CardTokenData(cardToken)), callback);
    }

    /**
     * Asks whether the server accepts the coupon for the group ("user_groups") or media; a TVOD
     * media also names its tvod_type (null for a group). The reply is a Coupon with its discount.
     */
    public static Call requestCoupon(Callback callback, String collection, String id, String code, String tvodType) {
        // tvodType is passed through as given, null when the coupon is for a user group.
        return enqueue(service(CouponRequest.class).get(collection, id, code, tvodType), callback);
    }

    public static Call NewPagSeguroSessionId(Callback callback, String userGroupId) {
        return enqueue(service(PagSeguroSessionRequest.class).newSession(userGroupId), callback);
    }

    public static Call NewPagSeguroSessionIdTVOD(Callback callback, String collection, String mediaId, String tvodType) {
        return enqueue(service(PagSeguroSessionRequest.class).newSessionTVOD(collection, mediaId, tvodType), callback);
    }

    public static Call requestIuguCardToken(Callback callback, IuguTokenRequestData data) {
        return enqueue(service(IuguTokenRequest.class).createToken(data), callback);
    }

    public static Call requestStripeCardToken(Callback callback, StripeCardData data) {
        return enqueue(service(StripeTokenRequest.class).createToken(data), callback);
    }

    public static Call requestVindiCardToken(String publicKey, Callback callback, VindiTokenRequestData data) {
        // The public key comes first here, before the callback, unlike every other method of this
        // class.
        return enqueue(service(VindiTokenRequest.class).createPaymentProfile(publicKey, data), callback);
    }

    //----------------------------------------------------------------------------------------------
    // Web and stream addresses
    //----------------------------------------------------------------------------------------------

    /**
     * The HLS playlist of a media or channel.
     */
    public static String getDefaultHlsPlayUrl(String collection, String id) {
        // SERVER_ADDR_HTTPS ends in "/", so collection "videos" and id "7" give the base followed
        // by "videos/7/play.m3u8".
        return SERVER_ADDR_HTTPS + collection + "/" + id + "/play.m3u8";
    }

    /**
     * The web player page of a media or channel.
     */
    public static String getDefaultWebViewPlayUrl(String collection, String id) {
        // With collection "channels" and id "5", this gives the base followed by
        // "pages/channels/5/play".
        return SERVER_ADDR_HTTPS + "pages/" + collection + "/" + id + "/play";
    }

    /**
     * The web player page of a media played inside a playlist.
     */
    public static String getDefaultWebViewArchivePlayUrl(String playlistId, String collection, String id) {
        // The playlist id comes before the media's collection and id, as in
        // "pages/playlists/p/videos/7/play".
        return SERVER_ADDR_HTTPS + "pages/playlists/" + playlistId + "/" + collection + "/" + id + "/play";
    }

    /**
     * The WebVTT file of a video's subtitle.
     */
    public static String getDefaultVideoSubtitleUrl(String videoId, String subtitleId) {
        // Video "7" with subtitle "2" gives the base followed by "videos/7/subtitles/2.vtt".
        return SERVER_ADDR_HTTPS + "videos/" + videoId + "/subtitles/" + subtitleId + ".vtt";
    }

    /**
     * The page that shows a file uploaded as a quiz answer; baseUrl ends in "/".
     */
    public static String getDefaultQuizUploadedUrl(String baseUrl, String quizId, String uploadId) {
        // This is built on the given baseUrl, not on SERVER_ADDR_HTTPS, so callers pick which base
        // to use.
        return baseUrl + "quizzes/" + quizId + "/uploads/" + uploadId;
    }

    /**
     * The thumb URL resolved against the server address; an absolute one stays as it is.
     */
    public static String getThumbnailUrl(String thumbUrl) {
        // Uses standard URL resolution: "/img/a.png" replaces the server address's path,
        // "img/a.png" is resolved relative to it, and a full URL with a scheme is returned as it
        // is.
        return HttpUrl.get(SERVER_ADDR_HTTPS).resolve(thumbUrl).toString();
    }
}
