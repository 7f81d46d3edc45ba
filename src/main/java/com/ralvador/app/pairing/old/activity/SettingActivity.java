/*
 * Shows the account settings screen: it renders the account type and app version from the cached
 * user info, fetches the phone number and real-name status from the server, and sends each
 * settings row to its own screen, dialog or request. Each network call follows one pattern: show a
 * progress dialog, send a parameter map through HttpHelper, then in the callback dismiss the
 * dialog, parse the JSON into a BaseJSonResult and branch on ResultCode.SUCCESS. The phone and
 * status that the information request stores are later passed on when the verification row is
 * tapped. Logging out drops the push alias, cached user data and refresh token before opening the
 * login screen.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.event.LoginOutEvent;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.QualificationsChangeInfo;
import com.ralvador.app.pairing.old.bean.UserInfo;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.HorizontalItemView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private static final String			TAG				= "MyApplication";
	private UserInfo					userInfo;
	/**
	 * Set only by the information callback; until it succeeds, phone stays null and
	 * isRealNameStatus stays 0, and those are the values handed to SubmitVerifiedActivity.
	 */
	private String						phone;
	private int							isRealNameStatus;
	private HorizontalItemView			item_renzhen;

	@Override
	public void init() {
		setContentView(R.layout.activity_set);
		setRightText("注销");
		// Read once from the application; buildData returns early when it is null.
		userInfo = MyApplication.getInstance().getUserInfo();
		buildData();
		// Must be looked up before subUserInformation is called, because that request's callback
		// writes the status into this view.
		item_renzhen = (HorizontalItemView) aq.id(R.id.item_renzhen).getView();
		aq.id(R.id.item_renzhen).clicked(this);
		aq.id(R.id.la_set_type).clicked(this);
		aq.id(R.id.la_set_phone).clicked(this);
		aq.id(R.id.la_set_pwd).clicked(this);
		aq.id(R.id.la_set_agree).clicked(this);
		aq.id(R.id.la_set_privacy).clicked(this);
		aq.id(R.id.tv_about_us).clicked(this);
		aq.id(R.id.btn_ok).text("退出登录").clicked(this);

		// A subUserType of 2 hides the change-phone row; any other value shows it.
		if (userInfo.subUserType == 2) {
			aq.id(R.id.la_set_phone).visibility(View.GONE);
		} else {
			aq.id(R.id.la_set_phone).visibility(View.VISIBLE);
		}
		subUserInformation();
		SwitchMaterial mSwitchMaterial = findViewById(R.id.sw_set_recommend);
		// The saved state is applied before the listener is attached, so this initial setChecked
		// does not write the flag back.
		mSwitchMaterial.setChecked(MyApplication.getInstance().isRecommend);

		mSwitchMaterial.setOnCheckedChangeListener((compoundButton, isChecked) -> {
			// The in-memory flag and the saved SP value "isRecommend" are updated together, so
			// both stay in step.
			MyApplication.getInstance().isRecommend = isChecked;
			//设置SP状态
			ResUtils.simpleSetSP(getApplicationContext(), "isRecommend", isChecked);
		});
	}

	@Override
	public void onAction(View view) {
		super.onAction(view);
		// Only the right-hand action view opens LogoutActivity; other ids are handled by the base
		// class alone.
		if (view.getId() == R.id.content_right_img) {
			IntentManager.getInstance().setIntentTo(mContext, LogoutActivity.class);
		}
	}

	/**
	 * 获取用户信息，显示手机号和实名认证状态
	 */
	private void subUserInformation() {
		showProgressDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					// The body is parsed as UserInfo; a null parse result returns silently, which
					// leaves the phone and status fields untouched.
					BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(UserInfo.class, StringUtils.toString(object));

					if (null == result) {
						return;
					}
					if (ResultCode.SUCCESS.equals(result.getResult())) {
						UserInfo info = (UserInfo) result.getData();
						SettingActivity.this.phone = info.phone;
						SettingActivity.this.aq.id(R.id.tv_set_phone).text(StringUtils.showPhone(info.phone));
						isRealNameStatus = info.isRealNameStatus;
						// Statuses 0, 1 and 2 each get their own text and colour; any other value
						// leaves the status text as it was.
						switch (isRealNameStatus) {
							case 0:
								item_renzhen.setStatus("未认证", Color.parseColor("#999999"));
								break;
							case 1:
								item_renzhen.setStatus("已验证", Color.parseColor("#21C16B"));
								break;
							case 2:
								item_renzhen.setStatus("验证失败", Color.parseColor("#F64545"));
								break;
						}
						// The arrow is hidden only for status 1; every other status keeps it
						// visible.
						item_renzhen.setImgVisible(isRealNameStatus == 1 ? false : true);
					} else {
						// The server sent a non-success code, so its own message is shown.
						showMsg(result.getInfo());
					}
				} else {
					// A null JSON object, as when the request fails, gets the generic network
					// message.
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.information, params, cb);
	}

	private void about() {
		showProgressDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					// The URL variant of the parser is used because the data here is a page
					// address, cast to String below.
					BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(object));
					if (null == result) {
						return;
					}
					if (ResultCode.SUCCESS.equals(result.getResult())) {
						// A success with no data opens nothing and shows no message.
						if (result.getData() != null) {
							String path = (String) result.getData();
							WebInfo webInfo = new WebInfo("关于我们", path);
							IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, webInfo);
						}
					} else {
						showMsg(result.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.about_agreement, params, cb);
	}

	private void buildData() {
		if (userInfo == null)
			return;
		// The version text joins summaryVersion, the letter v and the installed version name.
		aq.id(R.id.tv_set_version).text(MyApplication.getInstance().summaryVersion + "v" + getVersionName(mContext));
		// A userType of 1 gets the CBO label; any other value, 0 included, gets the MAH label.
		aq.id(R.id.tv_set_type).text(userInfo.userType == 1 ? "CBO综合服务商" : "MAH上市许可持有人");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.la_set_type) {
			showTip();
		} else if (v.getId() == R.id.la_set_phone) {
			ChangePhoneActivity.start(this, 1);
		} else if (v.getId() == R.id.la_set_pwd) {
			IntentManager.getInstance().setIntentTo(mContext, UpdatePwdActivity.class);
		} else if (v.getId() == R.id.la_set_agree) {
			// The agreement and privacy rows open the same WebActivity, told apart only by the
			// extra 1 or 2.
			IntentManager.getInstance().setIntentTo(mContext, WebActivity.class, 1);
		} else if (v.getId() == R.id.la_set_privacy) {
			IntentManager.getInstance().setIntentTo(mContext, WebActivity.class, 2);
		} else if (v.getId() == R.id.btn_ok) {
			showLoginTip();
		} else if (v.getId() == R.id.tv_about_us) {
			about();
		} else if (v.getId() == R.id.item_renzhen) {
			SubmitVerifiedActivity.start(this, phone, isRealNameStatus);
		}
	}

	/**
	 * Fetches the third-party platform agreement address and opens it in WebAllActivity under a
	 * fixed title; a failed call shows the server or network message instead.
	 */
	private void getRealAgreement() {
		showProgressDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(object));
					if (null == result) {
						return;
					}
					if (ResultCode.SUCCESS.equals(result.getResult())) {
						String path = (String) result.getData();
						WebInfo info = new WebInfo("第三方平台协议", path);
						IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, info);
					} else {
						showMsg(result.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.flexible_agreement, params, cb);
	}

	public void showTip() {
		View layout = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);
		final Dialog dialog = DialogUIUtils.showCustomAlert(this, layout, Gravity.CENTER).show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		int w = DensityUtil.getWindowWidth(this);
		// The dialog is sized to 70% of the window width with integer maths; for example, a
		// 1080-pixel window gives 1080 * 7 / 10 = 756.
		lp.width = w * 7 / 10;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
		// A transparent window background leaves only the inflated layout visible.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
		TextView btn_commit = (TextView) layout.findViewById(R.id.btn_commit);
		tv_msg.setText("请通过变更资质修改用户身份");
		btn_commit.setText("变更资质");
		btn_commit.setOnClickListener((v) -> {
			// The qualification request starts before the dialog closes; its result alone decides
			// which screen opens.
			getShopQualifications();
			dialog.dismiss();
		});
	}

	private void getShopQualifications() {
		showProgressDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					// Three outcomes: success with data opens the show screen, success with null
					// data or any non-success code opens the edit screen, and a null parse result
					// opens nothing.
					BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(QualificationsChangeInfo.class,
							StringUtils.toString(object));
					if (null == result) {
						return;
					}
					if (ResultCode.SUCCESS.equals(result.getResult())) {
						QualificationsChangeInfo shopInfo = (QualificationsChangeInfo) result.getData();
						if (shopInfo == null) {
							IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsEditActivity.class);
							return;
						}
						IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsShowActivity.class);
					} else {
						IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsEditActivity.class);
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.qualification_get, params, cb);
	}

	private void typeModify() {
		showProgressDialog();

		Map<String, Object> params = new HashMap<String, Object>();
		// Toggles the account type: 1 becomes 2 and any other value becomes 1, and the callback
		// reuses this value.
		int type = userInfo.userType == 1 ? 2 : 1;
		params.put("userType", type);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));

					if (null == result) {
						return;
					}
					if (ResultCode.SUCCESS.equals(result.getResult())) {
						// On success the cached user gets the new type, parkProgressInfo is
						// dropped, the analytics profile is signed off, and the labels are redrawn
						// from the updated cache.
						MyApplication.getInstance().getUserInfo().userType = type;
						MyApplication.getInstance().parkProgressInfo = null;
						//退出友盟统计账号
						MobclickAgent.onProfileSignOff();
						buildData();
					} else {
						showMsg(result.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
				// Reached after success, a server error or a null response; only a null parse
				// result returns before it, so most outcomes go back to the main screen.
				IntentManager.getInstance().setIntentTo(mContext, NewMainActivity.class);
				finish();
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.type_modify, params, cb);

	}

	private void showLoginTip() {
		View layout = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
		final Dialog dialog = DialogUIUtils.showCustomAlert(this, layout, Gravity.CENTER).show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		int w = DensityUtil.getWindowWidth(this);
		lp.width = w * 7 / 10;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
		TextView btn_commit = (TextView) layout.findViewById(R.id.btn_commit);
		TextView btn_cancel = (TextView) layout.findViewById(R.id.btn_cancel);

		tv_msg.setText("确认退出登录吗？");
		btn_commit.setOnClickListener((v) -> {
			// The alias is platformRole, an underscore and userCode, read from the cached user; it
			// has to be built before setUserInfo(null) below clears that user.
			PushAgent.getInstance(mContext).deleteAlias(
					MyApplication.getInstance().getUserInfo().platformRole + "_" + MyApplication.getInstance().getUserInfo().userCode,
					"user", new UTrack.ICallBack() {
						@Override
						public void onMessage(boolean isSuccess, String message) {
							// This callback only logs and shows a failure message; the logout
							// steps below run at once and do not wait for it.
							Log.i(TAG, "umadd:" + message);
							if (!isSuccess) {
								showMsg(message);
							}
						}
					});
			dialog.dismiss();
			// Both the cached user and parkProgressInfo are cleared before the login screen opens.
			MyApplication.getInstance().setUserInfo(null);
			MyApplication.getInstance().parkProgressInfo = null;
			IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class);
			// Posts a LoginOutEvent on the default EventBus so that subscribers can react to the
			// logout.
			EventBus.getDefault().post(new LoginOutEvent());
			//退出登录置空RefreshToken
			ResUtils.simpleSetSP(getApplicationContext(), "refreshToken", "");
			finish();
		});
		// Cancel only closes the dialog and leaves all session state as it was.
		btn_cancel.setOnClickListener((v) -> {
			dialog.dismiss();
		});
	}
}
