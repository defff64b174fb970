/*
 * Describes one product or record row that can be serialized, sorted by its integer sort key, and
 * turned into a SongRequest through toShipment. The record-style setters (setRecordId,
 * setSongName, setCoverUrl and the others) write into the product fields. Product getters such as
 * getProductCode and getProductName therefore return whatever either family of setters stored
 * last. The public selectable and index fields are read and written directly, without accessors.
 */
package app.order;

import app.model5.SongRequest;

import java.io.Serializable;

public class Item implements Serializable, Comparable<Item> {
    private static final long serialVersionUID = 7675297887129311547L;

    private String productCode = null;
    private String productName = null;
    private String description = null;
    private int quantity = 0;
    private int stock = 0;
    private int reorderLevel = 0;
    private int packSize = 1;
    private String barcode = null;
    private String brand = null;
    private String category = null;

    /**
     * Nullable wrapper; compareTo needs a non-null key on both items being compared.
     */
    private Integer sortKey = null;

    private int weight = 0;
    private String label = null;
    private String notes = null;
    private boolean discontinued = false;
    private boolean active = false;
    private boolean featured = false;
    private String imagePath = null;
    private int sequence = 0;
    private int rank = 0;
    private String unit = null;
    private int displayOrder = 0;
    private boolean onSale = false;
    private boolean deleted = false;

    /**
     * Public and true by default, so a new item starts out selectable until a caller clears it.
     */
    public boolean selectable = true;

    /**
     * Starts at -1, which lies outside any valid list position, until a caller assigns a real
     * index.
     */
    public int index = -1;

    public SongRequest toShipment(){
        // Only productCode (as name) and productName (as artist name) come from this item.
        // Priority 1, offset 1 and plays 0 are constants, and remark and both cover values are
        // null, so the other item fields never reach the request.
        SongRequest item = new SongRequest();
        item.setName(getProductCode());
        item.setPriorityValue(1);
        item.setRemark(null);
        item.setArtistNameValue(getProductName());
        item.setCoverUrl(null);
        item.setCoverPath(null);
        item.setOffset(1);
        item.setPlays(0);
        return item;
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    public void setSequence(int value) {
        this.sequence = value;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setBarcode(String code) {
        this.barcode = code;
    }

    public void setDiscontinued(boolean value) {
        this.discontinued = value;
    }

    public void setProductCode(String value) {
        this.productCode = value;
    }

    public void setPackSize(int value) {
        this.packSize = value;
    }

    public void setCategory(String value) {
        this.category = value;
    }

    public void setOnSale(boolean value) {
        this.onSale = value;
    }

    public void setProductName(String value)
    {
        this.productName = value;
    }

    public void setSortKey(Integer key) {
        this.sortKey = key;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setBrand(String value) {
        this.brand = value;
    }

    // Descending by sort key.
    @Override
    public int compareTo(Item other) {
        // Throws NullPointerException if either sort key is null. Trace with this key 5 and other
        // key 3: 3.compareTo(5) is negative, so this item sorts first.
        return other.getSortKey().compareTo(getSortKey());
    }

    public String getDescription() {
        return this.description;
    }

    public int getStock() {
        return this.stock;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public int getSequence() {
        return this.sequence;
    }

    public int getRank() {
        return this.rank;
    }

    public String getUnit() {
        return this.unit;
    }

    public String getBarcode() {
        return this.barcode;
    }

    public String getProductCode() {
        return this.productCode;
    }

    public int getPackSize() {
        return this.packSize;
    }

    public String getCategory() {
        return this.category;
    }

    public String getProductName() {
        return this.productName;
    }

    public Integer getSortKey() {
        return this.sortKey;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public String getBrand() {
        return this.brand;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isOnSale(){
        return this.onSale;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setReorderLevel(int value) {
        this.reorderLevel = value;
    }

    public void setActive(boolean value) {
        this.active = value;
    }

    public void setWeight(int value) {
        this.weight = value;
    }

    public void setFeatured(boolean value) {
        this.featured = value;
    }

    public void setNotes(String value) {
        this.notes = value;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public void setStock(int value){
        this.stock = value;
    }

    /** The record list parsers' names for the fields the record rows read: id, name, cover, plays, score, time. */
    public void setRecordId(String recordId) {
        // Stored in productCode, so getProductCode and the name in toShipment return the record
        // id.
        this.productCode = recordId;
    }

    public void setSongName(String songName) {
        // Stored in productName, which toShipment passes on as the artist name.
        this.productName = songName;
    }

    public void setCoverUrl(String coverUrl) {
        // Stored in description, so getDescription returns the cover url.
        this.description = coverUrl;
    }

    public void setPlayCount(int playCount) {
        // Stored in stock, so getStock returns the play count.
        this.stock = playCount;
    }

    public void setScore(int score) {
        // Stored as decimal text in category, so a score of 85 makes getCategory return "85".
        this.category = String.valueOf(score);
    }

    public void setCreateTime(String createTime) {
        // Writes brand, the same field setDisplayName writes, so whichever of the two runs last
        // decides what getBrand returns.
        this.brand = createTime;
    }
    private boolean starred;

    public void setStarred(boolean starred) {
        this.starred = starred;
    }
    private String songId;

    public void setSongId(String songId) {
        this.songId = songId;
    }
    /** The record's second line, which the family song list shows under its name. */
    public void setDisplayName(String displayName) {
        this.brand = displayName;
    }

    /** The record's file id, which the star-song poster dialog is opened with. */
    private String fid = null;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }
}
