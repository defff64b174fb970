package app.model3;

import java.util.List;

/**
 * A tab of the gift list: its name, its place in the tab order and the ids of the gifts in it.
 */
public class GiftCategory {
    private String name;
    private int sort;
    private List<String> giftIds;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getSort() {
        return sort;
    }

    public void setGiftIds(List<String> giftIds) {
        this.giftIds = giftIds;
    }

    public List<String> getGiftIds() {
        return giftIds;
    }
}
