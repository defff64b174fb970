/*
 * Holds one summary's user details, counters, size bounds and texts as plain serializable fields,
 * each set and read on its own. A new instance reports level 1 and status 1, and 0 or null for the
 * rest. The setters store values exactly as given, with no checks or links between fields.
 */
package app.order;

import java.io.Serializable;

public class Summary implements Serializable{
    private static final long serialVersionUID = -1509982282387986917L;

    private String username = null;
    private int timeoutMs = 0;
    private String city = null;
    private String nickname = null;
    private String phone = null;
    private int total = 0;
    private int discount = 0;
    /**
     * Starts at 1, unlike the other counters, which start at 0.
     */
    private int level = 1;
    private String label = null;
    private String tag = null;
    private int count = 0;
    private int maxSize = 0;
    private int minSize = 0;
    private String description = null;
    private int rating = 0;
    private String title = null;
    /**
     * Starts at 1, so getStatus returns 1 until setStatus is called.
     */
    private int status = 1;
    private String footnote = null;
    private int revision = 0;
    private String ownerName = null;
    private String ownerEmail = null;
    private String ownerPhone = null;

    /**
     * Public field read and written directly, false by default.
     */
    public boolean premium = false;

    public void setLevel(int value) {
        this.level = value;
    }

    public void setTag(String value) {
        this.tag = value;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public void setTotal(int value) {
        this.total = value;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public void setPhone(String value) {
        this.phone = value;
    }

    public void setCity(String value) {
        this.city = value;
    }

    public int getStatus() {
        return this.status;
    }

    public String getNickname() {
        return this.nickname;
    }

    public int getRating() {
        return this.rating;
    }

    public int getDiscount() {
        return this.discount;
    }

    public int getCount() {
        return this.count;
    }

    public int getMinSize() {
        return this.minSize;
    }

    public int getMaxSize() {
        return this.maxSize;
    }

    public String getDescription() {
        return this.description;
    }

    public String getUsername() {
        return this.username;
    }

    public int getLevel() {
        return this.level;
    }

    public String getTag() {
        return this.tag;
    }

    public String getTitle() {
        return this.title;
    }

    public int getTotal() {
        return this.total;
    }

    public String getLabel() {
        return this.label;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getCity() {
        return this.city;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public void setNickname(String name) {
        this.nickname = name;
    }

    public void setRating(int value) {
        this.rating = value;
    }

    public void setDiscount(int value) {
        this.discount = value;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public void setMinSize(int value) {
        // Stored as given; nothing here compares it with maxSize, so callers must keep the bounds
        // in order themselves.
        this.minSize = value;
    }

    public void setMaxSize(int value) {
        this.maxSize = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setTimeoutMs(int value) {
        // Stored as given, with no range check, so zero and negative values are kept as they are.
        this.timeoutMs = value;
    }

    public void setUsername(String value) {
        this.username = value;
    }
}
