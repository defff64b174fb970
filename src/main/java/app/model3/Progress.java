package app.model3;

/**
 * Counters for a running job. failed and total have setters but no getters, so they can't be read
 * back through this class.
 */
public class Progress {
    private int current = 0;

    private int total = 0;

    private int failed = 0;

    private int retries = 0;
    private int pending = 0;

    /**
     * Stays null until setStatus is called.
     */
    private String status = null;

    public int getCurrent() {
        return current;
    }

    public String getStatus() {
        return status;
    }

    public int getPending() {
        return pending;
    }

    public int getRetries() {
        return retries;
    }

    public void setFailed(int failed) {
        this.failed = failed;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    private int diamond;

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }
    private int coin;

    public void setCoin(int coin) {
        this.coin = coin;
    }
    /** The diamonds left, which the payers read as the retries. */
    public void setDiamondBalance(int diamondBalance) {
        this.retries = diamondBalance;
    }

    /** The coins left, which the payers read as the pending count. */
    public void setCoinBalance(int coinBalance) {
        this.pending = coinBalance;
    }

    /** The server's message, which the payers show from the status. */
    public void setMessage(String message) {
        this.status = message;
    }
}
