/*
 * Edits the first page of a shop's business card. It loads the shop detail, fills the form, and
 * lets the user pick tax type, enterprise type, staff size, region and a three-level service
 * scope, and upload a cover image. It then submits the page and opens the next step. getData runs
 * from init, and its callback sets info and calls buildView. The region and service-type trees are
 * fetched once, cached on the application instance and reused on later opens. The service picker
 * keeps two lists: resultList, the working selection that the three tree callbacks edit, and
 * resultOKList, the confirmed selection that OK copies into info.shopService and that dismissing
 * copies back into resultList.
 */
package com.ralvador.app.pairing.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.adapter.MyExpandableListAdapter2;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.AreaInfo;
import com.ralvador.app.pairing.bean.ChildrenInfo;
import com.ralvador.app.pairing.bean.KVInfo;
import com.ralvador.app.pairing.bean.MyFileInfo;
import com.ralvador.app.pairing.bean.ShopDetailOneInfo;
import com.ralvador.app.pairing.bean.VTInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.model.CertificationOneVOParams;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.PermissionsManager;
import com.ralvador.app.pairing.tools.PictureUtil;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.SingleOptionsPicker;
import com.ralvador.app.pairing.view.activity.GlideImageLoader;
import com.ralvador.app.pairing.view.activity.config.GalleryConfig;
import com.ralvador.app.pairing.view.activity.config.GalleryPick;
import com.ralvador.app.pairing.view.activity.inter.IHandlerCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the form and as the tree listener for the service adapter, so
 * taps in the popup list come back through parentCallBack, secondCallBack and thirdCallBack.
 */
public class ShopService1Activity extends BaseActivity implements View.OnClickListener, ExpandableListClickListener {

	/**
	 * Read from the launching intent, sent as "status" when loading the detail, and passed to
	 * whichever activity save opens next.
	 */
	private int syncStatus = 0;
	private ShopDetailOneInfo info;
	/**
	 * These three picker lists start empty and are filled from the application's enumsInfo on the
	 * first click of their field.
	 */
	private List<VTInfo> taxesTypeList = new ArrayList<>();
	private List<VTInfo> enterpriseTypeList = new ArrayList<>();
	private List<VTInfo> staffSizeTypeList = new ArrayList<>();
	private List<AreaInfo> areaInfoList = new ArrayList<>();
	/**
	 * A three-level tree of groups, second-level nodes and leaves whose isChoose flags drive the
	 * adapter. It is the same list object as the application cache, so flags set here stay there
	 * until the next popup open clears them.
	 */
	private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
	/**
	 * Leaves picked in the current popup session. The tree callbacks add to it and remove from it.
	 */
	private List<ChildrenInfo> resultList = new ArrayList<>();
	/**
	 * Confirmed leaves. buildView seeds it from info.shopService with only id and name set, which
	 * is why initData matches entries by id and not by object.
	 */
	private List<ChildrenInfo> resultOKList = new ArrayList<>();
	private PopupWindow popupWindow;
	private ExpandableListView exListView;
	private MyExpandableListAdapter2 adapter;
	public GalleryConfig galleryConfig;
	private PermissionsManager mPermissionsManager;

	@Override
	public void init() {
		setContentView(R.layout.activity_shop_service1);
		setTitleValue("编辑名片");
		// Must be read before getData, which sends it as the status parameter.
		syncStatus = (int) getIntentFrom("int");
		// The request is asynchronous, so info stays null until its callback succeeds. btn_next
		// and the popup OK button return early while it is null.
		getData();
		aq.id(R.id.btn_next).clicked(this);
		aq.id(R.id.tv_req_type).clicked(this);
		aq.id(R.id.tv_req_qy).clicked(this);
		aq.id(R.id.tv_req_area).clicked(this);
		aq.id(R.id.tv_req_range).clicked(this);
		aq.id(R.id.tv_req_scale).clicked(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the gallery config and the head-image click handler are rebuilt
		// each time the activity comes to the front.
		initGallery();
	}

	/**
	 * 从网络获取数据
	 */
	private void getServiceTypes() {
		showProgressDialog();
		HashMap<String, Object> params = new HashMap<>();
		AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					BaseJSonResult jSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
							new TypeToken<Collection<ChildrenInfo>>() {

							}, StringUtils.toString(object));
					if (jSonResult == null) {
						return;
					}
					if (ResultCode.SUCCESS.equals(jSonResult.getResult()) && jSonResult.getSucceed()) {
						// Caching the tree on the application lets later opens of the picker skip
						// this request.
						MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) jSonResult.getData();
						serviceTypeList = MyApplication.getInstance().serviceTypeList;
						initData();
					} else {
						showMsg(jSonResult.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/service-type", params, ajaxCallback);
	}

	private void initData() {
		// With a confirmed selection, each leaf whose id appears in resultOKList is flagged
		// through peek. A second-level node is flagged only if it has leaves and every one
		// matched, and a group only if every second-level node is flagged. Example: a node with 3
		// leaves, 2 of them confirmed, gets those 2 leaves flagged, while the node and its group
		// stay unflagged.
		if (!resultOKList.isEmpty()) {
			serviceTypeList.forEach(s -> {
				s.children.forEach(c -> {
					// An empty leaf list makes the node unchosen, because the first operand of the
					// && is then false.
					c.isChoose = !c.children.isEmpty() && c.children.stream().filter(cc -> {
						List<ChildrenInfo> arr = resultOKList.stream().filter(o -> o.id.equals(cc.id))
								.collect(Collectors.toList());
						return arr.size() > 0;
					}).peek(cc -> {
						cc.isChoose = true;
					}).collect(Collectors.toList()).size() == c.children.size() ? true : false;
					c.isFirst = true;
				});
				s.isChoose = s.children.stream().filter(child->{
					return child.isChoose;
				}).collect(Collectors.toList()).size() == s.children.size() ? true : false;
			});
			// The working list starts as a copy of the confirmed selection.
			resultList = new ArrayList<>(resultOKList);
		}
		// A new adapter is created on each call, with this activity as its click listener, and
		// bound to the exListView that buildPopup just inflated.
		adapter = new MyExpandableListAdapter2(mContext,this);
		adapter.setData(serviceTypeList);
		exListView.setAdapter(adapter);
		//展开含有选中项的分组，无选中项时只展开第一组。
		if (resultOKList.isEmpty()) {
			exListView.expandGroup(0);
		} else {
			// An AtomicBoolean serves as the mutable flag, because the lambdas below can only
			// capture effectively final locals. It is reset after each expanded group so every
			// group is judged on its own.
			AtomicBoolean bn = new AtomicBoolean(false);
			for (int i = 0; i < serviceTypeList.size(); i++) {
				serviceTypeList.get(i).children.forEach(z -> {
					if (z.isChoose) {
						bn.set(true);
					}
					z.children.forEach(zz -> {
						if (zz.isChoose) {
							bn.set(true);
						}
					});
				});
				if (bn.get()) {
					exListView.expandGroup(i);
					bn.set(false);
				}
			}
		}
	}

	private void buildPopup() {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
		// exListView is assigned only here, so buildPopup has to run before initData uses it. The
		// range click handler keeps that order.
		exListView = (ExpandableListView) contentView.findViewById(R.id.exlistview);
		TextView btnCancel = (TextView) contentView.findViewById(R.id.btn_cancel);
		TextView btnOk = (TextView) contentView.findViewById(R.id.btn_ok);
		// OK promotes the working selection to the confirmed one and rebuilds info.shopService
		// from it.
		btnOk.setOnClickListener(v -> {
			if (info == null) {
				return;
			}
			resultOKList = new ArrayList<>();
			resultOKList.addAll(resultList);
			// Only entries whose children is null become shopService pairs. Those are the leaves
			// and the id/name stubs made in buildView.
			List<ChildrenInfo> collect = resultOKList.stream().filter(c -> {
				return c.children == null;
			}).collect(Collectors.toList());
			info.shopService = collect.stream().map(c -> {
				KVInfo kv = new KVInfo(c.id, c.name);
				return kv;
			}).collect(Collectors.toList());

			if (info.shopService.isEmpty()) {
				aq.id(R.id.tv_req_range).text("");
			} else {
				StringBuilder sb = new StringBuilder();
				collect.forEach(c -> {
					sb.append(c.name).append(",");
				});
				// subSequence drops the trailing separator, so "A,B," is shown as "A,B". The list
				// is known to be non-empty in this branch.
				aq.id(R.id.tv_req_range).text(sb.subSequence(0, sb.length() - 1).toString());
			}
			// The working list is cleared here, and the dismiss listener then refills it from
			// resultOKList.
			resultList = new ArrayList<>();
			popupWindow.dismiss();
		});
		btnCancel.setOnClickListener(v -> {
			popupWindow.dismiss();
		});

		// The popup spans the full width and four fifths of the window height. A 2000-pixel window
		// gives 1600.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) * 4 / 5);
		// 设置弹框出现时屏幕其他地方是否可点击
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable so that a touch outside the
		// popup dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
		// Dims the activity behind the popup. The dismiss listener sets it back to full opacity.
		backgroundAlpha(0.5f);
		popupWindow.setOnDismissListener(() -> {
			// Cancel and outside touches also end here, so any unconfirmed edits to the working
			// list are discarded and it goes back to the confirmed selection.
			resultList = new ArrayList<>(resultOKList);
			backgroundAlpha(1f);
		});
	}

	private void buildView() {
		// Called from the getData callback once info is set. It loads the avatar rounded, with a
		// placeholder.
		ImageLoadHelper.getInstance().loadWihtRound(aq.id(R.id.img_req_head).getImageView(), info.ossUrl, R.mipmap.ic_head_cbo);
		aq.id(R.id.et_req_name).text(info.shopName);
		aq.id(R.id.et_req_phone).text(info.phone);
		// The region text is filled only when both the province and city names are non-empty,
		// which leaves the field blank for a partly saved region.
		if (StringUtils.isNotEmpty(info.certificationOneVO.provinceName) && StringUtils.isNotEmpty(info.certificationOneVO.cityName)) {
			aq.id(R.id.tv_req_area).text(info.certificationOneVO.provinceName + "/" + info.certificationOneVO.cityName);
		}
		// A null tax type, enterprise type or staff size defaults to value 1 with a matching
		// label. This gives the labels and the integer checks in buildEnterprise and save a value.
		if (info.certificationOneVO.taxesType == null) {
			info.certificationOneVO.taxesType = 1;
			info.certificationOneVO.taxesTypeName = "小规模纳税人";
		}
		if (info.certificationOneVO.enterpriseType == null) {
			info.certificationOneVO.enterpriseType = 1;
			info.certificationOneVO.enterpriseTypeName = "个人独资企业";
		}
		if (info.certificationOneVO.staffSize == null) {
			info.certificationOneVO.staffSize = 1;
			info.certificationOneVO.staffSizeName = "3人以下";
		}
		aq.id(R.id.tv_req_type).text(info.certificationOneVO.taxesTypeName);
		buildEnterprise();
		if (info.shopService != null && !info.shopService.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			// Saved services become id/name stubs for resultOKList and are joined with "、". Two
			// services "A" and "B" give "A、B、", trimmed to "A、B".
			resultOKList = info.shopService.stream().map(z -> {
				sb.append(z.name).append("、");
				ChildrenInfo c = new ChildrenInfo();
				c.id = z.id;
				c.name = z.name;
				return c;
			}).collect(Collectors.toList());

			aq.id(R.id.tv_req_range).text(sb.subSequence(0, sb.length() - 1));
		}

	}

	private void buildEnterprise() {
		// Tax type 3 hides the enterprise type and staff-size rows and relabels the region field.
		// save leaves out the same two fields when the type is not below 3.
		if (info.certificationOneVO.taxesType == 3) {
			aq.id(R.id.la_req_qy).visibility(View.GONE);
			aq.id(R.id.la_req_scale).visibility(View.GONE);
			aq.id(R.id.la_req_qy_line).visibility(View.GONE);
			aq.id(R.id.la_req_scale_line).visibility(View.GONE);
			aq.id(R.id.tv_req_area_t).text("户口所在地");
		} else {
			aq.id(R.id.la_req_qy).visibility(View.VISIBLE);
			aq.id(R.id.tv_req_qy).text(info.certificationOneVO.enterpriseTypeName);
			aq.id(R.id.la_req_scale).visibility(View.VISIBLE);
			aq.id(R.id.tv_req_scale).text(info.certificationOneVO.staffSizeName);
			aq.id(R.id.la_req_qy_line).visibility(View.VISIBLE);
			aq.id(R.id.la_req_scale_line).visibility(View.VISIBLE);
			aq.id(R.id.tv_req_area_t).text("注册地区");
		}
	}

	@Override
	public void onClick(View v) {
		// Checks run in the order name, phone, region, services, cover image. The first failure
		// shows its message and stops before save.
		if (v.getId() == R.id.btn_next) {
			if (info == null) {
				return;
			}
			info.shopName = aq.id(R.id.et_req_name).getText().toString();
			if (StringUtils.isEmpty(info.shopName)) {
				showMsg("名片名称不能为空");
				return;
			}
			info.phone = aq.id(R.id.et_req_phone).getText().toString();
			if (StringUtils.isEmpty(info.phone)) {
				showMsg("联系电话不能为空");
				return;
			}
			if (info.certificationOneVO.provinceId == null || info.certificationOneVO.cityId == null) {
				showMsg("请选择注册地区");
				return;
			}
			// Checks the confirmed list, not info.shopService. Both are set together by the popup
			// OK and by buildView.
			if (resultOKList.isEmpty()) {
				showMsg("请选择业务范围");
				return;
			}
			if (StringUtils.isEmpty(info.coverImage)) {
				showMsg("请上传头像");
				return;
			}
			save();
		} else if (v.getId() == R.id.tv_req_type) {
			// Fills the list lazily from the application's enum data the first time the field is
			// tapped.
			if (taxesTypeList.isEmpty()) {
				taxesTypeList = MyApplication.getInstance().enumsInfo.taxesType;
			}
			buildEnums("taxesType", taxesTypeList);
		} else if (v.getId() == R.id.tv_req_qy) {
			if (enterpriseTypeList.isEmpty()) {
				enterpriseTypeList = MyApplication.getInstance().enumsInfo.enterpriseType;
			}
			buildEnums("enterpriseType", enterpriseTypeList);
		} else if (v.getId() == R.id.tv_req_scale) {
			if (staffSizeTypeList.isEmpty()) {
				staffSizeTypeList = MyApplication.getInstance().enumsInfo.staffSize;
			}
			buildEnums("staffSize", staffSizeTypeList);
		} else if (v.getId() == R.id.tv_req_area) {
			getArea();
		} else if (v.getId() == R.id.tv_req_range) {
			// The popup is built first so that exListView exists. A cached tree has all its flags
			// cleared and is then re-marked from resultOKList by initData. Without a cache the
			// tree is fetched, and its callback calls initData.
			buildPopup();
			if (MyApplication.getInstance().serviceTypeList != null && !MyApplication.getInstance().serviceTypeList.isEmpty()) {
				serviceTypeList = MyApplication.getInstance().serviceTypeList;
				serviceTypeList.forEach(r -> {
					r.isChoose = false;
					r.children.forEach(rr -> {
						rr.isChoose = false;
						rr.children.forEach(rrr -> {
							rrr.isChoose = false;
						});
					});
				});
				initData();
			} else {
				getServiceTypes();
			}

		}
	}

	private void buildArea() {
		// Builds parallel lists of province names and of each province's city names. The picker's
		// callback maps the chosen indexes back into areaInfoList to get ids and names.
		List<String> options1Items = areaInfoList.stream().map(a -> a.name).collect(Collectors.toList());
		List<List<String>> options2Items = areaInfoList.stream().map(a -> {
			List<String> cityItems = a.children.stream().map(c -> c.name).collect(Collectors.toList());
			return cityItems;
		}).collect(Collectors.toList());
		SingleOptionsPicker<String, String> optionsPickerView = new SingleOptionsPicker<>(this, 0, 0, options1Items, options2Items,
				(options1, option2, options3, v) -> {
					//返回的分别是三个级别的选中位置
					info.certificationOneVO.provinceId = areaInfoList.get(options1).id;
					info.certificationOneVO.provinceName = areaInfoList.get(options1).name;
					info.certificationOneVO.cityId = areaInfoList.get(options1).children.get(option2).id;
					info.certificationOneVO.cityName = areaInfoList.get(options1).children.get(option2).name;
					aq.id(R.id.tv_req_area).text(areaInfoList.get(options1).name + "/" + areaInfoList.get(options1).children.get(option2).name);
				});
		optionsPickerView.show();
	}

	private void getArea() {
		// Uses the application cache when it holds data. Otherwise it fetches the tree, and the
		// fetch callback opens the picker.
		if (MyApplication.getInstance().areaInfoList == null || MyApplication.getInstance().areaInfoList.isEmpty()) {
			getAreaTree();
		} else {
			areaInfoList = MyApplication.getInstance().areaInfoList;
			buildArea();
		}
	}

	private void buildEnums(String key, List<VTInfo> tempList) {
		// The key picks which certificationOneVO field the chosen value goes into. index1 indexes
		// the same tempList whose titles are shown.
		List<String> options1Items = tempList.stream().map(a -> a.title).collect(Collectors.toList());
		SingleOptionsPicker<String, String> optionsPickerView = new SingleOptionsPicker<>(this, 0, options1Items, (index1, index2, index3, v) -> {
			if ("taxesType".equals(key)) {
				info.certificationOneVO.taxesType = tempList.get(index1).val;
				aq.id(R.id.tv_req_type).text(tempList.get(index1).title);
				// Re-running buildEnterprise shows or hides the enterprise and staff rows when the
				// tax type changes.
				buildEnterprise();
			} else if ("enterpriseType".equals(key)) {
				info.certificationOneVO.enterpriseType = tempList.get(index1).val;
				aq.id(R.id.tv_req_qy).text(tempList.get(index1).title);
			} else if ("staffSize".equals(key)) {
				info.certificationOneVO.staffSize = tempList.get(index1).val;
				aq.id(R.id.tv_req_scale).text(tempList.get(index1).title);
			}

		});
		optionsPickerView.show();
	}

	/**
	 * 从网络获取数据
	 */
	private void getAreaTree() {
		showProgressDialog();
		HashMap<String, Object> params = new HashMap<>();
		AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					BaseJSonResult jSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
							new TypeToken<Collection<AreaInfo>>() {

							}, StringUtils.toString(object));
					if (jSonResult == null) {
						return;
					}
					if (ResultCode.SUCCESS.equals(jSonResult.getResult()) && jSonResult.getSucceed()) {
						MyApplication.getInstance().areaInfoList = (List<AreaInfo>) jSonResult.getData();
						areaInfoList = MyApplication.getInstance().areaInfoList;
						buildArea();
					} else {
						showMsg(jSonResult.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/area/tree", params, ajaxCallback);
	}

	/**
	 * 从网络获取数据
	 */
	private void getData() {
		showProgressDialog();
		Map<String, Object> params = new HashMap<>();
		// Sends the status taken from the intent together with a fixed type of 1.
		params.put("status", syncStatus);
		params.put("type", 1);
		AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					BaseJSonResult jSonResult = ECJSon2BeanUtils.toJSonDataResult(ShopDetailOneInfo.class,
							StringUtils.toString(object));
					if (jSonResult == null) {
						return;
					}
					// Unlike the other callbacks here, this one checks only the result code and
					// not getSucceed.
					if (ResultCode.SUCCESS.equals(jSonResult.getResult())) {
						info = (ShopDetailOneInfo) jSonResult.getData();
						buildView();
					} else {
						showMsg(jSonResult.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/shop/get-shop-detail", params, ajaxCallback);
	}

	/**
	 * 提交名片信息
	 */
	private void save() {
		showProgressDialog();
		// The form fields come from info, which onClick has already validated. certificationOneVO
		// is sent as a nested JSON object.
		Map params = new HashMap<>();
		params.put("coverImage", info.coverImage);
		params.put("shopName", info.shopName);
		params.put("phone", info.phone);
		params.put("shopService", info.shopService);
		CertificationOneVOParams oneVOParams = new CertificationOneVOParams();
		oneVOParams.cityId = info.certificationOneVO.cityId;
		oneVOParams.cityName = info.certificationOneVO.cityName;
		oneVOParams.provinceId = info.certificationOneVO.provinceId;
		oneVOParams.provinceName = info.certificationOneVO.provinceName;
		oneVOParams.taxesType = info.certificationOneVO.taxesType;
		// Enterprise type and staff size are copied only for tax types below 3, the types whose
		// rows are visible.
		if(oneVOParams.taxesType < 3){
			oneVOParams.enterpriseType = info.certificationOneVO.enterpriseType;
			oneVOParams.staffSize = info.certificationOneVO.staffSize;
		}
		// Round-tripping through Gson turns the params bean into a JsonObject tree to be nested in
		// the request map.
		Gson gson=new Gson();
		String tojson=gson.toJson(oneVOParams);
		JsonObject param1= gson.fromJson(tojson, JsonObject.class);
		params.put("certificationOneVO", param1);
		AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					BaseJSonResult jSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
					if (jSonResult == null) {
						return;
					}
					if (ResultCode.SUCCESS.equals(jSonResult.getResult()) && jSonResult.getSucceed()) {
						// Tax types above 2 go to the R second page and the rest to the Q one,
						// matching the split that buildEnterprise uses for the form.
						if (info.certificationOneVO.taxesType > 2) {
							IntentManager.getInstance().setIntentTo(mContext, ShopService2RActivity.class, syncStatus);
						} else {
							IntentManager.getInstance().setIntentTo(mContext, ShopService2QActivity.class, syncStatus);
						}
					} else {
						showMsg(jSonResult.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/shop/edit-shop-one", params, ajaxCallback);
	}

	/**
	 * Re-encodes the picked image as JPEG at quality 40, overwriting the same file. Returns the
	 * original path, or null if any step fails.
	 */
	private String save(String path) {
		try {
			Bitmap originBmp = PictureUtil.getSmallBitmap(path);
			// try-with-resources closes the stream even when compress fails and the method returns
			// null.
			try (FileOutputStream fos = new FileOutputStream(new File(path))) {
			int quality = 40;
			if (!originBmp.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
				return null;
			}
			}
		} catch (Exception e) {
			return null;
		}
		return path;
	}

	private void initGallery() {

		// Only onSuccess acts. It takes the first picked path, re-encodes that file in place, and
		// uploads it.
		IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(List<String> photoList) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				// On success, save returns the same path it was given, now holding the smaller
				// JPEG.
				String imgurl = save(photoList.get(0));
				if (imgurl == null) {
					showMsg("图片处理失败");
					return;
				}
				uploadImg(imgurl);
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onError() {

			}
		};
		// Cropping and the camera button are enabled, and images are stored under the given cache
		// path.
		galleryConfig = new GalleryConfig.Builder()
				.imageLoader(new GlideImageLoader())    // ImageLoader 加载框架
				.iHandlerCallBack(iHandlerCallBack)     // 监听接口
				.crop(true)                          // 开启剪裁功能
				.isShowCamera(true)                             // 显示相机按钮
				.filePath("/iyxcCache/image/")            // 图片存放路径
				.build();

		// Tapping the head area checks the camera permission before the gallery opens.
		aq.id(R.id.la_req_head).clicked(v -> initPermissions());
	}

	private void initPermissions() {
		// 申请相机权限
		mPermissionsManager = new PermissionsManager(this) {
			@Override
			public void authorized(int requestCode) {
				setCamera();
			}

			@Override
			public void noAuthorization(int requestCode, final String[] lacksPermissions) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage("缺少相机权限");
				builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						PermissionsManager.startAppSettings(getApplicationContext());
					}
				});
				builder.create().show();
			}

			@Override
			public void ignore() {
				setCamera();
			}
		};

		// Request code 100 must match the check in onRequestPermissionsResult so the answer
		// reaches the manager.
		mPermissionsManager.checkPermissions(100, Manifest.permission.CAMERA);
	}

	private void setCamera() {
		GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 100) {
			// Hands the system's answer back to the manager, which then calls authorized or
			// noAuthorization.
			mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Uploads the image as a multipart file with type 3 through the file request helper.
	 */
	public void uploadImg(String url) {
		showProgressDialog();
		Map<String, Object> params = new HashMap<>();
		File ll = new File(url);
		params.put("file", ll);
		params.put("type", 3);
		AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					BaseJSonResult jSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
					}, StringUtils.toString(object));
					if (jSonResult == null) {
						return;
					}
					if (ResultCode.SUCCESS.equals(jSonResult.getResult()) && jSonResult.getSucceed()) {
						List<MyFileInfo> datas = (List<MyFileInfo>) jSonResult.getData();
						// Uses the first returned file. The download path is shown as the avatar,
						// and the storage path becomes coverImage, which btn_next requires and
						// save sends.
						info.ossUrl = datas.get(0).fileDownloadPath;
						info.coverImage = datas.get(0).fileStoragePath;
						ImageLoadHelper.getInstance().loadWihtRound(aq.id(R.id.img_req_head).getImageView(), info.ossUrl, R.mipmap.ic_head_cbo);
					} else {
						showMsg(jSonResult.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpFileRequest(aq, "https://api.example/pairing/common/file/upload", params, ajaxCallback);
	}

	@Override
	public void parentCallBack(int groupPosition) {
		// Toggles a whole group. Deselecting clears every flag below it and removes each chosen
		// leaf from resultList. Selecting sets every flag and adds only the leaves that were not
		// chosen yet, so a group with 2 of its 5 leaves chosen adds just the other 3.
		ChildrenInfo cc = serviceTypeList.get(groupPosition);
		List<ChildrenInfo> children = cc.children;
		if (cc.isChoose) {
			cc.isChoose = false;
			children.forEach(c -> {
				if (c.isChoose) {
					c.isChoose = false;
				}
				c.children.forEach(cc2 -> {
					if (cc2.isChoose) {
						cc2.isChoose = false;
						resultList.remove(cc2);
					}
				});
			});
		} else {
			cc.isChoose = true;
			children.forEach(c -> {
				if (!c.isChoose) {
					c.isChoose = true;
				}
				c.children.forEach(cc2 -> {
					if (!cc2.isChoose) {
						cc2.isChoose = true;
						resultList.add(cc2);
					}
				});
			});
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void secondCallBack(int groupPosition, int childPosition) {
		// Toggles a second-level node and all its leaves. Deselecting also clears the group flag.
		// Selecting sets the group flag once every sibling node is chosen.
		ChildrenInfo cc = serviceTypeList.get(groupPosition);
		List<ChildrenInfo> children = cc.children;
		ChildrenInfo cc1 = children.get(childPosition);
		List<ChildrenInfo> children1 = cc1.children;
		// Only leaves whose flag actually changes are removed from or added to resultList, which
		// keeps it in step with the flags.
		if (cc1.isChoose) {
			if (cc.isChoose) {
				cc.isChoose = false;
			}
			cc1.isChoose = false;
			children1.forEach(c -> {
				if (c.isChoose) {
					c.isChoose = false;
					resultList.remove(c);
				}
			});
		} else {
			cc1.isChoose = true;
			children1.forEach(c -> {
				if (!c.isChoose) {
					c.isChoose = true;
					resultList.add(c);
				}
			});

			List<ChildrenInfo> collect = children.stream().filter(c -> {
				return c.isChoose;
			}).collect(Collectors.toList());
			if (collect.size() == children.size()) {
				cc.isChoose = true;
			}
		}
		cc1.isFirst = true;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void thirdCallBack(int groupPosition, int childPosition, int childPosition2) {
		// Toggles a single leaf. Deselecting clears its node and group flags. Selecting raises the
		// node flag when all its leaves are chosen, and the group flag when all nodes are then
		// chosen.
		ChildrenInfo cc = serviceTypeList.get(groupPosition);
		List<ChildrenInfo> children = cc.children;
		ChildrenInfo cc1 = children.get(childPosition);
		List<ChildrenInfo> children1 = cc1.children;
		ChildrenInfo cc2 = children1.get(childPosition2);
		if (cc2.isChoose) {
			if (cc.isChoose) {
				cc.isChoose = false;
				adapter.notifyDataSetChanged();
			}
			if (cc1.isChoose) {
				cc1.isChoose = false;
			}
			cc2.isChoose = false;
			resultList.remove(cc2);
		} else {
			cc2.isChoose = true;
			resultList.add(cc2);

			List<ChildrenInfo> collect = children1.stream().filter(c -> {
				return c.isChoose;
			}).collect(Collectors.toList());
			// The group is checked only after its node has been promoted, so a group becomes
			// chosen only when its last leaf completes the last node.
			if (collect.size() == children1.size()) {
				cc1.isChoose = true;

				List<ChildrenInfo> collect2 = children.stream().filter(c -> {
					return c.isChoose;
				}).collect(Collectors.toList());
				if (collect2.size() == children.size()) {
					cc.isChoose = true;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
