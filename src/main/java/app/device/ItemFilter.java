/*
 * Decides whether a FilterTarget passes: its flags must share a bit with the filter's, and its tag
 * must be in the filter's list; flags of 0 or less, or an empty tag, pass that test.
 */
package app.device;

import android.text.TextUtils;

import java.util.ArrayList;

public class ItemFilter {

    public int flags;
    public ArrayList<String> tags = new ArrayList<String>();

    public ItemFilter() {
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public final boolean matchesFlags(FilterTarget item) {
        // For example, item flags 0b0101 match filter flags 0b0100 but not 0b0010.
        return item.flags > 0 ? (item.flags & flags) != 0 : true;
    }

    public final boolean matchesTag(FilterTarget item) {
        return TextUtils.isEmpty(item.tag) || tags.contains(item.tag);
    }

    public void addLevel(int level) {
        flags |= level;
    }

    public int getFlags() {
        return flags;
    }

    public void addTag(String tag) {
        if (!tags.contains(tag)) {
            tags.add(tag);
        }
    }

    public boolean matches(FilterTarget item) {
        return matchesFlags(item) && matchesTag(item);
    }

}
