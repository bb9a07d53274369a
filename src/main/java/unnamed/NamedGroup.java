/*
 * Pairs a public name with a Vector of SpriteState items kept in insertion order; get casts each
 * one back and throws for an index outside 0 to size() - 1.
 */
package unnamed;

import java.util.Vector;

public final class NamedGroup {

    public String name;
    private Vector items;

    public NamedGroup(String name) {
        this.name = name;
        items = new Vector();
    }

    public final void add(SpriteState item) {
        items.addElement(item);
    }

    public final int size() {
        return items.size();
    }

    public final SpriteState get(int index) {
        return (SpriteState) items.elementAt(index);
    }
}
