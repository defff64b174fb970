/*
 * Checked exception for billing errors that carries a BillingResult, built from a code and
 * message, with an optional cause.
 */
package app.pay2;

public class PayException extends Exception{
    BillingResult result=null;
    public PayException( int responseCode,String message,Exception e){
        this(new BillingResult(responseCode,message),e);
    }

    public PayException(BillingResult result,Exception e) {
        super(result.getMessage(),e);
        this.result=result;
    }
    public PayException(BillingResult result) {
       this(result,null);
    }

    public PayException( int responseCode,String message){
        this(new BillingResult(responseCode,message));
    }
    public BillingResult getResult() {
        return result;
    }
}
