/*
 * Shows the Codapay payment page in a WebView for a transaction id passed in the intent, and
 * reports a completed payment when the page title becomes "OSTopUp". onCreate first reads the
 * extras, then loads the release and sandbox callback URLs, then configures the WebView. It then
 * posts message 109 so that loadPage runs from the main looper once setup is done. Success
 * tracking logs an app event through AppEventsLogger and, if AlteRioSDK.eventCallBack is set,
 * sends two SDK events.
 */
package com.alterio.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.codapayments.sdk.model.ItemInfo;
import com.alterio.mmjwt.id.sdk.R;
import com.alterio.sdk.data.EventEnum;
import com.alterio.sdk.gpPayUtil.PayConstant;
import com.alterio.sdk.util.ResourceUtil;
import com.alterio.sdk.util.Utils;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;

/**
 * codapay支付的web页面
 *
 */
public class AlteRioCodapayWebActivity extends Activity implements OnClickListener {
	
	/**
	 * Multiplies an IDR price to get the second tracked price. For example, 50000 becomes about
	 * 3.85.
	 */
	final private static double IDRRATETOUSD = 0.000077;
	/**
	 * Event name given to AppEventsLogger for a completed Codapay payment.
	 */
	final private static String FBPAY = "MMXD_Android_CP_pay";
	
	private Bundle bundle = null;//用来获取和传递参数
	private Context mContext = null;
	
	private boolean sandbox = false;
	private String txnId = null;
	private ItemInfo mItemInfo = null;
	
	private String callbackUrl = null;
	private String callbackUrlSandbox = null;
	
	/**
	 * Configured in initView, which must run before loadPage uses it.
	 */
	private WebView cpWebView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentParam();
		initDataForArray();
		initView();
    }
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(){
		setContentView(R.layout.ddl_pay_web);
		findViewById(ResourceUtil.getId(mContext, "ddl_pay_web_close")).setOnClickListener(this);
		
		cpWebView = findViewById(ResourceUtil.getId(mContext, "ddl_pay_web_view"));
		// JavaScript is enabled and the cache is cleared before the page is loaded, so the payment
		// page always starts from the network.
		cpWebView.clearCache(true);
		cpWebView.getSettings().setJavaScriptEnabled(true); 
		cpWebView.getSettings().setSupportZoom(false); 
		cpWebView.setWebViewClient(new DDLWebviewClient(this));
		cpWebView.setWebChromeClient(codapayWebChromeClient);
		// Loading is queued as message 109 instead of being called here, so it runs after onCreate
		// returns.
		cpWebHandler.sendEmptyMessage(109);
	}
	
	private void initDataForArray(){
		//取出callback地址
		callbackUrl = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_codapay_callback_release_url"));
		callbackUrlSandbox = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_codapay_callback_sandbox_url"));
	}
	
	/**
	 * mContext must be set here first, because initDataForArray and initView use it for resource
	 * lookups.
	 */
	private void getIntentParam(){
		mContext = AlteRioSDK.getInstance().getContext();
		bundle = this.getIntent().getExtras();
		txnId = bundle.getString(PayConstant.CODAPAY_TXN_KEY);
		// The sandbox flag comes from the extras forwarded by AlteRioCodapayActivity, and it
		// selects the callback URL in loadPage.
		sandbox = bundle.getBoolean(PayConstant.SANDBOX_KEY);
		mItemInfo = (ItemInfo)bundle.getSerializable(PayConstant.CODAPAY_ITEM_KEY);		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler cpWebHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {		
			switch (msg.what) {
			case 109:
				loadPage();
				break;
			default:
				break;
			}
		};
	};
	
	private void loadPage(){
		// With no transaction id or callback URL, nothing can be shown, so the activity closes.
		if(txnId==null || callbackUrl==null || callbackUrlSandbox==null){
			finish();
		}else{
			String mUrl = callbackUrl;
			if(sandbox){
				mUrl = callbackUrlSandbox;
			}
			// For a base URL B and txn id T1, the page loaded is
			// B?type=3&browser_type=mobile-web&txn_id=T1. The id is appended without encoding.
			mUrl += "?type=3&browser_type=mobile-web&txn_id=";
			mUrl += txnId;
			Utils.showLogD(true,"codapay load web view mUrl:"+mUrl);
			cpWebView.loadUrl(mUrl);			
		}
	}
	
	/**
	 * web view 监听
	 */
	WebChromeClient codapayWebChromeClient = new WebChromeClient(){
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			
			try {
				Utils.showLogD(true,"codapay load web viesw title:"+title);
				// Tracking fires only for this exact title and only when the item came through the
				// extras, and the try block keeps any tracking failure to a log line.
				if("OSTopUp".equals(title) && mItemInfo!=null){
					//付款成功，进行facebook和事件回调的统计跟踪
					//获取价格，然后计算
					double price = mItemInfo.getPrice();
					
					Bundle parameters = new Bundle();
					// The currency is fixed to IDR, and the amount is the item price as a double.
					parameters.putString("fb_currency", "IDR");
					parameters.putString("fb_content_type", "Success");
					parameters.putString("fb_content_id", "Codapay_Android_Payment");
					AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
			        logger.logEvent(FBPAY, price, parameters);
			        Utils.showLogD(true,"facebook trace codapay pay price:"+price);
			        // Two events go out: the item price as is, then the same price times
			        // IDRRATETOUSD.
			        if(AlteRioSDK.eventCallBack!=null){
			        	//获取puid
			        	String mPuid = AlteRioSDK.getInstance().getUserInfo().getUserId();
			        	JSONObject valuePayload = new JSONObject();
			    		valuePayload.put("price", String.valueOf(price));
			    		valuePayload.put("puid", "uid"+mPuid);
			    		AlteRioSDK.eventCallBack.eventCallback(EventEnum.SDK_CP_PAY_ANDROID, valuePayload.toString());
			    		//按汇率换算后的价格再发送一次
			    		JSONObject valuePayload2 = new JSONObject();
			    		// After this line, price holds the converted value for the second event
			    		// only, because the first payload already used the original.
			    		price = price*IDRRATETOUSD;
			    		valuePayload2.put("price", String.valueOf(price));
			    		valuePayload2.put("puid", "uid"+mPuid);
			    		AlteRioSDK.eventCallBack.eventCallback(EventEnum.SDK_CPUS_PAY_ANDROID, valuePayload2.toString());
			        }
				}
			} catch (Exception e) {
				Utils.showLogD(true, "codapay pay tracking error:"+e.getMessage());
			}		
		}
	};
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the close button is wired to this listener, and it finishes the page without
		// reporting anything.
		if(id==ResourceUtil.getId(mContext, "ddl_pay_web_close")){
			finish();
		}
	}
}
