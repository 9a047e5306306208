/*
 * Gson model of the server's common reply envelope: a numeric code, where SUCCESS_CODE marks
 * success, plus an error message.
 */
package app.user.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiResponse {
    public static final int SUCCESS_CODE = 8301;
    @Expose
    @SerializedName("code")
    private int code = -1;

    @SerializedName("error")
    private ErrorInfo error = new ErrorInfo();

    public static ApiResponse fromJson(String str) {
        // Null or empty text yields a default response that is not a success and has an empty
        // message.
        if (TextUtils.isEmpty(str)) {
            return new ApiResponse();
        } else {
            Gson gson = new Gson();
            return gson.fromJson(str, ApiResponse.class);
        }
    }

    public static ApiResponse success() {
        ApiResponse resp = new ApiResponse();
        resp.setCode(ApiResponse.SUCCESS_CODE);
        return resp;
    }

    private void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return error.message;
    }

    public String formatError(String msg) {
        // Appends the code in parentheses; for example, "Failed" with code 500 gives
        // "Failed(500)".
        return msg + "(" + code + ")";
    }

    public boolean isSuccess() {
        return code == SUCCESS_CODE;
    }

    public void setErrorMessage(String msg) {
        error.message = msg;
    }

    public static class ErrorInfo {
        @SerializedName("message")
        private String message = "";

        private ErrorInfo() {
        }
    }
}
