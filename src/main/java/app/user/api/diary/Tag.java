/*
 * Holds one string given at construction, readable through a getter only.
 */
package app.user.api.diary;

public class Tag {
    private String value;

    public Tag(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
