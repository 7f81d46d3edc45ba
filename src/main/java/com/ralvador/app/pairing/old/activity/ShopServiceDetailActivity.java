/*
 * Shows a shop's detail screen. init reads shopId and requirementId from the IntentInfo extra,
 * wires the buttons and starts getData. getData's callback stores the ServiceFollowInfo in info
 * and calls buildData, which fills the header and builds two pager tabs. The follow button goes
 * through collectArticles, which flips info.hasFollow only after the server confirms, then redraws
 * through buildTextView. The message and sign buttons each run one chain of checks before opening
 * a chat or posting an apply request. The prompts are several near-identical dialogs built on
 * tip_layout.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.manager.IMManger;
import com.ralvador.app.pairing.old.adapter.MyPageAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ApplyInfo;
import com.ralvador.app.pairing.old.bean.IntentInfo;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
import com.ralvador.app.pairing.old.bean.ServiceFollowInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.fragment.RequireListFragment;
import com.ralvador.app.pairing.old.fragment.ServiceSummaryFragment;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 服务商详情页
 */
public class ShopServiceDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * requirementId may arrive as 0. onClick then replaces it with the id held by the
	 * RequireListFragment on the first tab, and later clicks reuse the replaced value.
	 */
	private Integer shopId,requirementId;

	protected SlidingTabLayout tab;
	protected ViewPager vp;

	private List<String> mTab;
	private ArrayList<Fragment> fragments;
	private MyPageAdapter mAdapter;
	/**
	 * Null until getData succeeds. onAction and onClick test it before use, while buildData,
	 * buildTextView and collectArticles run only once it is set.
	 */
	private ServiceFollowInfo info;
	private RoundTextView roundTextView;
	/**
	 * Outline handle of the follow button, taken in init so buildTextView can recolour the stroke
	 * together with the text.
	 */
	private RoundViewDelegate delegate;

	@Override
	public void init() {
		setContentView(R.layout.activity_shop_detail_service);
		setTitleValue("详情");
		setRightShare();

		IntentInfo intentInfo = (IntentInfo) getIntentFrom("info");
		shopId = intentInfo.shopId;
		requirementId = intentInfo.requirementId;

		// The request starts before tab and vp are assigned below. buildData, which uses them,
		// runs only from the response callback.
		getData();

		tab = (SlidingTabLayout) findViewById(R.id.tab);
		vp = (ViewPager) findViewById(R.id.vp);

		aq.id(R.id.tv_follow).clicked(this);
		aq.id(R.id.tv_files).clicked(this);
		aq.id(R.id.btn_save).clicked(this);
		aq.id(R.id.btn_release).clicked(this);

		// tv_follow already has its click listener from aq above. Here the same view is kept as a
		// RoundTextView so its text and colours can be changed later.
		roundTextView = findViewById(R.id.tv_follow);
		delegate = roundTextView.getDelegate();

	}

	@Override
	public void onAction(View v) {
		super.onAction(v);
		// Sharing uses info, so it does nothing until the details have loaded.
		if (v.getId() == R.id.content_right_img && info != null) {
			getShare(6, info.shopName, info.shopId);
		}
	}

	/**
	 * Prompt for a shop whose reviewStatus is 0. The confirm button opens BusinessDetailActivity,
	 * and cancel only dismisses.
	 */
	public void showTip2() {
		final View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
		final Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Multiplying before dividing keeps the ratio exact in integer arithmetic: a 1080 px
		// window gives 1080 * 7 / 10 = 756 px, whereas 7 / 10 first would be 0.
		params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		// The window behind the dialog is made transparent, so only tip_layout's own drawing
		// shows.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) view.findViewById(R.id.tv_msg);
		TextView tv_ok = (TextView) view.findViewById(R.id.btn_commit);
		TextView tv_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		msg.setText("商家名片信息还未审核");
		tv_ok.setText("继续浏览");
		tv_cancel.setText("返回");
		tv_ok.setOnClickListener(v -> {
			dialog.dismiss();
			BusinessDetailActivity.start(this);
		});

		tv_cancel.setOnClickListener(v -> dialog.dismiss());

	}

	/**
	 * Posts shopId to Api.shop_list_detail behind a progress dialog. Success requires both the
	 * SUCCESS result code and the succeed flag; any other parsed reply shows the server's info
	 * text, and a null response shows the generic network message.
	 */
	private void getData() {
		showProgressDialog();
		Map<String, Object> req = new HashMap<String, Object>();
		req.put("shopId", shopId);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ServiceFollowInfo.class,
							StringUtils.toString(object));
					// An unparseable body returns silently, leaving info null; the progress dialog
					// was already dismissed above.
					if (baseResult == null)
						return;
					if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
						info = (ServiceFollowInfo) baseResult.getData();
						buildData();
					} else {
						showMsg(baseResult.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.shop_list_detail, req, cb);
	}

	/**
	 * Shown whenever a login-guarded button is pressed with no user info. Confirming opens
	 * LoginActivity through IntentManager, passing "1" and 100.
	 */
	public void showLoginTip() {
		final View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
		final Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) view.findViewById(R.id.tv_msg);
		TextView tv_ok = (TextView) view.findViewById(R.id.btn_commit);
		TextView tv_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		msg.setText("该功能仅登录用户可使用");
		tv_ok.setText("前往登录");
		tv_cancel.setText("继续浏览");
		tv_ok.setOnClickListener(v -> {
			dialog.dismiss();
			IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 100);
		});

		tv_cancel.setOnClickListener(v -> dialog.dismiss());

	}

	/**
	 * Switches between two looks with the same colour for text and stroke: text_gray9 when
	 * info.hasFollow is true, color_main otherwise. It is called from buildData and after each
	 * confirmed toggle.
	 */
	private void buildTextView() {
		if (info.hasFollow) {
			roundTextView.setText("已关注");
			roundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
			delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.text_gray9));
		} else {
			roundTextView.setText("关注");
			roundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
			delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
		}
	}

	private void buildData() {
		buildTextView();

		ImageLoadHelper.getInstance().loadImageWithCreateShow(aq.id(R.id.img_item_shop).getImageView(),
				info.ossCoverImage);
		aq.id(R.id.tv_shop_name).text(info.shopName);
		aq.id(R.id.tv_shop_area).text(info.provinceName + "·" + info.cityName);

		// Run time is written only when it is present and positive; otherwise the layout's own
		// text stays.
		if (info.runTime != null && info.runTime > 0) {
			aq.id(R.id.tv_run_time).text(info.runTime + "");
		}
		// Only requireTimes is mapped from null to "0". The other counts are concatenated as they
		// are, and serviceTimes gets a suffix.
		aq.id(R.id.tv_count_requirement).text(info.requireTimes == null ? "0" : info.requireTimes + "");
		aq.id(R.id.tv_count_signup).text(info.signupTimes + "");
		aq.id(R.id.tv_count_service).text(info.serviceTimes + "次");
		aq.id(R.id.tv_count_accept).text(info.acceptTimes + "");

		// Only the first label's name is shown, and a null or empty label list leaves the view
		// untouched.
		if (info.shopLabel != null && !info.shopLabel.isEmpty())
			aq.id(R.id.tv_item_area).text(info.shopLabel.get(0).name);
		// Titles and fragments are added in matching order, so index 0 is the RequireListFragment.
		// onClick casts fragments.get(0) and depends on this order.
		mTab = new ArrayList<>();
		fragments = new ArrayList<>();
		mTab.add("招商信息");
		mTab.add("企业介绍");

		RequireListFragment fragment1 = new RequireListFragment();
		// The requirement list receives only the shop id, while the summary page gets its
		// description and images straight from info.
		fragment1.setShopId(shopId);

		ServiceSummaryFragment fragment2 = new ServiceSummaryFragment();
		fragment2.setShopDesc(info.shopDesc);
		fragment2.setShopImages(info.shopImages);
		fragments.add(fragment1);
		fragments.add(fragment2);
		mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);
		vp.setAdapter(mAdapter);
		tab.setViewPager(vp);
		vp.setCurrentItem(0);
		// With only two pages, a limit of 3 keeps both pages loaded, so the first tab's fragment
		// stays in memory while the second is shown.
		vp.setOffscreenPageLimit(3);
	}

	/**
	 * collectStatus carries the state before the toggle: an unfollowed shop sends 0, and on
	 * success hasFollow becomes true and the button turns gray. A failed request leaves the flag
	 * and the button unchanged.
	 */
	private void collectArticles() {
		showProgressDialog();
		Map<String, Object> req = new HashMap<String, Object>();
		req.put("shopId", shopId);
		req.put("collectStatus", info.hasFollow ? 1 : 0);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class,
							StringUtils.toString(object));
					if (baseResult == null)
						return;
					if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
						info.hasFollow = !info.hasFollow;
						if (info.hasFollow) {
							showMsg("关注成功");
						} else {
							showMsg("取消关注");
						}
						buildTextView();
					} else {
						showMsg(baseResult.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.collect_shop, req, cb);
	}

	/**
	 * tv_files opens ArchivesActivity with shopId without any login or data check. btn_save and
	 * btn_release share the same chain of guards but end in different actions.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tv_follow) {
			if (MyApplication.getInstance().getUserInfo() == null) {
				showLoginTip();
			} else if (info != null)
				collectArticles();
		} else if (view.getId() == R.id.tv_files) {
			IntentManager.getInstance().setIntentTo(mContext, ArchivesActivity.class, shopId);
		} else if (view.getId() == R.id.btn_save) {
			if (MyApplication.getInstance().getUserInfo() == null) {
				showLoginTip();
			} else {
				// The order of checks is login, loaded details, requirement, review status, then
				// card draft status. The first failing check shows its prompt (if any) and stops.
				if (info == null) {
					return;
				}
				// If the list fragment also yields 0, the user gets a message and nothing is sent.
				// Once a non-zero id is found it stays in the field, so later clicks skip this
				// lookup.
				if (requirementId == 0) {
					// 从需求列表取需求ID
					requirementId = ((RequireListFragment) fragments.get(0)).getRequirementId();
					if (requirementId == 0) {
						showMsg("对方未发布需求，无法发送留言");
						return;
					}
				}

				// 是否审核
				if (info.reviewStatus == 0) {
					showTip2();
					return;
				}

				// A null draftStatus or a value of 3 both lead to the card-completion prompt; any
				// other value lets the chat start.
				if (MyApplication.getInstance().getUserInfo().draftStatus == null
						|| MyApplication.getInstance().getUserInfo().draftStatus == 3) {
					showTip1("还未完善名片信息，是否立即完善");
					return;
				}

				// The chat is opened with 0 and the requirement id resolved above.
				IMManger.getInstance().startChat(this, 0, requirementId);

			}
		} else if (view.getId() == R.id.btn_release) {
			// Same guards in the same order as btn_save, with its own message for a missing
			// requirement, ending in apply.
			if (MyApplication.getInstance().getUserInfo() == null) {
				showLoginTip();
				return;
			}
			if (info == null) {
				return;
			}
			// 签约
			if (requirementId == 0) {
				// 从需求列表取需求ID
				requirementId = ((RequireListFragment) fragments.get(0)).getRequirementId();
				if (requirementId == 0) {
					showMsg("对方未发布需求，无法发起签约");
					return;
				}
			}

			// 是否审核
			if (info.reviewStatus == 0) {
				showTip2();
				return;
			}

			if (MyApplication.getInstance().getUserInfo().draftStatus == null
					|| MyApplication.getInstance().getUserInfo().draftStatus == 3) {
				showTip1("还未完善名片信息，是否立即完善");
				return;
			}

			apply();

		}
	}

	/**
	 * Used by apply when the result code is 104003, showing the server's text. Confirm opens
	 * AdmitListActivity, and the cancel button keeps the layout's own text.
	 */
	public void showTip3(String msg) {
		final View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
		final Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
		TextView tv_ok = (TextView) view.findViewById(R.id.btn_commit);
		TextView tv_cancel = (TextView) view.findViewById(R.id.btn_cancel);

		tv_ok.setText("立即查看");
		tvMsg.setText(msg);
		tv_ok.setOnClickListener(v -> {
			dialog.dismiss();
			IntentManager.getInstance().setIntentTo(mContext, AdmitListActivity.class);
		});

		tv_cancel.setOnClickListener(v -> dialog.dismiss());

	}

	/**
	 * Confirm opens BusinessDetailActivity, as in showTip2. Used for the draftStatus check and for
	 * result code 105007 with the server's text.
	 */
	public void showTip1(String msg) {
		final View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
		final Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
		TextView tv_ok = (TextView) view.findViewById(R.id.btn_commit);
		TextView tv_cancel = (TextView) view.findViewById(R.id.btn_cancel);

		tvMsg.setText(msg);
		tv_ok.setText("立即完善");
		tv_ok.setOnClickListener(v -> {
			dialog.dismiss();
			BusinessDetailActivity.start(this);
		});

		tv_cancel.setOnClickListener(v -> dialog.dismiss());

	}

	/**
	 * Posts requirementId to Api.one_short_requirement. Success opens NegotiateServiceActivity
	 * with that id, result code 105007 shows showTip1 with the server's text, and anything else is
	 * shown as a message.
	 */
	private void oneShortServer() {
		showProgressDialog();
		Map<String, Object> req = new HashMap<>();
		req.put("requirementId", requirementId);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(RequireInterestInfo.class,
							StringUtils.toString(object));
					if (baseResult == null)
						return;
					if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
						IntentManager.getInstance().setIntentTo(mContext, NegotiateServiceActivity.class,
								requirementId);
					} else if (baseResult.getResult() == 105007)
					{
						showTip1(baseResult.getInfo());
					} else {
						showMsg(baseResult.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.one_short_requirement, req, cb);
	}

	/**
	 * Posts shopId to Api.agreement_apply. On success it opens ApplyContractActivity; codes 105007
	 * and 104003 open showTip1 and showTip3 with the server's text, and any other failure is shown
	 * as a message.
	 */
	private void apply() {
		showProgressDialog();
		Map<String, Object> req = new HashMap<>();
		req.put("shopId", shopId);
		req.put("requirementId", 0);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ApplyInfo.class,
							StringUtils.toString(object));
					if (baseResult == null)
						return;
					if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
						// 发起签约
						IntentInfo intentInfo = new IntentInfo(info.shopId, 0);
						IntentManager.getInstance().setIntentTo(mContext, ApplyContractActivity.class, intentInfo);
					} else if (baseResult.getResult() == 105007) {
						showTip1(baseResult.getInfo());
					} else if (baseResult.getResult() == 104003)
						showTip3(baseResult.getInfo());
					else {
						showMsg(baseResult.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.agreement_apply, req, cb);
	}

	/**
	 * Same dialog frame as the other prompts, with the message passed in. Confirm opens
	 * ReleaseServiceActivity.
	 */
	public void showTip(String msg) {
		final View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
		final Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
		TextView tv_ok = (TextView) view.findViewById(R.id.btn_commit);
		TextView tv_cancel = (TextView) view.findViewById(R.id.btn_cancel);

		tv_ok.setText("发布服务");
		tvMsg.setText(msg);
		tv_ok.setOnClickListener(v -> {
			dialog.dismiss();
			IntentManager.getInstance().setIntentTo(mContext, ReleaseServiceActivity.class);
		});

		tv_cancel.setOnClickListener(v -> dialog.dismiss());
	}
}
