/*
 * Shows the shop's electronic-signature status and lets the user start certification. init loads
 * the layout and calls getData, whose callback stores the response in info and then calls
 * buildView to toggle layouts by signStatus and taxesType. Taps go through onClick. The confirm
 * button calls verification, which requests a certification URL, opens it in a web page and closes
 * this screen. Either edit row opens the qualifications screen instead.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.SignatureInfo;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 电子签名
 */
public class SignatureActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Set only by a successful getData response. buildView reads it without a null check, so
	 * buildView must run after that assignment.
	 */
	private SignatureInfo info;

	@Override
	public void init() {
		// The layout must be set before getData, because the response callback writes into views
		// through aq.
		setContentView(R.layout.activity_signature);
		setTitleValue("电子签名");
		getData();
	}
	
	private void getData() {
		showProgressDialog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// The progress dialog is dismissed first, so it closes on every outcome. A null
				// json becomes the generic network message, while an unparseable body returns
				// silently.
				dismissProgressDialog();
				if(json != null) {
					BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(SignatureInfo.class, StringUtils.toString(json));
					if(result == null) {
						return;
					}
					if(ResultCode.SUCCESS.equals(result.getResult())) {
						info = (SignatureInfo) result.getData();
						buildView();
					} else {
						showMsg(result.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		// The request sends an empty parameter map.
		HttpHelper.getInstance().httpRequest(aq, Api.shop_sign_get, params, cb);
	}
	
	private void buildView() {
		// A signStatus of 0 shows the uncertified layout and is the only case that wires btn_ok.
		// Any other value shows the certified layout and leaves the button without this listener.
		if(info.signStatus==0) {
			aq.id(R.id.la_btn_new).visibility(View.VISIBLE);
			aq.id(R.id.btn_ok).clicked(this).text("立即认证");
			aq.id(R.id.la_state_yes).visibility(View.GONE);
			aq.id(R.id.la_state_no).visibility(View.VISIBLE);
		} else {
			aq.id(R.id.la_state_yes).visibility(View.VISIBLE);
			aq.id(R.id.la_state_no).visibility(View.GONE);
		}
		// A taxesType of 3 fills the block showing only enterprise name and tax id. Every other
		// value fills the handler block with name, id number, phone and enterprise details. Each
		// block wires its own edit row, and onClick treats both rows the same.
		if(info.taxesType==3) {
			aq.id(R.id.la_signature_ren).visibility(View.VISIBLE);
			aq.id(R.id.la_signature_qun).visibility(View.GONE);
			aq.id(R.id.tv_signature_name).text(info.enterpriseName);
			aq.id(R.id.tv_signature_id).text(info.taxIdNumber);
			aq.id(R.id.la_qualification_edit).clicked(this);
		} else {
			aq.id(R.id.la_signature_qun).visibility(View.VISIBLE);
			aq.id(R.id.la_signature_ren).visibility(View.GONE);
			aq.id(R.id.tv_signature_q_name).text(info.handlerName);
			aq.id(R.id.tv_signature_q_id).text(info.handlerIdNo);
			aq.id(R.id.tv_signature_q_phone).text(info.phone);
			aq.id(R.id.tv_signature_qy).text(info.enterpriseName);
			aq.id(R.id.tv_signature_qy_code).text(info.taxIdNumber);
			aq.id(R.id.la_qualification_edit1).clicked(this);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_ok) {
			verification();
		} else if(v.getId() == R.id.la_qualification_edit || v.getId() == R.id.la_qualification_edit1) {
			IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsShowActivity.class);
		}
	}

	/**
	 * 获取认证地址并打开网页
	 */
	private void verification() {
		showProgressDialog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				dismissProgressDialog();
				if(json != null) {
					// The URL-specific parser is used here, and a successful result's data is cast
					// to String below.
					BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(json));
					if(result == null) {
						return;
					}
					if(ResultCode.SUCCESS.equals(result.getResult())) {
						// Success with null data does nothing further. The dialog is already gone
						// and the screen stays open.
						if(result.getData() != null) {
							String urlStr = (String) result.getData();
							WebInfo wi = new WebInfo("认证电子签名", urlStr);
							IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, wi);
							// Finishing removes this screen from the back stack, so leaving the
							// web page does not return here.
							finish();
						}
					} else {
						showMsg(result.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.shop_sign_verification, params, cb);
	}
}
