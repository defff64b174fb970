package app.pay2;

/** Receives the signed data and signature of a finished store purchase, for its check. */
public interface PayInfoSink {
    void setSignedData(String signedData, String signature);
}
