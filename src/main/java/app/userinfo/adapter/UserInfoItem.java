/*
 * Data for one row of the profile list. It carries a type constant, an optional record, an
 * optional user and a click listener. The adapter reads the type to choose a holder, the holder
 * reads the other fields on bind, and clearListener drops the listener.
 */
package app.userinfo.adapter;

import app.user.db.User;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UserInfoItem {
    /**
     * These values serve both as item types and as RecyclerView view types.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_RECORD = 1;
    public static final int TYPE_INSTALL = 2;
    public static final int TYPE_SOCIAL = 3;
    public static final int TYPE_LOGOUT = 5;


    /**
     * Marker for type parameters; it keeps no values and is kept only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType {
    }

    /**
     * Click callbacks the holders send; in this list they are implemented by UserInfoFragment.
     */
    public interface Listener {
        void editUserInfo();
        void openRecord(String tag, String url);
        void uploadRecordBook();

        void logout();

        void uploadLicense();

        void bindTtpush();

        void installTtpush();

        void bindFacebook();
    }
    /**
     * Fixed at construction; there is no setter.
     */
    private int type;
    private String name;

    /**
     * Null unless a record was passed to the three-argument constructor.
     */
    private RecordItem record;
    private User userInfo;
    private Listener listener;

    /**
     * Delegates with a null record; the two assignments after it set the same values again.
     */
    public UserInfoItem(int type, Listener listener) {
        this(type, null, listener);
        this.type = type;
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    public String getName() {
        return name;
    }

    public RecordItem getRecord() {
        return record;
    }

    public int getType() {
        return type;
    }

    public User getUserInfo() {
        return userInfo;
    }

    /**
     * After this, getListener returns null.
     */
    public void clearListener() {
        this.listener = null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserInfo(User user) {
        this.userInfo = user;
    }

    public UserInfoItem(@ItemType int type, RecordItem record, Listener listener) {
        this.type = type;
        // A null record leaves the field null.
        if (record != null) {
            this.record = record;
        }
        this.listener = listener;
    }
}
