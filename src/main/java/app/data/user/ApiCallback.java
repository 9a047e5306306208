/*
 * Receives the stages and outcome of an asynchronous API request, success or error.
 */
package app.data.user;

import retrofit2.Response;

import app.user.api.ApiResponse;

public interface ApiCallback<T> {
    void onSuccess(Response<T> res);
    void onError(ApiResponse err);
    void onLoading();
    void onBegin();
}
