/*
 * Reads an event from the response data and exposes its name, check items and a formatted date
 * range. The nested Event holds many fields, but only name, the two dates and the check items have
 * accessors, all static and taking the Event. getCheckItems returns null when the event is absent,
 * while getName and getDateRange throw NullPointerException in that case.
 */
package app.model.event;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import app.user.api.UserInfo;

public class EventWrapper {

    @SerializedName("data")
    private Event event;

    /**
     * Unlike the other getters, an absent event gives null here instead of an exception; the raw
     * list from Event is returned typed as IdName.
     */
    public ArrayList<IdName> getCheckItems() {
        return event == null? null : Event.getCheckItems(event);
    }

    public String getName() {
        return Event.getName(event);
    }

    /**
     * Joins both dates with " - " when both are non-empty, otherwise returns whichever one is set,
     * otherwise an empty string; e.g. start "A" and end "B" gives "A - B", start "A" and end ""
     * gives "A".
     */
    public String getDateRange() {
        String output = "";
        if (!TextUtils.isEmpty(Event.getDateStart(event)) && !TextUtils.isEmpty(Event.getDateEnd(event))) {
            output = Event.getDateStart(event) + " - " + Event.getDateEnd(event);
        }
        else if (!TextUtils.isEmpty(Event.getDateStart(event))) {
            output = Event.getDateStart(event);
        }
        else if (!TextUtils.isEmpty(Event.getDateEnd(event))) {
            output = Event.getDateEnd(event);
        }
        return output;
    }

    public class Event {

        @SerializedName("id")
        private int id;

        @SerializedName("name")
        private String name;

        @SerializedName("description")
        private String description;

        @SerializedName("content")
        private String content;

        /**
         * Declared with empty-string defaults; getDateRange tests with TextUtils.isEmpty, which
         * treats null and empty the same.
         */
        @SerializedName("dateStart")
        private String dateStart = "";

        @SerializedName("dateEnd")
        private String dateEnd = "";

        @SerializedName("recruitStart")
        private String recruitStart = "";

        @SerializedName("recruitEnd")
        private String recruitEnd = "";

        @SerializedName("serviceTimeStart")
        private String serviceTimeStart;

        @SerializedName("serviceTimeEnd")
        private String serviceTimeEnd;

        @SerializedName("limit")
        private int limit;

        @SerializedName("youtubeUrl")
        private String youtubeUrl;

        //服務時數
        @SerializedName("hours")
        private int hours;

        @SerializedName("address")
        private String address;

        /**
         * Category and unit are both parsed into the UserInfo type.
         */
        @SerializedName("category")
        private UserInfo category;

        @SerializedName("unit")
        private UserInfo unit;

        //核銷項目
        @SerializedName("checkItems")
        private ArrayList<IdName> checkItems;

        public static String getName(Event obj) {
            return obj.name;
        }

        public static String getDateStart(Event obj) {
            return obj.dateStart;
        }

        public static String getDateEnd(Event obj) {
            return obj.dateEnd;
        }

        public static ArrayList getCheckItems(Event obj) {
            return obj.checkItems;
        }
    }
}
