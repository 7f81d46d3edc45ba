/*
 * Shows one information item and lets the user collect or uncollect it with a checkbox. getData
 * loads the item, renders its HTML body and wires the checkbox. Toggling it calls
 * collect_articles. When that call fails, revertCollection puts the box back without firing
 * another request, using the reverting flag.
 */
package com.ralvador.app.pairing.old.activity;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.MsgDetailInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity {

	/**
	 * Item id from the launching intent extra named int; both requests send it as informationId.
	 */
	private Integer id;
	/**
	 * The img source in the HTML must be a numeric drawable resource id. Any other text is not
	 * loaded as a drawable.
	 */
	Html.ImageGetter imageGetter = (source) -> {
		int resourceId;
		try {
			resourceId = Integer.parseInt(source);
		} catch (NumberFormatException e) {
			return null;
		}
		Drawable drawable = getResources().getDrawable(resourceId);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());   //这一步必须要做,否则不会显示.
		return drawable;
	};
	private int collectStatus;
	/**
	 * True only while revertCollection changes the checkbox, so the listener can ignore that
	 * change.
	 */
	private boolean reverting;

	/**
	 * requested is the status that failed. Trace: the user ticks the box, 0 is sent and the call
	 * fails, so checked(0 == 1) unticks it again.
	 */
	private void revertCollection(int requested) {
		reverting = true;
		aq.id(R.id.cb_collection).checked(requested == 1);
		reverting = false;
	}

	@Override
	public void init() {
		setContentView(R.layout.activity_msg_detail);
		setTitleValue("详情");
		id = (Integer) getIntentFrom("int");
		getData();
	}

	/**
	 * 收藏
	 *
	 * @param collectStatus
	 */
	private void collectArticles(int collectStatus) {
		showProgressDialog();
		Map<String, Object> params = new HashMap<>();
		params.put("informationId", id);
		params.put("collectStatus", collectStatus);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
					if (baseResult == null) {
						revertCollection(collectStatus);
						return;
					}
					// Status 0 means collecting, so 0 shows the collected message and 1 the
					// cancelled one.
					if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
						showMsg(collectStatus == 0 ? "收藏成功" : "取消成功");
					} else {
						revertCollection(collectStatus);
						showMsg(baseResult.getInfo());
					}
				} else {
					revertCollection(collectStatus);
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.collect_articles, params, cb);
	}

	private void getData() {
		showProgressDialog();
		Map<String, Object> params = new HashMap<>();
		params.put("informationId", id);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(MsgDetailInfo.class, StringUtils.toString(object));
					if (baseResult == null)
						return;
					if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
						MsgDetailInfo msgDetailInfo = (MsgDetailInfo) baseResult.getData();
						// The box is set from collectStatus before the listener is attached, so
						// the initial state sends no request. Ticking sends 0 and unticking sends
						// 1.
						aq.id(R.id.cb_collection).checked(msgDetailInfo.collectStatus == 1).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
							if (!reverting) {
								collectArticles(!isChecked ? 1 : 0);
							}
						});
						aq.id(R.id.msg_title).text(msgDetailInfo.title);
						aq.id(R.id.msg_date).text(msgDetailInfo.gmtCreate);
						aq.id(R.id.msg_source).text(msgDetailInfo.informationSource);
						// Image tags go through imageGetter; no tag handler is given.
						aq.id(R.id.msg_content).text(Html.fromHtml(msgDetailInfo.content, imageGetter, null));
					} else {
						showMsg(baseResult.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.industry_detail, params, cb);
	}
}
