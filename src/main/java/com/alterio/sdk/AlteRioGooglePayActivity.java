/*
 * Runs a Google Play in-app purchase screen and then reports each purchase to a game server so
 * coins can be credited. Setup loads keys, product arrays and callback URLs from resources and
 * queues helper creation on a main-thread Handler. A product tap queues pay(), which builds an
 * order id and launches the billing flow. The billing result comes back through onActivityResult
 * and mPurchaseFinishedListener and starts a CoinRequestThread. That thread posts a signed form to
 * the server, consumes the purchase when the server accepts it, and sends all UI changes back
 * through the Handler.
 */
package com.alterio.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.alterio.sdk.data.Constant;
import com.alterio.sdk.data.EventEnum;
import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.gpPayUtil.IabHelper;
import com.alterio.sdk.gpPayUtil.IabResult;
import com.alterio.sdk.gpPayUtil.Inventory;
import com.alterio.sdk.gpPayUtil.PayConstant;
import com.alterio.sdk.gpPayUtil.PostAsync;
import com.alterio.sdk.gpPayUtil.Purchase;
import com.alterio.sdk.util.LoadingDialog;
import com.alterio.sdk.util.ResourceUtil;
import com.alterio.sdk.util.UtilMD5;
import com.alterio.sdk.util.Utils;
import com.facebook.appevents.AppEventsLogger;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that the SDK starts with user and game details in its intent extras; it also listens
 * for clicks on its own product and close buttons.
 */
public class AlteRioGooglePayActivity extends Activity implements View.OnClickListener {
	/**
	 * Custom app-event name, logged next to the standard payment-info event in analytic().
	 */
	private static final String FBPAY = "Android_Google_pay";

	/**
	 * What codes the Handler accepts; worker threads post these so that helper setup, the purchase
	 * launch, toasts and the loading dialog all run on the UI thread.
	 */
	private static final int GP_PAY_INIT_IAB = 101;
	private static final int GP_PAY_ACTION = 102;
	private static final int GP_HANDLER_NORMAL_HANDLER = 103;
	private static final int GP_PAY_SHOW_LOADING = 104;
	private static final int GP_PAY_HIDE_LOADING = 105;
	/**
	 * Passed to launchPurchaseFlow and checked again in onActivityResult, so that only results
	 * from this purchase flow reach the billing helper.
	 */
	private static final int REQUEST_CODE_FOR_PAY = 10001;

	private String TAG = Constant.DEBUG_TAG;
	private Bundle bundle = null;
	private Context mContext = null;
	private UserInfo mUserInfo = null;

	private String serverId = null;
	private String accountId = null;
	private String gameCode = null;
	private String extraData = null;
	
	/**
	 * Millisecond timestamp set in pay(); it becomes part of orderID.
	 */
	private long mDataTime = 0;
	/**
	 * From the intent; when true it selects the test public key and the test callback URL, and
	 * sets Version 0 in the post and a trailing 0 in orderID.
	 */
	private boolean sandbox = false;
    
	/**
	 * Parallel arrays from resources: index i of each array describes the same product.
	 */
	private String[] productIds = null;
	private String[] productPrices = null;
	private int[] productAmounts = null;
	
	/**
	 * Set by onClick and used only to decide whether to launch a purchase; sendCoinRequest looks
	 * the price up again from the purchased sku.
	 */
	private double price = 0;
	private String productID = null;
	/**
	 * Empty until pay() builds it; the worker thread reads it later for the signature and for the
	 * OrderId field.
	 */
	private String orderID = "";
	
	private String callBackUrl = null;
	private String callBackUrlTest = null;
	
    /**
     * Static, so it is shared across instances of this activity; onDestroy disposes it and resets
     * it to null, and pay() creates it again if it is null.
     */
    public static IabHelper mIabHelper;
    private String base64EncodedPublicKey;  //gp的密钥
    private String base64EncodedPublicKeyTest;  //gp的密钥--测试版
    
    /**
     * Raw purchase JSON and signature taken from the billing result intent; sendCoinRequest falls
     * back to values built from the Purchase only when these are empty.
     */
    private String purchaseData = null;
    private String dataSignature = null;
	
	// Salt appended to the order signature
	private static final String caculate = "YOUR_SIGN_SALT";

	/**
	 * Created while the activity is constructed on the main thread, so it runs messages on the
	 * main looper even when CoinRequestThread sends them.
	 */
	@SuppressLint("HandlerLeak")
	private Handler gpPay_Handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch ( msg.what ) {
				case GP_PAY_INIT_IAB:
					initIapHelper();
					break;
			
				case GP_PAY_ACTION:
					pay();
					break;
					
				case GP_HANDLER_NORMAL_HANDLER:
					// Reads only the toast text placed under "GP_PAY_RESULT_DATA" by handleResult;
					// this local shadows the bundle field.
					Bundle bundle = msg.getData();
					String message = bundle.getString("GP_PAY_RESULT_DATA");
					Toast.makeText(AlteRioGooglePayActivity.this, message, Toast.LENGTH_LONG).show();
					break;

				case GP_PAY_SHOW_LOADING:
					LoadingDialog.show(AlteRioGooglePayActivity.this);
					break;
					
				case GP_PAY_HIDE_LOADING:
					LoadingDialog.hideLoading();
					break;
					
				default:
					break;
			}
		}
	};
	
	/**
	 * 支付结果的回调
	 */
	@SuppressLint("NewApi")
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = 
	new IabHelper.OnIabPurchaseFinishedListener() {
        // A purchase object is always sent to the server when there is one, even if the result is
        // a failure. Without one, the response code picks a recovery step or an error dialog.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase){
        	
			if (result.isFailure()) {
				Utils.showLogD(true, 
						"OnIabPurchaseFinishedListener result isFailure and response is :"+result.getResponse());
				if(purchase != null){
					Utils.showLogD(true, 
							"OnIabPurchaseFinishedListener result isFailure and purchase is not null.");
					// A failure that still carries a purchase is credited through the server like
					// a success.
					CoinRequestThread coinRequestThread = new CoinRequestThread(purchase);
					coinRequestThread.start();
				} else{
					// Response 7 is logged as item already owned. The inventory is queried for the
					// product last chosen in onClick, and its owned purchase is submitted, so an
					// earlier unconsumed purchase can still be credited and consumed.
					if(result.getResponse() == 7){
						Utils.showLogD(true, 
								"OnIabPurchaseFinishedListener result response is BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
			            mIabHelper.queryInventoryAsync(true, Arrays.asList(productID), new IabHelper.QueryInventoryFinishedListener() {
							@Override
							public void onQueryInventoryFinished(IabResult result, Inventory inv) {
								
								Purchase purchase = inv.getPurchase(productID);
	
								if (purchase != null) {
									Utils.showLogD(true, 
											"OnIabPurchaseFinishedListener finish gp flow and start the coinRequest task2" + productID);
									CoinRequestThread coinRequestThread = new CoinRequestThread(purchase);
									coinRequestThread.start();
								}
							}
							});
			            
					}else if(result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE){
						Utils.showLogD(true, 
								"OnIabPurchaseFinishedListener result response is BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE");
						
						String title = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_google_pay_response_title"));
						String message = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_google_pay_response_result_billing_unavailable"));
		
						new AlertDialog.Builder(AlteRioGooglePayActivity.this).setTitle(title).setMessage(message).create().show();
					}else if(result.getResponse() == 5){
						Utils.showLogD(true, 
								"OnIabPurchaseFinishedListener result response is BILLING_RESPONSE_RESULT_DEVELOPER_ERROR");
						
						String title = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_google_pay_response_title"));
						String message = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_google_pay_response_result_developer_error"));
		
						new AlertDialog.Builder(AlteRioGooglePayActivity.this).setTitle(title).setMessage(message).create().show();
					}else if(result.getResponse() == 6){
						Utils.showLogD(true, 
								"OnIabPurchaseFinishedListener result response is BILLING_RESPONSE_RESULT_ERROR");
						
						String title = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_google_pay_response_title"));
						String message = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_google_pay_response_result_error"));
		
						new AlertDialog.Builder(AlteRioGooglePayActivity.this).setTitle(title).setMessage(message).create().show();

					}else if(result.getResponse() == 4){
						Utils.showLogD(true, 
								"OnIabPurchaseFinishedListener result response is BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE");
						String title = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_google_pay_response_title"));
						String message = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_google_pay_response_result_item_unavailable"));
		
						new AlertDialog.Builder(AlteRioGooglePayActivity.this).setTitle(title).setMessage(message).create().show();
					}
				}
        		return;
        	}else{
    			// Success path: credit the purchase on the server off the UI thread.
    			Utils.showLogD(true, "OnIabPurchaseFinishedListener finish gp flow and start the coinRequest task1");
        		CoinRequestThread coinRequestThread = new CoinRequestThread(purchase);
        		coinRequestThread.start();
        	}
        }
    };
    
    /**
     * One thread per purchase. It runs the blocking server post away from the UI thread and
     * reports back only through gpPay_Handler.
     */
    class CoinRequestThread extends Thread{
    	private Purchase purchase  = null;
    	
    	public CoinRequestThread(Purchase purchase){
    		this.purchase = purchase;
    	}
    	@Override
    	public void run() {
    		// Shows the loading dialog again, because this thread can also start from the
    		// inventory-query path, where no click came first.
    		gpPay_Handler.sendEmptyMessage(GP_PAY_SHOW_LOADING);
    		String result = sendCoinRequest(purchase);
    		handleResult(result);
    	}
        
        /**
         * Builds purchase JSON by string concatenation, used when no raw purchase data came back
         * from the billing intent, e.g.
         * {"orderId":"A1","packageName":"p","productId":"s","purchaseTime":5,"purchaseState":0,"developerPayload":"x","purchaseToken":"t"};
         * numbers are not quoted and strings are inserted as they are.
         */
        private String getPurchaseData(Purchase purchase){
        	String data = null;
        	
			try {
				data = "{";
				data += "\"orderId\":\"";
				data += purchase.getOrderId();
				data += "\",";
				data += "\"packageName\":\"";
				data += purchase.getPackageName();
				data += "\",";
				data += "\"productId\":\"";
				data += purchase.getSku();
				data += "\",";
				data += "\"purchaseTime\":";
				data += purchase.getPurchaseTime();
				data += ",";
				data += "\"purchaseState\":";
				data += purchase.getPurchaseState();
				data += ",";
				data += "\"developerPayload\":\"";
				data += purchase.getDeveloperPayload();
				data += "\",";
				data += "\"purchaseToken\":\"";
				data += purchase.getToken();
				data += "\"}";
			} catch (Exception e) {
				e.printStackTrace();
				data = null;
			}
	        
			return data;
        }
        /**
         * Returns "" for a null purchase, and handleResult skips an empty result. Otherwise the
         * result is the server reply or an exception message.
         */
        private String sendCoinRequest(Purchase purchase){
        	Utils.showLogD(true, "CoinRequestTask doInBackground sendCoinRequest");
            String result = "";
            
            if (purchase == null) {
                return result;
            }
            String mThirdOrderId = purchase.getOrderId();
            String mUserID = mUserInfo.getUserId();
            String mServerId = serverId;
            String mExtraData = extraData;
            Double mPrice = 0d;
            
            // Both values are looked up by the purchased sku in the resource arrays, so they match
            // what the product grants even if price was set for another product; an unknown sku
            // gives 0 and 0.0.
            int mGameCoin = getGameCoin(purchase.getSku());
            mPrice = getPrice(purchase.getSku());
			
            String purchaseTime = String.valueOf(purchase.getPurchaseTime());
            // The full original purchase JSON is sent Base64-encoded as StoreTransaction.
            String storeTransaction = Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.DEFAULT);
            // Concatenation order must match the server check, e.g. "g1_a_x_42_1234_1" + "GPA.1" +
            // "42" + "0.99" + "100" + salt; the Double prints as 0.99 and the coin count as 100
            // before MD5 hashing.
            String mSignString = orderID + mThirdOrderId + mUserID + mPrice + mGameCoin + caculate;
            
            Utils.showLogD(true, "orderID:"+orderID);
            
            String mSign = UtilMD5.getMD5(mSignString);
			Utils.showLogD(true, "mSign:"+mSign);

            // Prefers the exact strings from the billing intent, since the server checks the
            // signature against that data.
            if (purchaseData == null || purchaseData.length() <= 0) {
            	purchaseData = getPurchaseData(purchase);
            	Utils.showLogD(true,"purchaseData is null reget purchaseData");
			}
            
            if (dataSignature == null || dataSignature.length() <= 0) {
            	dataSignature = purchase.getSignature();
            	Utils.showLogD(true,"dataSignature is null reget dataSignature");
			}
        
            // Live URL and Version 1 by default; sandbox switches to the test URL and Version 0.
            String mCallurl = callBackUrl;
            int mVersion = 1;
            if (sandbox) {
            	mCallurl = callBackUrlTest;
            	mVersion = 0;
			}
            Utils.showLogD(true,"mCallurl:"+mCallurl);
            // Counts the trailing Base64 padding on the signature: "...==" gives 2, "...=" gives
            // 1, and anything else gives 0.
            int signatureFrom = 0;
            
            if (dataSignature.endsWith("==")) {
            	signatureFrom = 2;
			} else if (dataSignature.endsWith("=")) {
				signatureFrom = 1;
			}
            Utils.showLogD(true,"signatureFrom:"+signatureFrom);

            // Form fields in the order the server reads them; Type "a", Channel "gp" and
            // CurrencyType "USD" are fixed, and the values are inserted as they are with %s.
            String postData = String.format(
                        "OrderId=%s&ThirdOrderId=%s&Puid=%s&ServerId=%s" +
                        "&AccountId=%s&Gamecoins=%s&ProductId=%s&Price=%s" +
                        "&Extra=%s&DataTime=%s&StoreTransaction=%s&Type=%s" +
                        "&Channel=%s&Gamecode=%s&Sign=%s&CurrencyType=%s" +
                        "&INAPPPURCHASEDATA=%s&INAPPDATASIGNATURE=%s" +
                        "&Version=%s&signatureFrom=%s",
                        orderID,mThirdOrderId,mUserID,mServerId,accountId,
                        mGameCoin,purchase.getSku(),mPrice,mExtraData,purchaseTime,storeTransaction,
                        "a", "gp", gameCode, mSign, "USD",purchaseData,dataSignature,mVersion,signatureFrom);
            Utils.showLogD(true,"mCallurl:"+mCallurl+"===postData:"+ postData);
            // With no callback URL nothing is posted and the result stays "".
            if(mCallurl !=null){
            	PostAsync postAsync = new PostAsync();
            	postAsync.setUri(mCallurl);
            	postAsync.setPostData(postData);
    			try {
    				// get() holds this worker thread until the post finishes, which is why this
    				// runs on a separate thread.
    				result = postAsync.execute().get();
    			    Utils.showLogD(true,"mCallurl:"+result);
        			
    			} catch (Exception e) {
    				// The exception message becomes the result; text that is not JSON ends in
    				// handleResult's JSONException branch, which hides the loading dialog.
    				result = e.getMessage();
        			Utils.showLogD(true,"CoinRequestTask onPostExecute Exception:"+result);
        			
    			}
    			// Records the price for analytics only when a post was attempted.
    			fbPriceTrack = mPrice;
            }
            return result;
        }
 
        /**
         * Price reported to analytics after a success; 0 means there is nothing to report.
         */
        private Double fbPriceTrack = 0d;
        
        /**
         * Parses {"result":n} from the server. The loading dialog is hidden on every branch after
         * parsing starts.
         */
        private void handleResult(String result){
            if (result != "" && result.length() > 0) {
    			Utils.showLogD(true,"CoinRequestTask onPostExecute result is:"+result);

            	try {
                    JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("result");
                    if (resultCode == 0) {
                        String msgString = "Google pay success";
                        Message msg = new Message();
                        msg.what = GP_HANDLER_NORMAL_HANDLER;
                        Bundle data =  new Bundle();
                        data.putString("GP_PAY_RESULT_DATA",msgString);
                        msg.setData(data);
                        gpPay_Handler.sendMessage(msg);
                        
                        // Consumes only after the server accepts, so the product can be bought
                        // again. An unconsumed purchase stays owned, and a later attempt reaches
                        // the response-7 recovery path.
                        mIabHelper.consumeSynchronize(purchase);
                        gpPay_Handler.sendEmptyMessage(GP_PAY_HIDE_LOADING);

                        if(fbPriceTrack != 0){
                        	analytic(fbPriceTrack);
                        }
                    } else if (resultCode == 4 
                    		|| resultCode == 6) {
                        mIabHelper.consumeSynchronize(purchase);
            			Utils.showLogD(true,"CoinRequestTask onPostExecute orderId is exist purchase id ");
                        gpPay_Handler.sendEmptyMessage(GP_PAY_HIDE_LOADING);
                    }else if(resultCode !=0){
                    	String msgString = "Google pay failed";
                        Message msg = new Message();
                        msg.what = GP_HANDLER_NORMAL_HANDLER;
                        Bundle data =  new Bundle();
                        data.putString("GP_PAY_RESULT_DATA",msgString);
                        msg.setData(data);
                        gpPay_Handler.sendMessage(msg);
                        
                        gpPay_Handler.sendEmptyMessage(GP_PAY_HIDE_LOADING);
                    }
                } catch (JSONException e) {
                	e.printStackTrace();
        			Utils.showLogD(true,"CoinRequestTask onPostExecute JSONException :"+e.getMessage());

                	gpPay_Handler.sendEmptyMessage(GP_PAY_HIDE_LOADING);
    			} catch (Exception e) {
    				Utils.showLogD(true,"CoinRequestTask onPostExecute Exception :"+e.getMessage());
                    gpPay_Handler.sendEmptyMessage(GP_PAY_HIDE_LOADING);
    			}
            }
        }
        
        /**
         * Logs two app events with the price in USD, then passes a JSON payload such as
         * {"price":"0.99","puid":"uid42"} to the SDK event callback if one is set; any exception
         * is swallowed, so analytics cannot break the payment flow.
         */
        private void analytic(Double price){
        	try{
        		Bundle parameters = new Bundle();  
        		
                parameters.putString("fb_currency", "USD");  
                parameters.putString("fb_content_type", "Success");  
        		parameters.putString("fb_content_id", "Google_Android_Payment"); 
        		
        		AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        		logger.logEvent("fb_mobile_add_payment_info", price, parameters);
        		logger.logEvent(FBPAY, price, parameters);
        		Utils.showLogD(true, "facebook trace google pay price:"+price);
        		if(AlteRioSDK.eventCallBack != null){
    				String mPuid = AlteRioSDK.getInstance().getUserInfo().getUserId();
    				JSONObject valuePayload = new JSONObject();
    				valuePayload.put("price", String.valueOf(price));
    				valuePayload.put("puid", "uid"+mPuid);
        			AlteRioSDK.eventCallBack.eventCallback(EventEnum.SDK_GP_PAY_ANDROID, valuePayload.toString());	
        		}
			} catch (Exception e) {
			}
    	}
        
    }
    
    /**
     * Order matters: getIntentParam sets mContext, which initDataForArray and showView both use to
     * resolve resources.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	getIntentParam();
    	initDataForArray();
    	showView();
    }
    
    /**
	 * 获取传过来的值
	 */
	private void getIntentParam() {
		// Resources come from the SDK's stored context, not from this activity; dialogs and toasts
		// still use the activity.
		mContext = AlteRioSDK.getInstance().getContext();
		bundle = this.getIntent().getExtras();
    	// All purchase context comes from the launching intent's extras, so the activity expects
    	// to be started with them.
    	mUserInfo = (UserInfo) bundle.getSerializable(PayConstant.USERINFO_KEY);
        serverId = bundle.getString(PayConstant.SERVER_ID_KEY);
        accountId = bundle.getString(PayConstant.ACCOUNT_ID_KEY);
    	gameCode = bundle.getString(PayConstant.GAME_CODE_KEY);
    	extraData = bundle.getString(PayConstant.EXTRA_DATE_KEY);
    	sandbox = bundle.getBoolean(PayConstant.SANDBOX_KEY);
	}
	
	/**
	 * 初始化必要参数
	 */
	private void initDataForArray(){
		base64EncodedPublicKey =  mContext.getResources().getString(ResourceUtil.getStringId(mContext, "google_pay_public_key"));
		base64EncodedPublicKeyTest =  mContext.getResources().getString(ResourceUtil.getStringId(mContext, "google_pay_public_key_test"));
		productIds = mContext.getResources().getStringArray(ResourceUtil.getStringArray(mContext, "ddl_google_pay_productId"));
		productPrices = mContext.getResources().getStringArray(ResourceUtil.getStringArray(mContext, "ddl_google_pay_price"));
	    productAmounts = mContext.getResources().getIntArray(ResourceUtil.getStringArray(mContext, "ddl_google_pay_gamecoin"));
	    callBackUrl = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_google_pay_callback_url"));
	    callBackUrlTest = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_google_pay_callback_url_test"));
	    
	    // A non-null key queues helper creation on the Handler, so it runs after onCreate returns.
	    if (base64EncodedPublicKey != null) {
        	gpPay_Handler.sendEmptyMessage(GP_PAY_INIT_IAB);
		}else if (base64EncodedPublicKey.length() <= 0 ) {
			throw new RuntimeException("Please put your app's google play public key in ddl_strings.xml.");
		}
	}
	
	/**
	 * 初始化页面
	 */
	public void showView(){
		
		// Inflates the layout by name. The six item buttons map to product indexes 0 to 5, and the
		// close button shares the same click handler.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View view =  inflater.inflate(ResourceUtil.getLayoutId(mContext, "ddl_google_pay"), null);
		this.setContentView(view); 
		view.findViewById(ResourceUtil.getId(mContext, "ddl_google_pay_item_1")).setOnClickListener(this);
		view.findViewById(ResourceUtil.getId(mContext, "ddl_google_pay_item_2")).setOnClickListener(this);
		view.findViewById(ResourceUtil.getId(mContext, "ddl_google_pay_item_3")).setOnClickListener(this);
		view.findViewById(ResourceUtil.getId(mContext, "ddl_google_pay_item_4")).setOnClickListener(this);
		view.findViewById(ResourceUtil.getId(mContext, "ddl_google_pay_item_5")).setOnClickListener(this);
		view.findViewById(ResourceUtil.getId(mContext, "ddl_google_pay_item_6")).setOnClickListener(this);
		view.findViewById(ResourceUtil.getId(mContext, "ddl_pay_close_button")).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Shows the loading dialog first; every path below then queues either GP_PAY_ACTION or
		// GP_PAY_HIDE_LOADING.
		gpPay_Handler.sendEmptyMessage(GP_PAY_SHOW_LOADING);
		if (productIds != null 
				&& productPrices != null 
				&& productAmounts != null
				&& productIds.length >= 0 
				&& productPrices.length >= 0
				&& productAmounts.length >= 0) {
			
			// The button sets index n-1, e.g. item_3 sets productIds[2] and parses
			// productPrices[2] as the price.
			int id = v.getId();
			if(id == ResourceUtil.getId(mContext, "ddl_google_pay_item_1")){
				productID = productIds[0];
				price = Double.parseDouble(productPrices[0]);
			}else if(id == ResourceUtil.getId(mContext, "ddl_google_pay_item_2")){
				productID = productIds[1];
				price = Double.parseDouble(productPrices[1]);
			}else if(id == ResourceUtil.getId(mContext, "ddl_google_pay_item_3")){
				productID = productIds[2];
				price = Double.parseDouble(productPrices[2]);
			}else if(id == ResourceUtil.getId(mContext, "ddl_google_pay_item_4")){
				productID = productIds[3];
				price = Double.parseDouble(productPrices[3]);
			}else if(id == ResourceUtil.getId(mContext, "ddl_google_pay_item_5")){
				productID = productIds[4];
				price = Double.parseDouble(productPrices[4]);
			}else if(id == ResourceUtil.getId(mContext, "ddl_google_pay_item_6")){
				productID = productIds[5];
				price = Double.parseDouble(productPrices[5]);
			}else if(id == ResourceUtil.getId(mContext, "ddl_pay_close_button")){
				// Close clears the selection and finishes, which then takes the hide-loading
				// branch below.
				productID = null;
				price = 0;
				this.finish();
			}
			
			// Only a positive price with a product id starts a purchase.
			if (price > 0 && productID != null) {
				gpPay_Handler.sendEmptyMessage(GP_PAY_ACTION);
			} else {
	        	gpPay_Handler.sendEmptyMessage(GP_PAY_HIDE_LOADING);
			}
		}else {
        	gpPay_Handler.sendEmptyMessage(GP_PAY_HIDE_LOADING);
		}
	}
	
	 @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Saves the raw purchase data and signature before passing the result to the helper, which
        // then calls mPurchaseFinishedListener, so the worker can post the exact strings Play
        // returned.
        if (requestCode == REQUEST_CODE_FOR_PAY) {
        	if (mIabHelper != null) {
        		Utils.showLogD(true, 
						"get the google play pay requestCode,handle the call back.");

        		purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        		dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                mIabHelper.handleActivityResult(requestCode, resultCode, data);
			}
		}
    }
	
    @Override
	protected void onDestroy() {
        super.onDestroy();
        // Releases the shared static helper and sets it to null, so a later pay() or new instance
        // creates it again.
        if (mIabHelper != null) {
    		Utils.showLogD(true, 
					"onDestroy mIabHelper dispose.");
            mIabHelper.dispose();
            mIabHelper = null;
        }
    }
    
    /**
     * Linear search over the parallel arrays, e.g. ids {"a","b"} with amounts {100,500} gives 500
     * for "b" and 0 for an unknown id.
     */
    private int getGameCoin(String productID){
    	int coin = 0;
    	
    	 if ((productIds != null && productIds.length > 0) 
         		&& productAmounts != null && productAmounts.length > 0) {
	        	for (int i = 0; i < productIds.length; i++) {
	        	    if (productID.equals(productIds[i])) {
	        	    	coin =  productAmounts[i];
	        	    	break;
	        		}
	        	}
		 }
    	return coin;
    }
    
    /**
     * Same lookup as getGameCoin but parses the price string, e.g. "0.99" gives 0.99; an unknown
     * id returns 0.0.
     */
    private Double getPrice(String productID){
    	Double price = 0d;
    	if ((productIds != null && productIds.length > 0)
         		&& productPrices != null && productPrices.length > 0) {
    		for (int i = 0; i < productIds.length; i++) {
					   if (productID.equals(productIds[i])) {
						   	price = Double.parseDouble(productPrices[i]);
						   	break;
					   }
    		}	
    	}
    	return price;
    }
    /**
	 * 初始化IapHelper
	 */
    private void initIapHelper(){
		Utils.showLogD(true, "Creating IAB helper.");
		// Sandbox mode swaps in the test key, which must match the key the helper uses to verify
		// purchase signatures.
		String gpBase64key = base64EncodedPublicKey;
		
		if (sandbox) {
			gpBase64key = base64EncodedPublicKeyTest;
		}
		
		Utils.showLogD(true, "gpBase64key："+gpBase64key);
		
		// The helper is bound to this activity, so purchase results come back through this
		// activity's onActivityResult.
		mIabHelper = new IabHelper(AlteRioGooglePayActivity.this, gpBase64key);

		mIabHelper.enableDebugLogging(false);
		Log.d(TAG, "Starting setup.");

		// Setup finishes asynchronously and its result is only logged; pay() does not wait for it.
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					Utils.showLogD(true, 
							"Setup failed."
									+ "Problem setting up in-app billing: "
									+ result);
				} else {
					if (mIabHelper != null){
						Utils.showLogD(true, 
								"Setup successful. Querying inventory.");
					}
				}
			}
		});
	}
	
    /**
     * Synchronized so that two queued GP_PAY_ACTION messages cannot build orderID or launch flows
     * at the same time on this instance.
     */
    public synchronized void pay() {
    	Utils.showLogD(true, "start pay method.");
    	try {
    		// With no helper, this pass only creates it again and queues another init message; no
    		// purchase flow is launched.
    		if (mIabHelper == null && (base64EncodedPublicKey != "" && base64EncodedPublicKey.length() > 0)) {
    			Utils.showLogD(true, "pay error mIabHelp is null.and reInit the iabHelp.");
    			initIapHelper();
    			Message msg = new Message();
    			msg.what = GP_PAY_INIT_IAB;
    			gpPay_Handler.sendMessage(msg);
			} else if (extraData == null 
					|| gameCode == null || gameCode.length() <= 0
					|| mUserInfo == null) {
				// Missing purchase context ends the attempt quietly, only hiding the loading
				// dialog.
				gpPay_Handler.sendEmptyMessage(GP_PAY_HIDE_LOADING);
			} else {
				// Appended to orderID: 1 for live and 0 for sandbox, the same as Version in the
				// post.
				int sandboxInt = 1;
				if (sandbox) {
					sandboxInt = 0;
				}
				
    			mDataTime = System.currentTimeMillis();    			
    			String mPuid = mUserInfo.getUserId();
    			// Example: gameCode "g1", extraData "x", puid "42", time 1234, live gives
    			// "g1_a_x_42_1234_1".
    			orderID = gameCode+"_a_"+extraData+"_"+mPuid+"_"+mDataTime+"_"+sandboxInt;
    			Utils.showLogD(true, 
						"pay orderID:"+orderID+"====productID:"+productID);
    			// extraData goes to Play as the developer payload; orderID is not sent to Play and
    			// reaches the server only in the later post.
    			mIabHelper.launchPurchaseFlow(AlteRioGooglePayActivity.this, 
    					productID, 
    					REQUEST_CODE_FOR_PAY, 
    					mPurchaseFinishedListener,
    					extraData);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// On any launch error the helper is disposed and set to null, so the next pay() takes
			// the re-init branch, and the loading dialog is hidden.
			if (mIabHelper != null) {
	            mIabHelper.dispose();
	            mIabHelper = null;
			}
        	gpPay_Handler.sendEmptyMessage(GP_PAY_HIDE_LOADING);
		} catch (Exception e) {
			e.printStackTrace();
			if (mIabHelper != null) {
	            mIabHelper.dispose();
	            mIabHelper = null;
			}
        	gpPay_Handler.sendEmptyMessage(GP_PAY_HIDE_LOADING);
		}
	}
	
}
