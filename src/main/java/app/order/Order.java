/*
 * Carries one order's contact, address and delivery fields, and toShipment turns them into a
 * SongRequest. That conversion picks its cover values either from the zip code or from the two
 * address lines, depending on whether a non-blank state is set. Static helpers classify plain int
 * values: normalizeMode folds any value into 0 to 7, isStandardMode and isAlternateMode test
 * groups of those modes, and mapCode turns a mode into a code that isValidCode accepts.
 */
package app.order;

import app.model5.SongRequest;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable {
    private static final long serialVersionUID = 3793176684639446080L;

    private String title = null;
    private String notes = null;
    private String addressLine1 = null;
    private String addressLine2 = null;
    private String company = null;
    private String phone = null;
    private String email = null;
    private String mobile = null;
    private String zipCode = null;
    private String reference = null;
    private String country = null;
    /**
     * Both lists are kept and returned as the same references passed to setItems and setOptions,
     * so callers share them.
     */
    private ArrayList<String> items = null;
    private ArrayList<String> options = null;
    private String memo = null;
    private int quantity = 0;
    private int pieces = 0;
    private int rank = 0;
    private String trackingCode = null;
    private int priority = 0;
    private int flags = 0;

    private String deliveryName = null;
    private String deliveryTo = null;
    private String deliveryNote = null;

    private boolean express = false;
    private boolean verified = false;

    private int status = 0;

    private int type = 0;

    private String nickname = null;

    private String tag = null;

    private String shippingNote = null;

    /**
     * Public field read and written directly; it starts at -1, while multiplier below starts at 1.
     */
    public int lineNumber = -1;

    public int multiplier = 1;

    private String state = null;

    // When a state is set, the zip code is used as cover url and no cover path is given.
    public SongRequest toShipment(){
        // The name comes from deliveryName, the artist name from deliveryTo and the label from
        // deliveryNote. Remark is null and priority is always 1.
        SongRequest order = new SongRequest();

        order.setName(deliveryName);

        order.setRemark(null);
        order.setPriorityValue(1);
        order.setArtistNameValue(deliveryTo);

        // The state is trimmed before the check, so a state of "  " counts as unset and the
        // address lines are used. A state of "NY" selects the zip code instead.
        if(state != null && state.trim().length() > 0) {
            order.setCoverUrl(zipCode);
            order.setCoverPath(null);
        }else{
            order.setCoverUrl(addressLine2);
            order.setCoverPath(addressLine1);
        }
        order.setLabel(deliveryNote);

        return order;
    }

    // Known modes map to themselves, anything else falls back to 4.
    public static int normalizeMode(int value) {
        // Returns 0 to 3 and 5 to 7 unchanged; 4 also comes back as 4, through the default. Every
        // other input maps to 4, so 8 and -3 both give 4.
        switch(value) {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 5: return 5;
            case 6: return 6;
            case 7: return 7;
            default: return 4;
        }
    }

    public static boolean isAlternateMode(int value) {
        // True only for 6 and 7, which normalizeMode passes through unchanged.
        return value == 6 || value == 7;
    }

    public static boolean isValidCode(int value) {
        // Accepts 0, 4, 5 and 8 through 14. The modes 1, 2, 3, 6 and 7 all return false, so 9 is
        // valid but 7 is not.
        switch(value) {
            case 0:
            case 4:
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return true;
        }
        return false;
    }

    public static boolean isStandardMode(int value) {
        // True only for 1, 2 and 3, a group separate from the 6 and 7 of isAlternateMode.
        return value == 1 || value == 2 || value == 3;
    }

    public static int mapCode(int value) {
        // Maps 2 to 9, 3 to 10 and 4 to 11; any other input, 0 and 1 included, gives 8. All four
        // results lie in the 8 to 14 range that isValidCode accepts.
        switch(value) {
            case 2: return 9;
            case 3: return 10;
            case 4: return 11;
            default: return 8;
        }
    }

    public String getTrackingCode() {
        return this.trackingCode;
    }

    public boolean isVerified() {
        return this.verified;
    }

    public boolean isExpress() {
        return this.express;
    }

    public void setVerified(boolean value) {
        this.verified = value;
    }

    public void setTag(String value) {
        this.tag = value;
    }

    public void setNickname(String name) {
        this.nickname = name;
    }

    public void setPieces(int count) {
        this.pieces = count;
    }

    public void setPhone(String value) {
        this.phone = value;
    }

    public void setNotes(String value) {
        this.notes = value;
    }

    public void setExpress(boolean value) {
        this.express = value;
    }

    public void setCompany(String value) {
        this.company = value;
    }

    public void setTitle(String value) {
        this.title =value;
    }

    public void setState(String value) {
        this.state = value;
    }

    public void setMobile(String value) {
        this.mobile = value;
    }

    public void setShippingNote(String value) {
        this.shippingNote = value;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setDeliveryName(String value) {
        this.deliveryName = value;
    }

    public void setDeliveryTo(String value) {
        this.deliveryTo = value;
    }

    public void setDeliveryNote(String value) {
        this.deliveryNote = value;
    }

    /**
     * The value goes into the reference field.
     */
    public void setPitchUrl(String value) {
        this.reference = value;
    }

    public void setFlags(int values) {
        this.flags = values;
    }

    public void setRank(int value) {
        this.rank = value;
    }

    public void setCountry(String name) {
        this.country = name;
    }

    public String getTag() {
        return this.tag;
    }

    public void setZipCode(String value) {
        this.zipCode = value;
    }

    public int getPieces() {
        return this.pieces;
    }

    public void setMemo(String value) {
        this.memo = value;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setType(int value) {
        this.type = value;
    }

    public String getNotes() {
        // Returns an empty string in place of null, so callers can use the result without a null
        // check.
        return this.notes == null? "": this.notes;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public String getCompany() {
        return this.company;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    public String getTitle() {
        return this.title;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public String getState() {
        return this.state;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setAddressLine1(String value) {
        this.addressLine1 = value;
    }

    public String getShippingNote() {
        return this.shippingNote;
    }

    public void setAddressLine2(String value) {
        this.addressLine2 = value;
    }

    public int getStatus() {
        return this.status;
    }

    public void setTrackingCode(String value) {
        this.trackingCode = value;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getDeliveryName() {
        return this.deliveryName;
    }

    public String getDeliveryTo() {
        return this.deliveryTo;
    }

    public String getDeliveryNote() {
        return this.deliveryNote;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getRank() {
        return this.rank;
    }

    public String getCountry() {
        return this.country;
    }

    public String getZipCode() {
        return this.zipCode;
    }

    public String getMemo() {
        return this.memo;
    }

    public int getType() {
        return this.type;
    }

    public ArrayList<String> getOptions() {
        return this.options;
    }

    public ArrayList<String> getItems() {
        return this.items;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public String getAddressLine1()
    {
        return this.addressLine1;
    }

    public String getAddressLine2() {
        return this.addressLine2;
    }
}
