/*
 * Changes the account phone number in two steps. Tapping tv_code stores the entered new number and
 * requests an SMS code for it; on success a 60-second countdown disables the button. Tapping
 * btn_commit sends the old phone, the stored new phone and the typed code to the modify endpoint.
 * On success it updates the cached user phone and closes CheckPhoneActivity and this screen. The
 * countdown runs on a java.util.Timer whose task decrements mCheckCount and posts message 0 to
 * mTimeHandler, which updates the label on the main thread.
 */
package com.ralvador.app.pairing.old.activity;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.AppManager;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Seconds left in the countdown: startTime sets it to 60, the timer thread decrements it and
	 * the handler reads it.
	 */
	private int mCheckCount = 60;

	private String phone;
	private TextView mGetCodeTv;
	private Timer mBackTimer;
	private MyBackTimerTask mBackTimerTask;
	/**
	 * Built during construction on the main thread, so the label changes here run on the UI thread
	 * even though the timer ticks elsewhere.
	 */
	Handler mTimeHandler = new Handler(message -> {
        switch (message.what) {
            case 0:
                if (mCheckCount == 0) {// 倒计时为0
                    resetVerifyTv();
                } else {
                    mGetCodeTv.setText("剩余" + mCheckCount + "s");
                }
                break;
            default:
                break;
        }
        return false;
    });

	@Override
	public void init() {
		setContentView(R.layout.activity_update_phone);
		setTitleValue("更改手机号");
		mGetCodeTv = aq.id(R.id.tv_code).getTextView();
		aq.id(R.id.tv_code).clicked(this);
		aq.id(R.id.btn_commit).clicked(this);

	}

	@Override
	public void onClick(View v) {
		hideKeyboard(v);
		if (v.getId() == R.id.tv_code) {
			// The number is captured now, so phoneVerify submits the number the code was sent to
			// even if the field is edited afterwards.
			phone = aq.id(R.id.et_new_phone).getText().toString();
			if (StringUtils.isEmpty(phone)) {
				showMsg("新手机号不能为空");
				return;
			}

			getTCode();

		} else if (v.getId() == R.id.btn_commit) {
			String code = aq.id(R.id.et_code).getText().toString();
			if (StringUtils.isEmpty(code)) {
				showMsg("验证码不能为空");
				return;
			}
			phoneVerify(code);

		}
	}

	private void phoneVerify(String code) {
		showProgressDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("oldPhone", MyApplication.getInstance().getUserInfo().phone);
		params.put("phone", phone);
		params.put("code", code);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {

				dismissProgressDialog();
				// A null body shows the generic network message; an unparseable body returns
				// silently with the dialog already dismissed.
				if (object != null) {
					BaseJSonResult bjr = ECJSon2BeanUtils
							.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
					if (bjr == null) {
						return;
					}

					if (ResultCode.SUCCESS.equals(bjr.getResult())) {
						showMsg("手机号修改成功");
						MyApplication.getInstance().getUserInfo().phone = phone;
						// Closes CheckPhoneActivity as well, so the earlier step of the flow is
						// closed along with this screen.
						AppManager.getInstance().finishActivity(CheckPhoneActivity.class);
						finish();
					} else {
						showMsg(bjr.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.phone_modify, params, cb);
	}

	/**
	 * 获取验证码
	 */
	private void getTCode() {
		showProgressDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("type", 4);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {

				dismissProgressDialog();
				if (object != null) {
					BaseJSonResult bjr = ECJSon2BeanUtils
							.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
					if (bjr == null) {
						return;
					}

					if (ResultCode.SUCCESS.equals(bjr.getResult())) {
						showMsg("验证码已发送，请注意查收");
						startTime();
					} else {
						showMsg(bjr.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.sms, params, cb);
	}

	/**
	 * 倒计时完成后,重置验证码
	 */
	private void resetVerifyTv() {
		// Cancelled Timer and TimerTask objects cannot be scheduled again, so both are dropped and
		// startTime creates fresh ones next time.
		if (mBackTimerTask != null) {
			mBackTimerTask.cancel();
			mBackTimerTask = null;
		}
		if (mBackTimer != null) {
			mBackTimer.cancel();
			mBackTimer = null;
		}
		mGetCodeTv.setText("获取验证码");
		mGetCodeTv.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
		mGetCodeTv.setEnabled(true);
	}

	/**
	 * 开始计算时间
	 */
	private void startTime() {
		if (mBackTimer == null) {
			mBackTimer = new Timer();
		}
		if (mBackTimerTask == null) {
			mBackTimerTask = new MyBackTimerTask();
		}
		mCheckCount = 60;
		mGetCodeTv.setTextColor(getResources().getColor(R.color.color_main));
		mGetCodeTv.setEnabled(false);
		mGetCodeTv.setText("剩余" + mCheckCount + "s");
		// The first tick comes after one second and then one every second: the label reads 60s,
		// then 59s, and after 60 ticks the count hits 0 and the handler resets the button.
		mBackTimer.schedule(mBackTimerTask, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so it no longer posts ticks after the screen is gone.
		if (mBackTimerTask != null) {
			mBackTimerTask.cancel();
			mBackTimerTask = null;
		}
		if (mBackTimer != null) {
			mBackTimer.cancel();
			mBackTimer = null;
		}
	}

	class MyBackTimerTask extends TimerTask {

		@Override
		public void run() {
			mCheckCount--;
			mTimeHandler.sendEmptyMessage(0);
		}
	}
}
