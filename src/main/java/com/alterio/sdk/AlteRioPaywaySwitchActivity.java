/*
 * Lists the payment channels named in the extras' CHANNEL_KEY list and forwards the same extras to
 * the activity for the channel the user taps. onCreate reads the extras, builds one list row per
 * recognised channel name with a drawable and the channel string, and then inflates the view and
 * attaches the adapter. Recognised names are "google", "codapaynormal", "codapayatm",
 * "codapayalfamart" and "unipin", and others are dropped. Codapay taps also add the matching
 * CodapyChannel to the shared bundle, which AlteRioCodapayActivity requires.
 */
package com.alterio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alterio.sdk.gpPayUtil.PayConstant;
import com.alterio.sdk.gpPayUtil.PayConstant.CodapyChannel;
import com.alterio.sdk.util.ResourceUtil;
import com.alterio.sdk.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**支付渠道选择界面 */
public class AlteRioPaywaySwitchActivity extends Activity {
	
	/**
	 * Forwarded as is to the next activity. For Codapay it first gets the channel key added, so a
	 * later tap overwrites the earlier channel.
	 */
	private Bundle bundle = null;//用来获取和传递参数
	private Context mContext = null;
	
	/**控件*/
	private ImageView close = null;
	private ListView channelList = null;
	
	/**数据 */
	private ArrayList<String> channels = null;
	private SimpleAdapter channelListAdapter = null;
	/**
	 * Each row holds TXT_IMG, a drawable id shown by the adapter, and CHANNEL, the name used to
	 * dispatch clicks.
	 */
	private List<Map<String, Object>> items = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, which initView calls, and is placed before
		// super.onCreate here.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getIntentParam();
		initData();
		initView();
	}
	
	/**
	 * 获取上一个页面传过来的参数
	 */
	private void getIntentParam(){
		bundle = this.getIntent().getExtras();
		mContext = AlteRioSDK.getInstance().getContext();
		channels = bundle.getStringArrayList(PayConstant.CHANNEL_KEY);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		
		try{
			// Rows are built only once. A non-empty list is kept as it is and only the adapter is
			// rebuilt.
			if(items==null || items.size()<=0){
				items = new ArrayList<Map<String, Object>>();
				if(channels!=null){
					// For example, channels ["google", "paypal", "unipin"] give two rows: position
					// 0 is google and position 1 is unipin.
					for(int i=0; i<channels.size(); i++){
						//生成支付渠道的数据
						Map<String, Object> item = new HashMap<String, Object>();
						boolean mFlag = false;
						if(channels.get(i).equals("google")){
							item.put("TXT_IMG", ResourceUtil.getDrawableId(mContext, "ddl_pay_txt_google"));
							mFlag = true;
						}else if(channels.get(i).equals("codapaynormal")){
							item.put("TXT_IMG", ResourceUtil.getDrawableId(mContext, "ddl_pay_txt_cp_normal"));
							mFlag = true;
						}else if(channels.get(i).equals("codapayatm")){
							item.put("TXT_IMG", ResourceUtil.getDrawableId(mContext, "ddl_pay_txt_cp_atm"));
							mFlag = true;
						}else if(channels.get(i).equals("codapayalfamart")){
							item.put("TXT_IMG", ResourceUtil.getDrawableId(mContext, "ddl_pay_txt_cp_alfamart"));
							mFlag = true;
						}else if(channels.get(i).equals("unipin")){
							item.put("TXT_IMG", ResourceUtil.getDrawableId(mContext, "ddl_pay_txt_unipin"));
							mFlag = true;
						}				
						if(mFlag){
							//记录渠道名，列表位置与channels的下标不一定一致
							item.put("CHANNEL", channels.get(i));
							items.add(item);
						}
					}
				}
			}
			
			// Binds only the TXT_IMG value to the ddl_pay_switch_txt view in each row.
			channelListAdapter = new SimpleAdapter(mContext, items
					, ResourceUtil.getLayoutId(mContext, "ddl_pay_switch_list_adapt")
					, new String[]{"TXT_IMG"}
					, new int[]{ResourceUtil.getId(mContext, "ddl_pay_switch_txt")});
			channelListAdapter.notifyDataSetChanged();
			
		}catch (Exception e){
			//程序异常处理，直接关闭
			Utils.showLogD(true, "switch page is error:"+e.getMessage());
			// On any error the page closes, and channelListAdapter may stay null. initView then
			// leaves the list without an adapter or click handler.
			finish();
		}
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		//取布局文件
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourceUtil.getLayoutId(mContext, "ddl_payswitch"), null);
		setContentView(view);
		
		//取控件
		close = view.findViewById(ResourceUtil.getId(mContext, "ddl_pay_switch_close"));
		channelList = view.findViewById(ResourceUtil.getId(mContext, "ddl_pay_switch_list"));
		
		//添加相关的功能
		//关闭按钮
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//取出支付渠道列表
		if(channelListAdapter!=null){
			channelList.setAdapter(channelListAdapter);
			channelList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads the channel from the row rather than from channels, because positions
					// can differ after unknown names are dropped.
					String channel = (String) items.get(position).get("CHANNEL");
					if(channel.equals("google")){
						googlePay();
					}else if(channel.equals("codapaynormal")){
						codapayPay(CodapyChannel.DCB);
					}else if(channel.equals("codapayatm")){
						codapayPay(CodapyChannel.ATM);
					}else if(channel.equals("codapayalfamart")){
						codapayPay(CodapyChannel.ALFAMART);
					}else if(channel.equals("unipin")){
						unipinPay();
					}
				}
			});
		}
	}
	
	/**
	 * google 支付
	 */
	private void googlePay(){
		if(bundle!=null){
			Intent mIntent = new Intent(this,AlteRioGooglePayActivity.class);
			mIntent.putExtras(bundle);
			startActivity(mIntent);
		}
	}
	
	/**
	 * codapay支付渠道
	 */
	private void codapayPay(CodapyChannel channel){
		if(bundle!=null){
			//进入下一个页面
			Intent mIntent = new Intent(this,AlteRioCodapayActivity.class);
			// AlteRioCodapayActivity reads this key to pick its items, layout and paytype, and
			// fails without it.
			bundle.putSerializable(PayConstant.CODAPAY_CHANNEL_KEY, channel);
			mIntent.putExtras(bundle);
			startActivity(mIntent);	
		}
	}
	
	/**
	 * unipin支付渠道
	 */
	private void unipinPay(){
		// Does nothing if the activity was started without extras, and the same holds for
		// googlePay and codapayPay.
		if(bundle!=null){
			//进入下一个页面
			Intent mIntent = new Intent(this,AlteRioUnipinActivity.class);
			mIntent.putExtras(bundle);
			startActivity(mIntent);		
		}
	}

}
