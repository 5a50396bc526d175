/*
 * Sends two real home requests to the test server from AppTestCase, the second made after
 * setKeepRunningCalls(true), then cancels all and waits for both outcomes. The first call must end
 * cancelled with an error, while the second must still get a successful reply.
 */
package com.telraren.eitvcloudapi.network;

import static org.junit.Assert.assertTrue;

import com.telraren.eitvplay.AppTestCase;

import org.junit.Test;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * HttpRequester's rule for a call that must outlive the screen that made it.
 */
public class HttpRequesterTest extends AppTestCase {

    @Test
    public void cancelAllRequestsSparesACallMadeToKeepRunning() {
        Reply cancelled = new Reply();
        Call cancelledCall = HttpRequester.requestHome(cancelled, 1);
        // Set between the two requests, so only the second one is marked to keep running.
        HttpRequester.setKeepRunningCalls(true);
        Reply kept = new Reply();
        HttpRequester.requestHome(kept, 1);

        HttpRequester.cancelAllRequests();
        // await idles the main looper until both callbacks have fired, and fails after 20 s.
        await(() -> cancelled.error != null && kept.response != null);

        assertTrue(cancelledCall.isCanceled());
        assertTrue(kept.response.isSuccessful());
    }

    private static class Reply implements Callback {
        Response response;
        Throwable error;

        @Override
        public void onResponse(Call call, Response response) {
            this.response = response;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            this.error = t;
        }
    }
}
