/*
 * Exposes a profile parsed from the data object through flat getters, each delegating to a static
 * accessor on Profile that reads one field. Every getter dereferences data, so they all throw
 * NullPointerException when the response had no data object. getPhone chooses one of the two phone
 * numbers, and getPlatforms flattens the nested platform objects into a list of their platform
 * strings.
 */
package app.model.auth;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProfileResponse {

    @SerializedName("data")
    private Profile data;

    public String getDisplayName() {
        return  Profile.getDisplayName(data);
    }

    public String getEmail() {
        return Profile.getEmail(data);
    }

    public String getIdNumber() {
        return  Profile.getIdNumber(data);
    }

    public String getName() {
        return Profile.getName(data);
    }

    public String getNumber() {
        return Profile.getNumber(data);
    }

    /**
     * phone1 wins when non-empty, otherwise phone2 is used, otherwise the result is an empty
     * string; e.g. phone1 empty and phone2 "0912" gives "0912".
     */
    public String getPhone() {
        String output = "";
        if (!Profile.getPhone1(data).isEmpty()) {
            output = Profile.getPhone1(data);
        }
        else if (!Profile.getPhone2(data).isEmpty()) {
            output = Profile.getPhone2(data);
        }

        return output;
    }

    public String getPhone1() {
        return  Profile.getPhone1(data);
    }

    public String getPhone2() {
        return Profile.getPhone2(data);
    }

    public String getProfilePhotoUrl() {
        return Profile.getProfilePhotoUrl(data);
    }

    /**
     * Builds a new list on each call, empty when memberPlatforms is null or empty; each entry's
     * platform string is copied in list order, null strings included.
     */
    public ArrayList<String> getPlatforms() {
        ArrayList<String> platforms = new ArrayList<>();
        if (Profile.getPlatforms(data) != null && Profile.getPlatforms(data).size() > 0) {
            for (Platform platform: Profile.getPlatforms(data)) {
                platforms.add(Platform.getPlatform(platform));
            }
        }
        return platforms;
    }

    /**
     * Accessors are static and take the instance, so each outer getter passes the data field in
     * explicitly; the private constructor leaves creating instances to deserialization.
     */
    public class Profile {

        @SerializedName("number")
        private String number;

        @SerializedName("email")
        private String email;

        @SerializedName("name")
        private String name;

        @SerializedName("displayName")
        private String displayName;

        @SerializedName("idNumber")
        private String idNumber;

        /**
         * The photo and phone fields are declared with empty-string defaults, while the other
         * strings and the platform list have none.
         */
        @SerializedName("profilePhotoUrl")
        private String profilePhotoUrl = "";

        @SerializedName("phone1")
        private String phone1 = "";

        @SerializedName("phone2")
        private String phone2 = "";

        @SerializedName("memberPlatforms")
        private ArrayList<Platform> memberPlatforms;

        private Profile() {}

        public static String getEmail(Profile obj) {
            return obj.email;
        }

        public static String getName(Profile obj) {
            return obj.name;
        }

        public static String getNumber(Profile obj) {
            return obj.number;
        }

        public static String getDisplayName(Profile obj) {
            return obj.displayName;
        }

        public static String getIdNumber(Profile obj) {
            return obj.idNumber;
        }

        public static ArrayList<Platform> getPlatforms(Profile obj) {
            return obj.memberPlatforms;
        }

        public static String getProfilePhotoUrl(Profile obj) {
            return obj.profilePhotoUrl;
        }

        public static String getPhone1(Profile obj) {
            return obj.phone1;
        }

        public static String getPhone2(Profile obj) {
            return obj.phone2;
        }
    }

    /**
     * One entry of memberPlatforms; only its platform string is read, through the static
     * getPlatform.
     */
    public class Platform {

        @SerializedName("platform")
        private String platform;

        private Platform() {}

        public static String getPlatform(Platform obj) {
            return obj.platform;
        }
    }
}
