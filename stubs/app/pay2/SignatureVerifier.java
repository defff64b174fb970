// Stand-in for the billing helper's purchase signature check (the billing service is not part of
// this build). The check stays in force: no signature is ever accepted.
package app.pay2;

public class SignatureVerifier {
    public static boolean verify(String publicKey, String signedData, String signature) {
        return false;
    }
}
