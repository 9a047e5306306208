/*
 * Pairs an integer id with a name; the constructor takes only the id and sets the name to an empty
 * string, while deserialized instances take both from JSON.
 */
package app.model.event;

import com.google.gson.annotations.SerializedName;

public class IdName {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    public IdName(int id) {
        this.id = id;
        this.name = "";
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
