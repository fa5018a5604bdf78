/*
 * Returns the given list emptied in place, or a new empty ArrayList when it is null.
 */
package app.device;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    public static List reuseList(List list) {
        if (list == null) {
            list = new ArrayList(0);
        } else {
            list.clear();
        }

        return list;
    }
}
