/*
 * Shows one admission agreement, fetched by the id passed in the launching intent, and lets the
 * user act on it. init loads the layout, starts the detail request and wires the clickable rows;
 * the AQuery callback stores the parsed AdmitDetailInfo in info and calls buildView, which fills
 * the fields and chooses buttons and the title bar control by agreementStatus. Status changes go
 * through a confirmation built by showTip(Integer, int) and are posted by agreementStatus, which
 * finishes the activity on success. Attachment edits come back through onActivityResult and are
 * posted by editAgreement through an RxJava chain. The popups for service items, areas and
 * hospital grades read from info, and the service type tree is cached in MyApplication.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.AgreementRequestEntity;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.newest.ui.activity.UploadFileActivity;
import com.ralvador.app.pairing.old.adapter.ShowExpandableListAdapter2;
import com.ralvador.app.pairing.old.adapter.ShowExpandableListAdapter3;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AdmitChooseInfo;
import com.ralvador.app.pairing.old.bean.AdmitDetailInfo;
import com.ralvador.app.pairing.old.bean.AttachmentListInfo;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.IntentInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.ServiceBaseInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.AOSUtils;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 准入协议
 */
public class AdmitDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Detail of the agreement being shown; it is replaced on each reload through getData, and
	 * almost every handler reads it.
	 */
	private AdmitDetailInfo info;
	/**
	 * Hospital-grade popup built by buildDepartmentData; its close button dismisses through this
	 * field.
	 */
	private PopupWindow popup;
	/**
	 * Service item sheet built by buildPopup; its OK button dismisses through this field.
	 */
	private PopupWindow typePopupWindow;//签约详情
	/**
	 * Shared by buildAreaPopup and buildAreaPopupOld, so it holds whichever area sheet was built
	 * last.
	 */
	private PopupWindow areaPopupWindow;//签约详情
	/**
	 * Read from the intent extra keyed "int" in init and sent as the only parameter of the detail
	 * request.
	 */
	private Integer agreementId = 0;

	// 签约数据
	private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
	/**
	 * The agreement's signed services reduced to id and name, rebuilt by buildView; buildPopup
	 * marks the service types whose ids match these.
	 */
	private List<ChildrenInfo> resultOKList = new ArrayList<>();
	/**
	 * Set only in buildView: 0 for status 2 and 1 for status 3; other statuses keep the previous
	 * value, which is 0 on first load.
	 */
	private int onDel = 0;//右上角：0删除，1取消准入
	/**
	 * Updated on each detail load and after each successful attachment edit.
	 */
	private List<AttachmentListInfo> lastAgreementAttachmentList;

	/**
	 * The layout must be set before aq looks up any view; the detail request starts before the
	 * listeners are wired, and its result arrives later through a callback.
	 */
	@Override
	public void init() {
		setContentView(R.layout.activity_admit);
		setTitleValue("");
		// The value from getIntentFrom is cast to Integer, so the launching code must pass an
		// Integer under this key.
		agreementId = (Integer) getIntentFrom("int");
		getData();
		aq.id(R.id.tv_choose_fwxm).clicked(this);
		aq.id(R.id.la_choose_fwlb).clicked(this);
		aq.id(R.id.la_choose_area).clicked(this);
		aq.id(R.id.tv_name_1).clicked(this);
		aq.id(R.id.tv_name_2).clicked(this);
		aq.id(R.id.et_spmc).clicked(this);
		aq.id(R.id.la_service_qualifications).clicked(this);
		aq.id(R.id.la_contract_record).clicked(this);
		aq.id(R.id.tv_choose_department).clicked(this);
		aq.id(R.id.la_admin_file).clicked(this);
	}

	/**
	 * Handles the title bar's right control: with onDel 0 it opens the edit/delete menu, with
	 * onDel 1 it opens the cancel-admission confirmation (type 4).
	 */
	@Override
	public void onAction(View v) {
		super.onAction(v);
		if (v.getId() == R.id.content_right_img) {
			if (onDel == 0) {
				buildPopupMenu();
			} else {
				showTip(info.agreementId, 4);
			}
		}
	}

	/**
	 * Shows a dropdown under the right title icon with two actions: edit opens
	 * EditContractActivity for this agreement with tag 1, title 1 and request code 100 and then
	 * finishes this screen; delete opens the revoke confirmation (type 3).
	 */
	private void buildPopupMenu() {
		//加载菜单布局
		View popupListView = LayoutInflater.from(mContext).inflate(R.layout.popup_menu_layout1, null);
		popupListView.findViewById(R.id.tv_edit).setOnClickListener(view -> {
			Bundle bundle = new Bundle();
			bundle.putInt("agreementId", info.agreementId);
			bundle.putInt("tag", 1);
			bundle.putInt("title", 1);
			IntentManager.getInstance().setIntentTo(mContext, EditContractActivity.class, bundle, 100);
			finish();
		});
		popupListView.findViewById(R.id.tv_del).setOnClickListener(view -> showTip(info.agreementId, 3));

		PopupWindow popupWindow = new PopupWindow(popupListView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Focusable plus outside-touchable with a background drawable lets a tap outside or the
		// back key dismiss the popup; on older platform levels the background is needed for the
		// outside tap to work.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(aq.id(R.id.btn_right_ico).getImageView(), 0, 0);
	}

	/**
	 * Requests the agreement detail; success stores it and rebuilds the view, failure shows the
	 * server message or the generic network message. Called from init and again when request code
	 * 100 returns OK, so buildView can run more than once on the same views.
	 */
	private void getData() {
		showProgressDialog();
		Map<String, Object> par = new HashMap<String, Object>();
		par.put("agreementId", agreementId);

		AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				dismissProgressDialog();
				// A null json means the request itself failed, as opposed to an error reported
				// inside the response body.
				if (json != null) {
					BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(AdmitDetailInfo.class,
							StringUtils.toString(json));
					// A response that cannot be parsed ends here with no message; the progress
					// dialog is already dismissed above.
					if (result == null) {
						return;
					}
					// Success needs both the result code to equal ResultCode.SUCCESS and the
					// succeed flag to be true.
					if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
						// info stays null until this point; onClick ignores taps until then.
						info = (AdmitDetailInfo) result.getData();
						// A snapshot of the last saved attachments, used by editAgreement's error path
						// to put the list back.
						lastAgreementAttachmentList = info.agreementAttachmentList;
						buildView();
					} else {
						showMsg(result.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.agreement_detail, par, ajaxCallback);
	}

	/**
	 * Summarises the signed areas into the area and hospital labels. The first entry decides the
	 * shape: without children the list is flat, otherwise it is read as top level, then area, then
	 * hospital. The list must hold at least one entry.
	 */
	private void buildAreaData(List<KVInfo> anAreaList) {
		int areaCount = 0;//地区数
		int hospitalCount = 0;//医院数
		List<KVInfo> children = anAreaList.get(0).child;
		// Flat shape: an id of 0 on the first entry shows the whole-country label, otherwise the
		// top-level entries are counted, e.g. three entries give "3个地区". The hospital label is
		// left as it was.
		if (children == null || anAreaList.get(0).child.isEmpty()) {
			//一级数据
			if (anAreaList.get(0).id == 0) {
				aq.id(R.id.tv_choose_area).text("全国");
			} else {
				aq.id(R.id.tv_choose_area).text(anAreaList.size() + "个地区");
			}
			return;
		}
		// Gives each second-level node an empty hospital list when it has none; this changes the
		// nodes inside info.signupArea, the same list the area popup later shows.
		anAreaList.forEach(area -> {
			if (area.child == null)
				return;
			area.child.forEach(hospital -> {
				if(hospital.child == null)
					hospital.child = new ArrayList<KVInfo>();
			});
		});
		// Counts second-level nodes as areas and their children as hospitals. Example: two
		// top-level entries with 2 and 1 areas holding 3, 0 and 4 hospitals give areaCount 3 and
		// hospitalCount 7, so the labels read "3个地区" and "7家医院".
		for (KVInfo area : anAreaList) {
			if (area.child != null) {
				for (KVInfo hospital : area.child) {
					//地区
					areaCount++;
					if (hospital.child != null) {
						hospitalCount += hospital.child.size();
					}
				}
			}
		}
		// In the nested shape, zero areas also shows the whole-country label, and zero hospitals
		// sets the hospital label to empty.
		aq.id(R.id.tv_choose_area).text(areaCount == 0 ? "全国" : (areaCount + "个地区"));
		aq.id(R.id.tv_choose_hospital).text(hospitalCount == 0 ? "" : (hospitalCount + "家医院"));
	}

	/**
	 * The switch picks buttons, the status label and its color by agreementStatus; a status with
	 * no case only gets the common fields below. Status 3 branches on platformRole: role 2 gets
	 * the edit and create-order buttons, any other role sees the service charge row instead, whose
	 * tap shows the charge description.
	 */
	private void buildView() {
		//状态：1待我确认，2待对方确认，3准入完成，4已撤销，5已拒绝，7已取消
		switch (info.agreementStatus) {
			case 1:
				aq.id(R.id.la_btn_two).visibility(View.VISIBLE);
				aq.id(R.id.btn_left).text("拒绝").clicked(this);
				aq.id(R.id.btn_right).text("同意").clicked(this);
				aq.id(R.id.tv_admit_stat).text("待我确认").textColorId(R.color.red);
				break;
			case 2:
				aq.id(R.id.la_service_qualifications).visibility(View.GONE);
				aq.id(R.id.tv_admit_stat).text("待对方确认").textColorId(R.color.color_main_new);

				// With onDel 0 the right control opens the edit/delete menu in onAction.
				onDel = 0;
				setRightImg();
				break;
			case 3:
				if (MyApplication.getInstance().getUserInfo().platformRole == 2) {
					aq.id(R.id.la_btn_two).visibility(View.VISIBLE);
					aq.id(R.id.btn_left).text("编辑准入信息").clicked(this);
					aq.id(R.id.btn_right).text("创建订单").clicked(this);
				} else {
					aq.id(R.id.la_service).visibility(View.VISIBLE);
					aq.id(R.id.tv_service).text(info.serviceChargeName + "  " + info.serviceRate)
							.clicked(this);
				}
				aq.id(R.id.tv_admit_stat).text("准入完成").textColorId(R.color.green_new);

				// With onDel 1 the right control opens the cancel-admission confirmation.
				onDel = 1;
				setRightText("取消准入");
				break;
			case 4:
				aq.id(R.id.la_service_qualifications).visibility(View.GONE);
				aq.id(R.id.la_btn_one).visibility(View.VISIBLE);
				// Statuses 4, 5 and 7 share one layout: a single commit button labelled by role,
				// which onClick routes to EditContractActivity with title 2.
				aq.id(R.id.btn_commit).text(MyApplication.getInstance().getUserInfo().platformRole == 2 ? "重新邀请" : "重新申请").clicked(this);
				aq.id(R.id.tv_admit_stat).text("已撤销").textColorId(R.color.text_gray9);
				break;
			case 5:
				aq.id(R.id.la_service_qualifications).visibility(View.GONE);
				aq.id(R.id.la_btn_one).visibility(View.VISIBLE);
				aq.id(R.id.btn_commit).text(MyApplication.getInstance().getUserInfo().platformRole == 2 ? "重新邀请" : "重新申请").clicked(this);
				aq.id(R.id.tv_admit_stat).text("已拒绝").textColorId(R.color.text_gray9);
				break;
			case 7:
				aq.id(R.id.la_service_qualifications).visibility(View.GONE);
				aq.id(R.id.la_btn_one).visibility(View.VISIBLE);
				aq.id(R.id.btn_commit).text(MyApplication.getInstance().getUserInfo().platformRole == 2 ? "重新邀请" : "重新申请").clicked(this);
				aq.id(R.id.tv_admit_stat).text("已取消").textColorId(R.color.text_gray9);
				break;
		}

		aq.id(R.id.tv_no).text(info.agreementNo);
		aq.id(R.id.tv_date).text(info.agreementEndTime);
		aq.id(R.id.tv_name_1).text(info.requirementShopName);
		aq.id(R.id.tv_name_2).text(info.serviceShopName);
		aq.id(R.id.tv_product_name).text(info.productName);
		aq.id(R.id.tv_total_choose).text("" + info.productQuantity);

		//服务项目
		resultOKList = info.signupService.stream().map(info -> {
			// Each signed service becomes a ChildrenInfo holding only id and name; buildPopup
			// compares these ids with the third level of the service type tree.
			ChildrenInfo info1 = new ChildrenInfo();
			info1.id = info.id;
			info1.name = info.name;
			return info1;
		}).collect(Collectors.toList());

		// Service names are joined with commas for the label.
		aq.id(R.id.tv_choose_fwxm).text(StringUtils.join(info.signupServiceNames, ","));
		buildAreaData(info.signupArea);
		// The grade list must hold at least one entry; an id above 0 on the first one means real
		// grades were chosen, otherwise the label keeps its layout text. The loop appends "name,"
		// per grade and subSequence drops the last comma, e.g. grades A and B give "A,B".
		if (info.signupHospitalGrade.get(0).id > 0) {
			StringBuilder stringBuffer = new StringBuilder();
			for (KVInfo kv : info.signupHospitalGrade) {
				stringBuffer.append(kv.name);
				stringBuffer.append(",");
			}
			aq.id(R.id.tv_choose_department).text(stringBuffer.subSequence(0, stringBuffer.length() - 1));
		}
		// A null distribution company is shown as an empty field.
		aq.id(R.id.et_spmc).text(info.distributionCompany != null ? info.distributionCompany : "");
	}

	/**
	 * Routes each click registered through aq to its action, using the loaded info. The attachment
	 * row opens UploadFileActivity with request code 1004 and a new ArrayList holding the current
	 * attachments, and allows editing only when AOSUtils.isDaiLi() is false.
	 */
	@Override
	public void onClick(View v) {
		if (info == null) {
			return;
		}
		if (v.getId() == R.id.la_choose_fwlb) {
			IntentManager.getInstance().setIntentTo(mContext, ListRequireChooseActivity.class,
					info.agreementId);
		} else if (v.getId() == R.id.tv_choose_fwxm) {
			// Reuses the tree cached in MyApplication when it is present. serviceTypeList is
			// pointed back at the full cached tree, since an earlier buildPopup may have replaced
			// it with a filtered copy, and all three levels are cleared because buildPopup sets
			// the marks anew; with no cache the tree is fetched and buildPopup runs from that
			// callback.
			if (MyApplication.getInstance().serviceTypeList != null && !MyApplication.getInstance().serviceTypeList.isEmpty()) {
				serviceTypeList = MyApplication.getInstance().serviceTypeList;
				serviceTypeList.forEach(info -> {
					info.isChoose = false;
					info.getChildren().forEach(info2 -> {
						info2.isChoose = false;
						info2.getChildren().forEach(info3 -> {
							info3.isChoose = false;
						});
					});
				});
				buildPopup();
			} else
				getServiceTypes();
		} else if (v.getId() == R.id.la_choose_area) {
			// Opens a popup only when the first area has an id above 0, so a whole-country
			// agreement opens nothing; without children the flat list is used, otherwise the
			// expandable one.
			if (info.signupArea.get(0).id > 0) {
				if (info.signupArea.get(0).child == null || info.signupArea.get(0).child.isEmpty()) {
					buildAreaPopupOld();
				} else {
					buildAreaPopup();
				}
			}
		} else if (v.getId() == R.id.tv_name_1) {
			// The requirement shop is opened through an IntentInfo whose second value is 0, while
			// the service shop is opened by id alone.
			IntentInfo intentInfo = new IntentInfo(info.requirementShopId, 0);
			IntentManager.getInstance().setIntentToShop(mContext, intentInfo);
		} else if (v.getId() == R.id.tv_name_2) {
			IntentManager.getInstance().setIntentToShop(mContext, info.serviceShopId);
		} else if (v.getId() == R.id.et_spmc) {
			// An empty distribution company shows a message instead of opening the company list.
			if (StringUtils.isEmpty(info.distributionCompany)) {
				showMsg("无配送公司");
				return;
			}
			IntentManager.getInstance().setIntentTo(mContext, CompanyListShowActivity.class,
					info.distributionCompany);
		} else if (v.getId() == R.id.la_service_qualifications) {
			IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsShowNewActivity.class, info.agreementId);
		} else if (v.getId() == R.id.tv_choose_department) {
			buildDepartmentData();
		} else if (v.getId() == R.id.tv_service) {
			showTip(info.serviceChargeName, info.serviceChargeDesc);
		} else if (v.getId() == R.id.la_contract_record) {
			Bundle bundle = new Bundle();
			bundle.putInt("tag", 2);
			bundle.putInt("agreementId", info.agreementId);
			IntentManager.getInstance().setIntentTo(mContext, AgreementListActivity.class, bundle);
		} else if (v.getId() == R.id.btn_left) {
			// For status 1 the left button rejects (confirmation type 2); for status 3 it edits,
			// starting EditContractActivity with request code 100 so an OK result reloads this
			// detail. Any other status opens the editor with title 2 and closes this screen.
			if (info.agreementStatus == 1) {
				showTip(info.agreementId, 2);
			} else if (info.agreementStatus == 3) {
				Bundle bundle = new Bundle();
				bundle.putInt("agreementId", info.agreementId);
				bundle.putInt("tag", 1);
				bundle.putInt("title", 1);
				IntentManager.getInstance().setIntentTo(mContext, EditContractActivity.class, bundle, 100);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("agreementId", info.agreementId);
				bundle.putInt("tag", 1);
				bundle.putInt("title", 2);
				IntentManager.getInstance().setIntentTo(mContext, EditContractActivity.class, bundle);
				finish();
			}
		} else if (v.getId() == R.id.btn_right || v.getId() == R.id.btn_commit) {
			// The right and commit buttons share this handler: status 1 agrees (type 1); status 3
			// copies the fields needed for an order into an AdmitChooseInfo and opens
			// OrderDetailActivity; other statuses open the editor with title 2 and close this
			// screen.
			if (info.agreementStatus == 1) {
				showTip(info.agreementId, 1);
			} else if (info.agreementStatus == 3) {
				AdmitChooseInfo info1 = new AdmitChooseInfo();
				info1.agreementId = info.agreementId;
				info1.agreementNo = info.agreementNo;
				info1.signupServiceIds = info.signupServiceIds;
				info1.signupServiceNames = info.signupServiceNames;
				info1.productName = info.productName;
				info1.requirementShopName = info.requirementShopName;
				info1.serviceShopName = info.serviceShopName;
				info1.signupProductIds = info.signupProductIds;
				info1.serviceTaxType = info.serviceTaxType;
				OrderDetailActivity.start(this, info1);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("agreementId", info.agreementId);
				bundle.putInt("tag", 1);
				bundle.putInt("title", 2);
				IntentManager.getInstance().setIntentTo(mContext, EditContractActivity.class, bundle);
				finish();
			}
		} else if (v.getId() == R.id.la_admin_file) {
			// 准入附件
			UploadFileActivity.start(this, 1004, 3, "准入附件", "文件列表", !AOSUtils.isDaiLi(),
					new ArrayList<>(this.info.agreementAttachmentList));
		}
	}

	/**
	 * The confirmation from showTip(Integer, int); kept so a new one can dismiss the old one and
	 * so its button handlers can close it.
	 */
	private Dialog tipDialog;

	/**
	 * Shows a one-button dialog with a title and text, used for the service charge description.
	 * This dialog is not stored in tipDialog, so it is closed only by its own button.
	 */
	public void showTip(String title, String content) {
		View myView = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);
		Dialog dialog = DialogUIUtils.showCustomAlert(this, myView, Gravity.CENTER).show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Width is 70% of the window in integer math, e.g. a 1080-pixel-wide window gives 1080 * 7
		// / 10 = 756 pixels.
		lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
		// A transparent window background leaves only the inflated layout visible.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView tv_msg = (TextView) myView.findViewById(R.id.tv_msg);
		TextView tv_title = (TextView) myView.findViewById(R.id.tv_title);
		TextView btn_commit = (TextView) myView.findViewById(R.id.btn_commit);
		tv_title.setText(title);
		tv_msg.setText(content);
		btn_commit.setOnClickListener(v -> {
			dialog.dismiss();
		});
	}

	/**
	 * 科室数据
	 */
	private void buildDepartmentData() {
		// 加载listview布局
		View popupListView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout3, null);
		// 设置按钮的点击事件
		TextView btn_close = (TextView) popupListView.findViewById(R.id.btn_close);
		// The lambda reads the popup field when tapped, after it has been assigned at the end of
		// this method.
		btn_close.setOnClickListener(v -> popup.dismiss());

		// Lists each signed hospital grade by name only.
		BaseListAdapter<KVInfo> baseListAdapter = new BaseListAdapter<KVInfo>(mContext, info.signupHospitalGrade,
				R.layout.list_text) {
			@Override
			public void getView(BaseViewHolder holder, int position, List<KVInfo> list, KVInfo item) {
				holder.setText(R.id.tv, item.name);
			}
		};
		//滚动条
		ListView listView = (ListView) popupListView.findViewById(R.id.popup_list);
		listView.setAdapter(baseListAdapter);

		popup = buildWrapPopup(popupListView);
		// Dismissing puts the window alpha back to 1, as the other popups do.
		popup.setOnDismissListener(() -> backgroundAlpha(1f));
	}

	/**
	 * 地区数据
	 */
	private void buildAreaPopup() {
		//加载listview布局
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
		// Shows signupArea as an expandable list in a bottom sheet 4/5 of the window height, e.g.
		// 1600 pixels in a 2000-pixel window; the cancel button is hidden and OK only closes the
		// sheet.
		ExpandableListView exlistview = (ExpandableListView) rootView.findViewById(R.id.exlistview);
		TextView btn_cancel = (TextView) rootView.findViewById(R.id.btn_cancel);
		btn_cancel.setVisibility(View.GONE);
		TextView btn_ok = (TextView) rootView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(v -> areaPopupWindow.dismiss());
		ShowExpandableListAdapter3 adapterExpand = new ShowExpandableListAdapter3(mContext);
		adapterExpand.setData(info.signupArea);
		exlistview.setAdapter(adapterExpand);
		// Expands every group index from 0 to size-1, taking the count from the same list handed
		// to the adapter.
		for (int i = 0; i < info.signupArea.size(); i++) {
			exlistview.expandGroup(i);
		}

		//popupWindow布局
		areaPopupWindow = new PopupWindow(rootView, LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.getWindowHeight(this) * 4 / 5);
		// touch事件
		areaPopupWindow.setFocusable(true);
		areaPopupWindow.setOutsideTouchable(true);
		areaPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		areaPopupWindow.setAnimationStyle(R.style.AnimBottom);
		//显示popupWindow
		areaPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		// Dims the activity to half alpha while the sheet is up; the dismiss listener below sets
		// it back to 1.
		backgroundAlpha(0.5f);
		//添加pop窗口关闭事件
		areaPopupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
	}

	/**
	 * 地区数据(老版)
	 */
	private void buildAreaPopupOld() {
		//加载listview布局
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
		// Flat version for areas without children: a plain list of area names in the same bottom
		// sheet as buildAreaPopup.
		ListView list_view = (ListView) rootView.findViewById(R.id.list_view);
		TextView btn_cancel = (TextView) rootView.findViewById(R.id.btn_cancel);
		btn_cancel.setVisibility(View.GONE);
		TextView btn_ok = (TextView) rootView.findViewById(R.id.btn_ok);
		// This lambda dismisses whatever window areaPopupWindow holds when tapped, which is the
		// one built here unless the other area popup was built since.
		btn_ok.setOnClickListener(v -> areaPopupWindow.dismiss());

		BaseListAdapter<KVInfo> baseListAdapter = new BaseListAdapter<KVInfo>(mContext, info.signupArea,
				R.layout.list_text) {
			@Override
			public void getView(BaseViewHolder holder, int position, List<KVInfo> list, KVInfo item) {
				holder.setText(R.id.tv, item.name);
			}
		};
		list_view.setAdapter(baseListAdapter);

		//popupWindow布局
		areaPopupWindow = new PopupWindow(rootView, LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.getWindowHeight(this) * 4 / 5);
		// touch事件
		areaPopupWindow.setFocusable(true);
		areaPopupWindow.setOutsideTouchable(true);
		areaPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		areaPopupWindow.setAnimationStyle(R.style.AnimBottom);
		//显示popupWindow
		areaPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f);
		//添加pop窗口关闭事件
		areaPopupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
	}

	/**
	 * Shows a titled dialog that lists ServiceBaseInfo name and content pairs.
	 */
	private void showAllDialog(String title, List<ServiceBaseInfo> list) {
		// 加载xml布局
		LayoutInflater lin = LayoutInflater.from(this);
		View myView = lin.inflate(R.layout.dialog_service_base, null);
		// 滚动条
		ListView listView = (ListView) myView.findViewById(R.id.list);
		BaseListAdapter<ServiceBaseInfo> baseListAdapter = new BaseListAdapter<ServiceBaseInfo>(mContext, list,
				R.layout.item_service_base) {
			@Override
			public void getView(BaseViewHolder holder, int position, List<ServiceBaseInfo> list,
					ServiceBaseInfo item) {
				holder.setText(R.id.id_text, item.name);
				holder.setText(R.id.id_text_next, item.content);
				// Only the last row hides its line, so dividers appear between rows and not under
				// the last one.
				if (position == list.size() - 1) {
					holder.isVisible(R.id.line, false);
				} else {
					holder.isVisible(R.id.line, true);
				}
			}
		};
		listView.setAdapter(baseListAdapter);
		// The value from getListViewHeight is treated as dp and converted to pixels before it is
		// compared with a third of the window height.
		int listViewHeight = DensityUtil.dip2px(mContext, getListViewHeight(listView));
		int winHeightThird = DensityUtil.getWindowHeight(this) / 3;
		Dialog dialog = DialogUIUtils.showCustomAlert(this, myView, Gravity.CENTER).show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Width is 90% of the window. A list shorter than a third of the window height lets the
		// dialog wrap, a taller one fixes it at two thirds, e.g. in an 1800-pixel window lists
		// under 600 pixels wrap and longer ones get 1200 pixels.
		lp.width = DensityUtil.getWindowWidth(this) * 9 / 10;
		// 列表高度不小于屏幕高度的三分之一时，高度是固定的
		if (listViewHeight < winHeightThird) {
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		} else {
			lp.height = DensityUtil.getWindowHeight(this) * 2 / 3;
		}
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		TextView tv_title = (TextView) myView.findViewById(R.id.title);
		ImageView close = (ImageView) myView.findViewById(R.id.close);
		tv_title.setText(title);
		close.setOnClickListener(v -> {
			dialog.dismiss();
		});
	}

	/**
	 * Only OK results are handled. Code 100 reloads the whole detail; code 1004 carries the edited
	 * attachment list under "list", which replaces info's list before editAgreement posts it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 100://签约
				getData();
				break;
			case 1004:
				//准入附件
				ArrayList<AttachmentListInfo> agreementAttachmentList = (ArrayList<AttachmentListInfo>) data.getSerializableExtra("list");
				// The new list is set before the request so editAgreement sends it.
				info.agreementAttachmentList = agreementAttachmentList;
				editAgreement();
				break;
		}
	}

	//编辑准入信息
	public void editAgreement() {
		// Sends only the agreement id and the attachment list. The request subscribes on the io
		// scheduler, results arrive on the main thread, and the progress bar is tied to the chain.
		AgreementRequestEntity requestEntity = new AgreementRequestEntity();
		requestEntity.setAgreementId(info.agreementId);
		requestEntity.setAgreementAttachmentList(info.agreementAttachmentList);
		RetrofitManager.getInstance().create(HttpService.class)
				.editAgreement(requestEntity)
				.compose(ProgressTransformer.applyProgressBar(this))
				.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new HttpObserver<String>() {
					@Override
					public void onSuccess(Root<String> root) {
						// On success the list just sent becomes the saved snapshot.
						lastAgreementAttachmentList = info.agreementAttachmentList;
						ToastUtils.show("提交成功");
					}

					@Override
					public void onError(int code, String msg) {
						// On failure info goes back to the list from the last successful load or
						// edit; no message is shown from this handler.
						info.agreementAttachmentList = lastAgreementAttachmentList;
					}
				});
	}

	/**
	 * 提示查询
	 *
	 * @param id
	 *            准入协议ID
	 * @param type
	 *            1同意，2拒绝,3撤销，4取消
	 */
	private void showTip(Integer id, int type) {
		// Builds the confirmation for one action type. Types 1 and 2 put the action on the commit
		// button and cancel only closes; types 3 and 4 swap the roles. Every action button calls
		// agreementStatus with the same id and type, and any dialog still open is closed first so
		// tipDialog tracks only the latest.
		if (tipDialog != null) {
			tipDialog.dismiss();
		}
		View myView = LayoutInflater.from(this).inflate(R.layout.tip_new_layout, null);
		TextView tv_title = (TextView) myView.findViewById(R.id.tv_title);
		ImageView tv_img = (ImageView) myView.findViewById(R.id.tv_img);
		TextView tv_msg_title = (TextView) myView.findViewById(R.id.tv_msg_title);
		TextView tv_msg = (TextView) myView.findViewById(R.id.tv_msg);
		TextView btn_commit = (TextView) myView.findViewById(R.id.btn_commit);
		TextView btn_cancel = (TextView) myView.findViewById(R.id.btn_cancel);
		// The close icon reaches the dialog through tipDialog, which is assigned only after the
		// switch and before any tap can happen.
		myView.findViewById(R.id.img_close).setOnClickListener(v -> {
			tipDialog.dismiss();
		});
		switch (type) {
			case 1:
				tv_img.setImageResource(R.mipmap.tip_jszr);
				// Role 1 is asked about an invitation, any other role about an application; for
				// this type role 2 also has the detail text hidden.
				if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
					tv_msg_title.setText("确认同意对方的准入邀请");
				} else {
					tv_msg_title.setText("确认同意对方的准入申请");
				}
				btn_commit.setText("确认同意");
				if (MyApplication.getInstance().getUserInfo().platformRole == 2) {
					tv_msg.setVisibility(View.INVISIBLE);
				}
				btn_cancel.setOnClickListener(v -> {
					tipDialog.dismiss();
				});
				btn_commit.setOnClickListener(v -> {
					agreementStatus(id, type);
				});
				break;
			case 2:
				tv_img.setImageResource(R.mipmap.tip_qxzr);
				if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
					tv_msg_title.setText("确认拒绝对方的准入邀请");
				} else {
					tv_msg_title.setText("确认拒绝对方的准入申请");
				}
				tv_msg.setVisibility(View.INVISIBLE);
				btn_commit.setText("确认拒绝");
				btn_cancel.setOnClickListener(v -> {
					tipDialog.dismiss();
				});
				btn_commit.setOnClickListener(v -> {
					agreementStatus(id, type);
				});
				break;
			case 3:
				tv_img.setImageResource(R.mipmap.tip_cxzr);
				tv_title.setText("撤销申请");
				tv_msg_title.setText("确定撤销准入申请吗？");
				tv_msg.setVisibility(View.INVISIBLE);
				// Here the cancel button carries the action and commit only closes the dialog, the
				// reverse of types 1 and 2.
				btn_cancel.setText("确定撤销");
				btn_commit.setText("我再想想");
				btn_cancel.setOnClickListener(v -> {
					agreementStatus(id, type);
				});
				btn_commit.setOnClickListener(v -> {
					tipDialog.dismiss();
				});
				break;
			case 4:
				tv_img.setImageResource(R.mipmap.tip_qxzr);
				tv_title.setText("取消准入");
				tv_msg_title.setText("确定取消准入吗？");
				tv_msg.setVisibility(View.INVISIBLE);
				btn_cancel.setText("确定取消");
				btn_commit.setText("我再想想");
				btn_cancel.setOnClickListener(v -> {
					agreementStatus(id, type);
				});
				btn_commit.setOnClickListener(v -> {
					tipDialog.dismiss();
				});
				break;
		}
		// The dialog is shown first and its window is then sized to 70% width with wrapped height.
		tipDialog = DialogUIUtils.showCustomAlert(this, myView, Gravity.CENTER).show();
		WindowManager.LayoutParams lp = tipDialog.getWindow().getAttributes();
		lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		tipDialog.getWindow().setAttributes(lp);
		tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	/**
	 * 提交准入协议操作
	 *
	 * @param id
	 *            准入协议ID
	 * @param type
	 *            1同意，2拒绝，3撤销，4取消
	 */
	private void agreementStatus(Integer id, int type) {
		// Posts agreementId and status, where status is the showTip type: 1 agree, 2 reject, 3
		// revoke, 4 cancel. Success shows a message and finishes the activity; failure shows the
		// server or network message and leaves the screen open.
		showProgressDialog();
		Map<String, Object> par = new HashMap<String, Object>();
		par.put("agreementId", id);
		par.put("status", type);

		AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				dismissProgressDialog();
				if (json != null) {
					// Void.class as the data type, so only the result code, flag and message of
					// the response are used.
					BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class,
							StringUtils.toString(json));
					if (result == null) {
						return;
					}
					if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
						showMsg("操作成功");
						finish();
					} else {
						showMsg(result.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.agreement_status, par, ajaxCallback);
	}

	/**
	 * 加载服务类型
	 */
	private void getServiceTypes() {
		// Fetches the full service type tree with no parameters, stores it in MyApplication so
		// later taps skip the request, then shows the popup.
		showProgressDialog();
		HashMap<String, Object> par = new HashMap<String, Object>();
		AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				dismissProgressDialog();
				if (json != null) {
					// The data is parsed as a collection of ChildrenInfo through a Gson TypeToken
					// and later cast to a List.
					BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
					}, StringUtils.toString(json));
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
		HttpHelper.getInstance().httpRequest(aq, Api.service_type, par, ajaxCallback);
	}

	/**
	 * 服务项目数据
	 */
	private void buildPopup() {
		//标记选中
		if (!resultOKList.isEmpty()) {
			// Marks selection from the bottom up and runs only when resultOKList has entries; with
			// none, the popup shows the full tree unmarked.
			serviceTypeList.forEach(info -> {
				info.getChildren().forEach(info2 -> {
					// A third-level item is marked when its id equals any id in resultOKList; peek
					// sets the flag while the matches are collected, and the second-level item is
					// marked when at least one child matched. Example: with ids 7 and 9 signed, a
					// node with children 5, 7 and 8 marks child 7 and itself.
					info2.isChoose =
							info2.getChildren().stream()
									.filter(info3 ->
											resultOKList.stream().filter(info4 -> info4.id.equals(info3.id)).collect(Collectors.toList()).size() > 0
									).peek(info3 -> info3.isChoose = true).collect(Collectors.toList()).size() > 0;
				});
				// A top-level item is marked when any of its second-level children is marked.
				info.isChoose = info.getChildren().stream().filter(info2 -> info2.isChoose).collect(Collectors.toList()).size() > 0;
			});

			//筛选选中项: the first two levels are copies, so the nodes cached in
			// MyApplication.serviceTypeList keep all their children.
			serviceTypeList = ChildrenInfo.chosenBranches(serviceTypeList);
		}

		// 加载xml布局
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
		// Same bottom sheet as the area popup, fed with serviceTypeList: the filtered tree after
		// marking, or the full tree when nothing was signed.
		ExpandableListView exlistview = (ExpandableListView) rootView.findViewById(R.id.exlistview);
		TextView btn_cancel = (TextView) rootView.findViewById(R.id.btn_cancel);
		btn_cancel.setVisibility(View.GONE);
		TextView btn_ok = (TextView) rootView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(v -> typePopupWindow.dismiss());
		ShowExpandableListAdapter2 adapterExpand = new ShowExpandableListAdapter2(mContext);
		adapterExpand.setData(serviceTypeList);
		exlistview.setAdapter(adapterExpand);
		// Expands every group, taking the count from the same list handed to the adapter.
		for (int i = 0; i < serviceTypeList.size(); i++) {
			exlistview.expandGroup(i);
		}
		// popupWindow布局
		typePopupWindow = new PopupWindow(rootView, LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.getWindowHeight(this) * 4 / 5);
		// touch事件
		typePopupWindow.setFocusable(true);
		typePopupWindow.setOutsideTouchable(true);
		typePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		typePopupWindow.setAnimationStyle(R.style.AnimBottom);
		// 显示popupWindow
		typePopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		// Dims the activity while the sheet is open; the listener below sets alpha back to 1 on
		// dismiss.
		backgroundAlpha(0.5f);
		// 添加pop窗口关闭事件
		typePopupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
	}

}
