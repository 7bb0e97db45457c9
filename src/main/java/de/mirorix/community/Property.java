package de.mirorix.community;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree of choices: an id, a text and child nodes. The community API answers its
 * platform data (favoured sports, outdoor qualifications) as such a tree
 * ({"id": 0, "text": "...", "children": [...]}, read with Gson); the app builds its own trees for
 * selection dialogs.
 */
public class Property {

    /**
     * children stays null until it is first asked for, both for nodes built with the constructor
     * and for JSON nodes without children.
     */
    private int id;
    private String text;
    private List<Property> children;

    public Property(final int id, final String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /**
     * @return The child nodes, an empty list for a leaf
     */
    public List<Property> getChildren() {
        // The list is created on first access, so callers never get null and can add to it.
        if (children == null) {
            children = new ArrayList<Property>();
        }
        return children;
    }

    /**
     * Appends a child node.
     */
    public void addChild(final Property child) {
        getChildren().add(child);
    }
}
