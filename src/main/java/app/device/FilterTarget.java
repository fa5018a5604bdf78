/*
 * Public flags and tag that ItemFilter tests against its own filter.
 */
package app.device;

public class FilterTarget {

    public int flags;
    public String tag;

    public FilterTarget() {
    }
}
