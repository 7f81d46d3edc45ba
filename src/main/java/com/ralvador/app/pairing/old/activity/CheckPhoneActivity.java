/*
 * Lets the user confirm the phone number handed to this screen by entering an SMS code. Tapping
 * the code label calls getTCode; on a success result startTime disables the label and starts a
 * one-second Timer. On each tick, MyBackTimerTask decrements mCheckCount and sends message 0 to
 * mTimeHandler, which redraws the remaining seconds or, at zero, calls resetVerifyTv. The commit
 * button sends the phone and typed code through phoneVerify and opens UpdatePhoneActivity on
 * success. The timer, its task and the count are shared by these methods, and onDestroy cancels
 * the timer.
 */
package com.ralvador.app.pairing.old.activity;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 *  验证当前手机号
 */
public class CheckPhoneActivity extends BaseActivity implements View.OnClickListener {

	private String phone;																// 手机号
	private TextView mGetCodeTv;
	/**
	 * Set back to 60 by every startTime call; decremented on the timer thread and read on the main
	 * thread by mTimeHandler.
	 */
	private int mCheckCount = 60;														// 验证码倒计时秒数：60s
	/**
	 * mBackTimer and mBackTimerTask are null while no countdown runs; resetVerifyTv and onDestroy
	 * cancel and null them, so startTime builds new ones, because a cancelled TimerTask cannot be
	 * scheduled again.
	 */
	private Timer mBackTimer;
	
	private MyBackTimerTask mBackTimerTask;
	
	
	/**
	 * Built as a field while the activity is constructed, so it is bound to the main thread's
	 * looper and may touch views; the timer thread only posts message 0 here.
	 */
	Handler mTimeHandler = new Handler(msg -> {
		if (msg.what == 0) {
			// At 0 or below the countdown ends: the timer is cancelled and the button becomes usable again.
			if (mCheckCount <= 0) {
				// 重置验证码
				resetVerifyTv();
			} else {
				// 更新时间
				mGetCodeTv.setText("剩余" + mCheckCount + "s");
			}
		}
		// Returning false lets the Handler's own handleMessage run too, which does nothing here.
		return false;
	});

	@Override
	public void init() {
		setContentView(R.layout.activity_check_phone);
		setTitleValue("验证当前手机号");
		
		// The phone number comes from the base class intent helper under the key "string"; it is
		// formatted by StringUtils.showPhone for display and sent unchanged with both requests.
		phone = (String)getIntentFrom("string");
		
		// 获取验证码
		mGetCodeTv = aq.id(R.id.tv_code).getTextView();
		
		aq.id(R.id.tv_phone).text(StringUtils.showPhone(phone));
		aq.id(R.id.tv_code).clicked(this);
		aq.id(R.id.btn_commit).clicked(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_code) {
			getTCode();
		} else if (v.getId() == R.id.btn_commit) {
			hideKeyboard(v);
			// Only an empty code is rejected here; whether it is correct is decided by the server.
			String verifyCode = aq.id(R.id.et_code).getText().toString();
			if (StringUtils.isEmpty(verifyCode)) {
				showMsg("验证码不能为空");
				return;
			}
			
			phoneVerify(verifyCode);
		}	
	}
	
	/**
	 * 验证当前手机号
	 * @param verifyCode
	 */
	private void phoneVerify(String verifyCode) {
		showProgressDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("code", verifyCode);
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
	    	@Override
	    	public void callback(String url, JSONObject object,AjaxStatus status) {
	    		dismissProgressDialog();
	    		// A null body shows the generic R.string.msg_http text; a body that cannot be
	    		// parsed returns silently after the dialog closes.
	    		if(object != null){
	    			BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
	    			if(result == null){return;}
	    			if(ResultCode.SUCCESS.equals(result.getResult())){
	    				IntentManager.getInstance().setIntentTo(mContext, UpdatePhoneActivity.class);
	    			} else {
	    				showMsg(result.getInfo());
	    			}
	    		} else {
					showMsg(getString(R.string.msg_http));
	    		}
	    	}
	    };
	    HttpHelper.getInstance().httpRequest(aq, Api.phone_verify, params, callback);
	}
	
	
	/**
	 * 获取验证码
	 */
	private void getTCode() {
		showProgressDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		// The type value 3 is sent unchanged with the phone to the SMS endpoint.
		params.put("type", 3);
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
	    	@Override
	    	public void callback(String url, JSONObject object,AjaxStatus status) {
	    		dismissProgressDialog();
	    		if(object != null){
	    			BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
	    			if(result == null){return;}
	    			if(ResultCode.SUCCESS.equals(result.getResult())){
	    				showMsg("验证码已发送，请注意查收");
	    				// 验证码倒计时开启验证码
	    				startTime();
	    			} else {
	    				showMsg(result.getInfo());
	    			}
	    		} else {
					showMsg(getString(R.string.msg_http));
	    		}
	    	}
	    };
	    HttpHelper.getInstance().httpRequest(aq, Api.sms, params, callback);
	}

	
	 /**
     * 重置获取验证码Btn
     */
    private void resetVerifyTv() {
		// Cancelling the task and the timer stops further ticks; nulling both makes the next
		// startTime create new objects.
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
     * 开启验证码倒计时
     */
    private void startTime() {
		// Worked example: the label shows 剩余60s at once; after one second the task lowers the
		// count to 59 and the handler shows 剩余59s; on the sixtieth tick the count reaches 0 and
		// the label returns to 获取验证码.
		if (mBackTimer == null) mBackTimer = new Timer();
		if (mBackTimerTask == null) mBackTimerTask = new MyBackTimerTask();
		mCheckCount = 60;
		mGetCodeTv.setTextColor(getResources().getColor(R.color.color_main));
		// The disabled label cannot request another code until the countdown ends.
		mGetCodeTv.setEnabled(false);
		mGetCodeTv.setText("剩余" + mCheckCount + "s");
		mBackTimer.schedule(mBackTimerTask, 1000, 1000);
    }
    
    class MyBackTimerTask extends TimerTask {  
        @Override  
        public void run() { 
        	// Runs on the Timer's background thread, so it only changes the count and leaves view
        	// updates to mTimeHandler.
        	--mCheckCount;
            mTimeHandler.sendEmptyMessage(0);  
        }  
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// Cancelling here keeps ticks from reaching a destroyed activity's views.
    	if (mBackTimerTask != null) {
    		mBackTimerTask.cancel();
    		mBackTimerTask = null;
    	}
    	
    	if (mBackTimer != null) {
    		mBackTimer.cancel();
    		mBackTimer = null;
    	}
    }
	
}
