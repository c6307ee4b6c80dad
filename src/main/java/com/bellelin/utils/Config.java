/*
 * Holds compile-time constants read elsewhere in the app: the server environment, the AWS region
 * and identity pool, login provider domains, S3 bucket names, keys for third-party services, and
 * the base URL for the login and signup REST routes. It has no behaviour of its own.
 */
package com.bellelin.utils;

import com.amazonaws.regions.Regions;

/**
 * All members are static final constants, so changing a value requires rebuilding the app.
 */
public class Config {

    // ENV to use for servers
    public static final ENV environment = ENV.PROD;

    public static final String APP_SEE_API_KEY      = "YOUR_APPSEE_API_KEY";

    public static final String PUBNUB_PUBLISH_KEY   = "YOUR_PUBNUB_PUBLISH_KEY";
    public static final String PUBNUB_SUBSCRIBE_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";
    public static final String PUBNUB_SECRET_KEY    = "";

    /**
     * The three server environments that can be assigned to environment.
     */
    public enum ENV {
        DEV, PROD, STAGING
    }

    public static final Regions REGION = Regions.EU_WEST_1; // AWS Region where the identity provider is configured

    public static final String LOGIN_PROVIDER_FACEBOOK = "graph.facebook.com";
    public static final String LOGIN_PROVIDER_GOOGLE   = "accounts.google.com";

    public static final String IDENTITY_POOL_ID = "YOUR_IDENTITY_POOL_ID";
    /**
     * All three bucket constants currently hold the same name, so profile pictures, car pictures
     * and chat content share one bucket.
     */
    public static final String S3_PROFILE_PIC_BUCKET  = "bellelin-prod";
    public static final String S3_CAR_PIC_BUCKET      = "bellelin-prod";
    public static final String S3_CHAT_BUCKET         = "bellelin-prod";

    public static final int VP_NUM_OF_WEEKS = 5;
    public static final int VP_NUM_OF_SINGLE_TRIP_MONTH = 2;

    public static final String MOBI_HELP_APP_ID_EN = "YOUR_MOBI_HELP_APP_ID_EN";
    public static final String MOBI_HELP_APP_SECRET_EN = "YOUR_MOBI_HELP_APP_SECRET_EN";

    public static final String MOBI_HELP_APP_ID_DE = "YOUR_MOBI_HELP_APP_ID_DE";
    public static final String MOBI_HELP_APP_SECRET_DE = "YOUR_MOBI_HELP_APP_SECRET_DE";


    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";


    // SNS platform application ARN for the GCM application. GCM_SENDER_ID is the project number provided by GCM.
    public static final String SNS_PLATFORM_APPLICATION_ARN = "YOUR_SNS_PLATFORM_APPLICATION_ARN";
    public static final String GCM_SENDER_ID                = "YOUR_GCM_SENDER_ID";
    public static final String KEY_GOOGLE_WEB_CLIENT_ID     = "YOUR_GOOGLE_WEB_CLIENT_ID";
    public static final String KEY_GOOGLE_ANDROID_CLIENT_ID = "YOUR_GOOGLE_ANDROID_CLIENT_ID";

    /**
     * Developer-provider name passed with the email signup identity, kept alongside the social
     * login provider domains above.
     */
    public static final String developerProvider="mailsignup.weride";

    // Base URL of the REST routes of WebServices (login, signup, forgot password)
    public static final String API_BASE_URL = "http://localhost:8089/";

}
