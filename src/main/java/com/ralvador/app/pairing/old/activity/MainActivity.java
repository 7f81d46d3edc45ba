/*
 * Decides where the app goes after launch and runs a launch-time request for the API host. It goes
 * to the guide screen on first run. Otherwise it tries to sign in again with the stored refresh
 * token, then fetches the sub-user profile. From that it picks the login, register or main screen.
 * The chosen jump is stored in jumpRunnable and gated by isPass. The jump fires only once both the
 * destination is known and an OnADEndEvent has arrived, whichever comes second. The launch request
 * can also move Api.HOST and rebuild the Retrofit client before the splash screen starts.
 */
package com.ralvador.app.pairing.old.activity;

import android.text.TextUtils;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.manager.IMManger;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.UserInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.event.OnADEndEvent;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.model.VersionInfo;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.PermissionsManager;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.activity.utils.AppUtils;
import com.garleria.base.Constants;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.umeng.message.PushAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	/**
	 * Log tag shared by every log call in this class.
	 */
	String TAG = "SplashActivity";
	/**
	 * Pending navigation; null until a destination is chosen, then run once the ad-end gate is
	 * open.
	 */
	private Runnable jumpRunnable;
	private PermissionsManager mPermissionsManager;
	private int check = 0;
	/**
	 * Becomes true when the ad-end event arrives before any destination is chosen, so runnableRun
	 * can jump right away later.
	 */
	private boolean isPass = false;

	@Override
	public void init() {
		// Registration is needed for onADEndEvent to receive events; onDestroy undoes it.
		EventBus.getDefault().register(this);
		setImgTransparent(this);
		setContentView(R.layout.activity_main);
		buildLayoutParams();
		// Missing key counts as first launch, because the default is true.
		boolean isFirst = (boolean) ResUtils.simpleGetSP(getApplicationContext(), "isFirst", true);
		MyApplication.getInstance().isRecommend = (boolean) ResUtils.simpleGetSP(getApplicationContext(), "isRecommend", true);
		if (isFirst) {
			IntentManager.getInstance().setIntentTo(mContext, GuideActivity.class);
			finish();
		} else {
			setInitFileData();
		}
		// Runs on every launch, first run included, on an IO thread with results delivered on the
		// main thread.
		RetrofitManager.getInstance()
				.create(HttpService.class)
				.getUpgrade(AppUtils.getVersionName(this))
				.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new HttpObserver<VersionInfo>() {
					@Override
					public void onSuccess(Root<VersionInfo> result) {
						VersionInfo data = result.getData();
						// When the server reports a different base URL, a trailing slash is added
						// and the shared Retrofit instance is rebuilt so later calls use the new
						// host.
						if (!TextUtils.equals(data.getApiUrl(), Api.HOST)) {
							Api.HOST = data.getApiUrl() + "/";
							Constants.BASE_URL = Api.HOST;
							RetrofitManager.getInstance().reCreate();
						}
						// The splash screen starts only on later launches, after the host check
						// above has finished.
						if (!isFirst) {
							SplashActivity.start(MainActivity.this);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Clears isEmpower before the login flow starts.
	 */
	private void setInitFileData() {
		MyApplication.getInstance().isEmpower = 0;
		intoIndex();
	}

	/**
	 * 进入首页
	 */
	private void intoIndex() {

		// An empty or missing token sends the user straight to login, with no request made.
		String refreshToken = (String) ResUtils.simpleGetSP(getApplicationContext(), "refreshToken", "");
		if (StringUtils.isEmpty(refreshToken)) {
			jumpRunnable = getLoginRunnable();
			runnableRun();
		} else {
			autoLogin(refreshToken);
		}
	}

	/**
	 * 自动登录
	 *
	 * @param token
	 */
	private void autoLogin(String token) {
		Map<String, Object> params = new HashMap<>();
		params.put("token", token);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					// Any parse failure, non-success result or network failure ends at the login
					// screen.
					BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(UserInfo.class, StringUtils.toString(object));
					if (baseResult == null) {
						jumpRunnable = getLoginRunnable();
						runnableRun();
						return;
					}
					if (ResultCode.SUCCESS.equals(baseResult.getResult())) {
						UserInfo userInfo = (UserInfo) baseResult.getData();
						// Saves the refreshed token for the next launch, then chains the profile
						// request, which needs the signed-in user.
						ResUtils.simpleSetSP(getApplicationContext(), "refreshToken", userInfo.refreshToken);
						MyApplication.getInstance().setUserInfo(userInfo);
						Log.i(TAG, "UserInfo:" + new Gson().toJson(userInfo));
						subUserInformation();
					} else {
						jumpRunnable = getLoginRunnable();
						runnableRun();
					}
				} else {
					showMsg(getString(R.string.msg_http));
					jumpRunnable = getLoginRunnable();
					runnableRun();
				}
			}
		};
		// Posts the stored token to token_refresh; the callback drives the rest of the launch
		// flow.
		HttpHelper.getInstance().httpRequest(aq, Api.token_refresh, params, cb);
	}

	/**
	 * 获取用户信息
	 */
	private void subUserInformation() {
		Map<String, Object> params = new HashMap<>();
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (object != null) {
					BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(UserInfo.class, StringUtils.toString(object));
					if (baseResult == null) {
						jumpRunnable = getLoginRunnable();
						runnableRun();
						return;
					}
					if (ResultCode.SUCCESS.equals(baseResult.getResult())) {
						UserInfo userInfo = (UserInfo) baseResult.getData();
						// Copies the profile fields onto the user already stored by autoLogin,
						// instead of replacing that object.
						MyApplication.getInstance().setPlatformRole(userInfo.platformRole);
						MyApplication.getInstance().getUserInfo().platformRole = userInfo.platformRole;
						MyApplication.getInstance().getUserInfo().userType = userInfo.userType;
						MyApplication.getInstance().getUserInfo().phone = userInfo.phone;
						MyApplication.getInstance().getUserInfo().headImage = userInfo.headImage;
						MyApplication.getInstance().getUserInfo().draftStatus = userInfo.draftStatus;
						MyApplication.getInstance().getUserInfo().subUserType = userInfo.subUserType;
						MyApplication.getInstance().getUserInfo().userCode = userInfo.userCode;
						MyApplication.getInstance().getUserInfo().setUserCodeStr(userInfo.getUserCodeStr());
						// No userType means registration was never completed, so the user is sent
						// to register.
						if (userInfo.userType == null) {
							jumpRunnable = getRegisterRunnable();
							runnableRun();
						} else {
							Log.e(TAG, "userCode:" + MyApplication.getInstance().getUserInfo().userCode);
							PushAgent mPushAgent = PushAgent.getInstance(mContext);
							// Push alias is platformRole and userCode joined by an underscore, for
							// example 2_1001; a failed bind only shows the message and does not
							// stop the jump.
							mPushAgent.addAlias(userInfo.platformRole + "_" + MyApplication.getInstance().getUserInfo().userCode, "user", (s, s1) -> {
								Log.e(TAG, "umadd11：" + s1);
								if (!s) {
									showMsg(s1);
								}
							});
							new NullPointerException().printStackTrace();
							IMManger.getInstance().reLogin(MainActivity.this);

							jumpRunnable = new Runnable() {
								@Override
								public void run() {
									IntentManager.getInstance().setIntentTo(mContext, NewMainActivity.class);
									finish();
								}
							};
							runnableRun();
						}
					} else {
						jumpRunnable = getRegisterRunnable();
						runnableRun();
					}
				} else {
					showMsg(getString(R.string.msg_http));
					jumpRunnable = new Runnable() {
						@Override
						public void run() {
							IntentManager.getInstance().setIntentTo(mContext, NewMainActivity.class);
							finish();
						}
					};
					runnableRun();
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.subUser_information, params, cb);
	}

	/**
	 * 注册
	 *
	 * @return
	 */
	private Runnable getRegisterRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				IntentManager.getInstance().setIntentTo(mContext, RegisterChangeActivity.class);
				finish();
			}
		};
	}

	/**
	 * 登陆
	 *
	 * @return
	 */
	private Runnable getLoginRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class);
				finish();
			}
		};
	}

	/**
	 * Trace: when the token is empty, init sets the login jump while isPass is false, so nothing
	 * happens until the ad-end event runs it.
	 */
	private void runnableRun() {
		if (isPass) {
			jumpRunnable.run();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onADEndEvent(OnADEndEvent event) {
		if (jumpRunnable != null) {
			jumpRunnable.run();
			Log.e(TAG, "jumpRunnable");
		} else {
			isPass = true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResult);
		// Only request code 100 is passed on to the permissions manager.
		if (requestCode == 100) {
			mPermissionsManager.recheckPermissions(requestCode, permissions, grantResult);
		}
	}

}
