/*
 * Holds the two strings given to the constructor, unchanged and unchecked; no method alters them
 * afterwards.
 */
package com.lanlanex.kig;

/**
 * One member row of the members tree: the member's id and name as the server gives them.
 */
public class LowerItems {
    private String id, name;

    public LowerItems(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
