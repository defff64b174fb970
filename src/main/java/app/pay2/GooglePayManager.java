/*
 * Runs one Google Play in-app purchase from launch to server-side diamond crediting. startPurchase
 * launches the billing flow. purchaseListener consumes a successful purchase, and
 * purchaseFinishedListener checks the result, the signature and the order id. All outcomes go as
 * numbered messages to handler, which shows dialogs or starts addDiamondsAsync. That method posts
 * the server's answer back to handler as a message. pendingOrderId, pendingOrder and the signed
 * data are shared state that links these steps, so a single purchase should be in flight at a
 * time.
 */
package app.pay2;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.app.hero.ui.R;

import app.emoji.bean.OrderRecord;
import app.download2.AccountDbManager;

import app.ui.dialog.LoadingProgressDialog;

import java.lang.ref.WeakReference;

import api.WelfareApi;

import app.model3.Response;

import app.util2.ToastDialogHelper;
import app.util2.AppUtils;
import app.util2.TimeUtils;

import app.cache.PurchaseStore;

import app.error.NetworkException;
import app.error.DataFetchException;

import app.ui.dialog.IosAlertDialog;

 public class GooglePayManager implements PayInfoSink {
     /**
      * Prefix of variable-amount products; buildOrderName reads the amount from the characters
      * after its seven letters.
      */
     private final String ddProductPrefix="kuro_dd";
     private final String product600 = "kuro_d600";
     private final String product3000 = "kuro_d3000";
     private final String product12800 = "kuro_d12800";
     private final String product32800 = "kuro_d32800";
     private final String product99800 = "kuro_d99800";
     /**
      * Passed to launchPurchaseFlow; handleActivityResult forwards any request code unchanged for
      * the helper to match.
      */
     private final int requestCode=10001;
     private final String publicKey="YOUR_GOOGLE_PLAY_LICENSE_KEY";
     /**
      * Becomes true only in the successful setup callback, which is asynchronous, so startPurchase
      * shows an error until setup has finished.
      */
     private boolean billingReady = false;
     private Activity activity =null;
     private BillingHelper billingHelper=null;
     private WelfareApi diamondService =null;
     private LoadingProgressDialog progressDialog=null;
     /**
      * Set by startPurchase and compared with the order id of the purchase reported by the billing
      * library; a mismatch fails verification.
      */
     private String pendingOrderId =null;
     /**
      * Built after a verified purchase; the handler marks it completed once the server accepts or
      * rejects it with status 3.
      */
     private OrderRecord pendingOrder =null;
     private PurchaseStore orderStore =null;
     /**
      * Filled by setSignedData and checked together with publicKey in onPurchaseFinished.
      */
     private String signedData=null;//购买成功测签名
     private String signature=null;//购买成功测签名
     public GooglePayManager(Activity activity){
         this.activity=activity;
         initBilling();
     }
     BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {//购买结果，成功则消耗商品
         @Override
         public void onPurchaseDone(BillingResult result, Purchase purchase) {
             // Callbacks arriving without a helper are dropped.
             if(billingHelper==null){
                 return;
             }
             // A failed purchase shows the failure dialog (message 1); a successful one is
             // consumed, which continues in purchaseFinishedListener.
             if(result.isFailure()){
                 handler.sendEmptyMessage(1);
             }else{
                 billingHelper.consumeAsync(purchase,purchaseFinishedListener);
             }
         }
     };
     BillingHelper.PurchaseFinishedListener purchaseFinishedListener =new BillingHelper.PurchaseFinishedListener() {//支付成功后处理
         @Override
         public void onPurchaseFinished(Purchase purchase, BillingResult result) {
             if(billingHelper==null){
                 return;
             }
             // Both a successful consume and a valid signature are required; otherwise response
             // code 1 is reported as a cancel and anything else as a failure.
             if(result.isSuccess()&&SignatureVerifier.verify(publicKey,signedData,signature)){
                 if(purchase==null|| purchase.getResponseCode()!=0|| pendingOrderId ==null|| !pendingOrderId.equals(purchase.getOrderId())){//校验失败
                     handler.sendEmptyMessage(4);
                 }else{//订单充值
                     // The record is saved before message 2 starts the server call, and it only
                     // counts as completed after status 0 or 3, so a failed credit leaves it
                     // stored uncompleted.
                     pendingOrder =new OrderRecord(pendingOrderId,purchase.getPurchaseToken(),purchase.getProductId(),buildOrderName(purchase.getProductId()), TimeUtils.now(),purchase.getPurchaseTime(),purchase.getDeveloperPayload(),false);
                     pendingOrder.setUserId(AccountDbManager.getInstance().getCurrentUserId());
                     saveOrder(pendingOrder);
                     handler.sendEmptyMessage(2);
                 }
             }else {
                 int code=result.getResponseCode();
                 if(code==1){//取消返回的响应码
                     handler.sendEmptyMessage(3);//用户取消
                 }else{
                     handler.sendEmptyMessage(1);//失败
                 }
             }
         }
     };
     /**
      * Built without an explicit Looper, so messages from the crediting thread run on the
      * constructing thread's looper. Codes: 1 failure, 2 verified, 3 cancelled, 4 verification
      * error, 5 data error, 6 server response, 7 network error.
      */
     Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback(){
         @Override
         public boolean handleMessage(Message msg) {
             switch(msg.what){
                 case 7://支付成功充值网络异常
                     dismissProgress();
                     showMessage(AppUtils.getStringRes(R.string.google_pay_add_diamond_net_error));
                     break;
                 case 6://支付成功充值钻石事件返回
                     dismissProgress();
                     // Set by addDiamondsAsync; it may be null if the service returned null.
                     Response res= (Response) msg.obj;
                     if(res!=null) {
                         if (res.getStatus() == 0) {//充值成功
                             if(pendingOrder!=null) {//将当前订单设置为处理过，并移除订单
                                 pendingOrder.setCompleted(true);
                                 removeOrder(pendingOrder);
                             }
                             showMessage(AppUtils.getStringRes(R.string.google_pay_add_diamond_succ));//充值成功
                         }else{
                             if (res.getMessage()!=null&&res.getMessage().trim().length()>0){
                                 showMessage(res.getMessage());//提示错误信息及错误状态
                                 // Status 3 also closes the order, like success; other non-zero
                                 // statuses keep it stored as not completed.
                                 if(res.getStatus()==3){
                                     if(pendingOrder!=null) {//订单设置为已处理，移除订单
                                         pendingOrder.setCompleted(true);
                                         removeOrder(pendingOrder);
                                     }
                                 }
                             }else{
                                 showMessage(AppUtils.getStringRes(R.string.google_pay_add_diamond_fail));//充值失败
                             }
                         }
                     }else{
                         showMessage(AppUtils.getStringRes(R.string.google_pay_add_diamond_fail));//充值失败
                     }
                     break;
                 case 5:
                     dismissProgress();
                     showMessage(AppUtils.getStringRes(R.string.google_pay_add_diamond_fail));//充值失败
                     break;
                 case 4:
                     showMessage(AppUtils.getStringRes(R.string.google_pay_eroor));//提示校验失败
                     break;
                 case 3:
                     showMessage(AppUtils.getStringRes(R.string.google_pay_cancel));//取消支付
                     break;
                 case 2:
                     addDiamondsAsync();//充值
                     break;
                 case 1:
                     showMessage(AppUtils.getStringRes(R.string.google_pay_fail));//支付失败
                     break;
             }
             // Returning false lets Handler's own handleMessage run after this callback.
             return false;
         }
        }).get());
     @Override
     public void setSignedData(String signedData, String signature){
          this.signedData=signedData;
          this.signature=signature;
     }
     public void handleActivityResult(int requestCode,int resultCode,Intent data){//处理界面返回接口
         if(billingHelper==null){
             return;
         }
         billingHelper.handleActivityResult(requestCode,resultCode,data);
     }
     /**
      * pendingOrderId is overwritten before the checks, so a rejected call still replaces the
      * previous id.
      */
     public void startPurchase(String skuName, String orderId){//跳转到支付界面
         pendingOrderId =orderId;
         if(!billingReady){
             showMessage(AppUtils.getStringRes(R.string.google_pay_unable));//无法支付
             return;
         }
         // Rejects a null or blank id and the literal "0".
         if(orderId==null||orderId.trim().length()<=0||"0".equals(pendingOrderId)){
             ToastDialogHelper.showWarningDialog(activity,AppUtils.getStringRes(R.string.google_pay_info_invalide));
             return;
         }
         // The helper is disposed before each launch, and the purchase uses pendingOrderId as its
         // developer payload.
         billingHelper.dispose();
         billingHelper.launchPurchaseFlow(activity,skuName,requestCode,purchaseListener,pendingOrderId);
     }
    /**
     * 商品名称
     */
    private String buildOrderName(String skuName) {
        String orderName = null;
        if (skuName == null || skuName.trim().length() <= 0) {
            return orderName;
        }

        orderName = "";
        if (product600.equals(skuName)) {
            orderName = String.format(AppUtils.getStringRes(R.string.google_order_name), 6);
        } else if (product3000.equals(skuName)) {
            orderName = String.format(AppUtils.getStringRes(R.string.google_order_name), 30);
        } else if (product12800.equals(skuName)) {
            orderName = String.format(AppUtils.getStringRes(R.string.google_order_name), 128);
        } else if (product32800.equals(skuName)) {
            orderName = String.format(AppUtils.getStringRes(R.string.google_order_name), 328);
        } else if (product99800.equals(skuName)) {
            orderName = String.format(AppUtils.getStringRes(R.string.google_order_name), 998);
        } else if (skuName.contains(ddProductPrefix)) {
            // Takes everything after index 7, the length of the prefix, and parses it with
            // parseIntSafe.
            String money = skuName.substring(7, skuName.length());
            orderName = String.format(AppUtils.getStringRes(R.string.google_order_name), AppUtils.parseIntSafe(money) / 100);
        }
        return orderName;
    }
    /**
     * Any exception during construction or setup leaves billingReady false, so purchases stay
     * blocked.
     */
    private void initBilling(){//初始化
        billingReady=false;
        try {
            billingHelper =new BillingHelper(activity,publicKey);
            billingHelper.attach(this);
            billingHelper.enableLogging(true);
            billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    if(!result.isSuccess()){
                       return;
                    }
                    billingReady=true;
                }
            });
        }catch (Exception e){
            billingReady=false;
        }

    }

    /**
     * Creates the store on first use; saveOrder inserts a record, while removeOrder updates the
     * existing one.
     */
    private void saveOrder(OrderRecord orderRecord){
        if(orderStore==null){
            orderStore=new PurchaseStore();
        }
        orderStore.insertRecord(orderRecord);

    }

    private void removeOrder(OrderRecord orderRecord){
        if(orderStore==null){
            orderStore=new PurchaseStore();
        }
        orderStore.updateRecord(orderRecord);
    }
    /**
     * Dialogs need the Activity as context, so this must run on its UI thread, which the handler
     * provides.
     */
    private void showMessage(String msg){
        IosAlertDialog dialog=new IosAlertDialog(activity,null);
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str),null);
        dialog.setMessage(msg);
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        dialog.show();
    }
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingProgressDialog(activity);
        }

        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * The network call runs on a new thread with the shared pendingOrder. Each caught outcome
     * posts one message (6, 7 or 5), and the handler closes the progress dialog for each.
     */
    private void addDiamondsAsync(){//充值线程
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(diamondService ==null){
                    diamondService =new WelfareApi();
                }
                Message message =Message.obtain();
                try {
                    Response response = diamondService.googlePayAddDiamond(pendingOrder);
                    message.what = 6;
                    message.obj = response;
                } catch (NetworkException e) {
                    e.printStackTrace();
                    message.what = 7;
                } catch (DataFetchException e) {
                    e.printStackTrace();
                    message.what = 5;
                }
                handler.sendMessage(message);
            }
        }).start();
    }
 }
