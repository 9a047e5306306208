/*
 * Parses a list of id-name items under data, and getData returns an empty list instead of null
 * when the key is absent; each Item's toString yields its name, or an empty string when the name
 * is null.
 */
package app.model.auth;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListResponse {

    @SerializedName("data")
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        // The empty list is created fresh on each call, so adding to it does not change this
        // response.
        return  data == null? new ArrayList<Item>() : data;
    }

    public static class Item {

        @SerializedName("name")
        private String name;

        @SerializedName("id")
        private int id;

        public Item(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return name == null? "" : name;
        }
    }
}
