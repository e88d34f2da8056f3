/*
 * Abstract base that holds a label string for subclasses to set, with selection state left to each
 * subclass.
 */
package com.baidu.dusecurity.commonui.materialedittext.item;

public abstract class LabeledItem {
    protected String label;

    public abstract boolean isSelected();

    public final String getLabel() {
        return label;
    }
}
