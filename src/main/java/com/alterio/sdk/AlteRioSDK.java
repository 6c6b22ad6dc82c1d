/*
 * Holds the SDK's process-wide state. init stores the game's context and event callback. pay
 * records the player from the bundle, then starts the pay-way switch with that same bundle as its
 * extras. The pay pages read the context back through getInstance().getContext(), so init must run
 * before pay.
 */
package com.alterio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.gpPayUtil.PayConstant;

/** The SDK as a game sees it: set it up once, then open the pay-way switch. */
public class AlteRioSDK {

	public static boolean isDebug = false;
	/**
	 * Set by init and shared by every page that reports events to the game.
	 */
	public static EventCallBack eventCallBack = null;

	private static AlteRioSDK instance = null;

	private Context mContext = null;
	private UserInfo mUserInfo = null;

	/**
	 * Creates the single instance on first use; synchronized so that two threads calling at once
	 * still get one object.
	 */
	public static synchronized AlteRioSDK getInstance() {
		if (instance == null) {
			instance = new AlteRioSDK();
		}
		return instance;
	}

	/** The game hands in its context, whose package holds the SDK's resources, and its event callback. */
	public void init(Context context, EventCallBack callBack) {
		mContext = context;
		eventCallBack = callBack;
	}

	/** Opens the pay-way switch over the game's activity; the bundle carries PayConstant's keys. */
	public void pay(Activity activity, Bundle bundle) {
		// Kept so that later pages can read the player through getUserInfo; a bundle without this
		// key leaves it null.
		mUserInfo = (UserInfo) bundle.getSerializable(PayConstant.USERINFO_KEY);
		Intent intent = new Intent(activity, AlteRioPaywaySwitchActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	public Context getContext() {
		return mContext;
	}

	public UserInfo getUserInfo() {
		return mUserInfo;
	}
}
