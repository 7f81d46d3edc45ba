/*
 * Shows the details of one requirement, loaded by the id passed in the intent, and lets the user
 * browse its service types and areas, share it, edit it or close it. init wires the click targets
 * and calls getData. getData's callback stores the parsed record in info and fills the views
 * through initView. Taps are routed through onClick to popups, other screens or a confirmed close
 * request. The edit and close paths report back to the caller with RESULT_OK and a "type" extra,
 * then finish. The service-type tree is cached on MyApplication and is temporarily pruned in place
 * while its popup is open.
 */
package com.ralvador.app.pairing.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.ShowExpandableListAdapter2;
import com.ralvador.app.pairing.adapter.ShowExpandableListAdapter3;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.ChildrenInfo;
import com.ralvador.app.pairing.bean.KVInfo;
import com.ralvador.app.pairing.bean.MyRequireInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.ResUtils;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.FlowLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class RequireDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Working tree for the service-type popup, taken from the cache on MyApplication; buildPopup
	 * may replace it with a filtered list.
	 */
	private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
	private FlowLayout flowLayout;
	private PopupWindow typePopupWindow, areaPopupWindow;
	/**
	 * The requirement's selected services, reduced to id and name; buildPopup matches tree leaves
	 * against these ids.
	 */
	private List<ChildrenInfo> resultOKList = new ArrayList<>();
	private Dialog tipDialog;
	/**
	 * Set when a taxes type with id 1 or 2 is present; initView only ever sets them to true, and
	 * isScaleShow reads them.
	 */
	private boolean rb_req_1 = false, rb_req_2 = false;
	private Integer requirementId;
	/**
	 * Null until getData succeeds; onClick checks it before any branch that dereferences it.
	 */
	private MyRequireInfo info;

	@Override
	public void init() {
		setContentView(R.layout.activity_require_detail);
		setTitleValue("招商信息");
		requirementId = (Integer) getIntentFrom("int");
		flowLayout = (FlowLayout) aq.id(R.id.flow_layout).getView();
		aq.id(R.id.la_choose_fwlb).clicked(this);
		aq.id(R.id.la_choose_fwxm).clicked(this);
		aq.id(R.id.la_choose_area).clicked(this);
		aq.id(R.id.tv_share).clicked(this);
		aq.id(R.id.tv_edit).clicked(this);
		aq.id(R.id.tv_close).clicked(this);
		getData();
	}

	private void getData() {
		showProgressDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("requirementId", requirementId);
		// A null response body is reported as a network error, and a null parse result returns
		// silently. Otherwise a success code plus the succeed flag fills the screen, and any other
		// result shows the server message.
		AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(MyRequireInfo.class,
							StringUtils.toString(object));
					if (result == null) {
						return;
					}
					if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
						// info must be assigned before initView, because initView reads
						// this.info.reviewStatus rather than its parameter.
						info = (MyRequireInfo) result.getData();
						initView(info);
					} else {
						showMsg(result.getInfo());
					}

				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		String url = "https://api.example/pairing/require/detail";
		HttpHelper.getInstance().httpRequest(aq, url, params, ajaxCallback);
	}



	/**
	 * Needs a non-empty list, since list.get(0) throws on an empty one. Only the first entry
	 * decides whether the list is flat or nested.
	 */
	private void buildAreaData(List<KVInfo> list) {
		int num = 0, hospitals = 0;
		// Flat list: a single id of 0 shows "全国", otherwise the count is shown, for example three
		// flat entries with id 5 give "3个地区". The hospital text is left untouched on this path.
		if (list.get(0).child == null || list.get(0).child.isEmpty()) {
			if (list.get(0).id == 0) {
				aq.id(R.id.tv_choose_area).text("全国");
			} else {
				aq.id(R.id.tv_choose_area).text(list.size() + "个地区");
			}
			return;
		}
		//补对象
		list.stream().filter(f -> f.child != null).forEach(f -> f.child.forEach(two -> {
			if (two.child == null) {
				two.child = new ArrayList<>();
			}
		}));
		// Counts second-level entries as regions and third-level entries as hospitals. For
		// example, two provinces with 2 and 1 cities holding 3, 0 and 4 hospitals give num 3 and
		// hospitals 7, shown as "3个地区" and "7家医院".
		for (KVInfo level1 : list) {
			if (level1.child == null) {
				continue;
			}
			for (KVInfo level2 : level1.child) {
				num++;
				if (level2.child == null) {
					continue;
				}
				hospitals += level2.child.size();
			}
		}
		aq.id(R.id.tv_choose_area).text(num == 0 ? "全国" : (num + "个地区"));
		aq.id(R.id.tv_choose_hospital).text(hospitals == 0 ? "" : (hospitals + "家医院"));
	}


	private void initView(MyRequireInfo data) {
		// Keeps only id and name of each selected service, which is all buildPopup compares.
		resultOKList = data.requirementService.stream().map(m -> {
			ChildrenInfo info = new ChildrenInfo();
			info.id = m.id;
			info.name = m.name;
			return info;
		}).collect(Collectors.toList());

		aq.id(R.id.tv_choose_fwxm).text(StringUtils.join(data.requirementServiceNames, ","));
		aq.id(R.id.tv_product_name).text(data.productName);
		aq.id(R.id.tv_product_manufactor).text(data.manufactor);
		buildAreaData(data.requirementArea);
		StringBuffer sb = new StringBuffer();
		// Joins grade names with a trailing comma, then cuts the last character off. Math.max
		// keeps an empty list from producing a negative end index.
		for (int j = 0; j < data.requirementHospitalGrade.size(); j++) {
			sb.append(data.requirementHospitalGrade.get(j).name);
			sb.append(",");
		}
		aq.id(R.id.tv_choose_department).text(sb.subSequence(0, Math.max(0, sb.length() - 1)));
		StringBuffer sbType = new StringBuffer();
		// The taxes-type loop both builds the joined label and raises the flags for ids 1 and 2.
		// isScaleShow must therefore run after it.
		for (int i = 0; i < data.taxesType.size(); i++) {
			if (data.taxesType.get(i).id == 1) {
				rb_req_1 = true;
			}
			if (data.taxesType.get(i).id == 2) {
				rb_req_2 = true;
			}
			sbType.append(data.taxesType.get(i).name);
			sbType.append(",");
		}
		aq.id(R.id.tv_choose_type).text(sbType.subSequence(0, Math.max(0, sbType.length() - 1)));
		isScaleShow();
		// When the staff size name is empty, the layout's default text stays.
		if (StringUtils.isNotEmpty(data.staffSizeName)) {
			aq.id(R.id.tv_req_scale).text(data.staffSizeName);
		}
		// Appends to whatever the flow layout already holds, so each call adds another set of
		// tags.
		buildFlowLayout(data.serviceQualification);
		aq.id(R.id.et_service_fwjs).text(StringUtils.isEmpty(data.requiremenDesc) ? "无" : data.requiremenDesc);

		aq.id(R.id.et_cpmc).text(data.shop.shopName);
		aq.id(R.id.et_spmc).text(data.contact);
		aq.id(R.id.et_sccj).text(data.contactPhone);

		// Review statuses 2 and 3 hide the close action together with its divider.
		if (this.info.reviewStatus == 2 || this.info.reviewStatus == 3) {
			aq.id(R.id.tv_close).visibility(View.GONE);
			aq.id(R.id.tv_close_line).visibility(View.GONE);
		}
	}

	/**
	 * Builds one padded, non-clickable tag per qualification name. Padding is 10dp left and right
	 * and 5dp top and bottom, converted to pixels.
	 */
	private void buildFlowLayout(List<KVInfo> list) {
		list.forEach(p -> {
			// 设置TextView
			TextView tv = new TextView(this);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(14);
			tv.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray_4d));
			tv.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
			int padding = DensityUtil.dip2px(mContext, 10);
			int paddingTB = DensityUtil.dip2px(mContext, 5);
			tv.setCompoundDrawablePadding(padding);
			tv.setPadding(padding, paddingTB, padding, paddingTB);
			tv.setText(p.name);
			flowLayout.addView(tv);
		});
	}

	/**
	 * Shows the staff-scale row and its divider only when taxes type 1 or 2 was present.
	 */
	private void isScaleShow() {
		if (rb_req_1 || rb_req_2) {
			aq.id(R.id.la_req_scale).visibility(View.VISIBLE);
			aq.id(R.id.la_req_scale_line).visibility(View.VISIBLE);

		} else {
			aq.id(R.id.la_req_scale).visibility(View.GONE);
			aq.id(R.id.la_req_scale_line).visibility(View.GONE);
		}
	}

	/**
	 * Fetches the full service-type tree when the cache is empty. It stores the tree on
	 * MyApplication so later taps reuse it, then opens the popup.
	 */
	private void getServiceTypes() {
		showProgressDialog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
							new TypeToken<Collection<ChildrenInfo>>() {
							}, StringUtils.toString(object));
					if (result == null) {
						return;
					}
					if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
						MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) result.getData();
						serviceTypeList = MyApplication.getInstance().serviceTypeList;
						buildPopup();
					} else {
						showMsg(result.getInfo());
					}

				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		String url = "https://api.example/pairing/common/service-type";
		HttpHelper.getInstance().httpRequest(aq, url, params, ajaxCallback);
	}

	@Override
	public void onClick(View v) {
		// These three branches dereference info, so they do nothing until the detail load has
		// succeeded. The edit and close branches use only requirementId.
		if (info == null && (v.getId() == R.id.la_choose_fwlb || v.getId() == R.id.la_choose_area || v.getId() == R.id.tv_share)) {
			return;
		}
		if (v.getId() == R.id.la_choose_fwlb) {
			IntentManager.getInstance().setIntentTo(mContext, ProductDetailActivity.class, info.productId, 101);
		} else if (v.getId() == R.id.la_choose_fwxm) {
			// A cached tree still carries isChoose flags from the last opening, because buildPopup
			// marks nodes in place. All three levels are cleared before they are recomputed.
			if (MyApplication.getInstance().serviceTypeList != null && !MyApplication.getInstance().serviceTypeList.isEmpty()) {
				serviceTypeList = MyApplication.getInstance().serviceTypeList;
				serviceTypeList.forEach(f -> {
					f.isChoose = false;
					f.children.forEach(m -> {
						m.isChoose = false;
						m.children.forEach(n -> n.isChoose = false);
					});
				});
				buildPopup();
			} else {
				getServiceTypes();
			}
		} else if (v.getId() == R.id.la_choose_area) {
			// An id of 0 stands for the whole country and opens nothing. A flat list gets the
			// plain list popup, and a nested one gets the expandable popup.
			if (info.requirementArea.get(0).id > 0) {
				//有下级地区，进入新平面
				if (info.requirementArea.get(0).child == null || info.requirementArea.get(0).child.isEmpty()) {
					buildAreaPopupOld();
				} else {
					buildAreaPopup();
				}
			}
		} else if (v.getId() == R.id.tv_share) {
			if (MyApplication.getInstance().userInfo == null) {
				showLoginTip();
				return;
			}
			getShare(7, info.productName, info.requirementId);
		} else if (v.getId() == R.id.tv_edit) {
			if (MyApplication.getInstance().userInfo == null) {
				showLoginTip();
				return;
			}
			IntentManager.getInstance().setIntentTo(mContext, EditRequireActivity.class, requirementId, 100);
		} else if (v.getId() == R.id.tv_close) {
			if (MyApplication.getInstance().userInfo == null) {
				showLoginTip();
				return;
			}
			showTip();
		}
	}

	/**
	 * Dismisses any earlier confirm dialog first so repeated taps don't stack dialogs. The dialog
	 * is 70% of the window wide with a transparent window background.
	 */
	private void showTip() {
		if (tipDialog != null) {
			tipDialog.dismiss();
		}
		// 获取dialog特定布局
		View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
		// 初始化控件
		TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		tv_msg.setText("此操作不可逆，是否继续");
		view.findViewById(R.id.btn_commit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
				close();
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
		tipDialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
		WindowManager.LayoutParams lp = tipDialog.getWindow().getAttributes();
		lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		tipDialog.getWindow().setAttributes(lp);
		tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

	}

	/**
	 * Sends the close request for requirementId. On success it returns RESULT_OK with type 3 to
	 * the caller and finishes. The response body is parsed with Void.class since its data is not
	 * used.
	 */
	private void close() {
		showProgressDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("requirementId", requirementId);
		AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class,
							StringUtils.toString(object));
					if (result == null) {
						return;
					}
					if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
						showMsg("操作成功");
						Intent intent = getIntent();
						intent.putExtra("type", 3);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						showMsg(result.getInfo());
					}

				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		String url = "https://api.example/pairing/require/colse-require";
		HttpHelper.getInstance().httpRequest(aq, url, params, ajaxCallback);
	}

	/**
	 * A successful edit (request code 100) ends this screen with type 0 instead of reloading.
	 * Request code 100 is also used for the login screen in showLoginTip, so a RESULT_OK from that
	 * screen takes the same path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 100) {
			Intent intent = getIntent();
			intent.putExtra("type", 0);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * With selected services, a leaf is chosen when its id matches one, and a parent is chosen
	 * when any child is chosen. For example, selecting id 7 in A→{A1→{7,8}, A2→{9}}, B→{B1→{10}}
	 * marks 7, A1 and A, so only A→A1→7 is shown.
	 */
	private void buildPopup() {
		// With no selected services, nothing is flagged or filtered and the whole tree is shown.
		// The original children lists are kept so the cached tree is restored when the popup closes.
		Map<ChildrenInfo, List<ChildrenInfo>> originalChildren = new IdentityHashMap<>();
		if (!resultOKList.isEmpty()) {
			serviceTypeList.forEach(t -> {
				t.children.forEach(c -> {
					// peek flags each matching leaf, and it runs only because collect is the
					// terminal step. The resulting list size then decides the parent's flag.
					c.isChoose = c.children.stream().filter(f -> resultOKList.stream().filter(m -> m.id.equals(f.id)).collect(Collectors.toList()).size() > 0).peek(p -> p.isChoose = true).collect(Collectors.toList()).size() > 0;
				});
				t.isChoose = t.children.stream().filter(f -> f.isChoose).collect(Collectors.toList()).size() > 0;
			});
			// The original lists are recorded before the filter overwrites children. The identity
			// map keys each node by reference, so the restore ignores equals and hashCode.
			serviceTypeList.forEach(t -> {
				originalChildren.put(t, t.children);
				t.children.forEach(c -> originalChildren.put(c, c.children));
			});
			//过滤,补对象
			serviceTypeList = serviceTypeList.stream().filter(f -> f.isChoose).peek(p -> p.children = p.children.stream().filter(f -> f.isChoose).peek(t -> t.children = t.children.stream().filter(f -> f.isChoose).collect(Collectors.toList())).collect(Collectors.toList())).collect(Collectors.toList());
		}
		// 获取dialog特定布局
		View pop = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
		// 初始化控件
		ExpandableListView exlistView = (ExpandableListView) pop.findViewById(R.id.exlistview);
		TextView btn_cancel = (TextView) pop.findViewById(R.id.btn_cancel);
		btn_cancel.setVisibility(View.GONE);
		TextView btn_ok = (TextView) pop.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(v -> typePopupWindow.dismiss());
		ShowExpandableListAdapter2 showExAdapter = new ShowExpandableListAdapter2(mContext);
		showExAdapter.setData(serviceTypeList);
		exlistView.setAdapter(showExAdapter);
		// Expands every group so the whole tree is visible without taps.
		for (int i = 0; i < serviceTypeList.size(); i++) {
			exlistView.expandGroup(i); //初始化时，将ExpandableListView以展开的方式呈现
		}

		// The popup is full width and four fifths of the window high and slides up from the
		// bottom. Its background drawable plus outside-touchable lets touches outside close it.
		int height = DensityUtil.getWindowHeight(this) * 4 / 5;
		typePopupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, height);
		typePopupWindow.setFocusable(true);
		typePopupWindow.setOutsideTouchable(true);
		typePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		typePopupWindow.setAnimationStyle(R.style.AnimBottom); // style模式弹出
		typePopupWindow.showAtLocation(pop, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f);
		// Undoes the dimming and puts back each node's original children list. The shared cache is
		// then whole again for the next opening, which reassigns serviceTypeList from the cache.
		typePopupWindow.setOnDismissListener(() -> {
			backgroundAlpha(1f);
			originalChildren.forEach((k, val) -> k.children = val);
		});
	}

	/**
	 * Shows the nested area tree straight from info, whose empty third-level lists were already
	 * filled in by buildAreaData.
	 */
	private void buildAreaPopup() {
		// 获取dialog特定布局
		View pop = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
		// 初始化控件
		ExpandableListView exlistView = (ExpandableListView) pop.findViewById(R.id.exlistview);
		TextView btn_cancel = (TextView) pop.findViewById(R.id.btn_cancel);
		btn_cancel.setVisibility(View.GONE);
		TextView btn_ok = (TextView) pop.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(v -> areaPopupWindow.dismiss());
		ShowExpandableListAdapter3 showExAdapter = new ShowExpandableListAdapter3(mContext);
		showExAdapter.setData(info.requirementArea);
		exlistView.setAdapter(showExAdapter);
		for (int i = 0; i < info.requirementArea.size(); i++) {
			exlistView.expandGroup(i); //初始化时，将ExpandableListView以展开的方式呈现
		}

		int height = DensityUtil.getWindowHeight(this) * 4 / 5;
		areaPopupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, height);
		areaPopupWindow.setFocusable(true);
		areaPopupWindow.setOutsideTouchable(true);
		areaPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		areaPopupWindow.setAnimationStyle(R.style.AnimBottom); // style模式弹出
		areaPopupWindow.showAtLocation(pop, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f);
		areaPopupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
	}


	/**
	 * Used when the first area has no sub-areas. It lists just the area names in a single-level
	 * list.
	 */
	private void buildAreaPopupOld() {
		// 获取dialog特定布局
		View pop = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
		// 初始化控件
		ListView list_view = (ListView) pop.findViewById(R.id.list_view);
		TextView btn_cancel = (TextView) pop.findViewById(R.id.btn_cancel);
		btn_cancel.setVisibility(View.GONE);
		TextView btn_ok = (TextView) pop.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(v -> areaPopupWindow.dismiss());
		BaseListAdapter<KVInfo> adapter = new BaseListAdapter<KVInfo>(mContext, info.requirementArea, R.layout.list_text) {
			@Override
			public void getView(BaseViewHolder holder, int position, List<KVInfo> datas, KVInfo itemData) {
				holder.setText(R.id.tv, itemData.name);
			}
		};
		list_view.setAdapter(adapter);
		int height = DensityUtil.getWindowHeight(this) * 4 / 5;
		areaPopupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, height);
		areaPopupWindow.setFocusable(true);
		areaPopupWindow.setOutsideTouchable(true);
		areaPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		areaPopupWindow.setAnimationStyle(R.style.AnimBottom); // style模式弹出
		areaPopupWindow.showAtLocation(pop, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f);
		areaPopupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
	}



	/**
	 * Offers a choice between logging in and staying on the screen. Login is started with the
	 * extra "1" and request code 100, and the dialog is sized like the close confirmation.
	 */
	public void showLoginTip() {
		// 获取dialog特定布局
		View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
		// 设置dialog布局
		Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
		// 设置dialog显示位置和属性
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// 初始化控件
		TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		TextView btn_commit = (TextView) view.findViewById(R.id.btn_commit);
		TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);

		// 设置控件显示内容
		tv_msg.setText("该功能仅登录用户可使用");
		btn_commit.setText("前往登录");
		btn_cancel.setText("继续浏览");
		btn_commit.setOnClickListener(v -> {
			dialog.dismiss();
			IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 100);
		});
		btn_cancel.setOnClickListener(v -> dialog.dismiss());
	}

}
