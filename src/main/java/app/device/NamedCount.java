/*
 * Pairs a name with an integer count, both public fields with plain getters.
 */
package app.device;

public class NamedCount {
    public String name;
    public int count;

    public NamedCount(String name, int count) {
        this.count = count;
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }


}
