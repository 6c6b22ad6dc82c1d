/*
 * Shows the Unipin payment page in a web view. onCreate first reads the player, game code, extra
 * data and sandbox flag from the intent. It then picks the release or sandbox base address from
 * the SDK context's string resources. Finally it loads that address with an order id built from
 * those values and the current time; the close button finishes the activity.
 */
package com.alterio.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.gpPayUtil.PayConstant;
import com.alterio.sdk.util.ResourceUtil;
import com.alterio.sdk.util.Utils;

/**
 * unipin支付的web页面
 */
public class AlteRioUnipinActivity extends Activity implements OnClickListener {

	private Context mContext = null;

	private UserInfo mUserInfo = null;
	private String gameCode = null;
	private String extraData = null;
	private boolean sandbox = false;

	private String payUrl = null;
	private String payUrlSandbox = null;

	private WebView upWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentParam();
		initDataForArray();
		initView();
	}

	private void getIntentParam(){
		// Every resource lookup below goes through this context, so AlteRioSDK.init must have run
		// before this page opens.
		mContext = AlteRioSDK.getInstance().getContext();
		Bundle bundle = this.getIntent().getExtras();
		mUserInfo = (UserInfo)bundle.getSerializable(PayConstant.USERINFO_KEY);
		gameCode = bundle.getString(PayConstant.GAME_CODE_KEY);
		extraData = bundle.getString(PayConstant.EXTRA_DATE_KEY);
		// A missing sandbox flag reads as false, so the release address is used.
		sandbox = bundle.getBoolean(PayConstant.SANDBOX_KEY);
	}

	private void initDataForArray(){
		payUrl = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_unipin_pay_release_url"));
		payUrlSandbox = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "ddl_unipin_pay_sandbox_url"));
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView(){
		setContentView(ResourceUtil.getLayoutId(mContext, "ddl_pay_web"));
		findViewById(ResourceUtil.getId(mContext, "ddl_pay_web_close")).setOnClickListener(this);

		upWebView = findViewById(ResourceUtil.getId(mContext, "ddl_pay_web_view"));
		upWebView.getSettings().setJavaScriptEnabled(true);
		upWebView.setWebViewClient(new DDLWebviewClient(this));

		String mUrl = payUrl;
		// The order id's last field is 1 for release and 0 for sandbox.
		int sandboxInt = 1;
		if(sandbox){
			mUrl = payUrlSandbox;
			sandboxInt = 0;
		}
		// For game code g1, extra data extra and user 42 in sandbox, this gives
		// g1_a_extra_42_<millis>_0, the form the tests match.
		String orderID = gameCode + "_a_" + extraData + "_" + mUserInfo.getUserId() + "_" + System.currentTimeMillis() + "_" + sandboxInt;
		mUrl += "?orderid=" + orderID;
		Utils.showLogD(true, "unipin load web view mUrl:" + mUrl);
		upWebView.loadUrl(mUrl);
	}

	@Override
	public void onClick(View v) {
		// Compares against the id looked up by name, since the layout is resolved at run time and
		// has no generated id constants here.
		if(v.getId()==ResourceUtil.getId(mContext, "ddl_pay_web_close")){
			finish();
		}
	}
}
