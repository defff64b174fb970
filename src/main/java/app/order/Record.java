/*
 * Holds one record's names, flags, counters and lists, and builds display text from two
 * comma-separated "key|text" strings. Page and book values have two sources: while a ShowMedia
 * with an active background is set, the getters read it live. Otherwise they return fallback
 * fields, which setShowMedia fills from the media and the page setters overwrite. Several setters
 * write a field other than their name suggests, so the getter to read back is the one for the
 * field actually written.
 */
package app.order;

import app.emoji.bean.AuthInfo;
import app.gift2.SongInfo;
import app.live.theme.ShowMedia;
import app.model4.Chapter;

import java.io.Serializable;
import java.util.ArrayList;

public class Record implements Serializable {
    private static final long serialVersionUID = -2989144312961818921L;

    /**
     * Public fields read and written directly; chapterIndex starts at 0.
     */
    public ArrayList<Chapter> chapters;
    public int chapterIndex;

    private String identifier = null;
    public String summary = null;
    private String code = null;
    private String name = null;
    private String subject = null;
    private String caption = null;
    private String group = null;
    private String category = null;
    private boolean active = false;
    private int pageOrder = 0;
    private int copies = 0;
    private int version = 0;
    private int margin = 0;
    private int maximum = 0;
    private int sequence = 0;

    private ArrayList<Item> entries = null;
    private ArrayList<Order> orders = null;

    private int revisionNumber = 0;
    private String extraLabel = null;
    private String trailerNote = null;
    private boolean published = false;
    private int revisionLevel = 1;
    private String rawName = null;
    public String sourceRef = null;
    private String labelList = null;
    private String descriptionList = null;
    private String remarks = null;
    private boolean hidden = false;
    private boolean readOnly = false;
    private int mode = 0;
    private String alias = null;
    private String secondaryName = null;
    private String subtitle = null;
    private String extraInfo = null;
    private String shortName = null;
    private String altCode = null;
    private String fullName = null;
    private int sizeLimit = 0;
    private int priority = 0;
    private int rating = 0;
    private String summaryText = null;
    private ArrayList<SongInfo> attachments = null;
    public String footer = null;
    private String detail = null;
    private boolean locked = false;
    private String tagline = null;
    private String notes = null;
    private ArrayList<AuthInfo> lines = null;

    public String extraText = null;

    /**
     * Starts at -1, and anchor below also starts at -1, while the other public ints start at 0.
     */
    public int maxRetries = -1;
    public int baseIndex = 0;

    public String header = null;
    public String trailer = null;

    public String prefix = null;
    public String suffix = null;

    public String separator = null;
    public int anchor = -1;
    public String pattern = null;
    public int flagMask = 0;

    private String bookTitle = null;
    private String pageLabel = null;
    private int pageNumber = 0;
    /**
     * Starts at 1. getPageSize returns it only while no media background is active.
     */
    private int pageSize = 1;

    /**
     * When non-null, getBookTitle reads it; page getters read it only while its active background
     * is also non-null.
     */
    private ShowMedia showMedia = null;

    // Joins the part after "|" of every comma-separated entry, one entry per line.
    public String getDescriptionText(){
        // A null or blank descriptionList gives an empty string without splitting.
        String text = "";
        if(descriptionList != null && descriptionList.trim().length() > 0){
            // String.split drops trailing empty entries, so "a|x," yields one entry and the text
            // "x".
            String[] descriptions = descriptionList.split(",");
            if(descriptions != null && descriptions.length > 0){
                text = "";
                for(int i = 0; i < descriptions.length; i++){
                    if(text == ""){
                        String s = descriptions[i];
                        // indexOf returns -1 for an entry without "|", and adding 1 gives 0, so
                        // the whole entry is kept. Only the first "|" counts, so "a|b|c" gives
                        // "b|c".
                        text = s.substring(s.indexOf("|") + 1);
                    }else{
                        String s = descriptions[i];
                        text += "\n" + s.substring(s.indexOf("|") + 1);
                    }
                }
            }
        }
        return text;
    }

    // Copies the media's values so they remain available as fallbacks.
    public void setShowMedia(ShowMedia media){
        // A null media only clears this reference and leaves the fallback fields as they were.
        this.showMedia = media;

        if(this.showMedia !=null) {

            bookTitle = media.getActiveImageUrl();
            // Without an active background only bookTitle is copied, and the three page fields
            // keep their previous values.
            if (media.getActiveBackground() != null) {
                pageSize = media.getActiveBackground().getImageType();
                pageNumber = media.getActiveBackground().getShowType();
                pageLabel = media.getActiveBackground().getImageUrl();
            }
        }
    }

    public int getPageSize(){
        // Example: with media whose background reports image type 2, this returns 2 even if
        // pageSize holds 5. Without media it returns 5.
        return showMedia != null && showMedia.getActiveBackground() != null?  showMedia.getActiveBackground().getImageType(): pageSize;
    }

    public int getPageNumber(){
        return showMedia != null && showMedia.getActiveBackground() != null?  showMedia.getActiveBackground().getShowType(): pageNumber;
    }

    public String getPageLabel(){
        return showMedia != null && showMedia.getActiveBackground() != null? showMedia.getActiveBackground().getImageUrl(): pageLabel;
    }

    public String getBookTitle(){
        // Any non-null media takes precedence here, even if its active image url is null; the
        // background is not consulted.
        return showMedia != null? showMedia.getActiveImageUrl(): bookTitle;
    }

    // Joins the part after "|" of every comma-separated entry, one entry per line.
    public String getLabelText(){
        // Example: "1|Pop,2|Rock" becomes "Pop" and "Rock" on two lines, and a null or blank
        // labelList gives an empty string.
        String text = "";
        if(labelList != null && labelList.trim().length() > 0){
            String[] labels = labelList.split(",");
            if(labels != null && labels.length > 0){
                text = "";
                for(int i = 0; i < labels.length; i++){
                    if(text == ""){
                        String s = labels[i];
                        text = s.substring(s.indexOf("|") + 1);
                    }else{
                        String s = labels[i];
                        text += "\n" + s.substring(s.indexOf("|") + 1);
                    }
                }
            }
        }
        return text;
    }

    public int getPageOrder(){
        return this.pageOrder;
    }

    public void setDetail(String value)
    {
        this.detail = value;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public String getFullName() {
        return this.fullName;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getDetail()
    {
        return this.detail;
    }

    public String getCode(){
        return this.code;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setNotes(String value) {
        this.notes = value;
    }

    public void setTagline(String value) {
        this.tagline = value;
    }

    public void setMaximum(int value) {
        this.maximum = value;
    }

    public void setActive(boolean value) {
        this.active = value;
    }

    public void setMargin(int value) {
        this.margin = value;
    }

    public void setReadOnly(boolean value) {
        this.readOnly = value;
    }

    public void setAttachments(ArrayList<SongInfo> value) {
        this.attachments = value;
    }

    public void setSummaryText(String value){
        this.summaryText = value;
    }

    public void setGroup(String value) {
        this.group = value;
    }

    public void setAlias(String value) {
        this.alias = value;
    }

    public void setSecondaryName(String value) {
        this.secondaryName = value;
    }

    public void setVersion(int value) {
        this.version = value;
    }

    public void setPageOrder(int value){
        // Writes pageSize, not pageOrder. The value shows through getPageSize only while no media
        // background is active; setPageOrderValue is what changes getPageOrder.
        this.pageSize = value;
    }

    public void setPageNumber(int value){
        this.pageNumber = value;
    }

    public void setPageLabel(String value){
        this.pageLabel = value;
    }

    public String getTagline() {
        return this.tagline;
    }

    public void setExtraInfoLabel(String value) {
        // Writes bookTitle, which getBookTitle returns only while showMedia is null.
        this.bookTitle = value;
    }

    public int getMaximum() {
        return this.maximum;
    }

    public void setCopies(int value) {
        this.copies = value;
    }

    public int getMargin() {
        return this.margin;
    }

    public ArrayList<SongInfo> getAttachments() {
        return this.attachments;
    }

    public void setSubject(String value) {
        this.subject = value;
    }

    public String getSummaryText() {
        return this.summaryText;
    }

    public void setRemarks(String value) {
        this.remarks = value;
    }

    public void setHidden(boolean value) {
        this.hidden = value;
    }

    public String getGroup() {
        return this.group;
    }

    public void setCategory(String value) {
        this.category = value;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setMode(int value) {
        this.mode = value;
    }

    public String getSecondaryName() {
        return this.secondaryName;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setCaption(String value) {
        this.caption = value;
    }

    public int getVersion() {
        return this.version;
    }

    public void setPriority(int value){
        this.priority = value;
    }

    public void setSizeLimit(int value) {
        this.sizeLimit = value;
    }

    public void setAltCode(String value) {
        this.altCode = value;
    }

    public void setShortName(String value) {
        this.shortName = value;
    }

    public int getCopies() {
        return this.copies;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSequence(int value) {
        this.sequence = value;
    }

    public String getCategory() {
        return this.category;
    }

    public void setRating(int value){
        this.rating = value;
    }

    public int getMode() {
        return this.mode;
    }

    public String getName() {
        return this.name;
    }

    public String getAltCode() {
        return this.altCode;
    }

    public int getPriority(){
        return this.priority;
    }

    public String getShortName() {
        return this.shortName;
    }

    public int getSequence() {
        return this.sequence;
    }

    public void setRawName(String value) {
        this.rawName = value;
    }

    public void setExtraInfo(String value) {
        this.extraInfo = value;
    }

    public void setLines(ArrayList<AuthInfo> lines) {
        // The list is stored by reference, and getLines returns that same list; setAttachments and
        // getAttachments behave the same way.
        this.lines = lines;
    }

    public void setLabelList(String list){
        // Expected as comma-separated entries, each with its text after the first "|", which
        // getLabelText joins.
        this.labelList = list;
    }

    public void setPageOrderValue(int value){
        // The only setter that changes pageOrder, the field getPageOrder returns.
        this.pageOrder = value;
    }

    public void setDescriptionList(String list){
        // Same entry format as the label list; getDescriptionText formats it.
        this.descriptionList = list;
    }

    public void setIdentifier(String value) {
        this.identifier = value;
    }

    public void setLocked(boolean value) {
        this.locked = value;
    }

    public void setFullName(String value) {
        this.fullName = value;
    }

    public void setSubtitle(String value) {
        this.subtitle = value;
    }

    public int getRating() {
        return this.rating;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public ArrayList<AuthInfo> getLines() {
        return this.lines;
    }
}
