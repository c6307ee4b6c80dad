package com.bellelin.network;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * REST routes of the e-mail account backend. Each body is a JSON object of strings; the answer
 * is read as plain JSON (e.g. IdentityId and Token).
 */
public interface WebServices {

    // body {email, password} or {email, reset, password}
    @POST("login")
    Call<Object> login(@Body HashMap<String, String> body);

    // body {name, email, password}
    @POST("signup")
    Call<Object> signup(@Body HashMap<String, String> body);

    // body {email}
    @POST("forgot-password")
    Call<Object> forgotPassword(@Body HashMap<String, String> body);
}
