package app.model3;

/**
 * One poster of a poster list: its id, price, count, name, icon, type and description.
 */
public class PosterItem {
    private String posterId;
    private int price;
    private int count;
    private String name;
    private String iconUrl;
    private int type;
    private String description;

    public void setPosterId(String posterId) {
        this.posterId = posterId;
    }

    public String getPosterId() {
        return posterId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The poster as the poster grid and its costs read an Item: the price in count, the user's
     * own posters in type, the pay type (1 diamonds) in index, the icon in path and the seconds
     * it adds in text.
     */
    public Item toItem() {
        Item item = new Item();
        item.setKey(posterId);
        item.setName(name);
        item.setCount(price);
        item.setType(count);
        item.setIndex(type);
        item.setPath(iconUrl);
        item.setText(description);
        return item;
    }
}
