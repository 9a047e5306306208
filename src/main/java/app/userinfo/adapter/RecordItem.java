/*
 * Value holder for one record row: a label shown as the title, a value passed on as the URL when
 * clicked, and whether the divider under the row is hidden.
 */
package app.userinfo.adapter;

public class RecordItem {

    public RecordItem(String label, String value) {
        // Two-argument form keeps the divider visible.
        this(label, value, false);
    }

    public RecordItem(String label, String value, boolean hideLine) {
        this.label = label;
        this.value = value;
        this.hideLine = hideLine;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    /**
     * These initial values are replaced by the constructor, so a null argument leaves the field
     * null.
     */
    private String label = "";
    private String value = "";

    private boolean hideLine = false;

    public boolean isLineHidden() {
        return hideLine;
    }
}
