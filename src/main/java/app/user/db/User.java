/*
 * Holds the signed-in user's profile, both as the single-key row of the Room table user and as a
 * Parcelable. fromToken fills a new User from a JWT's claims, and getAuthorization and
 * isTokenExpired read the stored token. The phone setters pass values through
 * DesedeCipher.encrypt, and getPhone1, getPhone2 and getPhones decrypt them. extras is not a
 * column and lives only in memory and in parcels. Every string field starts as "", but most
 * setters accept null.
 */
package app.user.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import app.util.DesedeCipher;

import com.auth0.android.jwt.JWT;

import java.util.ArrayList;
import java.util.Date;

@Entity(tableName = "user")
public class User implements Parcelable {
    private final static String EMPTY = "";
    private final static String EMAIL = "email";
    private final static String ACCOUNT = "account";
    private final static String NAME = "name";
    private final static String DISPLAY_NAME = "display_name";
    private final static String NUMBER = "number";
    private final static String TOKEN = "token";
    private final static String PHOTO_LINK = "photo_link";
    private final static String PHONE1 = "phone1";
    private final static String PHONE2 = "phone2";

    public User() {
    }

    /**
     * Copies the name, number, email and account claims from the parsed token and keeps the token
     * string itself; displayName, photoLink and the phones keep their "" defaults.
     */
    public static User fromToken(String token) {
        User user = new User();
        JWT jwt = new JWT(token);
        user.setToken(token);
        user.setName(jwt.getClaim(NAME).asString());
        user.setNumber(jwt.getClaim(NUMBER).asString());
        user.setEmail(jwt.getClaim(EMAIL).asString());
        user.setAccount(jwt.getClaim(ACCOUNT).asString());
        return user;
    }

    @ColumnInfo(name = EMAIL)
    private String email = EMPTY;
    /**
     * account is the primary key, so a REPLACE insert overwrites the stored user with the same
     * account.
     */
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = ACCOUNT)
    private String account = EMPTY;
    @ColumnInfo(name = NAME)
    private String name = EMPTY;
    @ColumnInfo(name = DISPLAY_NAME)
    private String displayName = EMPTY;
    @ColumnInfo(name = NUMBER)
    private String number = EMPTY;
    @ColumnInfo(name = TOKEN)
    private String token = EMPTY;
    @ColumnInfo(name = PHOTO_LINK)
    private String photoLink = EMPTY;
    @ColumnInfo(name = PHONE1)
    private String phone1 = EMPTY;
    @ColumnInfo(name = PHONE2)
    private String phone2 = EMPTY;
    @Ignore
    private ArrayList<String> extras = new ArrayList<>();

    /**
     * Builds an Authorization header value, e.g. token "abc" gives "Bearer abc"; an empty token
     * gives "" rather than "Bearer ".
     */
    public String getAuthorization() {
        return getToken().isEmpty() ? EMPTY : "Bearer " + getToken();
    }

    /**
     * Parses the stored token again on each call and compares its expiry with the current clock,
     * so a token expiring at exactly this moment is not yet reported as expired.
     */
    public boolean isTokenExpired() {
        JWT jwt = new JWT(getToken());
        final Date now = new Date(System.currentTimeMillis());
        return jwt.getExpiresAt().before(now);
    }

    public String getEmail() {
        return email;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    /**
     * The setter and the parcel constructor can store null here; callers get "" instead.
     */
    public String getDisplayName() {
        return displayName == null ? EMPTY : displayName;
    }

    public String getNumber() {
        return number;
    }

    public String getToken() {
        return token;
    }

    public String getPhotoLink() {
        return photoLink;
    }

    /**
     * Prefers phone1 and falls back to phone2 only when phone1 is empty, e.g. phone1 "" and phone2
     * set returns phone2.
     */
    public String getPhone() {
        if (phone1.isEmpty()) {
            return phone2;
        } else {
            return phone1;
        }
    }

    public String getPhone1() {
        // A non-empty field is decrypted. An empty or null field returns "".
        if (!TextUtils.isEmpty(phone1)) {
            return DesedeCipher.decrypt(phone1);
        }
        return EMPTY;
    }

    public String getPhone2() {
        if (!TextUtils.isEmpty(phone2)) {
            return DesedeCipher.decrypt(phone2);
        }
        return EMPTY;
    }

    /**
     * Lists only the phones that are set, decrypted, in phone1-then-phone2 order; with neither set
     * it returns an empty list.
     */
    public ArrayList<String> getPhones() {
        ArrayList<String> phones = new ArrayList<>();
        if (!TextUtils.isEmpty(phone1)) {
            phones.add(getPhone1());
        }
        if (!TextUtils.isEmpty(phone2)) {
            phones.add(getPhone2());
        }

        return phones;
    }

    /**
     * setExtras may store null, so the list is recreated on demand; the returned list is the field
     * itself, so adding to it changes this user.
     */
    public ArrayList<String> getExtras() {
        if (extras == null) {
            extras = new ArrayList<>();
        }
        return extras;
    }

    /**
     * Neither phone field can be null here: both start as "" and the setters assign them only for
     * non-empty input.
     */
    public boolean isPhoneEmpty() {
        return phone1.trim().isEmpty() && phone2.trim().isEmpty();
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPhotoLink(String photoLink) {
        this.photoLink = photoLink;
    }

    public void setExtras(ArrayList<String> extras) {
        this.extras = extras;
    }

    /**
     * Encrypts before storing; a null or empty argument is ignored, so a phone that is already set
     * cannot be cleared through this setter.
     */
    public void setPhone1(String phone1) {
        if (!TextUtils.isEmpty(phone1)) {
            this.phone1 = DesedeCipher.encrypt(phone1);
        }
    }

    public void setPhone2(String phone2) {
        if (!TextUtils.isEmpty(phone2)) {
            this.phone2 = DesedeCipher.encrypt(phone2);
        }
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that User(Parcel) reads back one for one; changing the
     * order on either side shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getEmail());
        dest.writeString(getAccount());
        dest.writeString(getName());
        dest.writeString(getDisplayName());
        dest.writeString(getNumber());
        dest.writeString(getToken());
        dest.writeString(getPhotoLink());
        dest.writeStringList(extras);
        dest.writeString(phone1);
        dest.writeString(phone2);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    private User(Parcel in) {
        setEmail(in.readString());
        setAccount(in.readString());
        setName(in.readString());
        setDisplayName(in.readString());
        setNumber(in.readString());
        setToken(in.readString());
        setPhotoLink(in.readString());
        // the list is written with writeStringList, so it is read back in the same format
        setExtras(in.createStringArrayList());
        setPhone1(in.readString());
        setPhone2(in.readString());
    }

}
