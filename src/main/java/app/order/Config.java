/*
 * Holds a set of settings that each start at a fixed default and change only through their
 * setters. No getter exposes them, so the values are read only by code that has access to the
 * fields.
 */
package app.order;

import java.util.List;

public class Config {
    private int cursor = 0;
    private String label = "";
    private int offset = 0;
    private int limit = 0;
    private List<Object> primaryItems = null;
    private List<Object> extraItems = null;
    private Order order = null;
    private boolean enabled = false;
    private boolean dirty = false;
    private int scale = 1;
    private int step = 1;
    /**
     * Starts at 101, while scale and step start at 1 and the other numbers start at 0.
     */
    private int threshold = 101;
    private int start = 0;
    private int end = 0;

    public void setExtraItems(List<Object> items) {
        this.extraItems = items;
    }

    public void setLimit(int value) {
        this.limit = value;
    }

    public void setDirty(boolean value) {
        this.dirty = value;
    }

    public void setScale(int value) {
        this.scale = value;
    }

    public void setThreshold(int value) {
        this.threshold = value;
    }

    public void setStep(int value) {
        this.step = value;
    }

    public void setStart(int value) {
        this.start = value;
    }

    public void setEnd(int value) {
        this.end = value;
    }

    public void setPrimaryItems(List<Object> items) {
        // Keeps the given list reference itself, so later changes to that list are seen here; the
        // same holds for setExtraItems and setOrder.
        this.primaryItems = items;
    }

    public void setOffset(int value) {
        this.offset = value;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public void setCursor(int value) {
        this.cursor = value;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
