/*
 * Implements an Android screen for editing a service offering. The user picks a service category
 * and its items, service areas, hospital departments, and medicine and equipment facets, attaches
 * a cover image set and process images or videos, and then saves a draft or publishes. Lookup
 * lists are fetched from the server on the first tap and cached in fields. Service types are also
 * cached app-wide in MyApplication. Each multi-select popup edits a working list beside the full
 * list's isChoose flags, and only its OK button copies that list into the confirmed "OK" list.
 * buildMap validates the confirmed lists, assembles apiMap and hands it to commit, which posts it
 * and navigates on success.
 */
package com.ralvador.app.pairing.old.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.old.adapter.MyExpandableAreaAdapter;
import com.ralvador.app.pairing.old.adapter.MyExpandableListAdapter;
import com.ralvador.app.pairing.old.adapter.MyExpandableSpecsAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.AttributeInfo;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.ImagesInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.ProductSpecsInfo;
import com.ralvador.app.pairing.old.bean.ViewInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.PermissionsManager;
import com.ralvador.app.pairing.old.tools.PictureUtil;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.TakePicContainer;
import com.ralvador.app.pairing.old.view.activity.GlideImageLoader;
import com.ralvador.app.pairing.old.view.activity.config.GalleryConfig;
import com.ralvador.app.pairing.old.view.activity.config.GalleryPick;
import com.ralvador.app.pairing.old.view.activity.inter.IHandlerCallBack;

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
 * Routes every "choose" row and both submit buttons through onClick. init is assumed to run before
 * any click, because it wires those listeners and the five image slots.
 */
public class ReleaseServiceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Top-level service categories shown by the category popup. After the first fetch it is the
	 * same list object held in MyApplication, so isChoose flags set here are visible app-wide.
	 */
	private List<ChildrenInfo> serviceTypeList = new ArrayList<>();

	/**
	 * Children of the confirmed category. It is replaced whenever the category popup's OK button
	 * runs, and it is what the item popup lists and mutates.
	 */
	private List<ChildrenInfo> serviceSecondList = new ArrayList<>();

	/**
	 * type holds the row picked in the open category popup, and typeOK holds the confirmed one.
	 * Dismissing the popup copies typeOK back into type, so a pick is kept only if OK was pressed.
	 */
	private ChildrenInfo type, typeOK;

	/**
	 * Working and confirmed service-item selections. Both can hold group entries as well as leaf
	 * items, because selecting a whole group adds the group itself; buildMap filters to leaves
	 * before sending.
	 */
	private List<ChildrenInfo> resultList = new ArrayList<>(), resultOKList = new ArrayList<>();

	/**
	 * Medicine forms: the full tree, the working selection, the confirmed selection including
	 * parents, and specsResultUpList, which keeps only confirmed leaves (null children).
	 * Validation and the request both read specsResultUpList.
	 */
	private List<ProductSpecsInfo> specsList = new ArrayList<>(), specsResultList = new ArrayList<>(), specsResultOKList = new ArrayList<>(), specsResultUpList = new ArrayList<>();// 规格型号 (产品规模)

	/**
	 * Department tree with working and confirmed selections; confirmed entries with null children
	 * are the ones sent.
	 */
	private List<AreaInfo> departmentList = new ArrayList<>(), departmentResultList = new ArrayList<>(), departmentResultOKList = new ArrayList<>();// 手术科室

	/**
	 * Medicine category tree, handled exactly like the department tree.
	 */
	private List<AreaInfo> categoryList = new ArrayList<>(), categoryResultList = new ArrayList<>(), categoryResultOKList = new ArrayList<>();// 药品类别

	/**
	 * Flat medicine attribute list with working and confirmed selections.
	 */
	private List<AttributeInfo> attributeList = new ArrayList<>(), attributeResultList = new ArrayList<>(), attributeResultOKList = new ArrayList<>();// 药品属性

	/**
	 * Flat equipment attribute list, kept apart from the medicine one and loaded with productType
	 * 2.
	 */
	private List<AttributeInfo> attribute2List = new ArrayList<>(), attribute2ResultList = new ArrayList<>(), attribute2ResultOKList = new ArrayList<>();// 医械属性

	/**
	 * Flat equipment management categories, loaded through the same endpoint as medicine forms but
	 * with productType 2.
	 */
	private List<ProductSpecsInfo> specs2List = new ArrayList<>(), specs2ResultList = new ArrayList<>(), specs2ResultOKList = new ArrayList<>();// 管理类别 (医械)

	/**
	 * A new list refilled from MyApplication on every onResume. Only the list is new: its AreaInfo
	 * items are the shared ones, so their isChoose flags are the selection made on the city
	 * screen.
	 */
	private List<AreaInfo> areaInfoList;

	/**
	 * Each popup is kept in a field so its own OK and cancel lambdas can dismiss it; the field is
	 * assigned before the popup can receive any click.
	 */
	private PopupWindow typePopupWindow, popupSecond, popupdepartment, popupcategory, popupspecs, popupAttributeInfo, popupAttribute2, popupspecs2;

	/**
	 * 1 means the product section is included and 0 means it is not. Both start at 1 and follow
	 * the two checkboxes; buildMap sends them as-is and uses them to decide which facet lists must
	 * be non-empty.
	 */
	private int isMedicine = 1, isEquipment = 1;

	/**
	 * Picker views whose getPicUrl results are appended to the process media at submit time,
	 * videos first.
	 */
	private TakePicContainer takePic, takeVideo;

	private Integer serviceId;

	// 组装数据
	private Map<String, Object> apiMap;

	// 服务封面图片
	private ArrayList<ImagesInfo> images = new ArrayList<>();

	/**
	 * Process images already uploaded through uploadImg, in display order. Their indexes line up
	 * with the slots in imgList.
	 */
	private List<ImagesInfo> serverProduceImages = new ArrayList<>();// 服务及工艺流程图片.

	/**
	 * Extra read from the launching intent. Null or non-null decides where commit navigates after
	 * a successful save or publish.
	 */
	private String intentTag = null;

	/**
	 * Wires the whole screen once: the category cache, the pickers, click listeners, the checkbox
	 * toggles and the five fixed image slots used by buildServerImages.
	 */
	@Override
	public void init() {
		setContentView(R.layout.activity_service_release);
		setTitleValue("服务能力编辑");

		// The request runs only while the app-wide cache is null; later screens reuse the list
		// without a network call.
		if (MyApplication.getInstance().serviceTypeList == null) {
			getServiceTypes();
		} else {
			serviceTypeList = MyApplication.getInstance().serviceTypeList;
		}

		takeVideo = (TakePicContainer) aq.id(R.id.picker_video).getView();

		takePic = (TakePicContainer) aq.id(R.id.picker_img).getView();

		// A non-null value switches commit to the alternate navigation path.
		intentTag = (String) getIntentFrom("string");

		aq.id(R.id.la_choose_fwlb).clicked(this);
		aq.id(R.id.la_choose_fwxm).clicked(this);
		aq.id(R.id.la_choose_area).clicked(this);
		aq.id(R.id.la_choose_sjks).clicked(this);
		aq.id(R.id.img_add).clicked(this);
		aq.id(R.id.la_choose_ypyj).clicked(this);
		aq.id(R.id.la_choose_yplb).clicked(this);
		aq.id(R.id.la_choose_ypsx).clicked(this);
		aq.id(R.id.la_choose_yxgl).clicked(this);
		aq.id(R.id.la_choose_yxsx).clicked(this);
		aq.id(R.id.btn_save).clicked(this);
		aq.id(R.id.btn_release).clicked(this);

		aq.id(R.id.la_image_fmt).clicked(this);

		// Keeps isMedicine in step with the checkbox and hides or shows the medicine section.
		// Unchecking does not clear its confirmed lists; buildMap still sends any that are
		// non-empty.
		aq.id(R.id.cb_ypfw).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				isMedicine = 1;
				aq.id(R.id.la_release_yp).visibility(View.VISIBLE);
			} else {
				isMedicine = 0;
				aq.id(R.id.la_release_yp).visibility(View.GONE);
			}
		});

		// Same toggle for the equipment section and isEquipment.
		aq.id(R.id.cb_yxfw).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				isEquipment = 1;
				aq.id(R.id.la_release_yx).visibility(View.VISIBLE);
			} else {
				isEquipment = 0;
				aq.id(R.id.la_release_yx).visibility(View.GONE);
			}
		});

		// Exactly five slots, each a container, an image and a close button. buildServerImages
		// indexes them by image position.
		imgList = new ArrayList<>();
		imgList.add(new ViewInfo(aq.id(R.id.la_add1).getView(), aq.id(R.id.img_add1).getImageView(), aq.id(R.id.img_close1).getImageView()));
		imgList.add(new ViewInfo(aq.id(R.id.la_add2).getView(), aq.id(R.id.img_add2).getImageView(), aq.id(R.id.img_close2).getImageView()));
		imgList.add(new ViewInfo(aq.id(R.id.la_add3).getView(), aq.id(R.id.img_add3).getImageView(), aq.id(R.id.img_close3).getImageView()));
		imgList.add(new ViewInfo(aq.id(R.id.la_add4).getView(), aq.id(R.id.img_add4).getImageView(), aq.id(R.id.img_close4).getImageView()));
		imgList.add(new ViewInfo(aq.id(R.id.la_add5).getView(), aq.id(R.id.img_add5).getImageView(), aq.id(R.id.img_close5).getImageView()));

		// Applies the shared layout params from MyApplication to the cover preview.
		aq.id(R.id.image_fmt).getImageView().setLayoutParams(MyApplication.getInstance().reParams);
	}

	// 服务类别
	private void getServiceTypes() {
		// Fetches service categories. The progress dialog is dismissed first in the callback, so
		// it closes on every outcome, including a null parse result that returns silently.
		showProgressDialog();
		HashMap<String, Object> map = new HashMap<>();
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				dismissProgressDialog();
				if (json != null) {
					// The body is parsed as a JSON array of ChildrenInfo wrapped in the common
					// result envelope.
					BaseJSonResult baseJsonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
					}, StringUtils.toString(json));
					if (baseJsonResult == null) {
						return;
					}
					// Success needs both the SUCCESS result code and the succeed flag. Otherwise
					// the server's info text is shown, and a null body shows the generic network
					// message.
					if (ResultCode.SUCCESS.equals(baseJsonResult.getResult()) && baseJsonResult.getSucceed()) {
						// Stored on the singleton first so that init on later screens finds it
						// non-null.
						MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) baseJsonResult.getData();
						serviceTypeList = MyApplication.getInstance().serviceTypeList;
					} else {
						showMsg(baseJsonResult.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.service_type, map, callback);
	}

	//药品规格、医械管理 类别
	private void getProductSpecs(int productType) {
		// Loads a flat or tree spec list. productType 1 fills specsList and opens the medicine
		// form popup; any other value fills specs2List and opens the equipment category popup. The
		// popup appears only after a successful response.
		showProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("productType", productType);
		AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				dismissProgressDialog();
				if (json != null) {
					BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ProductSpecsInfo>>() {
					}, StringUtils.toString(json));
					if (baseJSonResult == null) {
						return;
					}
					if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
						if (productType == 1) {
							specsList = (List<ProductSpecsInfo>) baseJSonResult.getData();
							buildProductSpecsPopup();
						} else {
							specs2List = (List<ProductSpecsInfo>) baseJSonResult.getData();
							buildSpecs2Popup();
						}
					} else {
						showMsg(baseJSonResult.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.product_specs, map, ajaxCallback);
	}

	// 手术科室
	private void getDepartment() {
		// Loads the department tree and opens its popup on success. onClick calls this only while
		// departmentList is empty, so an empty server answer means a new request on each tap.
		showProgressDialog();
		HashMap<String, Object> map = new HashMap<>();
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				dismissProgressDialog();
				if (json != null) {
					BaseJSonResult baseJsonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
					}, StringUtils.toString(json));
					if (baseJsonResult == null) {
						return;
					}
					if (ResultCode.SUCCESS.equals(baseJsonResult.getResult()) && baseJsonResult.getSucceed()) {
						departmentList = (List<AreaInfo>) baseJsonResult.getData();
						buildDepartmentPopup();
					} else {
						showMsg(baseJsonResult.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.hospital_department, map, callback);
	}

	// 药品类别
	private void getCategory() {
		// Loads the medicine category tree the same way and opens its popup on success.
		showProgressDialog();
		HashMap<String, Object> map = new HashMap<>();
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				dismissProgressDialog();
				if (json != null) {
					BaseJSonResult baseJsonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
					}, StringUtils.toString(json));
					if (baseJsonResult == null) {
						return;
					}
					if (ResultCode.SUCCESS.equals(baseJsonResult.getResult()) && baseJsonResult.getSucceed()) {
						categoryList = (List<AreaInfo>) baseJsonResult.getData();
						buildCategoryPopup();
					} else {
						showMsg(baseJsonResult.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.medicine_category, map, callback);
	}

	// 药品属性，医械属性
	private void getAttribute(int productType) {
		// productType 1 loads medicine attributes and any other value loads equipment attributes;
		// each goes to its own list and popup.
		showProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("productType", productType);
		AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				dismissProgressDialog();
				if (json != null) {
					BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AttributeInfo>>() {
					}, StringUtils.toString(json));
					if (baseJSonResult == null) {
						return;
					}
					if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
						if (productType == 1) {
							attributeList = (List<AttributeInfo>) baseJSonResult.getData();
							buildAttributePopup();
						} else {
							attribute2List = (List<AttributeInfo>) baseJSonResult.getData();
							buildAttribute2Popup();
						}
					} else {
						showMsg(baseJSonResult.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, Api.product_attribute, map, ajaxCallback);
	}

	@Override
	public void onClick(View v) {
		// Each lookup row first checks its cached list. If the list is empty it fetches it, and
		// the fetch callback builds the popup; otherwise the popup is built right away from the
		// cache.
		if (v.getId() == R.id.la_choose_fwlb) {
			buildTypePopup();
		} else if (v.getId() == R.id.la_choose_fwxm) {
			// The item popup lists the confirmed category's children, so it cannot open before a
			// category is confirmed.
			if (typeOK == null) {
				showMsg("请先选择服务类别");
				return;
			}
			buildExpandablePopup();
		} else if (v.getId() == R.id.la_choose_area) {
			// Hands the shared area items to the city screen. The flags it sets there are counted
			// again in onResume.
			IntentManager.getInstance().setIntentTo(mContext, ChooseCityActivity.class, areaInfoList);
		} else if (v.getId() == R.id.la_choose_sjks) {
			if (departmentList.isEmpty()) {
				getDepartment();
			} else {
				buildDepartmentPopup();
			}
		} else if (v.getId() == R.id.la_choose_ypyj) {
			if (specsList.isEmpty()) {
				getProductSpecs(1);
			} else {
				buildProductSpecsPopup();
			}
		} else if (v.getId() == R.id.la_choose_yplb) {
			if (categoryList.isEmpty()) {
				getCategory();
			} else {
				buildCategoryPopup();
			}
		} else if (v.getId() == R.id.la_choose_ypsx) {
			if (attributeList.isEmpty()) {
				getAttribute(1);
			} else {
				buildAttributePopup();
			}
		} else if (v.getId() == R.id.la_choose_yxgl) {
			if (specs2List.isEmpty()) {
				getProductSpecs(2);
			} else {
				buildSpecs2Popup();
			}
		} else if (v.getId() == R.id.la_choose_yxsx) {
			if (attribute2List.isEmpty()) {
				getAttribute(2);
			} else {
				buildAttribute2Popup();
			}
		}

		// 保存
		else if (v.getId() == R.id.btn_save) {
			// 1 saves a draft, which needs only a category and items.
			buildMap(1);
		}

		// 发布
		else if (v.getId() == R.id.btn_release) {
			// 2 publishes and runs the full validation in buildMap.
			buildMap(2);
		}

		// 服务封面图
		else if (v.getId() == R.id.la_image_fmt) {
			// Opens the cover-image screen with the current list; its result comes back with
			// request code 101.
			UpLoadActivity.start(this, images, 101);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so backing out keeps the previous images.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 101:
					if (data != null) {
						// The returned list replaces images. The first entry's ossUrl becomes the
						// cover preview, an empty list clears it, and the count label is refreshed
						// either way.
						images = (ArrayList<ImagesInfo>) data.getSerializableExtra("images");
						if (images.isEmpty()) {
							aq.id(R.id.image_fmt).getImageView().setImageBitmap(null);
						} else {
							ImageLoadHelper.getInstance().load(aq.id(R.id.image_fmt).getImageView(), images.get(0).ossUrl);
						}
						buildImages();
					}
					break;
				// 102 is the request code commit passes to ReleaseOkActivity when intentTag is
				// set.
				case 102:
					IntentManager.getInstance().setIntentTo(mContext, ServerListActivity.class, "0");
					break;
			}
		}
	}

	// 组装数据
	private void buildMap(int type) {
		// Both modes require a confirmed category with an id and at least one item. Publishing
		// also requires departments, at least one checked product type, and the facet lists of
		// each checked type.
		if (typeOK == null || typeOK.id == null) {
			showMsg("请选择服务类别");
			return;
		}

		if (resultOKList.isEmpty()) {
			showMsg("请选择服务项目");
			return;
		}

		if (type == 2) {
			if (departmentResultOKList.isEmpty()) {
				showMsg("请选择服务科室");
				return;
			}

			if (isMedicine == 0 && isEquipment == 0) {
				showMsg("请勾选服务涉及产品");
				return;
			}

			if (isMedicine == 1) {
				// Medicine forms are checked against the leaf-only list, so a confirmed selection
				// with no leaves counts as empty.
				if (specsResultUpList.isEmpty()) {
					showMsg("请选择涉及药品剂型");
					return;
				}
				if (categoryResultOKList.isEmpty()) {
					showMsg("请选择涉及药品类别");
					return;
				}
				if (attributeResultOKList.isEmpty()) {
					showMsg("请选择涉及药品属性");
					return;
				}
			}

			if (isEquipment == 1) {
				if (specs2ResultOKList.isEmpty()) {
					showMsg("请选择涉及医械管理类别");
					return;
				}
				if (attribute2ResultOKList.isEmpty()) {
					showMsg("请选择涉及医械属性");
					return;
				}
			}
		}

		// Validation passed: the progress dialog opens here and is closed in commit's callback.
		showProgressDialog();

		apiMap = new HashMap<String, Object>();

		// 服务类别
		apiMap.put("serviceCategory", typeOK.id);

		// 服务项目
		List<ChildrenInfo> listServiceItem = resultOKList.stream().filter(item -> item.getChildren().isEmpty()).collect(Collectors.toList());
		// Only entries whose children list is empty are sent. Group entries added when a whole
		// group was selected are dropped, leaving the real items.
		apiMap.put("serviceItem", listServiceItem);

		// 服务城市 (id, name)
		List<KVInfo> listServiceArea = areaInfoList.stream().filter(item -> item.getChildren().stream().anyMatch(item2 -> item2.isChoose)).map(itemFn -> {
			KVInfo kvInfo = new KVInfo(itemFn.id, itemFn.name);

			List<KVInfo> listSecond = itemFn.getChildren().stream().filter(item -> item.isChoose).map(itemSec -> {
				KVInfo kvInfoSecond = new KVInfo(itemSec.id, itemSec.name);
				if (itemSec.getChildren() != null) {
					List<KVInfo> listThird = itemSec.getChildren().stream().filter(item -> item.isChoose).map(itemThr -> {
						return new KVInfo(itemThr.id, itemThr.name);
					}).collect(Collectors.toList());
					kvInfoSecond.child = listThird;
				}
				return kvInfoSecond;
			}).collect(Collectors.toList());

			kvInfo.child = listSecond;
			return kvInfo;
		}).collect(Collectors.toList());

		// No chosen area at all sends a single entry with id 0 and the same nationwide label that
		// onResume shows.
		if (listServiceArea.isEmpty()) {
			KVInfo kvInfo = new KVInfo(0, "全国");
			List<KVInfo> list = new ArrayList<>();
			list.add(kvInfo);
			apiMap.put("serviceArea", list);
		} else {
			apiMap.put("serviceArea", listServiceArea);
		}

		// 服务科室
		if (!departmentResultOKList.isEmpty()) {
			// Only leaf departments (null children) are sent. A selected group adds its own entry
			// to the confirmed list, and that entry is skipped here.
			List<KVInfo> listDepartment = departmentResultOKList.stream().filter(item -> item.getChildren() == null).map(item -> {
				return new KVInfo(item.id, item.name);
			}).collect(Collectors.toList());
			apiMap.put("productDepartment", listDepartment);
		}

		// 服务介绍
		String serviceDesc = aq.id(R.id.et_service_fwjs).getText().toString();
		// Blank descriptions leave the key out instead of sending an empty string.
		if (StringUtils.isNotEmpty(serviceDesc)) {
			apiMap.put("serviceDesc", serviceDesc);
		}

		// 0 否 1 是 涉及药品
		apiMap.put("isMedicine", isMedicine);
		// 0 否 1 是 涉及医械
		apiMap.put("isEquipment", isEquipment);

		// 规格型号 string 多选 药品剂型
		if (!specsResultUpList.isEmpty()) {
			// Medicine forms come from the leaf-only list built when the form popup was confirmed.
			List<KVInfo> coll = specsResultUpList.stream().map(item -> {
				return new KVInfo(item.id, item.name);
			}).collect(Collectors.toList());
			apiMap.put("medicineForm", coll);
		}

		// 药品类别
		if (!categoryResultOKList.isEmpty()) {
			// Leaf filter as for departments, applied to medicine categories.
			List<KVInfo> listCategory = categoryResultOKList.stream().filter(item -> item.getChildren() == null).map(item -> {
				return new KVInfo(item.id, item.name);
			}).collect(Collectors.toList());
			apiMap.put("medicineCategory", listCategory);
		}

		// 药品属性
		if (!attributeResultOKList.isEmpty()) {
			// The flat attribute and equipment lists are mapped without any filter, because they
			// have no groups.
			List<KVInfo> listAttribute = attributeResultOKList.stream().map(item -> {
				return new KVInfo(item.id, item.name);
			}).collect(Collectors.toList());
			apiMap.put("medicineAttribute", listAttribute);
		}

		// 管理类别 多选 医械管理类别
		if (!specs2ResultOKList.isEmpty()) {
			List<KVInfo> coll = specs2ResultOKList.stream().map(item -> {
				return new KVInfo(item.id, item.name);
			}).collect(Collectors.toList());
			apiMap.put("equipmentType", coll);
		}

		// 医械属性
		if (!attribute2ResultOKList.isEmpty()) {
			List<KVInfo> listAttribute = attribute2ResultOKList.stream().map(item -> {
				return new KVInfo(item.id, item.name);
			}).collect(Collectors.toList());
			apiMap.put("equipmentAttribute", listAttribute);
		}

		// 服务封面图
		if (!images.isEmpty()) {
			// The cover key carries the first image's url field, and the full image list is sent
			// alongside it.
			apiMap.put("coverImage", images.get(0).url);

			apiMap.put("images", images);
		}

		// 服务及工艺流程图片
		List<ImagesInfo> produceImages = new ArrayList<>(serverProduceImages);
		// Process media are gathered in a fixed order: uploaded images, then video picks, then
		// image picks. The key is omitted if all three are empty.
		MyFileInfo videoFile[] = takeVideo.getPicUrl();
		if (videoFile.length != 0) {
			for (int i = 0; i < videoFile.length; i++) {
				produceImages.add(fileInfoToImages(videoFile[i]));
			}
		}
		MyFileInfo files[] = takePic.getPicUrl();
		if (files.length != 0) {
			for (int i = 0; i < files.length; i++) {
				produceImages.add(fileInfoToImages(files[i]));
			}
		}
		if (!produceImages.isEmpty()) {
			apiMap.put("serverProduceimages", produceImages);
		}

		commit(type);
	}

	// MyFileInfo 转 ImagesInfo
	private ImagesInfo fileInfoToImages(MyFileInfo info) {
		// Uses the same field mapping as uploadImg (storage path to url, download path to ossUrl)
		// and also copies urlType, which uploaded images never set.
		ImagesInfo imagesInfo = new ImagesInfo();
		imagesInfo.url = info.getFileStoragePath();
		imagesInfo.ossUrl = info.getFileDownloadPath();
		imagesInfo.urlType = info.getUrlType();
		return imagesInfo;
	}

	private void commit(int type) {
		// type 2 posts to the publish endpoint and type 1 to the draft endpoint.
		String url = type > 1 ? Api.create_server : Api.create_server_draft;
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				dismissProgressDialog();
				if (json != null) {
					// Only the envelope is read; Void.class means no payload is expected.
					BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
					if (baseJSonResult == null) {
						return;
					}
					if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
						// Without intentTag, publishing opens ReleaseOkActivity and saving shows a
						// toast; both then return RESULT_OK with the "type" extra to the caller.
						// With intentTag, publishing opens ReleaseOkActivity with request code
						// 102, and saving opens ServerListActivity with "4". Every success path
						// finishes this screen.
						if (intentTag == null) {
							if (type > 1) {
								IntentManager.getInstance().setIntentTo(mContext, ReleaseOkActivity.class, 1);
							} else {
								showMsg("保存成功");
							}
							Intent intent = getIntent();
							intent.putExtra("type", type);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							if (type > 1) {
								IntentManager.getInstance().setIntentTo(mContext, ReleaseOkActivity.class, 10, 102);
							} else {
								showMsg("保存成功");
								IntentManager.getInstance().setIntentTo(mContext, ServerListActivity.class, "4");
							}
							finish();
						}
					} else {
						showMsg(baseJSonResult.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpRequest(aq, url, apiMap, callback);
	}

	// 涉及医械管理类别 （管理类别），多选
	private void buildSpecs2Popup() {

		// Flat multi-select. It clears every flag, re-marks items whose id appears in the
		// confirmed list, and seeds the working list from the confirmed one so an unchanged OK
		// keeps the selection.
		specs2List.forEach(item -> {
			item.isChoose = false;
		});

		if (!specs2ResultOKList.isEmpty()) {
			specs2List.forEach(item -> {
				List<ProductSpecsInfo> coll = specs2ResultOKList.stream().filter(item2 -> {
					return item2.id.equals(item.id);
				}).collect(Collectors.toList());
				if (coll.size() > 0) {
					item.isChoose = true;
				}

			});
			specs2ResultList.addAll(specs2ResultOKList);
		}

		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);

		ListView listView = (ListView) contentView.findViewById(R.id.list_view);
		TextView btn_cancel = (TextView) contentView.findViewById(R.id.btn_cancel);
		TextView btn_ok = (TextView) contentView.findViewById(R.id.btn_ok);

		// OK replaces the confirmed list with a copy of the working list and shows the names
		// comma-joined. subSequence drops the trailing comma, so "A,B," becomes "A,B".
		btn_ok.setOnClickListener(arg0 -> {
			specs2ResultOKList = new ArrayList<>();
			specs2ResultOKList.addAll(specs2ResultList);
			specs2ResultList = new ArrayList<>();
			// 选择管理类别
			if (specs2ResultOKList.isEmpty()) {
				aq.id(R.id.tv_choose_yxgl).text("");
			} else {
				StringBuilder builder = new StringBuilder();
				for (ProductSpecsInfo info : specs2ResultOKList) {
					builder.append(info.name).append(",");
				}
				aq.id(R.id.tv_choose_yxgl).text(builder.subSequence(0, builder.length() - 1));
			}
			popupspecs2.dismiss();
		});

		// Cancel only dismisses; the dismiss listener discards the working list.
		btn_cancel.setOnClickListener(arg0 -> {
			popupspecs2.dismiss();
		});

		BaseListAdapter<ProductSpecsInfo> adapter = new BaseListAdapter<ProductSpecsInfo>(this.mContext, specs2List, R.layout.listview_item) {

			@Override
			public void getView(BaseViewHolder helper, int position, List<ProductSpecsInfo> mData, ProductSpecsInfo item) {
				helper.setText(R.id.id_text, item.name);
				CheckBox cBox = (CheckBox) helper.getView(R.id.id_checkbox);
				cBox.setChecked(item.isChoose);
			}
		};

		listView.setAdapter(adapter);
		// A tap flips the item's flag. Deselecting removes every working entry with that id, and
		// selecting appends the item; the adapter then redraws from the flags.
		listView.setOnItemClickListener((parent, view, position, id) -> {
			if (specs2List.get(position).isChoose) {
				specs2List.get(position).isChoose = false;
				specs2ResultList = specs2ResultList.stream().filter(itemLi -> {
					return !itemLi.id.equals(specs2List.get(position).id);
				}).collect(Collectors.toList());
			} else {
				specs2List.get(position).isChoose = true;
				specs2ResultList.add(specs2List.get(position));
			}
			adapter.notityAdapter(specs2List);
		});

		// Assigned before any click can reach the OK or cancel lambdas, which read this field.
		popupspecs2 = build32Popup(contentView);
		// Runs for OK, cancel and outside taps alike. It empties the working list and undoes the
		// background dimming.
		popupspecs2.setOnDismissListener(() -> {
			specs2ResultList = new ArrayList<>();
			backgroundAlpha(1f);
		});
	}

	// 药品属性
	private void buildAttributePopup() {

		// Same flat pattern as the equipment category popup, for medicine attributes: clear flags,
		// re-mark confirmed ids, seed the working list.
		attributeList.forEach(item -> {
			item.isChoose = false;
		});

		if (!attributeResultOKList.isEmpty()) {
			attributeList.forEach(item -> {
				List<AttributeInfo> coll = attributeResultOKList.stream().filter(item2 -> {
					return item2.id.equals(item.id);
				}).collect(Collectors.toList());
				if (coll.size() > 0) {
					item.isChoose = true;
				}

			});
			attributeResultList.addAll(attributeResultOKList);
		}

		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);

		ListView listView = (ListView) contentView.findViewById(R.id.list_view);
		TextView btn_cancel = (TextView) contentView.findViewById(R.id.btn_cancel);
		TextView btn_ok = (TextView) contentView.findViewById(R.id.btn_ok);

		// Confirms the working list and writes the joined names to the medicine attribute label.
		btn_ok.setOnClickListener(arg0 -> {
			attributeResultOKList = new ArrayList<>();
			attributeResultOKList.addAll(attributeResultList);
			attributeResultList = new ArrayList<>();
			// 选择药品属性
			if (attributeResultOKList.isEmpty()) {
				aq.id(R.id.tv_choose_ypsx).text("");
			} else {
				StringBuilder builder = new StringBuilder();
				for (AttributeInfo info : attributeResultOKList) {
					builder.append(info.name).append(",");
				}
				aq.id(R.id.tv_choose_ypsx).text(builder.subSequence(0, builder.length() - 1));
			}
			popupAttributeInfo.dismiss();
		});

		btn_cancel.setOnClickListener(arg0 -> {
			popupAttributeInfo.dismiss();
		});

		BaseListAdapter<AttributeInfo> adapter = new BaseListAdapter<AttributeInfo>(this.mContext, attributeList, R.layout.listview_item) {

			@Override
			public void getView(BaseViewHolder helper, int position, List<AttributeInfo> mData, AttributeInfo item) {
				helper.setText(R.id.id_text, item.name);
				CheckBox cBox = (CheckBox) helper.getView(R.id.id_checkbox);
				cBox.setChecked(item.isChoose);
			}
		};

		listView.setAdapter(adapter);
		// Toggles by id exactly as in the other flat popups.
		listView.setOnItemClickListener((parent, view, position, id) -> {
			if (attributeList.get(position).isChoose) {
				attributeList.get(position).isChoose = false;
				attributeResultList = attributeResultList.stream().filter(itemLi -> {
					return !itemLi.id.equals(attributeList.get(position).id);
				}).collect(Collectors.toList());
			} else {
				attributeList.get(position).isChoose = true;
				attributeResultList.add(attributeList.get(position));
			}
			adapter.notityAdapter(attributeList);
		});

		popupAttributeInfo = build32Popup(contentView);
		// Dismissal empties the working list and restores the background.
		popupAttributeInfo.setOnDismissListener(() -> {
			attributeResultList = new ArrayList<>();
			backgroundAlpha(1f);
		});

	}

	// 医械属性
	private void buildAttribute2Popup() {

		// Flat pattern for equipment attributes, over attribute2List and its own pair of selection
		// lists.
		attribute2List.forEach(item -> {
			item.isChoose = false;
		});

		if (!attribute2ResultOKList.isEmpty()) {
			attribute2List.forEach(item -> {
				List<AttributeInfo> coll = attribute2ResultOKList.stream().filter(item2 -> {
					return item2.id.equals(item.id);
				}).collect(Collectors.toList());
				if (coll.size() > 0) {
					item.isChoose = true;
				}

			});
			attribute2ResultList.addAll(attribute2ResultOKList);
		}

		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);

		ListView listView = (ListView) contentView.findViewById(R.id.list_view);
		TextView btn_cancel = (TextView) contentView.findViewById(R.id.btn_cancel);
		TextView btn_ok = (TextView) contentView.findViewById(R.id.btn_ok);

		// Confirms the equipment attribute selection and updates its label.
		btn_ok.setOnClickListener(arg0 -> {
			attribute2ResultOKList = new ArrayList<>();
			attribute2ResultOKList.addAll(attribute2ResultList);
			attribute2ResultList = new ArrayList<>();
			// 选择医械属性
			if (attribute2ResultOKList.isEmpty()) {
				aq.id(R.id.tv_choose_yxsx).text("");
			} else {
				StringBuilder builder = new StringBuilder();
				for (AttributeInfo info : attribute2ResultOKList) {
					builder.append(info.name).append(",");
				}
				aq.id(R.id.tv_choose_yxsx).text(builder.subSequence(0, builder.length() - 1));
			}
			popupAttribute2.dismiss();
		});

		btn_cancel.setOnClickListener(arg0 -> {
			popupAttribute2.dismiss();
		});

		BaseListAdapter<AttributeInfo> adapter = new BaseListAdapter<AttributeInfo>(this.mContext, attribute2List, R.layout.listview_item) {

			@Override
			public void getView(BaseViewHolder helper, int position, List<AttributeInfo> mData, AttributeInfo item) {
				helper.setText(R.id.id_text, item.name);
				CheckBox cBox = (CheckBox) helper.getView(R.id.id_checkbox);
				cBox.setChecked(item.isChoose);
			}
		};

		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> {
			if (attribute2List.get(position).isChoose) {
				attribute2List.get(position).isChoose = false;
				attribute2ResultList = attribute2ResultList.stream().filter(itemLi -> {
					return !itemLi.id.equals(attribute2List.get(position).id);
				}).collect(Collectors.toList());
			} else {
				attribute2List.get(position).isChoose = true;
				attribute2ResultList.add(attribute2List.get(position));
			}
			adapter.notityAdapter(attribute2List);
		});

		popupAttribute2 = build32Popup(contentView);
		// Dismissal empties the working list and restores the background.
		popupAttribute2.setOnDismissListener(() -> {
			attribute2ResultList = new ArrayList<>();
			backgroundAlpha(1f);
		});
	}

	private void buildDepartmentPopup() {

		// Two-level multi-select. It first clears the flag of every group and every chosen child;
		// each group must have a non-null children list.
		departmentList.forEach(item -> {
			item.isChoose = false;
			item.getChildren().stream().filter(item2 -> {
				return item2.isChoose;
			}).forEach(item3 -> {
				item3.isChoose = false;
			});
		});

		// Re-marks groups and children whose id is confirmed, then seeds the working list with a
		// fresh copy of the confirmed list.
		if (!departmentResultOKList.isEmpty()) {
			departmentList.forEach(item -> {
				List<AreaInfo> coll = departmentResultOKList.stream().filter(item2 -> {
					return item2.id.equals(item.id);
				}).collect(Collectors.toList());
				if (coll.size() > 0) {
					item.isChoose = true;
				}

				item.getChildren().stream().filter(item2 -> {
					List<AreaInfo> coll2 = departmentResultOKList.stream().filter(item3 -> {
						return item3.id.equals(item2.id);
					}).collect(Collectors.toList());
					return coll2.size() > 0;
				}).forEach(item4 -> {
					item4.isChoose = true;
				});

			});
			departmentResultList = new ArrayList<>();
			departmentResultList.addAll(departmentResultOKList);
		}

		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);

		ExpandableListView expandableListView = (ExpandableListView) contentView.findViewById(R.id.exlistview);
		TextView btn_cancel = (TextView) contentView.findViewById(R.id.btn_cancel);
		TextView btn_ok = (TextView) contentView.findViewById(R.id.btn_ok);

		// Confirms the working list, which may include group entries, so the label lists group
		// names as well as child names.
		btn_ok.setOnClickListener(arg0 -> {
			departmentResultOKList = new ArrayList<>();
			departmentResultOKList.addAll(departmentResultList);
			// 选择科室
			if (departmentResultOKList.isEmpty()) {
				aq.id(R.id.tv_choose_department).text("");
			} else {
				StringBuilder builder = new StringBuilder();
				for (AreaInfo info : departmentResultOKList) {
					builder.append(info.name).append(",");
				}
				aq.id(R.id.tv_choose_department).text(builder.subSequence(0, builder.length() - 1));
			}
			departmentResultList = new ArrayList<>();
			popupdepartment.dismiss();
		});

		// Cancel clears the working list; the dismiss listener then reseeds it from the confirmed
		// list.
		btn_cancel.setOnClickListener(arg0 -> {
			departmentResultList = new ArrayList<>();
			popupdepartment.dismiss();
		});

		MyExpandableAreaAdapter expandableListAdapter = new MyExpandableAreaAdapter(this.mContext);
		expandableListAdapter.setData(departmentList);
		expandableListView.setAdapter(expandableListAdapter);
		expandableListAdapter.setExpandableListClickListener(new ExpandableListClickListener() {

			@Override
			public void parentCallBack(int groupPosition) {
				AreaInfo parentInfo = departmentList.get(groupPosition);
				List<AreaInfo> child = parentInfo.getChildren();
				if (parentInfo.isChoose) {
					parentInfo.isChoose = false;
					departmentResultList = departmentResultList.stream().filter(item -> {
						return !item.id.equals(parentInfo.id);
					}).collect(Collectors.toList());

					for (AreaInfo item : child) {
						if (item.isChoose) {
							item.isChoose = false;
							departmentResultList = departmentResultList.stream().filter(item2 -> {
								return !item2.id.equals(item.id);
							}).collect(Collectors.toList());
						}
					}
				} else {
					parentInfo.isChoose = true;
					departmentResultList.add(parentInfo);

					for (AreaInfo item : child) {
						if (!item.isChoose) {
							item.isChoose = true;
							departmentResultList.add(item);
						}
					}
				}
				expandableListAdapter.notifyDataSetChanged();
			}

			@Override
			public void secondCallBack(int groupPosition, int childPosition) {
				AreaInfo parentInfo = departmentList.get(groupPosition);
				List<AreaInfo> listSecond = parentInfo.getChildren();
				AreaInfo info = listSecond.get(childPosition);
				if (info.isChoose) {

					if (parentInfo.isChoose) {
						parentInfo.isChoose = false;
						departmentResultList = departmentResultList.stream().filter(item -> {
							return !item.id.equals(parentInfo.id);
						}).collect(Collectors.toList());
					}

					info.isChoose = false;
					departmentResultList = departmentResultList.stream().filter(item -> {
						return !item.id.equals(info.id);
					}).collect(Collectors.toList());
				} else {
					info.isChoose = true;
					departmentResultList.add(info);

					int num = listSecond.stream().filter(item -> {
						return item.isChoose;
					}).collect(Collectors.toList()).size();

					if (num == listSecond.size()) {
						parentInfo.isChoose = true;
						departmentResultList.add(parentInfo);
					}
				}
				expandableListAdapter.notifyDataSetChanged();
			}

			@Override
			public void thirdCallBack(int groupPosition, int childPosition, int itemPosition) {
			}
		});

		// Dismissal resets the working list to a copy of the confirmed list.
		popupdepartment = build32Popup(contentView);
		popupdepartment.setOnDismissListener(() -> {
			departmentResultList = new ArrayList<>(departmentResultOKList);
			backgroundAlpha(1f);
		});
	}

	private void buildCategoryPopup() {

		// Same two-level pattern as departments, for medicine categories: clear flags, then
		// re-mark confirmed ids.
		categoryList.forEach(item -> {
			item.isChoose = false;
			item.getChildren().stream().filter(item2 -> {
				return item2.isChoose;
			}).forEach(item3 -> {
				item3.isChoose = false;
			});
		});

		if (!categoryResultOKList.isEmpty()) {
			categoryList.forEach(item -> {
				List<AreaInfo> coll = categoryResultOKList.stream().filter(item2 -> {
					return item2.id.equals(item.id);
				}).collect(Collectors.toList());
				if (coll.size() > 0) {
					item.isChoose = true;
				}

				item.getChildren().stream().filter(item2 -> {
					List<AreaInfo> coll2 = categoryResultOKList.stream().filter(item3 -> {
						return item3.id.equals(item2.id);
					}).collect(Collectors.toList());
					return coll2.size() > 0;
				}).forEach(item4 -> {
					item4.isChoose = true;
				});

			});
			categoryResultList = new ArrayList<>();
			categoryResultList.addAll(categoryResultOKList);
		}

		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);

		ExpandableListView expandableListView = (ExpandableListView) contentView.findViewById(R.id.exlistview);
		TextView btn_cancel = (TextView) contentView.findViewById(R.id.btn_cancel);
		TextView btn_ok = (TextView) contentView.findViewById(R.id.btn_ok);

		// Confirms the working list and writes the joined names to the category label.
		btn_ok.setOnClickListener(arg0 -> {
			categoryResultOKList = new ArrayList<>();
			categoryResultOKList.addAll(categoryResultList);
			// 选择药品类别
			if (categoryResultOKList.isEmpty()) {
				aq.id(R.id.tv_choose_category).text("");
			} else {
				StringBuilder builder = new StringBuilder();
				for (AreaInfo info : categoryResultOKList) {
					builder.append(info.name).append(",");
				}
				aq.id(R.id.tv_choose_category).text(builder.subSequence(0, builder.length() - 1));
			}
			categoryResultList = new ArrayList<>();
			popupcategory.dismiss();
		});

		btn_cancel.setOnClickListener(arg0 -> {
			categoryResultList = new ArrayList<>();
			popupcategory.dismiss();
		});

		MyExpandableAreaAdapter expandableListAdapter = new MyExpandableAreaAdapter(this.mContext);
		expandableListAdapter.setData(categoryList);
		expandableListView.setAdapter(expandableListAdapter);
		expandableListAdapter.setExpandableListClickListener(new ExpandableListClickListener() {

			@Override
			public void parentCallBack(int groupPosition) {
				AreaInfo parentInfo = categoryList.get(groupPosition);
				List<AreaInfo> child = parentInfo.getChildren();
				if (parentInfo.isChoose) {
					parentInfo.isChoose = false;
					categoryResultList = categoryResultList.stream().filter(item -> {
						return !item.id.equals(parentInfo.id);
					}).collect(Collectors.toList());

					for (AreaInfo item : child) {
						if (item.isChoose) {
							item.isChoose = false;
							categoryResultList = categoryResultList.stream().filter(item2 -> {
								return !item2.id.equals(item.id);
							}).collect(Collectors.toList());
						}
					}
				} else {
					parentInfo.isChoose = true;
					categoryResultList.add(parentInfo);

					for (AreaInfo item : child) {
						if (!item.isChoose) {
							item.isChoose = true;
							categoryResultList.add(item);
						}
					}
				}
				expandableListAdapter.notifyDataSetChanged();
			}

			@Override
			public void secondCallBack(int groupPosition, int childPosition) {
				AreaInfo parentInfo = categoryList.get(groupPosition);
				List<AreaInfo> listSecond = parentInfo.getChildren();
				AreaInfo info = listSecond.get(childPosition);
				if (info.isChoose) {

					if (parentInfo.isChoose) {
						parentInfo.isChoose = false;
						categoryResultList = categoryResultList.stream().filter(item -> {
							return !item.id.equals(parentInfo.id);
						}).collect(Collectors.toList());
					}

					info.isChoose = false;
					categoryResultList = categoryResultList.stream().filter(item -> {
						return !item.id.equals(info.id);
					}).collect(Collectors.toList());
				} else {
					info.isChoose = true;
					categoryResultList.add(info);

					int num = listSecond.stream().filter(item -> {
						return item.isChoose;
					}).collect(Collectors.toList()).size();

					if (num == listSecond.size()) {
						parentInfo.isChoose = true;
						categoryResultList.add(parentInfo);
					}
				}
				expandableListAdapter.notifyDataSetChanged();
			}

			@Override
			public void thirdCallBack(int groupPosition, int childPosition, int itemPosition) {
			}
		});

		popupcategory = build32Popup(contentView);
		// Dismissal resets the working list to a copy of the confirmed list.
		popupcategory.setOnDismissListener(() -> {
			categoryResultList = new ArrayList<>(categoryResultOKList);
			backgroundAlpha(1f);
		});
	}

	private void buildProductSpecsPopup() {

		// Two-level pattern for medicine forms. Clearing and re-marking match by id, as in the
		// other trees.
		specsList.forEach(item -> {
			item.isChoose = false;
			item.getChildren().stream().filter(item2 -> {
				return item2.isChoose;
			}).forEach(item3 -> {
				item3.isChoose = false;
			});
		});

		if (!specsResultOKList.isEmpty()) {
			specsList.forEach(item -> {
				List<ProductSpecsInfo> coll = specsResultOKList.stream().filter(item2 -> {
					return item2.id.equals(item.id);
				}).collect(Collectors.toList());
				if (coll.size() > 0) {
					item.isChoose = true;
				}

				item.getChildren().stream().filter(item2 -> {
					List<ProductSpecsInfo> coll2 = specsResultOKList.stream().filter(item3 -> {
						return item3.id.equals(item2.id);
					}).collect(Collectors.toList());
					return coll2.size() > 0;
				}).forEach(item4 -> {
					item4.isChoose = true;
				});

			});
			specsResultList = new ArrayList<>();
			specsResultList.addAll(specsResultOKList);
		}

		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);

		ExpandableListView expandableListView = (ExpandableListView) contentView.findViewById(R.id.exlistview);
		TextView btn_cancel = (TextView) contentView.findViewById(R.id.btn_cancel);
		TextView btn_ok = (TextView) contentView.findViewById(R.id.btn_ok);

		btn_ok.setOnClickListener(arg0 -> {
			specsResultOKList = new ArrayList<>();
			specsResultOKList.addAll(specsResultList);
			// 选择规格列表
			if (specsResultOKList.isEmpty()) {
				specsResultUpList = new ArrayList<>();
				aq.id(R.id.tv_choose_specs).text("");
			} else {
				// Only leaves are kept for display and submission. Example: selecting a whole
				// group with children A and B confirms A, B and the group, but the label shows
				// "A,B".
				specsResultUpList = specsResultOKList.stream().filter(item -> {
					return item.getChildren() == null;
				}).collect(Collectors.toList());
				StringBuilder builder = new StringBuilder();
				for (ProductSpecsInfo info : specsResultUpList) {
					builder.append(info.name).append(",");
				}
				aq.id(R.id.tv_choose_specs).text(builder.subSequence(0, builder.length() - 1));
			}
			specsResultList = new ArrayList<>();
			popupspecs.dismiss();
		});

		btn_cancel.setOnClickListener(arg0 -> {
			specsResultList = new ArrayList<>();
			popupspecs.dismiss();
		});

		MyExpandableSpecsAdapter expandableListAdapter = new MyExpandableSpecsAdapter(this.mContext);
		expandableListAdapter.setData(specsList);
		expandableListView.setAdapter(expandableListAdapter);
		expandableListAdapter.setExpandableListClickListener(new ExpandableListClickListener() {

			@Override
			public void parentCallBack(int groupPosition) {
				ProductSpecsInfo parentInfo = specsList.get(groupPosition);
				List<ProductSpecsInfo> child = parentInfo.getChildren();
				if (parentInfo.isChoose) {
					parentInfo.isChoose = false;
					// Unlike the id filters in the department and category trees, removal here
					// uses List.remove and so relies on ProductSpecsInfo equality.
					specsResultList.remove(parentInfo);

					for (ProductSpecsInfo item : child) {
						if (item.isChoose) {
							item.isChoose = false;
							specsResultList.remove(item);
						}
					}
				} else {
					parentInfo.isChoose = true;
					specsResultList.add(parentInfo);

					for (ProductSpecsInfo item : child) {
						if (!item.isChoose) {
							item.isChoose = true;
							specsResultList.add(item);
						}
					}
				}
				expandableListAdapter.notifyDataSetChanged();
			}

			@Override
			public void secondCallBack(int groupPosition, int childPosition) {
				ProductSpecsInfo parentInfo = specsList.get(groupPosition);
				List<ProductSpecsInfo> listSecond = parentInfo.getChildren();
				ProductSpecsInfo info = listSecond.get(childPosition);
				if (info.isChoose) {

					if (parentInfo.isChoose) {
						parentInfo.isChoose = false;
						specsResultList.remove(parentInfo);
					}

					info.isChoose = false;
					specsResultList.remove(info);
				} else {
					info.isChoose = true;
					specsResultList.add(info);

					int num = listSecond.stream().filter(item -> {
						return item.isChoose;
					}).collect(Collectors.toList()).size();

					if (num == listSecond.size()) {
						parentInfo.isChoose = true;
						specsResultList.add(parentInfo);
					}
				}
				expandableListAdapter.notifyDataSetChanged();
			}

			@Override
			public void thirdCallBack(int groupPosition, int childPosition, int itemPosition) {
			}
		});

		popupspecs = build32Popup(contentView);
		// Dismissal resets the working list to a copy of the confirmed list.
		popupspecs.setOnDismissListener(() -> {
			specsResultList = new ArrayList<>(specsResultOKList);
			backgroundAlpha(1f);
		});
	}

	// 选择服务类别
	private void buildTypePopup() {
		// Single-select list of categories, each row showing its children's names joined with "、".
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);

		ListView listView = (ListView) contentView.findViewById(R.id.list_view);
		TextView btn_cancel = (TextView) contentView.findViewById(R.id.btn_cancel);
		TextView btn_ok = (TextView) contentView.findViewById(R.id.btn_ok);

		// Confirming a category empties both item selections and the item label, because the items
		// belong to the previous category. serviceSecondList then becomes the new category's
		// children, or an empty list if nothing was picked.
		btn_ok.setOnClickListener(arg0 -> {
			resultOKList = new ArrayList<>();
			resultList = new ArrayList<>();
			aq.id(R.id.tv_choose_fwxm).text("");
			typeOK = type;
			if (typeOK == null) {
				aq.id(R.id.tv_choose_fwlb).text("");
				serviceSecondList = new ArrayList<>();
			} else {
				aq.id(R.id.tv_choose_fwlb).text(typeOK.name);
				serviceSecondList = typeOK.getChildren();
			}
			typePopupWindow.dismiss();
		});

		btn_cancel.setOnClickListener(arg0 -> {
			typePopupWindow.dismiss();
		});

		BaseListAdapter<ChildrenInfo> adapter = new BaseListAdapter<ChildrenInfo>(this.mContext, serviceTypeList, R.layout.listview_item2) {

			@Override
			public void getView(BaseViewHolder helper, int position, List<ChildrenInfo> mData, ChildrenInfo item) {
				helper.setText(R.id.id_text, item.name);
				StringBuilder builder = new StringBuilder();
				for (ChildrenInfo info : item.getChildren()) {
					builder.append(info.name).append("、");
				}
				helper.setText(R.id.id_text_next, builder.toString());

				CheckBox checkbox = (CheckBox) helper.getView(R.id.id_checkbox);

				// The checkbox follows the pending type by id, not the row's isChoose flag.
				checkbox.setChecked(type != null && type.id.equals(item.id));
			}
		};

		listView.setAdapter(adapter);
		// Clears every other isChoose flag so only one row is flagged, then records the row as the
		// pending type.
		listView.setOnItemClickListener((parent, view, position, id) -> {
			serviceTypeList.stream().filter(item -> {
				return item.isChoose;
			}).forEach(item2 -> {
				item2.isChoose = false;
			});

			serviceTypeList.get(position).isChoose = true;
			adapter.notityAdapter(serviceTypeList);
			type = serviceTypeList.get(position);
		});

		typePopupWindow = buildPopup(contentView);
		// Restores the pending choice to the confirmed one, so a pick closed without OK is
		// forgotten.
		typePopupWindow.setOnDismissListener(() -> {
			type = typeOK;
			backgroundAlpha(1f);
		});
	}

	// 选择服务项目
	private void buildExpandablePopup() {

		// Resets all flags and replaces null children with empty lists, because every later stream
		// over children assumes a list.
		serviceSecondList.forEach(item -> {
			item.isChoose = false;
			if (item.getChildren() == null) {
				item.children = new ArrayList<>();
			}
			item.getChildren().stream().filter(item2 -> {
				return item2.isChoose;
			}).forEach(item3 -> {
				item3.isChoose = false;
			});
		});
		serviceSecondList.forEach(item -> {
			if (item.getChildren() == null) {
				item.children = new ArrayList<>();
			}
			// A group counts as chosen only when every one of its children is in resultOKList,
			// matched by id. With 3 children and 3 confirmed it is chosen; with 2 of 3 it is not.
			// A group with no children is chosen only when it was picked itself.
			item.isChoose = item.getChildren().isEmpty() ? resultOKList.stream().filter(item3 -> item3.id.equals(item.id)).collect(Collectors.toList()).size() > 0 : item.getChildren().stream().filter(item2 -> {
				List<ChildrenInfo> coll = resultOKList.stream().filter(item3 -> {
					return item3.id.equals(item2.id);
				}).collect(Collectors.toList());
				return coll.size() > 0;
			}).peek(item4 -> {
				// Flags each child found in resultOKList as it passes. The trailing collect forces
				// the peek to run, and its count is compared with the number of children.
				item4.isChoose = true;
			}).collect(Collectors.toList()).size() == item.getChildren().size();
		});

		// Seeds the working list from the confirmed one so reopening and pressing OK keeps the
		// selection.
		if (!resultOKList.isEmpty()) {
			resultList = new ArrayList<>();
			resultList.addAll(resultOKList);
		}

		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);

		ExpandableListView expandableListView = (ExpandableListView) contentView.findViewById(R.id.exlistview);
		TextView btn_cancel = (TextView) contentView.findViewById(R.id.btn_cancel);
		TextView btn_ok = (TextView) contentView.findViewById(R.id.btn_ok);

		btn_ok.setOnClickListener(arg0 -> {
			resultOKList = new ArrayList<>();
			resultOKList.addAll(resultList);
			// 选择服务项目
			if (resultOKList.isEmpty()) {
				aq.id(R.id.tv_choose_fwxm).text("");
			} else {
				StringBuilder builder = new StringBuilder();
				for (ChildrenInfo info : resultOKList) {
					builder.append(info.name).append(",");
				}
				aq.id(R.id.tv_choose_fwxm).text(builder.subSequence(0, builder.length() - 1));
			}
			resultList = new ArrayList<>();
			popupSecond.dismiss();
		});

		btn_cancel.setOnClickListener(arg0 -> {
			resultList = new ArrayList<>();
			popupSecond.dismiss();
		});

		MyExpandableListAdapter expandableListAdapter = new MyExpandableListAdapter(this.mContext);
		expandableListAdapter.setData(serviceSecondList);
		expandableListView.setAdapter(expandableListAdapter);
		// With nothing confirmed, the first group is expanded. Otherwise each group holding a
		// chosen child is expanded, and the flag is reset after each group. An AtomicBoolean is
		// used because a lambda can only capture effectively final locals.
		if (resultOKList.isEmpty()) {
			expandableListView.expandGroup(0);
		} else {
			AtomicBoolean ab = new AtomicBoolean(false);
			for (int i = 0; i < serviceSecondList.size(); i++) {
				serviceSecondList.get(i).getChildren().forEach(item -> {
					if (item.isChoose) {
						ab.set(true);
					}
				});
				if (ab.get()) {
					expandableListView.expandGroup(i);
					ab.set(false);
				}
			}
		}

		expandableListAdapter.setExpandableListClickListener(new ExpandableListClickListener() {

			@Override
			public void parentCallBack(int groupPosition) {
				ChildrenInfo parentInfo = serviceSecondList.get(groupPosition);
				List<ChildrenInfo> child = parentInfo.getChildren();
				if (parentInfo.isChoose) {
					parentInfo.isChoose = false;
					resultList.remove(parentInfo);
					for (ChildrenInfo item : child) {
						if (item.isChoose) {
							item.isChoose = false;
							resultList.remove(item);
						}
					}
				} else {
					parentInfo.isChoose = true;
					resultList.add(parentInfo);
					for (ChildrenInfo item : child) {
						if (!item.isChoose) {
							item.isChoose = true;
							resultList.add(item);
						}
					}
				}
				expandableListAdapter.notifyDataSetChanged();
			}

			@Override
			public void secondCallBack(int groupPosition, int childPosition) {
			}

			@Override
			public void thirdCallBack(int groupPosition, int childPosition, int itemPosition) {
			}
		});

		// Child taps come through the list view rather than the adapter callback. They follow the
		// same rule: deselecting clears the group, and completing the siblings selects it.
		// Returning false leaves the click unconsumed.
		expandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
			ChildrenInfo parentInfo = serviceSecondList.get(groupPosition);
			List<ChildrenInfo> listSecond = parentInfo.getChildren();
			ChildrenInfo info = listSecond.get(childPosition);
			if (info.isChoose) {

				if (parentInfo.isChoose) {
					parentInfo.isChoose = false;
					resultList.remove(parentInfo);
				}

				info.isChoose = false;
				resultList.remove(info);
			} else {
				info.isChoose = true;
				resultList.add(info);

				int num = listSecond.stream().filter(item -> {
					return item.isChoose;
				}).collect(Collectors.toList()).size();

				if (num == listSecond.size()) {
					parentInfo.isChoose = true;
					resultList.add(parentInfo);
				}
			}
			expandableListAdapter.notifyDataSetChanged();
			return false;
		});

		// This popup is fixed at four fifths of the window height, so a 2000 px window gives 1600
		// px. The other popups wrap their content.
		popupSecond = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(ReleaseServiceActivity.this) * 4 / 5);

		popupSecond.setFocusable(true);

		popupSecond.setOutsideTouchable(true);

		popupSecond.setBackgroundDrawable(new BitmapDrawable());

		popupSecond.setAnimationStyle(R.style.AnimBottom);

		popupSecond.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

		backgroundAlpha(0.5f);

		// Dismissal resets the working list to a copy of the confirmed list.
		popupSecond.setOnDismissListener(() -> {
			resultList = new ArrayList<>(resultOKList);
			backgroundAlpha(1f);
		});
	}

	/**
	 * Creates a full-width bottom popup, shows it immediately and dims the screen to 0.5. Each
	 * caller sets a dismiss listener that restores alpha 1.
	 */
	private PopupWindow buildPopup(View contentView) {

		PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);

		popupWindow.setOutsideTouchable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setAnimationStyle(R.style.AnimBottom);

		popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

		backgroundAlpha(0.5f);

		return popupWindow;
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, including the return from the city picker: it
		// rebuilds the gallery config and re-reads the area selection.
		super.onResume();

		initGallery();

		areaInfoList = new ArrayList<>();
		areaInfoList.addAll(MyApplication.getInstance().areaInfoList);

		int areaCount = 0, hospitalCount = 0;

		// Counts chosen second-level areas, plus chosen third-level entries under chosen areas
		// only. Example: two chosen cities, one with 3 chosen entries, shows "2个地区" and "3家医院".
		for (AreaInfo info : areaInfoList) {
			if (info.getChildren() != null) {
				for (AreaInfo info2 : info.getChildren()) {
					if (info2.isChoose) {
						areaCount++;
						if (info2.getChildren() != null) {
							for (AreaInfo info3 : info2.getChildren()) {
								if (info3.isChoose) {
									hospitalCount++;
								}
							}
						}
					}
				}
			}
		}

		// Zero chosen areas shows the same nationwide label that buildMap sends in that case.
		aq.id(R.id.tv_choose_area).text(areaCount == 0 ? "全国" : (areaCount + "个地区"));

		aq.id(R.id.tv_choose_hospital).text(hospitalCount == 0 ? "" : (hospitalCount + "家医院"));
	}

	@Override
	protected void onDestroy() {
		// Clears the selection on the shared app-wide area list and drops each second-level
		// children list, so the next screen starts with nothing chosen. Every top-level item must
		// have a non-null children list.
		super.onDestroy();
		if (MyApplication.getInstance().areaInfoList != null) {
			MyApplication.getInstance().areaInfoList.forEach(item -> {
				item.isChoose = false;
				item.getChildren().forEach(item2 -> {
					item2.isChoose = false;
					item2.children = null;
				});
			});
		}
	}

	private void buildImages() {
		// Shows the current cover image count against a total of 6.
		aq.id(R.id.img_release_count).text(images.size() + "/6");
	}

	// 服务及工艺流程
	private List<ViewInfo> imgList;

	/**
	 * Hides the add button once more than four images exist, so the fifth fills the last slot. It
	 * then hides all slots and shows one per image in order.
	 */
	private void buildServerImages() {
		aq.id(R.id.img_add).visibility(serverProduceImages.size() > 4 ? View.GONE : View.VISIBLE);

		imgList.forEach(item -> {
			item.la.setVisibility(View.GONE);
		});

		for (int i = 0; i < serverProduceImages.size(); i++) {
			imgList.get(i).la.setVisibility(View.VISIBLE);
			ImageLoadHelper.getInstance().load(imgList.get(i).img, serverProduceImages.get(i).ossUrl);

			ImageView img = imgList.get(i).close;
			// The tag carries the image's index. Removing an image and rebuilding re-tags the
			// rest; for example, removing index 1 of 3 moves the old index 2 into slot 1.
			img.setTag(i);
			img.setOnClickListener(arg0 -> {
				int loc = (int) arg0.getTag();
				serverProduceImages.remove(loc);
				buildServerImages();
			});
		}
	}

	/**
	 * Rewrites the picked file in place as a JPEG at quality 40. The original path is returned
	 * on success, and null when compression fails.
	 */
	private String save(String fileName) {
		try {
			Bitmap photo = PictureUtil.getSmallBitmap(fileName);
			File file = new File(fileName);
			// Opening the stream truncates the original file before compress writes into it;
			// try-with-resources closes it even on the early return.
			try (FileOutputStream fos = new FileOutputStream(file)) {
				if (!photo.compress(Bitmap.CompressFormat.JPEG, 40, fos)) {
					return null;
				}
			}
		} catch (Exception e) {
			return null;
		}
		return fileName;
	}

	/**
	 * Built in initGallery on each resume and reused by setCamera when the gallery opens.
	 */
	public GalleryConfig galleryConfig;

	/**
	 * Each picked path is recompressed in place and then uploaded in its own request. A path whose
	 * compression returns null is skipped without a message.
	 */
	private void initGallery() {

		IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {

			@Override
			public void onSuccess(List<String> photoList) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				photoList.forEach(item -> {
					String path = save(item);
					if (path != null) {
						uploadImg(path);
					}
				});
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onStart() {

			}
		};

		// Multi-select starts at 5; the click handler below lowers the limit to the slots still
		// free.
		galleryConfig = new GalleryConfig.Builder().imageLoader(new GlideImageLoader()) // ImageLoader 加载框架
				.iHandlerCallBack(iHandlerCallBack) // 监听接口
				.crop(false) // 不开启裁切
				.multiSelect(true, 5) // 是否开启多选
				.isShowCamera(true) // 是否显示相机按钮
				.filePath("/iyxcCache/image/") // 图片存放路径
				.build();

		// The limit is recomputed on each tap from the images already uploaded: with 3 uploaded,
		// at most 2 more can be picked. The permission check then decides whether the gallery
		// opens.
		aq.id(R.id.img_add).clicked(arg0 -> {
			galleryConfig.getBuilder().maxSize(5 - serverProduceImages.size()).build();
			initPermissions();
		});
	}

	private PermissionsManager mPermissionsManager;

	/**
	 * Builds a fresh manager for each check. Granted or ignored results open the gallery; missing
	 * camera permission shows a dialog whose button opens the app settings.
	 */
	private void initPermissions() {
		// 获得普通权限的管理器
		mPermissionsManager = new PermissionsManager(this) {
			@Override
			public void authorized(int requestCode) {
				setCamera();
			}

			@Override
			public void noAuthorization(int requestCode, String[] lacksPermissions) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ReleaseServiceActivity.this);
				builder.setTitle("提示");
				builder.setMessage("缺少相机权限");
				builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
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
		// 检查相机权限
		mPermissionsManager.checkPermissions(100, new String[] { Manifest.permission.CAMERA });
	}

	/**
	 * Opens the gallery with the config built in initGallery.
	 */
	private void setCamera() {
		GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
	}

	/**
	 * Request code 100 matches the code passed to checkPermissions. The manager field was set by
	 * initPermissions before any request could be made.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 100: {
				// 通过Manager来重新检查权限
				mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
				break;
			}
		}
	}

	/**
	 * 上传图片
	 * @param path
	 */
	public void uploadImg(String path) {
		// Posts one file as multipart data with type 5. On success the first returned entry
		// becomes an ImagesInfo and is appended to serverProduceImages, and the slots are redrawn.
		// Each upload shows and dismisses its own progress dialog.
		showProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("file", new File(path));
		map.put("type", 5);
		AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				dismissProgressDialog();
				if (object != null) {
					BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
					}, StringUtils.toString(object));
					if (baseJSonResult == null) {
						return;
					}
					if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
						List<MyFileInfo> list = (List<MyFileInfo>) baseJSonResult.getData();
						// 图片转 ImagesInfo
						ImagesInfo imagesInfo = new ImagesInfo();
						// ossUrl, the download path, is what the slots load; url keeps the storage
						// path sent to the server.
						imagesInfo.ossUrl = list.get(0).fileDownloadPath;
						imagesInfo.url = list.get(0).fileStoragePath;
						serverProduceImages.add(imagesInfo);
						buildServerImages();
					} else {
						showMsg(baseJSonResult.getInfo());
					}
				} else {
					showMsg(getString(R.string.msg_http));
				}
			}
		};
		HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload, map, ajaxCallback);
	}
}
