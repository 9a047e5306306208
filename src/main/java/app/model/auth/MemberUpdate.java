/*
 * Builds the body of a member update: an outer name read back through getName, and a nested Member
 * written under the key member. The constructor creates an empty Member, then setPassword and
 * setProfilePhotoUrl write into it through its static helpers. Every other Member field keeps its
 * declared default, null for email, name, number, displayName, idNumber and platform, and an empty
 * string for the phones.
 */
package app.model.auth;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MemberUpdate {

    @SerializedName("member")
    private Member member;

    /**
     * Separate from Member.name, which the constructor leaves null.
     */
    private String name;

    public MemberUpdate(String name) {
        this.name = name;
        // Member must exist before either setter runs, because the static helpers write straight
        // into it.
        this.member = new Member();
    }

    public String getName() {
        return name;
    }

    public void setPassword(String password) {
        Member.assignPassword(member, password);
    }

    public void setProfilePhotoUrl(String url) {
        Member.assignProfilePhotoUrl(member, url);
    }

    public class Member {
        @SerializedName("email")
        private String email;

        @SerializedName("name")
        private String name;

        @SerializedName("number")
        private String number;

        @SerializedName("displayName")
        private String displayName;

        @SerializedName("idNumber")
        private String idNumber;

        /**
         * Starts as an empty string, so the key carries an empty value rather than being left out
         * when setPassword is never called.
         */
        @SerializedName("password")
        private String password = "";

        @SerializedName("platform")
        private ArrayList<String> platform;

        /**
         * Shares the JSON key "profilePhotoUrl" with the next field, so it is transient: Gson
         * rejects duplicate names, and only the next field is sent.
         */
        @SerializedName("profilePhotoUrl")
        private transient String avatarUrl = "";

        /**
         * The field that setProfilePhotoUrl writes and that Gson sends under profilePhotoUrl.
         */
        @SerializedName("profilePhotoUrl")
        private String profilePhotoUrl = "";

        @SerializedName("phone1")
        private String phone1 = "";

        @SerializedName("phone2")
        private String phone2 = "";

        /**
         * Writes the password into the given Member and returns the same value, which setPassword
         * does not use.
         */
        public static String assignPassword(Member obj, String cs) {
            obj.password = cs;
            return  cs;
        }

        public static String assignProfilePhotoUrl(Member obj, String cs) {
            obj.profilePhotoUrl = cs;
            return cs;
        }
    }
}
