/*
 * Holds a title and a subtitle; the no-argument constructor sets the subtitle to an empty string
 * and the title stays null until setTitle. hasSubtitle is false for an empty or null subtitle,
 * since the one-argument constructor may store null.
 */
package app.model.event;

import android.text.TextUtils;

/*/^^^^\
草稿
\vvvv^^
*/

public class Draft {

    private String title;

    private String subtitle;

    public Draft() {
        subtitle = "";
    }

    public Draft(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean hasSubtitle() {
        return !TextUtils.isEmpty(subtitle);
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
