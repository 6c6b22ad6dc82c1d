/*
 * Lets the user pick one of up to six fixed price points for a Codapay channel, requests a
 * transaction id for it from a release or sandbox endpoint, and then opens
 * AlteRioCodapayWebActivity with that id. onCreate reads the intent extras, builds the item list
 * from string-array resources chosen by channel, and inflates the matching layout. A tap goes from
 * onClick to codapay, which shows a loading dialog and starts a RequestTxnThread. That thread
 * posts its result back through codapayHandler, and the handler opens the web page on the main
 * thread. mItemInfo and bundle are shared between the click handler and toWebPage.
 */
package com.alterio.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.codapayments.sdk.model.ItemInfo;
import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.gpPayUtil.PayConstant;
import com.alterio.sdk.gpPayUtil.PayConstant.CodapyChannel;
import com.alterio.sdk.gpPayUtil.PostAsync;
import com.alterio.sdk.util.LoadingDialog;
import com.alterio.sdk.util.ResourceUtil;
import com.alterio.sdk.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads every field from the intent extras and from resources, and expects the extras to carry the
 * user info and the Codapay channel.
 */
public class AlteRioCodapayActivity extends Activity implements OnClickListener{
	
	/**
	 * Holds the extras received from the previous page, and toWebPage reuses it to forward them
	 * on, so keys such as the sandbox flag reach the web activity unchanged.
	 */
	private Bundle bundle = null;//用来获取和传递参数
	/**
	 * Comes from the SDK singleton rather than this activity, and is used for all resource lookups
	 * and for inflating the layout.
	 */
	private Context mContext = null;
	
	private UserInfo mUserInfo = null;
	private String serverId = null;
	private String puid = null;
	private String gameCode = null;
	private String extraData = null;
	private boolean sandbox = false;
	private CodapyChannel mChannel = null;
	
	/*内购默认参数*/
	private String[] itemCodes = null;
	private String[] itemNames = null;
	private String[] itemPrices = null;
	/**
	 * Holds the item picked by the last click, which toWebPage forwards after the transaction
	 * request returns.
	 */
	private ItemInfo mItemInfo = null;
	/**
	 * Stays null when any resource array is missing or empty, and onClick then ignores every
	 * click.
	 */
	private List<ItemInfo> itemInfos = null;
	
	/*codapay测试、非测试的网址地址*/
	private String codapayTxnUrl = null;
	private String codapayTxnUrlSandbox = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentParam();
		initDataForArray();
		initView();
	}
	
	@Override
	public void onClick(View v) {
		
		// Clicks, including the close button, are acted on only while itemInfos holds at least one
		// item.
		if(itemInfos!=null && itemInfos.size()>0){
			//设置对应的计费点
			int id = v.getId();
			mItemInfo = null;
			// The six item views map in order to list indexes 0 to 5, so button 3 picks
			// itemInfos.get(2).
			if(id==ResourceUtil.getId(mContext, "ddl_codaday_pay_item_1")){
				mItemInfo = itemInfos.get(0);
			}else if(id==ResourceUtil.getId(mContext, "ddl_codaday_pay_item_2")){
				mItemInfo = itemInfos.get(1);
			}else if(id==ResourceUtil.getId(mContext, "ddl_codaday_pay_item_3")){
				mItemInfo = itemInfos.get(2);
			}else if(id==ResourceUtil.getId(mContext, "ddl_codaday_pay_item_4")){
				mItemInfo = itemInfos.get(3);
			}else if(id==ResourceUtil.getId(mContext, "ddl_codaday_pay_item_5")){
				mItemInfo = itemInfos.get(4);
			}else if(id==ResourceUtil.getId(mContext, "ddl_codaday_pay_item_6")){
				mItemInfo = itemInfos.get(5);
			}else if(id==ResourceUtil.getId(mContext, "ddl_pay_codapay_close")){
				mItemInfo = null;
				finish();
			}
			
			if(mItemInfo!=null){
				codapay(mItemInfo);
			}
		}
	}
	
	/**
	 * codapay 支付
	 */
	@SuppressLint("SimpleDateFormat")
	private void codapay(ItemInfo itemInfo) {
		
		// Returns without doing anything if no item, URL or channel is available.
		if(itemInfo!=null && codapayTxnUrl!=null && codapayTxnUrlSandbox!=null && mChannel!=null){			
			//获取网址
			codapayHandler.sendEmptyMessage(106);
			String mTxnurl = codapayTxnUrl;
			// The trailing digit of the order id is 1 for the release URL and 0 for the sandbox
			// URL.
			int sandboxInt = 1;
			if(sandbox){
				mTxnurl = codapayTxnUrlSandbox;
				sandboxInt = 0;
			}
			
			//计算支付类型
			int payType = 1;
			// The paytype sent to the server is 1 for DCB, 220 for ATM and 221 for ALFAMART, and
			// any other channel keeps the default of 1.
			switch (mChannel) {
			case DCB:
				payType = 1;
				break;
			case ATM:
				payType = 220;
				break;
			case ALFAMART:
				payType = 221;
				break;
			default:
				break;
			}
			
			//设置订单号
			puid = mUserInfo.getUserId();
			long mDataTime = System.currentTimeMillis();
			// Example: gameCode "g1", extraData "e", puid "42", time 1000 ms, not sandbox, gives
			// "g1_a_e_42_1000_1".
			String orderID = gameCode + "_a_" + extraData + "_" + puid + "_" + mDataTime + "_" + sandboxInt;
			Utils.showLogD(AlteRioSDK.isDebug, "codapay paytxnurl:"+mTxnurl+"== orderId:"+orderID+"===pay type:"+payType);
			
			//开启线程，网络查询
			RequestTxnThread mRequestTxnThread = new RequestTxnThread(itemInfo, payType, orderID, mTxnurl);
			mRequestTxnThread.start();
		}
	}
	
	//线程请求
	private class RequestTxnThread extends Thread{
		private ItemInfo itemInfo;
		private int payType =1;
		private String orderId;
		private String txnIdUrl;
		public RequestTxnThread(ItemInfo itemInfo, int payType, String orderId, String txnIdUrl){
			this.itemInfo = itemInfo;
			this.payType = payType;
			this.orderId = orderId;
			this.txnIdUrl = txnIdUrl;
		}
		
		@Override
		public void run() {
			super.run();
			if(itemInfo==null){
				codapayHandler.sendEmptyMessage(107);
			}else{
				try {
					// The price is cast to int before formatting, so 15000.0 is sent as "15000"
					// and 9.99 as "9", and type is always 1.
					String postData = String.format("name=%s&code=%s&price=%s&type=%s&orderid=%s&paytype=%s"
							, itemInfo.getName(), itemInfo.getCode(), String.valueOf((int)itemInfo.getPrice())
							, 1, orderId,payType);
					Utils.showLogD(AlteRioSDK.isDebug, "codapay pay url:"+txnIdUrl+"===postData:"+postData);
					if(txnIdUrl !=null){
						PostAsync postAsync = new PostAsync();
						postAsync.setUri(txnIdUrl);
						postAsync.setPostData(postData);
						// Waits on get() until the request produces its result, which is why this
						// runs on a worker thread.
						String resultApi = postAsync.execute().get();
						Utils.showLogD(AlteRioSDK.isDebug, "codapay pay postAsync result:"+txnIdUrl+"===postData:"+postData);
						Message msg = new Message();
						msg.what =108; 
						msg.obj = resultApi;	
						// Message 108 is queued before 107, so the handler starts the web page
						// first and then hides the loading dialog.
						codapayHandler.sendMessage(msg);
						codapayHandler.sendEmptyMessage(107);	
					}
				} catch (Exception e) {
					Utils.showLogD(true, "codapay pay postAsync Exception:"+e.getMessage());
					// Any failure of the request or the formatting only hides the dialog, so the
					// user stays on this page.
					codapayHandler.sendEmptyMessage(107);	
				}
			}
		}
		
	}
	
	/**
	 * 去付款页面
	 */
	private void toWebPage(String txn){
		//获取返回的订单号，然后进入支付页面
		bundle.putString(PayConstant.CODAPAY_TXN_KEY, txn);
		// The web activity reads the transaction id and the item from these keys. The item is used
		// for tracking after payment.
		bundle.putSerializable(PayConstant.CODAPAY_ITEM_KEY, mItemInfo);
		Intent intent = new Intent();
		intent.setClass(AlteRioCodapayActivity.this, AlteRioCodapayWebActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler codapayHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {		
			switch (msg.what) {
			case 106:
				LoadingDialog.show(AlteRioCodapayActivity.this);
				break;
			case 107:
				LoadingDialog.hideLoading();
				break;
			case 108:
				String txn = (String)msg.obj;
				Utils.showLogD(AlteRioSDK.isDebug,"=======get the txn :"+txn);	
				toWebPage(txn);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 获取上一个页面传过来的参数
	 */
	private void getIntentParam(){
		
		mContext = AlteRioSDK.getInstance().getContext();
		bundle = this.getIntent().getExtras();
		// serverId, gameCode and extraData may be null if absent, and gameCode and extraData would
		// then appear as "null" in the order id.
		mUserInfo = (UserInfo)bundle.getSerializable(PayConstant.USERINFO_KEY);
		serverId = bundle.getString(PayConstant.SERVER_ID_KEY);
		gameCode = bundle.getString(PayConstant.GAME_CODE_KEY);
		extraData = bundle.getString(PayConstant.EXTRA_DATE_KEY);
		sandbox = bundle.getBoolean(PayConstant.SANDBOX_KEY);
		mChannel = (CodapyChannel)bundle.getSerializable(PayConstant.CODAPAY_CHANNEL_KEY);
		// A missing channel extra makes this line fail, so callers must always set
		// CODAPAY_CHANNEL_KEY.
		Utils.showLogD(AlteRioSDK.isDebug,"codapay pay mChannel:"+mChannel.toString());
	}
	
	private void initDataForArray(){
		Utils.showLogD(AlteRioSDK.isDebug, "initDataForArray");
		//取出固定的资源
		if(CodapyChannel.DCB.equals(mChannel)){
			itemCodes = mContext.getResources().getStringArray(ResourceUtil.getStringArray(mContext, "ddl_codapaymobile_pay_item_code"));
			itemNames = mContext.getResources().getStringArray(ResourceUtil.getStringArray(mContext, "ddl_codapaymobile_pay_item_name"));
			itemPrices = mContext.getResources().getStringArray(ResourceUtil.getStringArray(mContext, "ddl_codapaymobile_pay_item_price"));
		}else{
			itemCodes = mContext.getResources().getStringArray(ResourceUtil.getStringArray(mContext, "ddl_codapay_pay_item_code"));
			itemNames = mContext.getResources().getStringArray(ResourceUtil.getStringArray(mContext, "ddl_codapay_pay_item_name"));
			itemPrices = mContext.getResources().getStringArray(ResourceUtil.getStringArray(mContext, "ddl_codapay_pay_item_price"));
		}		
		
		//取出codapay url
		codapayTxnUrl = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_codapay_txnid_release_url"));
		codapayTxnUrlSandbox = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_codapay_txnid_sandbox_url"));
		
		//生成itemLists
		if(itemCodes==null || itemNames==null || itemPrices==null || itemCodes.length<=0 || itemNames.length<=0 || itemPrices.length<=0){
			return;
		}else{
			itemInfos = new ArrayList<ItemInfo>();
			short type = 0;
			double price = 0.0f;
			// The three arrays are read in parallel by index, with itemCodes setting the count, so
			// prices and names need at least as many entries. Every item gets type 0.
			for(int i=0; i<itemCodes.length; i++){
				price = Double.parseDouble(itemPrices[i]);
				ItemInfo item = new ItemInfo(itemCodes[i], itemNames[i], price, type);
				itemInfos.add(item);
			}
		}
	}
	
	private void initView(){
		Utils.showLogD(AlteRioSDK.isDebug, "initView");
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		// The layout chosen must contain the six item ids and the close id wired below.
		if(CodapyChannel.DCB.equals(mChannel)){
			view = inflater.inflate(ResourceUtil.getLayoutId(mContext, "ddl_codapaymobile_pay"), null);
		}else{
			view = inflater.inflate(ResourceUtil.getLayoutId(mContext, "ddl_codapay_pay"), null);
		}
		
		setContentView(view);
		//找对应的控件
		view.findViewById(ResourceUtil.getId(mContext, "ddl_codaday_pay_item_1")).setOnClickListener(this);
		view.findViewById(ResourceUtil.getId(mContext, "ddl_codaday_pay_item_2")).setOnClickListener(this);
		view.findViewById(ResourceUtil.getId(mContext, "ddl_codaday_pay_item_3")).setOnClickListener(this);
		view.findViewById(ResourceUtil.getId(mContext, "ddl_codaday_pay_item_4")).setOnClickListener(this);
		view.findViewById(ResourceUtil.getId(mContext, "ddl_codaday_pay_item_5")).setOnClickListener(this);
		view.findViewById(ResourceUtil.getId(mContext, "ddl_codaday_pay_item_6")).setOnClickListener(this);
		view.findViewById(ResourceUtil.getId(mContext, "ddl_pay_codapay_close")).setOnClickListener(this);
	}
	
	
}
