// Stand-in for the outside library me.yokeyword.indexablelistview (not served by any registry): only what this app calls.
package me.yokeyword.indexablelistview;

/**
 * An item of an IndexableStickyListView; it is filed under the first letter of its name.
 */
public abstract class IndexEntity {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
