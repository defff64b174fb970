/*
 * Holds one account's profile, counters and timestamps as mutable fields: each getter returns its
 * field as last stored and each setter overwrites it with no checks, so null, negative or repeated
 * values pass straight through. Several fields are declared below the getters that read them,
 * which Java allows for instance fields.
 */
package app.model3;

public class Account {
    private String name = null;
    private String avatar = null;
    /**
     * phone has no initializer, so it starts null just like the fields set to null explicitly.
     */
    private String phone;
    private String region = null;

    private String address = null;
    private int level = 0;

    private int score = 0;
    private int rank = 0;

    private boolean verified = false;

    public int getScore() {
        return score;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * The balance is held as text with a default of "0"; nothing here parses or validates it, so
     * callers that turn it into a number must handle malformed strings themselves.
     */
    public String getBalance() {
        return balance;
    }

    public int getAge() {
        return age;
    }

   private int age = 0;

   private String balance = "0";

   /**
    * pendingCount, failedCount and cursor have no getter or setter, so they keep their defaults
    * unless this class changes them.
    */
   private int pendingCount = 0;
   private int failedCount = 0;

   private String cursor = "0";

   private String quota = "0";

   private long createdAt = 0;

   private long updatedAt = 0;

   /**
    * tag is public and has no accessor, so it is read and written directly on the object.
    */
   public String tag = null;

   private String sessionId = null;
    private boolean active = false;

    public int getRank() {
        return rank;
    }

    public int getLevel() {
        return level;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getQuota() {
        return quota;
    }

    public String getRegion() {
        return region;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }
    public String getName() {
        return name;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isActive() {
        return active;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setName(String name) {
        this.name = name;
    }
}
