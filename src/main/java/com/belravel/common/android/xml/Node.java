/*
 * An in-memory XML element tree that NodeFactory fills through package-private setters and callers
 * read through lookups that never return null. Children keep document order. Lookups scan them in
 * order, match names exactly and, for single results, return the first match. A missing child
 * comes back as a new empty Node, so chains like getChildWithName("A").getTextForChild("B") give
 * "" instead of failing.
 */
package com.belravel.common.android.xml;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An XML element: its name, attributes, text and child elements. A child looked up by a name it
 * doesn't have is an empty Node, so lookups can be chained; missing text and attributes are "".
 */
public class Node {

    private final String name;
    private final HashMap<String, String> attributes = new HashMap<>();
    private final ArrayList<Node> children = new ArrayList<>();
    /**
     * Text starts as "" so an element that never gets text reads as empty.
     */
    private String text = "";

    public Node() {
        this("");
    }

    Node(String name) {
        this.name = name;
    }

    void addChild(Node child) {
        children.add(child);
    }

    void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public Node getChildWithName(String name) {
        for (Node child : children) {
            if (child.name.equals(name)) {
                return child;
            }
        }
        // A fresh detached Node on each miss, so nothing a caller does to it affects the tree.
        return new Node();
    }

    public ArrayList<Node> getChildrenWithName(String name) {
        ArrayList<Node> found = new ArrayList<>();
        for (Node child : children) {
            if (child.name.equals(name)) {
                found.add(child);
            }
        }
        return found;
    }

    public boolean hasChildWithName(String name) {
        for (Node child : children) {
            if (child.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public String getTextForChild(String name) {
        return getChildWithName(name).text;
    }

    public boolean getBooleanChildWithName(String name) {
        // Only the text "true", in any case, gives true; a missing child or any other text gives
        // false.
        return Boolean.parseBoolean(getTextForChild(name));
    }

    public long getLongChildWithName(String name, long defaultValue) {
        try {
            // For example "42" gives 42, while "", "4.2" or a number out of long range gives
            // defaultValue.
            return Long.parseLong(getTextForChild(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String getAttributeWithName(String name) {
        // A repeated attribute name keeps the last value set, and an absent one reads as "".
        String value = attributes.get(name);
        return value == null ? "" : value;
    }
}
