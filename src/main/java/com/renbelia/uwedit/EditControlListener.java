package com.renbelia.uwedit;

/**
 * Setters of an edit control; each call changes a single property.
 */
public interface EditControlListener {
    void setPath(String path);
    void setFlagPair(boolean rightFlagValid, boolean leftFlagValid);
    void reset();
    void setLevel(int level);
    void setVisible(boolean visible);
    void setIndex(int index);
    void setSize(int size);
    void setEnabledFlag(boolean enabled);
    void setOffset(int offset);
}
