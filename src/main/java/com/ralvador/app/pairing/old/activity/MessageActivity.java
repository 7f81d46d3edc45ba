/*
 * Shows notices and private messages in two tabs with unread dots, and can mark the visible tab as
 * all read. Each time the screen resumes it reloads from notification_center_list. The first
 * successful load builds the two fragments and the pager. Later loads only push new lists into
 * those fragments and toggle the dots. Marking all read sends the current page as the message type
 * and reloads on success.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.MyPageAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.MsgCenterInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.fragment.MessageFragment;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageActivity extends BaseActivity {

	protected SlidingTabLayout tab;
	protected ViewPager vp;
	private List<String> mTab;
	private MyPageAdapter mAdapter;
	/**
	 * Index 0 holds the notice fragment and index 1 the letter fragment; tab dot indices follow
	 * the same order.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<>();
	/**
	 * Page selected when the pager is built; notificationUpdate sets it from the current page.
	 */
	private int indexTag = 0;

	@Override
	public void init() {
		setContentView(R.layout.activity_message);
		setTitleValue("通知中心");
		setRightBgText("全部已读");
		tab = findViewById(R.id.tab);
		vp = findViewById(R.id.vp);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	@Override
	public void onAction(View v) {
		super.onAction(v);
		// The right-hand title control, labelled as mark all read, starts the request.
		if (v.getId() == R.id.content_right_img) {
			notificationUpdate();
		}
	}

	/**
	 * 全部已读
	 */
	private void notificationUpdate() {
		indexTag = vp.getCurrentItem();
		showProgressDialog();
		Map<String, Object> params = new HashMap<>();
		// Message type is page index plus one, so page 0 sends 1 (notices) and page 1 sends 2
		// (letters).
		params.put("messageType", indexTag + 1);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
					if (baseResult == null)
						return;
					if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
						// Reloads so the lists and dots reflect the new read state.
						getData();
					} else {
						showMsg(baseResult.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.notification_update, params, cb);
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		showProgressDialog();
		Map<String, Object> params = new HashMap<>();
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(MsgCenterInfo.class, StringUtils.toString(object));
					if (baseResult == null)
						return;
					if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
						MsgCenterInfo msgCenterInfo = (MsgCenterInfo) baseResult.getData();
						// An empty list means no successful load has built the pager yet.
						if (fragments.isEmpty()) {
							buildData(msgCenterInfo);
						} else {
							((MessageFragment) fragments.get(0)).setList(msgCenterInfo.noticeMsgList);
							((MessageFragment) fragments.get(1)).setList(msgCenterInfo.letterMsgList);
							// Read status 0 means unread, so the dot is shown; any other value
							// hides it.
							if (msgCenterInfo.noticeLetterReadStatus == 0) {
								tab.showDot(1);
							} else {
								tab.hideMsg(1);
							}
							if (msgCenterInfo.noticeMessageReadStatus == 0) {
								tab.showDot(0);
							} else {
								tab.hideMsg(0);
							}
						}
					} else {
						showMsg(baseResult.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.notification_center_list, params, cb);
	}

	/**
	 * Runs once, on the first successful load. Fresh tabs have no dots, so only showDot is needed
	 * here.
	 */
	private void buildData(MsgCenterInfo msgCenterInfo) {
		mTab = new ArrayList<>();
		mTab.add("通知中心");
		mTab.add("我的私信");
		MessageFragment noticeFragment = new MessageFragment();
		noticeFragment.setList(msgCenterInfo.noticeMsgList);
		MessageFragment letterFragment = new MessageFragment();
		letterFragment.setList(msgCenterInfo.letterMsgList);
		fragments.add(noticeFragment);
		fragments.add(letterFragment);
		mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);
		vp.setAdapter(mAdapter);
		tab.setViewPager(vp);
		vp.setCurrentItem(indexTag);
		if (msgCenterInfo.noticeLetterReadStatus == 0) {
			tab.showDot(1);
		}
		if (msgCenterInfo.noticeMessageReadStatus == 0) {
			tab.showDot(0);
		}
	}

}
