/*
 * Holds one string given at construction, readable through a getter only.
 */
package app.user.api.diary;

public class Caption {
    private String value;

    public Caption(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
