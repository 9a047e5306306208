/*
 * Declares the Retrofit endpoints, grouped into nested service interfaces for members, diaries,
 * events and file upload. Each method returns an unexecuted Call, which the caller must execute or
 * enqueue. Every method sends the fixed ApiUrls.USER_AGENT header string. Paths are relative, so
 * the Retrofit instance's base URL decides the host. Auth values are plain parameters supplied on
 * each call, and Retrofit leaves out a header or query whose value is null.
 */
package tw.gov.calrilor.ttvolunteer.network;

import app.data.user.ApiUrls;

import app.model.auth.AccountRequest;
import app.model.auth.AuthResponse;
import app.model.auth.DatetimeResponse;
import app.model.auth.EmptyResponse;
import app.model.auth.IssueRequest;
import app.model.auth.License;
import app.model.auth.ListResponse;
import app.model.auth.LoginRequest;
import app.model.auth.MemberWrapper;
import app.model.auth.PasswordChangeRequest;
import app.model.auth.PasswordReset;
import app.model.auth.ProfileResponse;
import app.model.auth.RegisterRequest;
import app.model.auth.ResetRequest;
import app.model.auth.ServerTimeResponse;
import app.model.auth.SyncTimeResponse;
import app.model.auth.TimeResponse;
import app.model.auth.TokenResponse;
import app.model.event.EventWrapper;
import app.model.event.PlaceListResponse;

import app.user.api.ApiData;
import app.user.api.diary.DiaryDraft;
import app.user.api.diary.DiaryListResponse;
import app.user.api.diary.Marker;
import app.user.api.diary.Stub;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit services of the app's REST API, relative to the ttvolunteer_api_prefix base URL; the
 * authenticated calls carry the Authorization, UID and RegistrationToken headers.
 */
public interface ApiInterface {

    /**
     * Member account endpoints. register, forgetPassword, login, setPassword and changePassword
     * take no auth header parameters and send only their body and any path value.
     */
    interface UserInterface {
        @Headers(ApiUrls.USER_AGENT)
        @POST("api/member/register")
        Call<DatetimeResponse> register(@Body RegisterRequest body);

        /**
         * The platform key goes out in the path and again inside the body.
         */
        @Headers(ApiUrls.USER_AGENT)
        @POST("api/member/social/{platform}")
        Call<SyncTimeResponse> social(@Header(ApiUrls.HEADER_AUTHORIZATION) String authorization,
                                      @Header(ApiUrls.HEADER_UID) String uid,
                                      @Header(ApiUrls.HEADER_REGISTRATION_TOKEN) String registrationToken,
                                      @Path("platform") String platform,
                                      @Body ResetRequest body);

        /**
         * No auth headers are sent here; the request body alone has to identify the account.
         */
        @Headers(ApiUrls.USER_AGENT)
        @POST("api/member/password/forget")
        Call<TimeResponse> forgetPassword(@Body AccountRequest body);

        /**
         * A GET with no body: the member is identified only by the three headers, so a null token
         * or uid means that header is simply not sent.
         */
        @Headers(ApiUrls.USER_AGENT)
        @GET("api/member/profile")
        Call<ProfileResponse> info(@Header(ApiUrls.HEADER_AUTHORIZATION) String authorization,
                                   @Header(ApiUrls.HEADER_UID) String uid,
                                   @Header(ApiUrls.HEADER_REGISTRATION_TOKEN) String registrationToken);

        @Headers(ApiUrls.USER_AGENT)
        @GET("api/record-book/unit-prefixes")
        Call<ListResponse> getRecordBookUnitPrefix(@Header(ApiUrls.HEADER_AUTHORIZATION) String authorization,
                                                   @Header(ApiUrls.HEADER_UID) String uid,
                                                   @Header(ApiUrls.HEADER_REGISTRATION_TOKEN) String registrationToken);

        /**
         * Login is the only way shown here to get a token without already holding one, since
         * refresh needs the current credentials in its headers.
         */
        @Headers(ApiUrls.USER_AGENT)
        @POST("api/member/login")
        Call<TokenResponse> login(@Body LoginRequest body);

        @Headers(ApiUrls.USER_AGENT)
        @POST("api/member/token")
        Call<AuthResponse> refresh(@Header(ApiUrls.HEADER_AUTHORIZATION) String authorization,
                                   @Header(ApiUrls.HEADER_UID) String uid,
                                   @Header(ApiUrls.HEADER_REGISTRATION_TOKEN) String registrationToken);

        @Headers(ApiUrls.USER_AGENT)
        @POST("api/member/password/reset")
        Call<ServerTimeResponse> setPassword(@Body PasswordReset body);

        /**
         * The account goes out in the path and again inside the body.
         */
        @Headers(ApiUrls.USER_AGENT)
        @PUT("api/member/{account}/password")
        Call<MemberWrapper> changePassword(@Path("account") String account, @Body PasswordChangeRequest body);

        /**
         * License and IssueRequest bodies are written by whatever converter factory the Retrofit
         * instance was built with.
         */
        @Headers(ApiUrls.USER_AGENT)
        @POST("api/member/license")
        Call<EmptyResponse> uploadLicense(@Header(ApiUrls.HEADER_AUTHORIZATION) String authorization,
                                          @Header(ApiUrls.HEADER_UID) String uid,
                                          @Header(ApiUrls.HEADER_REGISTRATION_TOKEN) String registrationToken,
                                          @Body License body);

        @Headers(ApiUrls.USER_AGENT)
        @POST("api/member/record-book")
        Call<EmptyResponse> uploadRecordBook(@Header(ApiUrls.HEADER_AUTHORIZATION) String authorization,
                                             @Header(ApiUrls.HEADER_UID) String uid,
                                             @Header(ApiUrls.HEADER_REGISTRATION_TOKEN) String registrationToken,
                                             @Body IssueRequest body);
    }

    /**
     * Diary endpoints. checkIn and checkout send only Authorization, not UID or RegistrationToken,
     * and take the activity id in the path.
     */
    interface DiaryInterface {
        @Headers(ApiUrls.USER_AGENT)
        @POST("api/activity/{id}/checkin")
        Call<Stub> checkIn(@Header(ApiUrls.HEADER_AUTHORIZATION) String authorization, @Path("id") String activityId);

        /**
         * Answers with Marker where checkIn answers with Stub, so the two responses are parsed
         * into different types.
         */
        @Headers(ApiUrls.USER_AGENT)
        @POST("api/activity/{id}/checkout")
        Call<Marker> checkout(@Header(ApiUrls.HEADER_AUTHORIZATION) String authorization, @Path("id") String activityId);

        /**
         * Both ids are query parameters, so a null activityId or diaryId is dropped from the URL
         * rather than sent as an empty value.
         */
        @Headers(ApiUrls.USER_AGENT)
        @GET("api/diary")
        Call<DiaryListResponse> get(@Header(ApiUrls.HEADER_AUTHORIZATION) String authorization,
                                    @Header(ApiUrls.HEADER_UID) String uid,
                                    @Header(ApiUrls.HEADER_REGISTRATION_TOKEN) String registrationToken,
                                    @Query("activityId") String activityId,
                                    @Query("diaryId") String diaryId);

        /**
         * Uses the same path and query ids as get, but as a PUT carrying the draft body; the
         * answer has the same DiaryListResponse type as get.
         */
        @Headers(ApiUrls.USER_AGENT)
        @PUT("api/diary")
        Call<DiaryListResponse> put(@Header(ApiUrls.HEADER_AUTHORIZATION) String authorization,
                                    @Header(ApiUrls.HEADER_UID) String uid,
                                    @Header(ApiUrls.HEADER_REGISTRATION_TOKEN) String registrationToken,
                                    @Query("activityId") String activityId,
                                    @Query("diaryId") String diaryId,
                                    @Body DiaryDraft body);
    }

    /**
     * Event detail and events near a position; only the variants with an account send the token
     * and uid.
     */
    interface EventInterface {
        /**
         * All four methods share the name get, and Java picks one by argument types: a String
         * account first selects this authenticated event lookup, a single String selects the
         * anonymous one. The id stays in the path while the account goes as a query parameter.
         */
        @Headers(ApiUrls.USER_AGENT)
        @GET("api/event/{id}")
        Call<EventWrapper> get(@Query("account") String account,
                               @Header(ApiUrls.HEADER_AUTHORIZATION) String authorization,
                               @Header(ApiUrls.HEADER_UID) String uid,
                               @Path("id") String eventId);

        @Headers(ApiUrls.USER_AGENT)
        @GET("api/event/{id}")
        Call<EventWrapper> get(@Path("id") String eventId);

        /**
         * Search around a point: latitude, longitude and radius are all query parameters. Because
         * the coordinates are primitive doubles, they can never be null and are always sent.
         */
        @Headers(ApiUrls.USER_AGENT)
        @GET("api/event")
        Call<PlaceListResponse> get(@Query("account") String account,
                                    @Header(ApiUrls.HEADER_AUTHORIZATION) String authorization,
                                    @Header(ApiUrls.HEADER_UID) String uid,
                                    @Query("latitude") double latitude,
                                    @Query("longitude") double longitude,
                                    @Query("radius") int radius);

        @Headers(ApiUrls.USER_AGENT)
        @GET("api/event")
        Call<PlaceListResponse> get(@Query("latitude") double latitude,
                                    @Query("longitude") double longitude,
                                    @Query("radius") int radius);
    }

    interface FileInterface {
        @Multipart
        @Headers(ApiUrls.USER_AGENT)
        @POST("api/file")
        Call<ApiData> upload(@Header(ApiUrls.HEADER_AUTHORIZATION) String authorization,
                             @Part("name") RequestBody name,
                             @Part MultipartBody.Part file);
    }
}
