/*
 * Checks that the social-binding row marks the push button and the facebook button as bound only
 * when the profile's memberPlatforms list names that button's platform. row() parses a profile
 * reply, gives its platforms to a new User, binds a SocialBindViewHolder for a TYPE_SOCIAL item,
 * and encodes the two buttons as "push,facebook" flags.
 */
package app.userinfo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.auth.ProfileResponse;
import app.user.db.User;
import app.userinfo.adapter.SocialBindViewHolder;
import app.userinfo.adapter.UserInfoItem;
import tw.gov.calrilor.ttvolunteer.R;

@RunWith(RobolectricTestRunner.class)
public class PushRowTest {

    /** "push,facebook" flags of the row bound for a user with the profile's platforms (B = bound). */
    private static String row(String platforms) {
        Context context = RuntimeEnvironment.getApplication();
        User user = new User();
        // The platforms go through ProfileResponse parsing, as a server reply would, before they
        // reach the user.
        user.setExtras(new Gson().fromJson("{\"data\":{\"memberPlatforms\":" + platforms + "}}",
                ProfileResponse.class).getPlatforms());
        UserInfoItem item = new UserInfoItem(UserInfoItem.TYPE_SOCIAL, null);
        item.setUserInfo(user);
        // The FrameLayout serves only as the parent the holder is created against.
        SocialBindViewHolder holder = SocialBindViewHolder.create(context, new FrameLayout(context));
        holder.bind(item);
        return flag(holder.itemView.findViewById(R.id.btn_user_info_bind_ttpush)) + ","
                + flag(holder.itemView.findViewById(R.id.btn_user_info_bind_facebook));
    }

    private static String flag(Button button) {
        String bound = RuntimeEnvironment.getApplication().getString(R.string.social_binded);
        // "B" needs both the bound text and a disabled button, and an enabled button gives "-". A
        // disabled button with other text gives "?", which no expected value allows, so such a
        // state fails the test.
        return bound.equals(button.getText().toString()) && !button.isEnabled() ? "B"
                : button.isEnabled() ? "-" : "?";
    }

    @Test
    public void pushRowIsBoundOnlyByItsOwnPlatform() {
        assertEquals("-,-", row("[]"));
        assertEquals("B,-", row("[{\"platform\":\"ttpush\"}]"));
        assertEquals("-,B", row("[{\"platform\":\"facebook\"}]"));
        // The platforms are given in reverse order, and both buttons are still bound.
        assertEquals("B,B", row("[{\"platform\":\"facebook\"},{\"platform\":\"ttpush\"}]"));
    }
}
