/*
 * Checks the ApiUrls page matchers and id extractors against URLs built from the
 * ttvolunteer_api_prefix string resource. The tests run under Robolectric so that resource can be
 * read.
 */
package app.data.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.gov.calrilor.ttvolunteer.R;

@RunWith(RobolectricTestRunner.class)
public class ApiUrlsTest {
    private final Context c = RuntimeEnvironment.getApplication();
    /**
     * Every URL below starts with this prefix, so the expectations follow whatever base the
     * resources define.
     */
    private final String p = c.getString(R.string.ttvolunteer_api_prefix);

    @Test
    public void eventAndDiaryPageMatchers() {
        // A query after the path still matches, but a non-numeric activity id does not. The
        // upper-cased apply-complete URL shows this matcher is expected to ignore case.
        assertTrue(ApiUrls.isActivityMemberUrl(c, p + "/app/activity/2/member?step=1"));
        assertFalse(ApiUrls.isActivityMemberUrl(c, p + "/app/activity/x/member"));
        assertTrue(ApiUrls.isActivityApplyCompleteUrl(c, p.toUpperCase() + "/APP/ACTIVITY/2/APPLY-COMPLETE"));
        // The list and with-id matchers must reject a path with one more segment than they expect.
        assertFalse(ApiUrls.isActivityListUrl(c, p + "/app/activity/2"));
        assertFalse(ApiUrls.isActivityUrlWithId(c, p + "/app/activity/2/member"));
        // The event id is taken from the segment after "event" in any host's path and rebuilt on
        // the prefix. With no id segment the result is the empty string, not null.
        assertEquals(p + "/app/activity/7", ApiUrls.getActivityEventUrl(c, Uri.parse("https://localhost/a/event/7/x")));
        assertEquals("", ApiUrls.getActivityEventUrl(c, Uri.parse("https://localhost/a/event")));
        // The bare diary URL accepts upper case. The diary-activity matcher is expected to reject
        // both a mixed-case path and a trailing check-in segment.
        assertTrue(ApiUrls.isDiaryUrl(c, p + "/APP/DIARY"));
        assertFalse(ApiUrls.isDiaryActivityUrl(c, p + "/APP/diary/activity/3"));
        assertFalse(ApiUrls.isDiaryActivityUrl(c, p + "/app/diary/activity/3/check-in"));
        assertTrue(ApiUrls.hasMapParam(p + "/x?sitemap=1"));
        assertEquals("", ApiUrls.getActivityIdFromPath(p + "/app/diary/activity"));
    }

    @Test
    public void scanPagesCodesAndEditLinks() {
        assertFalse(ApiUrls.isScanInFragment(c, p + "/app/diary/activity/1/check-in#SCAN-IN"));
        assertFalse(ApiUrls.isScanOutFragment(c, p + "/app/diary/activity/1/check-in"));
        // Deep links match regardless of case, but only with a numeric id and nothing after the
        // action; an http scheme fails.
        assertTrue(ApiUrls.isCheckInDeepLink("TTV://activity/12/CHECKIN"));
        assertFalse(ApiUrls.isCheckInDeepLink("ttv://activity/12/checkin/x"));
        assertFalse(ApiUrls.isCheckInDeepLink("ttv://activity/ab/checkin"));
        assertFalse(ApiUrls.isCheckOutDeepLink("http://activity/12/checkout"));
        // The edit id and date are read from the query after the #edit fragment, not from the
        // page's own id and date. A fragment without a date, or a fragment other than edit, yields
        // the empty string.
        String edit = p + "/app/diary/activity/3?id=1&date=x#edit?id=9&date=2024%252F05";
        assertEquals("9", ApiUrls.getDiaryEditId(edit));
        assertEquals("2024//05", ApiUrls.getDiaryEditDate(edit));
        assertEquals("", ApiUrls.getDiaryEditDate(p + "/app/diary/activity/3#edit?id=9"));
        assertEquals("", ApiUrls.getDiaryEditId(p + "/app/diary/activity/3?id=9#view?id=9"));
    }
}
