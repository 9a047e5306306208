/*
 * Builds the app's server URLs and the regex patterns that recognise deep links by joining the
 * string resource ttvolunteer_api_prefix with fixed paths, and pulls ids, dates and fragments out
 * of links. Each getter reads the prefix through the Context on every call. Most isXxx checks wrap
 * a getter's string in ^( )$ and test a lowercased link with RegexUtil.matches. Constants under
 * Patterns hold [0-9]+ where an id goes, so getters built on them return regex strings, not usable
 * URLs. The parsing helpers use android.net.Uri and return an empty string rather than null when
 * nothing is found.
 */
package app.data.user;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.util.RegexUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.gov.calrilor.ttvolunteer.R;

public class ApiUrls {

    /**
     * Paths are appended straight to the prefix, so each starts with a slash; CHANGE_PASSWORD_PATH
     * is the only one without the /app segment.
     */
    private static final String UNIT_PATH = "/app/unit";
    private static final String MEMBER_EDIT_PATH = "/app/member/edit";
    private static final String MEMBER_PROFILE_PATH = "/app/member/profile";
    private static final String MEMBER_BOOK_PATH = "/app/member/book";
    private static final String MEMBER_REWARD_PATH = "/app/member/reward";
    private static final String MEMBER_UNIT_PATH = "/app/member/unit";
    private static final String MEMBER_GROUP_PATH = "/app/member/group";
    private static final String MEMBER_TRAINING_PATH = "/app/member/training";
    private static final String MEMBER_ACTIVITY_PATH = "/app/member/activity";
    private static final String MEMBER_INSURANCE_PATH = "/app/member/insurance";
    private static final String DIARY_PATH = "/app/diary";
    private static final String CHANGE_PASSWORD_PATH = "/member/change-pw";
    private static final String ACTIVITY_CATEGORY_PATH = "/app/activity/category";
    private static final String ACTIVITY_PATH = "/app/activity";

    // Patterns
    private static final String DIARY_EDIT_URL_PATTERN = "http://localhost" + DIARY_PATH + "/activity/[0-9]+#edit?id=[0-9]+";
    /**
     * In these regex pieces [0-9]+ matches a numeric activity id, and the text after # is the URL
     * fragment that isScanInFragment and isScanOutFragment compare separately.
     */
    private static final String DIARY_ACTIVITY_PATH = DIARY_PATH + "/activity/[0-9]+";
    private static final String CHECK_IN_SCAN_IN_PATH = DIARY_PATH + "/activity/[0-9]+/check-in#scan-in";
    private static final String CHECK_IN_SCAN_OUT_PATH = DIARY_PATH + "/activity/[0-9]+/check-in#scan-out";
    /**
     * With no fragment in this pattern and the $ anchor added by isCheckInUrl, a link ending in
     * #scan-in or #scan-out does not pass that check.
     */
    private static final String CHECK_IN_PATH = DIARY_PATH + "/activity/[0-9]+/check-in";

    private static final String ACTIVITY_BASE_PATH = ACTIVITY_PATH;
    /**
     * The two checks that use these patterns join them to the prefix without the ^( )$ wrapper the
     * other checks add.
     */
    private static final String ACTIVITY_MEMBER_PATH = ACTIVITY_BASE_PATH + "/[0-9]+/member";
    private static final String ACTIVITY_APPLY_COMPLETE_PATH = ACTIVITY_BASE_PATH + "/[0-9]+/apply-complete";
    // Headers
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_UID = "UID";
    public static final String HEADER_REGISTRATION_TOKEN = "RegistrationToken";
    public static final String LOADING_ERROR = "loading error";

    // Params
    public static final String APP_NAME = "ttv-app";
    /**
     * The value is a whole header line with the name included, which reads "User-Agent:
     * ttv-app/19".
     */
    public static final String USER_AGENT = "User-Agent: " + APP_NAME + "/19";

    /**
     * The raw fragment is compared case-sensitively: a link ending "#scan-in" gives true, while
     * "#Scan-In" or "#scan-in?x=1" give false. The null test keeps equals() off a missing
     * fragment.
     */
    public static boolean isScanInFragment(Context context, String deeplink) {
        Uri uri = Uri.parse(deeplink);
        return uri.getEncodedFragment() != null && !uri.getEncodedFragment().isEmpty() && uri.getEncodedFragment().equals("scan-in");
    }

    public static boolean isCheckInUrl(Context context, String deeplink) {
        // Only the link is lowercased, so uppercase letters in it do not stop a match against the
        // lowercase paths.
        return RegexUtil.matches("^(" + getCheckInUrl(context) + ")$", deeplink.toLowerCase());
    }

    public static boolean isScanOutFragment(Context context, String deeplink) {
        Uri uri = Uri.parse(deeplink);
        return uri.getEncodedFragment() != null && !uri.getEncodedFragment().isEmpty() && uri.getEncodedFragment().equals("scan-out");
    }

    /**
     * Unlike the neighbouring checks, the link is matched exactly as given, with no lowercasing.
     */
    public static boolean isDiaryActivityUrl(Context context, String deeplink) {
        return RegexUtil.matches("^(" + getDiaryActivityUrl(context) + ")$", deeplink);
    }

    public static boolean isDiaryUrl(Context context, String deeplink) {
        return RegexUtil.matches("^(" + getDiaryUrl(context) + ")$", deeplink.toLowerCase());
    }

    /**
     * This is a plain substring test over the whole link, so "map=" counts wherever it appears, in
     * the query, the fragment or the tail of a longer parameter name.
     */
    public static boolean hasMapParam(String deeplink) {
        return deeplink.contains("map=");
    }

    public static boolean isActivityMemberUrl(Context context, String deeplink) {
        return RegexUtil.matches(getApiPrefix(context) + ACTIVITY_MEMBER_PATH, deeplink.toLowerCase());
    }

    public static boolean isActivityApplyCompleteUrl(Context context, String deeplink) {
        return RegexUtil.matches(getApiPrefix(context) + ACTIVITY_APPLY_COMPLETE_PATH, deeplink.toLowerCase());
    }

    /**
     * The escaped slash and [0-9]+ require one numeric segment after the activity path: prefix +
     * "/app/activity/15" matches, while prefix + "/app/activity/15/member" does not.
     */
    public static boolean isActivityUrlWithId(Context context, String deeplink) {
        return RegexUtil.matches("^(" + getActivityUrl(context) + "\\/[0-9]+)$", deeplink.toLowerCase());
    }

    public static boolean isActivityListUrl(Context context, String deeplink) {
        return RegexUtil.matches("^(" + getActivityListUrl(context) + ")$", deeplink.toLowerCase());
    }

    /**
     * Same shape as isActivityUrlWithId: one trailing numeric id after the unit path and nothing
     * else.
     */
    public static boolean isUnitUrlWithId(Context context, String deeplink) {
        return RegexUtil.matches("^(" + getUnitUrl(context) + "\\/[0-9]+)$", deeplink.toLowerCase());
    }

    public static boolean isMemberProfileUrl(Context context, String deeplink) {
        return RegexUtil.matches("^(" + getMemberProfileUrl(context) + ")$", deeplink.toLowerCase());
    }

    public static boolean isChangePasswordUrl(Context context, String deeplink) {
        return RegexUtil.matches("^(" + getChangePasswordUrl(context) + ")$", deeplink.toLowerCase());
    }

    /**
     * Read from resources on every call, so every URL and pattern in this class follows the prefix
     * configured for the build.
     */
    private static String getApiPrefix(Context context) {
        return context.getString(R.string.ttvolunteer_api_prefix);
    }

    /**
     * Get check-in scan-in url regex pattern string
     */
    public static String getCheckInScanInUrl(Context context) {
        return getApiPrefix(context) + CHECK_IN_SCAN_IN_PATH;
    }

    public static String getCheckInUrl(Context context) {
        return getApiPrefix(context) + CHECK_IN_PATH;
    }

    public static String getCheckInScanOutUrl(Context context) {
        return getApiPrefix(context) + CHECK_IN_SCAN_OUT_PATH;
    }

    /**
     * Returns "" when the link has no fragment, the fragment lacks "edit", or the fragment's own
     * query has no date parameter.
     */
    public static String getDiaryEditDate(String deeplink) {
        Uri uri = Uri.parse(deeplink);
        String date = "";
        if (uri.getEncodedFragment() != null && !uri.getEncodedFragment().isEmpty()) {
            if (uri.getEncodedFragment().contains("edit")) {
                // The date sits in the fragment's own query after "#edit?", so the fragment is
                // parsed on its own.
                date = Uri.parse(uri.getEncodedFragment()).getQueryParameter("date");
                if (date == null) {
                    date = "";
                } else {
                    date = date.replaceAll("%2F", "//");
                }
            }
        }
        return date;
    }

    /**
     * Get diary activity url regex pattern string
     */
    public static String getDiaryActivityUrl(Context context) {
        return getApiPrefix(context) + DIARY_ACTIVITY_PATH;
    }

    /**
     * Returns "" unless the fragment contains "edit" and its own query (after "#edit?") holds an id.
     */
    public static String getDiaryEditId(String deeplink) {
        Uri uri = Uri.parse(deeplink);
        String id = "";
        if (uri.getEncodedFragment() != null && !uri.getEncodedFragment().isEmpty()) {
            if (uri.getEncodedFragment().contains("edit")) {
                id = Uri.parse(uri.getEncodedFragment()).getQueryParameter("id");
                if (id == null) {
                    id = "";
                }
            }
        }
        return id;
    }

    public static String getDiaryUrl(Context context) { return getApiPrefix(context) + DIARY_PATH; }

    public static String getActivityUrl(Context context) {
        return getApiPrefix(context) + ACTIVITY_BASE_PATH;
    }

    /**
     * @return activity ID
     */
    public static String getActivityIdFromPath(String url) {
        // The method returns the segment after the first "activity" segment that has one: path
        // /app/activity/12/member gives [app, activity, 12, member] and returns "12". The i + 2
        // size test keeps get(i + 1) in range.
        List<String> segments = Uri.parse(url).getPathSegments();
        if(segments.size() >= 2){
            for(int i = 0; i < segments.size(); i++){
                if(segments.get(i).equals("activity") && segments.size() >= i + 1 + 1){
                    return segments.get(i + 1);
                }
            }
        }
        return "";
    }

    public static String getActivityListUrl(Context context) {
        return getApiPrefix(context) + ACTIVITY_BASE_PATH;
    }


    /**
     * The method finds the first "event" segment followed by another and rebuilds it under the
     * activity path: a URI with path /event/8 yields getActivityUrl(context) + "/8". It returns ""
     * when no such pair exists.
     */
    public static String getActivityEventUrl(Context context, Uri uri) {
        List<String> segments = uri.getPathSegments();
        if(segments.size() >= 2){
            for(int i = 0; i < segments.size(); i++){
                if(segments.get(i).equals("event") && segments.size() >= i + 1 + 1){
                    return getActivityUrl(context) + "/" + segments.get(i + 1);
                }
            }
        }

        return "";
    }

    /**
     * A new mutable map is built on every call, and the token is stored unchanged, so any scheme
     * word such as "Bearer " must already be part of it.
     */
    public static Map<String, String> createAuthHeader(String token){
        Map<String, String> map = new HashMap<>();
        map.put(HEADER_AUTHORIZATION, token);
        return map;
    }

    public static String getUnitUrl(Context context) {
        return getApiPrefix(context) + UNIT_PATH;
    }

    public static String getMemberEditUrl(Context context) {
        return getApiPrefix(context) + MEMBER_EDIT_PATH;
    }

    public static String getMemberProfileUrl(Context context) {
        return getApiPrefix(context) + MEMBER_PROFILE_PATH;
    }

    public static String getMemberActivityUrl(Context context) {
        return getApiPrefix(context) + MEMBER_ACTIVITY_PATH;
    }

    public static String getMemberGroupUrl(Context context) {
        return getApiPrefix(context) + MEMBER_GROUP_PATH;
    }

    public static String getMemberInsuranceUrl(Context context) {
        return getApiPrefix(context) + MEMBER_INSURANCE_PATH;
    }

    public static String getChangePasswordUrl(Context context) {
        return getApiPrefix(context) + CHANGE_PASSWORD_PATH;
    }

    public static String getMemberBookUrl(Context context) {
        return getApiPrefix(context) + MEMBER_BOOK_PATH;
    }

    public static String getMemberRewardUrl(Context context) {
        return getApiPrefix(context) + MEMBER_REWARD_PATH;
    }

    public static String getMemberTrainingUrl(Context context) {
        return getApiPrefix(context) + MEMBER_TRAINING_PATH;
    }

    public static String getMemberUnitUrl(Context context) {
        return getApiPrefix(context) + MEMBER_UNIT_PATH;
    }

    /**
     * Logs a page load that ended with something other than LOADING_ERROR.
     */
    public static void logLoadError(String error) {
        Log.d("ApiUrls", "Page load: " + error);
    }

    public static boolean isCheckInDeepLink(String deeplink){
        return RegexUtil.matches("^(ttv://activity/[0-9]+/checkin)$", deeplink.toLowerCase());
    }

    public static boolean isCheckOutDeepLink(String deeplink){
        return RegexUtil.matches("^(ttv://activity/[0-9]+/checkout)$", deeplink.toLowerCase());
    }
}
