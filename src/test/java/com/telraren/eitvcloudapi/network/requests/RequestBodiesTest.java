/*
 * Serializes request bodies with the Gson converter Retrofit uses for a call, then parses the
 * written bytes back into JSON, so each assertion sees the field names as they would go on the
 * wire. No request is made, and the address only lets the builder build.
 */
package com.telraren.eitvcloudapi.network.requests;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telraren.eitvcloudapi.network.requests.posts.login.FormSocialUser;
import com.telraren.eitvcloudapi.network.requests.posts.login.FormUser;
import com.telraren.eitvcloudapi.network.requests.posts.login.FormUserData;
import com.telraren.eitvcloudapi.network.requests.posts.login.LoginData;
import com.telraren.eitvcloudapi.network.requests.posts.login.SocialUserData;

import java.lang.annotation.Annotation;

import okhttp3.RequestBody;
import okio.Buffer;
import org.junit.Test;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The request bodies reach the server under the JSON names it reads.
 */
public class RequestBodiesTest {

    private final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://127.0.0.1/")
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    /**
     * Looks up the converter for the body's runtime class with no parameter or method annotations,
     * writes the converted body into an Okio buffer and reads it back as UTF-8 JSON. A body that
     * does not serialize to a JSON object makes getAsJsonObject throw.
     */
    private JsonObject send(Object body) throws Exception {
        RequestBody requestBody = retrofit.<Object>requestBodyConverter(body.getClass(),
                new Annotation[0], new Annotation[0]).convert(body);
        Buffer buffer = new Buffer();
        requestBody.writeTo(buffer);
        return JsonParser.parseString(buffer.readUtf8()).getAsJsonObject();
    }

    @Test
    public void bodiesUseTheServerFieldNames() throws Exception {
        // The login body carries the e-mail under login and the password under password.
        JsonObject login = send(new LoginData("ana@example.com", "secret1"));
        assertEquals("ana@example.com", login.get("login").getAsString());
        assertEquals("secret1", login.get("password").getAsString());

        // The two confirmation fields must appear nested under a user object, matching FormUser's
        // user field.
        FormUser form = new FormUser();
        form.user = new FormUserData();
        form.user.email_confirmation = "ana@example.com";
        form.user.password_confirmation = "secret1";
        JsonObject user = send(form).getAsJsonObject("user");
        assertEquals("ana@example.com", user.get("email_confirmation").getAsString());
        assertEquals("secret1", user.get("password_confirmation").getAsString());

        // The social login also nests under user, with the token under access_token and the
        // provider under provider.
        FormSocialUser social = new FormSocialUser();
        social.user = new SocialUserData("token-1", "facebook");
        JsonObject socialUser = send(social).getAsJsonObject("user");
        assertEquals("token-1", socialUser.get("access_token").getAsString());
        assertEquals("facebook", socialUser.get("provider").getAsString());
    }
}
