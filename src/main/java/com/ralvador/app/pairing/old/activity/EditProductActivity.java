/*
 * Loads one existing product by its id, fills an edit form with it, lets the user change the
 * pickers through popup lists, and posts the form back either as a draft or as a release. init
 * wires the click targets and calls getData, whose callback passes the parsed detail to initView;
 * initView fills the inputs and copies the server's chosen values into the committed selection
 * fields (the *ResultUp values and *ResultOKList lists). Most pickers fetch their option list on
 * the first tap, cache it in a field, and open a popup whose OK button writes back into those
 * committed fields. Save and release read the text inputs; release also validates them. Both then
 * go through buildMap and commit, which closes the screen with RESULT_OK on success.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.old.adapter.MyExpandableAreaAdapter;
import com.ralvador.app.pairing.old.adapter.MyExpandableOneAdapter;
import com.ralvador.app.pairing.old.adapter.MyExpandableOneSpecsAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.AttributeInfo;
import com.ralvador.app.pairing.old.bean.ImagesInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.ProductDetailInfo;
import com.ralvador.app.pairing.old.bean.ProductSpecsInfo;
import com.ralvador.app.pairing.old.bean.VTInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.SingleOptionsPicker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Keeps two sets of picker state and chooses between them on productCategory.val. When it is 1,
 * the specs (ypyj), attribute and medicine category (yplb) pickers apply. Otherwise the management
 * class (gllb, specs2) and attribute2 pickers apply. Each multi-select picker uses three lists:
 * the options fetched from the server, a working list edited while its popup is open, and an OK
 * list holding the committed choice that is shown on screen and sent by buildMap.
 */
public class EditProductActivity extends BaseActivity implements OnClickListener {

	private String productName;//产品名称
	private String goodsName;//商品名称
	private String approval;//批准文号
	private String manufactor;//生产厂家
	private String specifications;//产品规格
	/**
	 * Groups with children, fetched with productType 1 and cached here. Once it is filled, later
	 * taps reuse it without a new request.
	 */
	private List<ProductSpecsInfo> specsList = new ArrayList<>();//产品规格集合
	/**
	 * The child tapped in the category popup. It is set to null each time that popup is built, so
	 * pressing OK without tapping keeps categoryResultUp unchanged.
	 */
	private AreaInfo categoryResult;//基础分类选择的结果
	/**
	 * Committed category as id/name. It is set from the loaded detail or from the popup's OK
	 * button, and buildMap sends it only when productCategory.val is 1.
	 */
	private KVInfo categoryResultUp;//基础分类选择的结果和服务端结构match
	private List<AreaInfo> departmentList = new ArrayList<>();//适用科室集合
	/**
	 * Working copy edited while the department popup is open. OK, cancel and dismiss each replace
	 * it with a new empty list.
	 */
	private List<AreaInfo> departmentResultList = new ArrayList<>();//适用科室选择结果集合
	/**
	 * Committed departments as one flat list that mixes parent and child entries. The popup
	 * matches it against both levels by id.
	 */
	private List<AreaInfo> departmentResultOKList = new ArrayList<>();//适用科室选择结果
	private List<AreaInfo> categoryList = new ArrayList<>();//基础分类集合
	private List<AttributeInfo> attributeList = new ArrayList<>();//药品属性集合
	private List<AttributeInfo> attributeResultList = new ArrayList<>();//药品属性选择结果集合
	private List<AttributeInfo> attributeResultOKList = new ArrayList<>();//药品属性选择结果
	private List<AttributeInfo> attribute2List = new ArrayList<>();//产品属性集合
	private List<AttributeInfo> attribute2ResultList = new ArrayList<>();//产品属性选择结果集合
	private List<AttributeInfo> attribute2ResultOKList = new ArrayList<>();//产品属性选择结果
	/**
	 * Flat list fetched with productType 2. Each item's isChoose flag drives the checkbox in the
	 * single-select popup.
	 */
	private List<ProductSpecsInfo> specs2List = new ArrayList<>();//管理类别集合
	/**
	 * Pending tap inside the specs popup. It reaches specsResultUp only when OK is pressed.
	 */
	private ProductSpecsInfo specsResult;//规格选择结果
	private KVInfo specsResultUp;//规格选择结果和服务端结构match
	/**
	 * Pending tap inside the management class popup. It is seeded from specs2ResultUp when the
	 * popup opens with a committed value.
	 */
	private ProductSpecsInfo specs2Result;//管理类别选择结果
	private KVInfo specs2ResultUp;//管理类别选择结果和服务端结构match
	/**
	 * The selected product type. Its val picks which rows are visible, which pickers apply, which
	 * checks release runs and which keys buildMap sends.
	 */
	private VTInfo productCategory;//产品类型
	/**
	 * Rebuilt by buildMap before every submit and read by commit as the request body.
	 */
	private Map<String, Object> apiMap;
	/**
	 * Images exchanged with CoverImageProductActivity. Element 0 supplies the cover URL that
	 * buildMap sends.
	 */
	private List<ImagesInfo> images = new ArrayList<>();
	/**
	 * Each popup field holds the popup built most recently for that picker, so the OK and cancel
	 * handlers dismiss the one on screen.
	 */
	private PopupWindow popupspecs;
	private PopupWindow popupdepartment;
	private PopupWindow popupcategory;
	private PopupWindow popupAttributeInfo;
	private PopupWindow popupAttribute2;
	private PopupWindow popupspecs2;
	private List<VTInfo> productCategoryList = new ArrayList<>();//产品类型集合
	/**
	 * Counter used by initView to number the loaded images' sortValue in list order. It starts at
	 * 0, so three images get 0, 1 and 2.
	 */
	private int imagesIndex = 0;
	/**
	 * Product id read from the launching intent. It is sent both with the detail request and in
	 * the submit payload.
	 */
	private Integer productId;

	@Override
	public void init() {
		setContentView(R.layout.activity_product_release);
		setTitleValue("\u7f16\u8f91\u4ea7\u54c1");
		// The extra is read under the key "int" and cast to Integer. It must be in place before
		// getData, which puts it into the request map.
		productId = (Integer) getIntentFrom("int");
		aq.id(R.id.la_choose_cplx).clicked(this);
		aq.id(R.id.la_choose_ypyj).clicked(this);
		aq.id(R.id.la_choose_ypsx).clicked(this);
		aq.id(R.id.la_choose_yplb).clicked(this);
		aq.id(R.id.la_choose_sjks).clicked(this);
		aq.id(R.id.la_choose_gllb).clicked(this);
		aq.id(R.id.btn_save).clicked(this);
		aq.id(R.id.btn_release).clicked(this);
		aq.id(R.id.la_image_fmt).clicked(this);
		// Called after all click targets are registered, so the form is interactive while the
		// detail request is still in flight.
		getData();
	}

	private void getData() {
		showProgressDialog();
		Map<String, Object> map = new HashMap<>();
		map.put("productId", productId);
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
			// The progress dialog is dismissed first, so every exit path below leaves it closed,
			// including the silent return when parsing yields null.
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				dismissProgressDialog();
				if (jo != null) {
					BaseJSonResult b = ECJSon2BeanUtils
							.toJsonBaseJSonResult(ProductDetailInfo.class, StringUtils.toString(jo));
					if (b == null) return;
					// Success needs both a matching result code and the succeed flag. Anything
					// else shows the server's info text.
					if (ResultCode.SUCCESS.equals(b.getResult()) && b.getSucceed()) {
						ProductDetailInfo info = (ProductDetailInfo) b.getData();
						initView(info);
					} else {
						showMsg(b.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.produact_detail, map, callback);
	}

	private void initView(ProductDetailInfo info) {
		// peek stamps sortValue on each image in server order while the list is copied, e.g. two
		// images become sortValue 0 and 1 with imagesIndex left at 2.
		images = info.productImageList.stream().peek(item -> item.sortValue = imagesIndex++)
				.collect(Collectors.toList());
		buildImages();
		if (info.ossCoverImage != null) {
			ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.image_fmt).getImageView(), info.ossCoverImage);
		}
		// The product type options come from the application-wide enums rather than from a
		// request. The same list later feeds the type picker.
		productCategoryList = MyApplication.getInstance().enumsInfo.productCategory;
		// Picks the first enum entry whose val equals the detail's productCategory, so the
		// displayed title and every later branch follow the server's value.
		productCategory = productCategoryList.stream().filter(item -> item.val.equals(info.productCategory))
				.collect(Collectors.toList()).get(0);
		aq.id(R.id.tv_choose_cplx).text(productCategory.title);
		aq.id(R.id.et_cpmc).text(info.productName);
		// For type 1, the goods name, specs and medicine category rows are shown and the
		// management class row is hidden. The else branch does the reverse.
		if (productCategory.val == 1) {
			aq.id(R.id.et_pzwh_title).text("\u6279\u51c6\u6587\u53f7");
			aq.id(R.id.la_spmc).visibility(View.VISIBLE);
			aq.id(R.id.et_spmc).text(info.goodsName);
			aq.id(R.id.la_choose_ypyj).visibility(View.VISIBLE);
			aq.id(R.id.la_choose_gllb).visibility(View.GONE);
			aq.id(R.id.la_choose_gllb_line).visibility(View.GONE);
			// productType arrives as a list, and only its first entry is kept as the committed
			// specs choice. A null list leaves the choice empty and the label untouched.
			specsResultUp = info.productType == null ? null : info.productType.get(0);
			if (specsResultUp != null) aq.id(R.id.tv_choose_specs).text(specsResultUp.name);
			// Converts the server's id/name pairs into AttributeInfo so the attribute popup can
			// pre-check options by matching ids.
			attributeResultOKList = info.productAttribute.stream().map(item -> {
				AttributeInfo ai = new AttributeInfo();
				ai.id = item.id;
				ai.name = item.name;
				return ai;
			}).collect(Collectors.toList());
			// The empty check matters: with no names, builder.length() - 1 would be -1 and
			// subSequence would throw.
			if (attributeResultOKList.isEmpty()) {
				aq.id(R.id.tv_choose_ypsx).text("");
			} else {
				StringBuilder builder = new StringBuilder();
				for (AttributeInfo f : attributeResultOKList) {
					builder.append(f.name).append(",");
				}
				// Drops the trailing comma: names "A" and "B" build "A,B," and display as "A,B".
				aq.id(R.id.tv_choose_ypsx).text(builder.subSequence(0, builder.length() - 1));
			}
			aq.id(R.id.la_choose_yplb).visibility(View.VISIBLE);
			aq.id(R.id.la_choose_yplb_line).visibility(View.VISIBLE);
			categoryResultUp = info.medicineCategory == null ? null : info.medicineCategory.get(0);
			if (categoryResultUp != null) aq.id(R.id.tv_choose_category).text(categoryResultUp.name);
		} else {
			aq.id(R.id.et_pzwh_title).text("\u6ce8\u518c\u53f7/\u5907\u6848\u53f7");
			aq.id(R.id.la_spmc).visibility(View.GONE);
			aq.id(R.id.la_spmc_line).visibility(View.GONE);
			aq.id(R.id.la_choose_ypyj).visibility(View.GONE);
			aq.id(R.id.la_choose_ypyj_line).visibility(View.GONE);
			aq.id(R.id.la_choose_gllb).visibility(View.VISIBLE);
			aq.id(R.id.la_choose_gllb_line).visibility(View.VISIBLE);
			// For types other than 1, the same productType entry becomes the management class
			// choice instead of the specs choice.
			specs2ResultUp = info.productType == null ? null : info.productType.get(0);
			if (specs2ResultUp != null) aq.id(R.id.tv_choose_gllb).text(specs2ResultUp.name);
			// Fills the second attribute list. The attribute label is shared by both types, so
			// only the list that matches the type is rendered into it.
			attribute2ResultOKList = info.productAttribute.stream().map(item -> {
				AttributeInfo ai = new AttributeInfo();
				ai.id = item.id;
				ai.name = item.name;
				return ai;
			}).collect(Collectors.toList());
			if (attribute2ResultOKList.isEmpty()) {
				aq.id(R.id.tv_choose_ypsx).text("");
			} else {
				StringBuilder builder = new StringBuilder();
				for (AttributeInfo f : attribute2ResultOKList) {
					builder.append(f.name).append(",");
				}
				aq.id(R.id.tv_choose_ypsx).text(builder.subSequence(0, builder.length() - 1));
			}
			aq.id(R.id.la_choose_yplb).visibility(View.GONE);
			aq.id(R.id.la_choose_yplb_line).visibility(View.GONE);
		}
		// Registration number, manufacturer, spec text and description are filled the same way
		// whatever the type.
		aq.id(R.id.et_pzwh).text(info.regNo);
		aq.id(R.id.et_sccj).text(info.manufactor);
		aq.id(R.id.et_cpgg).text(info.productSpecsDesc);
		// Departments come back as one list. Parents and children are not told apart here;
		// buildDepartmentPopup matches each id against both levels.
		departmentResultOKList = info.productDepartment.stream().map(item -> {
			AreaInfo ai = new AreaInfo();
			ai.id = item.id;
			ai.name = item.name;
			return ai;
		}).collect(Collectors.toList());
		if (departmentResultOKList.isEmpty()) {
			aq.id(R.id.tv_choose_department).text("");
		} else {
			StringBuilder builder = new StringBuilder();
			for (AreaInfo f : departmentResultOKList) {
				builder.append(f.name).append(",");
			}
			aq.id(R.id.tv_choose_department).text(builder.subSequence(0, builder.length() - 1));
		}
		aq.id(R.id.et_service_fwjs).text(info.productDesc);
	}

	/**
	 * 获取产品规格
	 *
	 * @param productType 1：药品规格；2：管理类别
	 */
	private void getProductSpecs(int productType) {
		showProgressDialog();
		Map<String, Object> map = new HashMap<>();
		map.put("productType", productType);
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				dismissProgressDialog();
				if (jo != null) {
					BaseJSonResult b = ECJSon2BeanUtils
							.toJsonArrayBaseJSonResult(new TypeToken<Collection<ProductSpecsInfo>>() {}, StringUtils
									.toString(jo));
					if (b == null) return;
					if (ResultCode.SUCCESS.equals(b.getResult()) && b.getSucceed()) {
						if (productType == 1) {
							// The parsed data is cast to a list without a check. The popup is
							// built only after the list is stored, because the builder reads the
							// field.
							specsList = (List<ProductSpecsInfo>) b.getData();
							buildProductSpecsPopup();
						} else {
							specs2List = (List<ProductSpecsInfo>) b.getData();
							buildSpecs2Popup();
						}
					} else {
						showMsg(b.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.product_specs, map, callback);
	}

	/**
	 * 获取适用科室
	 */
	private void getDepartment() {
		showProgressDialog();
		HashMap<String, Object> map = new HashMap<>();
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				dismissProgressDialog();
				if (jo != null) {
					BaseJSonResult b = ECJSon2BeanUtils
							.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {}, StringUtils
									.toString(jo));
					if (b == null) return;
					if (ResultCode.SUCCESS.equals(b.getResult()) && b.getSucceed()) {
						departmentList = (List<AreaInfo>) b.getData();
						buildDepartmentPopup();
					} else {
						showMsg(b.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.hospital_department, map, callback);
	}

	/**
	 * 获取基础分类
	 */
	private void getCategory() {
		showProgressDialog();
		HashMap<String, Object> map = new HashMap<>();
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				dismissProgressDialog();
				if (jo != null) {
					BaseJSonResult b = ECJSon2BeanUtils
							.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {}, StringUtils
									.toString(jo));
					if (b == null) return;
					if (ResultCode.SUCCESS.equals(b.getResult()) && b.getSucceed()) {
						categoryList = (List<AreaInfo>) b.getData();
						buildCategoryPopup();
					} else {
						showMsg(b.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.medicine_category, map, callback);
	}

	/**
	 * 获取产品属性
	 *
	 * @param productType 1:药品属性；2：产品属性
	 */
	private void getAttribute(int productType) {
		showProgressDialog();
		Map<String, Object> map = new HashMap<>();
		map.put("productType", productType);
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				dismissProgressDialog();
				if (jo != null) {
					BaseJSonResult b = ECJSon2BeanUtils
							.toJsonArrayBaseJSonResult(new TypeToken<Collection<AttributeInfo>>() {}, StringUtils
									.toString(jo));
					if (b == null) return;
					if (ResultCode.SUCCESS.equals(b.getResult()) && b.getSucceed()) {
						if (productType == 1) {
							attributeList = (List<AttributeInfo>) b
									.getData();
							buildAttributePopup();
						} else {
							attribute2List = (List<AttributeInfo>) b
									.getData();
							buildAttribute2Popup();
						}
					} else {
						showMsg(b.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.product_attribute, map, callback);
	}

	/**
	 * Options are mapped in list order, so the picker's index points straight back into
	 * productCategoryList.
	 */
	private void buildEnums() {
		List<String> options = productCategoryList.stream().map(item -> item.title).collect(Collectors.toList());
		new SingleOptionsPicker<>(this, 0, options, (index, options1, options2, options3) -> {
			// Switching type keeps the committed choices of both types. buildEnterprise then shows
			// the matching rows and re-renders the shared attribute label from that type's list.
			productCategory = productCategoryList.get(index);
			aq.id(R.id.tv_choose_cplx).text(productCategory.title);
			buildEnterprise();
		}).show();
	}

	/**
	 * Repeats the row toggling from initView without touching any text input. It sets the
	 * visibility of the divider lines as well as the rows.
	 */
	private void buildEnterprise() {
		if (productCategory.val == 1) {
			aq.id(R.id.et_pzwh_title).text("\u6279\u51c6\u6587\u53f7");
			aq.id(R.id.la_spmc).visibility(View.VISIBLE);
			aq.id(R.id.la_spmc_line).visibility(View.VISIBLE);
			aq.id(R.id.la_choose_gllb).visibility(View.GONE);
			aq.id(R.id.la_choose_gllb_line).visibility(View.GONE);
			aq.id(R.id.la_choose_ypyj).visibility(View.VISIBLE);
			aq.id(R.id.la_choose_ypyj_line).visibility(View.VISIBLE);
			aq.id(R.id.la_choose_yplb).visibility(View.VISIBLE);
			aq.id(R.id.la_choose_yplb_line).visibility(View.VISIBLE);
			if (attributeResultOKList.isEmpty()) {
				aq.id(R.id.tv_choose_ypsx).text("");
			} else {
				StringBuilder builder = new StringBuilder();
				for (AttributeInfo f : attributeResultOKList) {
					builder.append(f.name).append(",");
				}
				aq.id(R.id.tv_choose_ypsx).text(builder.subSequence(0, builder.length() - 1));
			}
		} else {
			aq.id(R.id.et_pzwh_title).text("\u6ce8\u518c\u53f7/\u5907\u6848\u53f7");
			aq.id(R.id.la_spmc).visibility(View.GONE);
			aq.id(R.id.la_spmc_line).visibility(View.GONE);
			aq.id(R.id.la_choose_gllb).visibility(View.VISIBLE);
			aq.id(R.id.la_choose_gllb_line).visibility(View.VISIBLE);
			aq.id(R.id.la_choose_ypyj).visibility(View.GONE);
			aq.id(R.id.la_choose_ypyj_line).visibility(View.GONE);
			aq.id(R.id.la_choose_yplb).visibility(View.GONE);
			aq.id(R.id.la_choose_yplb_line).visibility(View.GONE);
			if (attribute2ResultOKList.isEmpty()) {
				aq.id(R.id.tv_choose_ypsx).text("");
			} else {
				StringBuilder builder = new StringBuilder();
				for (AttributeInfo f : attribute2ResultOKList) {
					builder.append(f.name).append(",");
				}
				aq.id(R.id.tv_choose_ypsx).text(builder.subSequence(0, builder.length() - 1));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_add) {
			showMsg("\u670d\u52a1\u4ecb\u7ecd");
		} else if (v.getId() == R.id.la_choose_cplx) {
			// The type list is filled from the application enums if the detail has not loaded it
			// yet.
			if (productCategoryList.isEmpty()) productCategoryList = MyApplication.getInstance().enumsInfo.productCategory;
			buildEnums();
		} else if (v.getId() == R.id.la_choose_sjks) {
			// First tap requests the list, and the callback opens the popup. Later taps open it
			// from the cached list. A failed request leaves the list empty, so the next tap
			// retries.
			if (departmentList.isEmpty()) {
				getDepartment();
			} else {
				buildDepartmentPopup();
			}
		} else if (v.getId() == R.id.la_choose_ypyj) {//规格
			if (specsList.isEmpty()) {
				getProductSpecs(1);
			} else {
				buildProductSpecsPopup();
			}
		} else if (v.getId() == R.id.la_choose_yplb) {//基础分类
			if (categoryList.isEmpty()) {
				getCategory();
			} else {
				buildCategoryPopup();
			}
		} else if (v.getId() == R.id.la_choose_ypsx) {//产品属性
			// The attribute picker follows the current type: val 1 uses productType 1 attributes,
			// any other val uses productType 2.
			if (productCategory.val == 1) {
				if (attributeList.isEmpty()) {
					getAttribute(1);
				} else {
					buildAttributePopup();
				}
			} else {
				if (attribute2List.isEmpty()) {
					getAttribute(2);
				} else {
					buildAttribute2Popup();
				}
			}
		} else if (v.getId() == R.id.la_choose_gllb) {//管理类别
			if (specs2List.isEmpty()) {
				getProductSpecs(2);
			} else {
				buildSpecs2Popup();
			}
		} else if (v.getId() == R.id.btn_save) {
			productName = aq.id(R.id.et_cpmc).getText().toString();
			if (StringUtils.isEmpty(productName)) {
				showMsg("\u8bf7\u8f93\u5165\u4ea7\u54c1\u540d\u79f0");
				return;
			}
			if (images.isEmpty()) {//封面图片
				showMsg("\u8bf7\u4e0a\u4f20\u4ea7\u54c1\u56fe\u7247");
				return;
			}
			goodsName = aq.id(R.id.et_spmc).getText().toString();
			approval = aq.id(R.id.et_pzwh).getText().toString();
			manufactor = aq.id(R.id.et_sccj).getText().toString();
			specifications = aq.id(R.id.et_cpgg).getText().toString();
			// buildMap(1) leads commit to the draft endpoint, because only values above 1 select
			// the release endpoint.
			buildMap(1);
		} else if (v.getId() == R.id.btn_release) {
			productName = aq.id(R.id.et_cpmc).getText().toString();
			if (StringUtils.isEmpty(productName)) {
				showMsg("\u8bf7\u8f93\u5165\u4ea7\u54c1\u540d\u79f0");
				return;
			}
			if (images.isEmpty()) {//封面图片
				showMsg("\u8bf7\u4e0a\u4f20\u4ea7\u54c1\u56fe\u7247");
				return;
			}
			goodsName = aq.id(R.id.et_spmc).getText().toString();
			// Goods name is mandatory only for type 1, matching the row that buildEnterprise shows
			// only for that type.
			if (productCategory.val == 1 && StringUtils.isEmpty(goodsName)) {
				showMsg("\u8bf7\u8f93\u5165\u5546\u54c1\u540d\u79f0");
				return;
			}
			approval = aq.id(R.id.et_pzwh).getText().toString();
			if (StringUtils.isEmpty(approval)) {
				// The message differs by type, matching the two titles that initView and
				// buildEnterprise give the registration field.
				showMsg((productCategory.val == 1 ? "\u8bf7\u8f93\u5165\u6279\u51c6\u6587\u53f7" : "\u8bf7\u8f93\u5165\u6ce8\u518c\u53f7\u6216\u5907\u6848\u53f7"));
				return;
			}
			manufactor = aq.id(R.id.et_sccj).getText().toString();
			if (StringUtils.isEmpty(manufactor)) {
				showMsg("\u8bf7\u8f93\u5165\u751f\u4ea7\u5382\u5bb6");
				return;
			}

			if (productCategory.val == 1 && specsResultUp == null) {
				showMsg("\u8bf7\u9009\u62e9\u5242\u578b");
				return;
			}
			specifications = aq.id(R.id.et_cpgg).getText().toString();
			if (StringUtils.isEmpty(specifications)) {
				showMsg("\u8bf7\u8f93\u5165\u4ea7\u54c1\u89c4\u683c");
				return;
			}
			// && binds tighter than ||, so this reads as (type 1 with no attributes) or (type 2
			// with no attribute2). A val other than 1 or 2 passes this check.
			if (productCategory.val == 1 && attributeResultOKList.isEmpty() || productCategory.val == 2 && attribute2ResultOKList.isEmpty()) {
				showMsg("\u8bf7\u9009\u62e9\u4ea7\u54c1\u5c5e\u6027");
				return;
			}
			if (productCategory.val == 1 && categoryResultUp == null) {
				showMsg("\u8bf7\u9009\u62e9\u836f\u54c1\u7c7b\u522b");
				return;
			}
			if (productCategory.val == 2 && specs2ResultUp == null) {
				showMsg("\u8bf7\u9009\u62e9\u7ba1\u7406\u7c7b\u522b");
				return;
			}
			// Departments are required for every type.
			if (departmentResultOKList.isEmpty()) {
				showMsg("\u8bf7\u9009\u62e9\u4ea7\u54c1\u9002\u7528\u79d1\u5ba4");
				return;
			}
			buildMap(2);
		} else if (v.getId() == R.id.la_image_fmt) {
			// Opens the cover image screen with the current images under request code 101, which
			// onActivityResult handles.
			IntentManager.getInstance().setIntentTo(mContext, CoverImageProductActivity.class, images, 101);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		// Only RESULT_OK is handled, so a cancelled child screen leaves images and the cover
		// unchanged.
		switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {
					case 101:
						if (i != null) {
							// Replaces the whole image list with the returned extra. The first
							// image's ossUrl becomes the shown cover, and an empty list clears the
							// image view.
							images = (List<ImagesInfo>) i.getSerializableExtra("images");
							if (images.isEmpty()) {
								aq.id(R.id.image_fmt).getImageView().setImageBitmap(null);
							} else {
								ImageLoadHelper.getInstance().load(aq.id(R.id.image_fmt)
										.getImageView(), images.get(0).ossUrl);
							}
							buildImages();
						}
						break;
					// Request code 102 opens ServerListActivity with the argument "0".
					case 102:
						IntentManager.getInstance()
								.setIntentTo(mContext, ServerListActivity.class, "0");
						break;
				}
				break;
		}
	}

	private void buildImages() {
		// Shows the count against a limit of 5, e.g. three images display as "3/5".
		aq.id(R.id.img_release_count).text((images.size()) + "/5");
	}

	/**
	 * or is 1 for a draft and 2 for a release, and it is passed through unchanged to commit.
	 */
	private void buildMap(int or) {
		showProgressDialog();
		// A new map on each call means keys that depend on the type, such as goodsName or
		// medicineCategory, do not carry over from an earlier attempt.
		apiMap = new HashMap<>();
		apiMap.put("productId", productId);
		apiMap.put("productName", productName);
		if (!images.isEmpty()) {
			// The cover is sent as the first image's url field, and the whole list goes under
			// "images".
			apiMap.put("coverImage", images.get(0).url);
			apiMap.put("images", images);
		}
		apiMap.put("productCategory", productCategory.val);
		if (productCategory.val == 1) {
			apiMap.put("goodsName", goodsName);
		}
		apiMap.put("regNo", approval);
		apiMap.put("manufactor", manufactor);
		apiMap.put("productSpecsDesc", specifications);
		List<KVInfo> productTypeList = new ArrayList<>();
		// The server expects productType as a list, so the single committed choice for the current
		// type is wrapped in a one-element list.
		if (productCategory.val == 1) productTypeList.add(specsResultUp);
		else productTypeList.add(specs2ResultUp);
		apiMap.put("productType", productTypeList);
		// Attributes are converted back to id/name pairs from whichever list matches the type:
		// attributeResultOKList for 1, attribute2ResultOKList otherwise.
		List<KVInfo> productAttributeList = (productCategory.val == 1 ? attributeResultOKList.stream().map(item -> {
			return new KVInfo(item.id, item.name);
		}) : attribute2ResultOKList.stream().map(item -> new KVInfo(item.id, item.name))).collect(Collectors.toList());
		apiMap.put("productAttribute", productAttributeList);
		List<KVInfo> productDepartmentList = departmentResultOKList.stream()
				.map(item -> new KVInfo(item.id, item.name))
				.collect(Collectors.toList());
		apiMap.put("productDepartment", productDepartmentList);
		// Medicine category is sent only for type 1 and, like productType, as a one-element list.
		if (productCategory.val == 1) {
			List<KVInfo> medicineCategoryList = new ArrayList<>();
			medicineCategoryList.add(categoryResultUp);
			apiMap.put("medicineCategory", medicineCategoryList);
		}
		String desc = aq.id(R.id.et_service_fwjs).getText().toString();
		apiMap.put("productDesc", desc);
		commit(or);
	}

	/**
	 * 提交上传产品
	 */
	private void commit(final int type) {
		// type 2 posts to the release endpoint and type 1 to the draft endpoint. The progress
		// dialog shown by buildMap is dismissed in this callback.
		String api = type > 1 ? Api.create_produact : Api.create_produact_draft;
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				dismissProgressDialog();
				if (jo != null) {
					BaseJSonResult b = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(jo));
					if (b == null) return;
					if (ResultCode.SUCCESS.equals(b.getResult()) && b.getSucceed()) {
						if (type > 1) {
							showMsg("\u63d0\u4ea4\u6210\u529f");
						} else {
							showMsg("\u4fdd\u5b58\u6210\u529f");
						}
						// Hands the launching intent back with the type added, so the caller can
						// tell a saved draft from a release.
						Intent i = getIntent();
						i.putExtra("type", type);
						setResult(RESULT_OK, i);
						finish();
					} else {
						showMsg(b.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, api, apiMap, callback);
	}

	/**
	 * Single-select flat list for the management class. A tap marks one item, and OK copies it
	 * into specs2ResultUp and the label.
	 */
	private void buildSpecs2Popup() {
		//保存结果
		if (specs2ResultUp != null) {
			specs2Result = new ProductSpecsInfo();
			specs2Result.id = specs2ResultUp.id;
			specs2Result.name = specs2ResultUp.name;
			specs2List.forEach(item -> item.isChoose = false);
			specs2List.stream().filter(item -> item.id.equals(specs2ResultUp.id)).forEach(item -> item.isChoose = true);
		}
		View popV = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
		ListView listView = popV.findViewById(R.id.list_view);
		TextView btn_cancel = popV.findViewById(R.id.btn_cancel);
		TextView btn_ok = popV.findViewById(R.id.btn_ok);

		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no pending selection, OK just closes and the committed value stays as it
				// was.
				if (specs2Result != null) {
					specs2ResultUp = new KVInfo(specs2Result.id, specs2Result.name);
					aq.id(R.id.tv_choose_gllb).text(specs2ResultUp.name);
				}
				popupspecs2.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupspecs2.dismiss();
			}
		});
		BaseListAdapter<ProductSpecsInfo> listAdapter = new BaseListAdapter<ProductSpecsInfo>(mContext, specs2List, R.layout.listview_item) {
			@Override
			public void getView(BaseViewHolder holder
					, int listSize
					, List<ProductSpecsInfo> list, ProductSpecsInfo productSpecsInfo) {
				holder.setText(R.id.id_text, productSpecsInfo.name);
				((CheckBox) holder.getView(R.id.id_checkbox)).setChecked(productSpecsInfo.isChoose);
			}
		};
		listView.setAdapter(listAdapter);
		// Clears every flag and then marks only the tapped row, so at most one checkbox is shown
		// as checked.
		listView.setOnItemClickListener((adapterView, view, i, l) -> {
			specs2List.forEach(item -> item.isChoose = false);
			specs2List.get(i).isChoose = true;
			specs2Result = specs2List.get(i);
			listAdapter.notityAdapter(specs2List);
		});
		// The dismiss listener passes 1f to backgroundAlpha whether the popup was closed by OK, by
		// cancel or otherwise.
		popupspecs2 = build32Popup(popV);
		popupspecs2.setOnDismissListener(() -> {
			backgroundAlpha(1f);
		});
	}

	/**
	 * Multi-select popup for type 1 attributes. It opens with the committed choices checked and
	 * edits a separate working list.
	 */
	private void buildAttributePopup() {
		attributeList.forEach(item -> item.isChoose = false);
		if (!attributeResultOKList.isEmpty()) {
			attributeList.forEach(item -> {
				List<AttributeInfo> tmp = attributeResultOKList.stream()
						.filter(item2 -> item2.id.equals(item.id))
						.collect(Collectors.toList());
				// An option is checked if any committed entry has the same id, since committed
				// entries are copies and not the option objects themselves.
				if (tmp.size() > 0) item.isChoose = true;
			});
			// Seeds the working list with the committed entries so that unchanged picks survive
			// OK. The working list is reset on every dismiss, so it starts empty here.
			attributeResultList.addAll(attributeResultOKList);
		}
		View popV = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
		ListView listView = popV.findViewById(R.id.list_view);
		TextView btn_cancel = popV.findViewById(R.id.btn_cancel);
		TextView btn_ok = popV.findViewById(R.id.btn_ok);

		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//保存结果
				attributeResultOKList = new ArrayList<>();
				// The working list is copied into a new committed list and then replaced. Later
				// taps in another popup session therefore cannot change what was committed.
				attributeResultOKList.addAll(attributeResultList);
				attributeResultList = new ArrayList<>();
				if (attributeResultOKList.isEmpty()) {
					aq.id(R.id.tv_choose_ypsx).text("");
				} else {
					StringBuilder builder = new StringBuilder();
					for (AttributeInfo f : attributeResultOKList) {
						builder.append(f.name).append(",");
					}
					aq.id(R.id.tv_choose_ypsx).text(builder.subSequence(0, builder.length() - 1));
				}
				popupAttributeInfo.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupAttributeInfo.dismiss();
			}
		});
		BaseListAdapter<AttributeInfo> listAdapter = new BaseListAdapter<AttributeInfo>(mContext, attributeList, R.layout.listview_item) {
			@Override
			public void getView(BaseViewHolder holder
					, int listSize
					, List<AttributeInfo> list, AttributeInfo info) {
				holder.setText(R.id.id_text, info.name);
				((CheckBox) holder.getView(R.id.id_checkbox)).setChecked(info.isChoose);
			}
		};
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener((adapterView, view, i, l) -> {
			// Tapping toggles the row. Removal filters by id, which also drops a matching
			// committed copy; adding appends the option object itself.
			if (attributeList.get(i).isChoose) {
				attributeList.get(i).isChoose = false;
				attributeResultList = attributeResultList.stream()
						.filter(item -> !item.id.equals(attributeList.get(i).id))
						.collect(Collectors.toList());
			} else {
				attributeList.get(i).isChoose = true;
				attributeResultList.add(attributeList.get(i));
			}

			listAdapter.notityAdapter(attributeList);
		});
		popupAttributeInfo = build32Popup(popV);
		// Dismiss throws away the working list, so cancel or closing the popup any other way
		// discards unconfirmed taps.
		popupAttributeInfo.setOnDismissListener(() -> {
			attributeResultList = new ArrayList<>();
			backgroundAlpha(1f);
		});
	}

	/**
	 * Same three-list multi-select as buildAttributePopup, applied to the attribute2 lists used
	 * when the type is not 1.
	 */
	private void buildAttribute2Popup() {
		attribute2List.forEach(item -> item.isChoose = false);
		if (!attribute2ResultOKList.isEmpty()) {
			attribute2List.forEach(item -> {
				List<AttributeInfo> tmp = attribute2ResultOKList.stream()
						.filter(item2 -> item2.id.equals(item.id))
						.collect(Collectors.toList());
				// Checks options whose id appears in the committed attribute2 list before the
				// popup is shown.
				if (tmp.size() > 0) item.isChoose = true;
			});
			attribute2ResultList.addAll(attribute2ResultOKList);
		}

		View popV = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
		ListView listView = popV.findViewById(R.id.list_view);
		TextView btn_cancel = popV.findViewById(R.id.btn_cancel);
		TextView btn_ok = popV.findViewById(R.id.btn_ok);

		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//保存结果
				attribute2ResultOKList = new ArrayList<>();
				attribute2ResultOKList.addAll(attribute2ResultList);
				attribute2ResultList = new ArrayList<>();
				if (attribute2ResultOKList.isEmpty()) {
					aq.id(R.id.tv_choose_ypsx).text("");
				} else {
					StringBuilder builder = new StringBuilder();
					for (AttributeInfo f : attribute2ResultOKList) {
						builder.append(f.name).append(",");
					}
					aq.id(R.id.tv_choose_ypsx).text(builder.subSequence(0, builder.length() - 1));
				}
				popupAttribute2.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupAttribute2.dismiss();
			}
		});
		BaseListAdapter<AttributeInfo> listAdapter = new BaseListAdapter<AttributeInfo>(mContext, attribute2List, R.layout.listview_item) {
			@Override
			public void getView(BaseViewHolder holder
					, int listSize
					, List<AttributeInfo> list, AttributeInfo info) {
				holder.setText(R.id.id_text, info.name);
				((CheckBox) holder.getView(R.id.id_checkbox)).setChecked(info.isChoose);
			}
		};
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener((adapterView, view, i, l) -> {
			if (attribute2List.get(i).isChoose) {
				attribute2List.get(i).isChoose = false;
				// Unchecking rebuilds the working list without that id. Checking adds the option,
				// and OK copies the result into attribute2ResultOKList.
				attribute2ResultList = attribute2ResultList.stream()
						.filter(item -> !item.id.equals(attribute2List.get(i).id))
						.collect(Collectors.toList());
			} else {
				attribute2List.get(i).isChoose = true;
				attribute2ResultList.add(attribute2List.get(i));
			}

			listAdapter.notityAdapter(attribute2List);
		});
		popupAttribute2 = build32Popup(popV);
		popupAttribute2.setOnDismissListener(() -> {
			attribute2ResultList = new ArrayList<>();
			backgroundAlpha(1f);
		});
	}

	/**
	 * Two-level department tree with cascading checks. Parents and children are stored together in
	 * one flat working list.
	 */
	private void buildDepartmentPopup() {
		//重置
		departmentList.forEach(bean -> {
			bean.isChoose = false;
			bean.getChildren().stream().filter(item -> item.isChoose).forEach(item -> item.isChoose = false);
		});
		//保存结果
		if (!departmentResultOKList.isEmpty()) {
			departmentList.forEach(bean -> {
				List<AreaInfo> tmp = departmentResultOKList.stream()
						.filter(item -> item.id.equals(bean.id))
						.collect(Collectors.toList());
				if (tmp.size() > 0) {
					bean.isChoose = true;
				}
				// A child is checked if its id appears anywhere in the committed list, so a child
				// that was committed without its parent is still shown checked.
				bean.getChildren().stream().filter(item -> departmentResultOKList.stream()
						.filter(item2 -> item2.id.equals(item.id))
						.collect(Collectors.toList()).size() > 0).forEach(item -> item.isChoose = true);
			});
			// A new working list is seeded from the committed one only when that list is
			// non-empty. Otherwise the working list is still the empty list left by the last
			// dismiss.
			departmentResultList = new ArrayList<>();
			departmentResultList.addAll(departmentResultOKList);
		}

		View popV = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
		ExpandableListView listView = popV.findViewById(R.id.exlistview);
		TextView btn_cancel = popV.findViewById(R.id.btn_cancel);
		TextView btn_ok = popV.findViewById(R.id.btn_ok);

		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//保存结果
				departmentResultOKList = new ArrayList<>();
				// OK commits the working list as-is, parents included, and the label shows every
				// name, e.g. "Parent,ChildA,ChildB".
				departmentResultOKList.addAll(departmentResultList);
				if (departmentResultOKList.isEmpty()) {
					aq.id(R.id.tv_choose_department).text("");
				} else {
					StringBuilder builder = new StringBuilder();
					for (AreaInfo f : departmentResultOKList) {
						builder.append(f.name).append(",");
					}
					aq.id(R.id.tv_choose_department).text(builder.subSequence(0, builder.length() - 1));
				}
				departmentResultList = new ArrayList<>();
				popupdepartment.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				departmentResultList = new ArrayList<>();
				popupdepartment.dismiss();
			}
		});
		MyExpandableAreaAdapter adapter = new MyExpandableAreaAdapter(mContext);
		adapter.setData(departmentList);
		listView.setAdapter(adapter);

		adapter.setExpandableListClickListener(new ExpandableListClickListener() {

			@Override
			public void parentCallBack(int parentPos) {
				AreaInfo tmp = departmentList.get(parentPos);
				List<AreaInfo> children = tmp.getChildren();
				if (tmp.isChoose) {//去除结果
					tmp.isChoose = false;
					departmentResultList = departmentResultList.stream()
							.filter(item -> !item.id.equals(tmp.id))
							.collect(Collectors.toList());
					children.forEach(item -> {
						if (item.isChoose) {
							item.isChoose = false;
							departmentResultList = departmentResultList.stream()
									.filter(item2 -> !item2.id.equals(item.id))
									.collect(Collectors.toList());
						}
					});
				} else {
					tmp.isChoose = true;
					departmentResultList.add(tmp);
					children.forEach(item -> {
						if (!item.isChoose) {
							item.isChoose = true;
							departmentResultList.add(item);
						}
					});
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void secondCallBack(int parentPos, int secondPos) {
				AreaInfo tmpP = departmentList.get(parentPos);
				List<AreaInfo> children = tmpP.getChildren();
				AreaInfo tmpS = children.get(secondPos);
				if (tmpS.isChoose) {//去除结果
					if (tmpP.isChoose) {//父有选择，去除父
						tmpP.isChoose = false;
						departmentResultList = departmentResultList.stream()
								.filter(item -> !item.id.equals(tmpP.id))
								.collect(Collectors.toList());
					}
					tmpS.isChoose = false;//去除子选择
					departmentResultList = departmentResultList.stream()
							.filter(item -> !item.id.equals(tmpS.id))
							.collect(Collectors.toList());
				} else {
					tmpS.isChoose = true;
					departmentResultList.add(tmpS);
					//判断是否子全选，是，则选父
					if (children.stream().filter(item -> item.isChoose).collect(Collectors.toList()).size() == children.size()) {
						tmpP.isChoose = true;
						departmentResultList.add(tmpP);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void thirdCallBack(int parentPos, int secondPos,
									  int thirdPos) {
			}
		});
		popupdepartment = build32Popup(popV);
		popupdepartment.setOnDismissListener(() -> {
			departmentResultList = new ArrayList<>();
			backgroundAlpha(1f);
		});
	}

	/**
	 * Single-select across the children of all category groups. A group row cannot be chosen.
	 */
	private void buildCategoryPopup() {
		//同步结果
		categoryResult = null;
		// Clears every child's mark, then checks the child whose id matches the committed
		// category, if there is one.
		categoryList.forEach(item -> item.getChildren().forEach(item2 -> item2.isChoose = false));
		if (categoryResultUp != null) {
			categoryList.forEach(item -> {
				item.getChildren().stream()
						.filter(item2 -> categoryResultUp.id.equals(item2.id))
						.forEach(item2 -> item2.isChoose = true);
			});
		}

		View popV = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
		ExpandableListView listView = popV.findViewById(R.id.exlistview);
		TextView btn_cancel = popV.findViewById(R.id.btn_cancel);
		TextView btn_ok = popV.findViewById(R.id.btn_ok);

		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (categoryResult != null) {
					categoryResultUp = new KVInfo(categoryResult.id, categoryResult.name);
					aq.id(R.id.tv_choose_category).text(categoryResultUp.name);
				}
				popupcategory.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupcategory.dismiss();
			}
		});
		MyExpandableOneAdapter adapter = new MyExpandableOneAdapter(mContext);
		adapter.setData(categoryList);
		listView.setAdapter(adapter);

		adapter.setExpandableListClickListener(new ExpandableListClickListener() {

			@Override
			public void parentCallBack(int parentPos) {
			}

			@Override
			public void secondCallBack(int parentPos, int secondPos) {
				// Clears all children in every group before marking the tapped one, so only one
				// child across groups stays checked.
				categoryList.forEach(item -> {
					item.getChildren().stream()
							.filter(item2 -> item2.isChoose)
							.forEach(item2 -> item2.isChoose = false);
				});
				// The child object itself becomes the pending result. OK turns it into an id/name
				// pair in categoryResultUp.
				categoryResult = categoryList.get(parentPos).getChildren().get(secondPos);
				categoryResult.isChoose = true;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void thirdCallBack(int parentPos, int secondPos,
									  int thirdPos) {

			}
		});
		popupcategory = build32Popup(popV);
		popupcategory.setOnDismissListener(() -> {
			backgroundAlpha(1f);
		});
	}

	/**
	 * Same single-select over grouped children as buildCategoryPopup, applied to specsList and
	 * specsResultUp.
	 */
	private void buildProductSpecsPopup() {
		//同步结果
		specsResult = null;
		specsList.forEach(item -> item.getChildren().forEach(item2 -> item2.isChoose = false));
		if (specsResultUp != null) {
			specsList.forEach(item -> {
				item.getChildren().stream()
						.filter(item2 -> specsResultUp.id.equals(item2.id))
						.forEach(item2 -> item2.isChoose = true);
			});
		}
		View popV = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
		ExpandableListView listView = popV.findViewById(R.id.exlistview);
		TextView btn_cancel = popV.findViewById(R.id.btn_cancel);
		TextView btn_ok = popV.findViewById(R.id.btn_ok);

		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (specsResult != null) {
					specsResultUp = new KVInfo(specsResult.id, specsResult.name);
					aq.id(R.id.tv_choose_specs).text(specsResultUp.name);
				}
				popupspecs.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupspecs.dismiss();
			}
		});
		MyExpandableOneSpecsAdapter adapter = new MyExpandableOneSpecsAdapter(mContext);
		adapter.setData(specsList);
		listView.setAdapter(adapter);
		// Opens the first group as soon as the popup is built, so its children are visible without
		// a tap.
		listView.expandGroup(0);
		adapter.setExpandableListClickListener(new ExpandableListClickListener() {

			@Override
			public void parentCallBack(int parentPos) {

			}

			@Override
			public void secondCallBack(int parentPos, int secondPos) {
				specsList.forEach(item -> {
					item.getChildren().stream()
							.filter(item2 -> item2.isChoose)
							.forEach(item2 -> item2.isChoose = false);
				});
				// The tapped child becomes the pending specs choice and is checked after every
				// other child in all groups has been cleared.
				specsResult = specsList.get(parentPos).getChildren().get(secondPos);
				specsResult.isChoose = true;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void thirdCallBack(int parentPos, int secondPos,
									  int thirdPos) {

			}
		});
		popupspecs = build32Popup(popV);
		popupspecs.setOnDismissListener(() -> {
			backgroundAlpha(1f);
		});
	}

}
