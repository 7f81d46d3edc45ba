/*
 * Loads the reference data behind a filter panel and turns it into a tree of ChildrenInfo entries.
 * bind starts one chain of requests, and each stage stores its response in a field. The final
 * stage sets areaInfoList, and a non-null areaInfoList is what bind and changeProduct treat as
 * "loaded". buildList clears and refills the single shared list for the current product type and
 * the isDaiLi role, then hands that same list instance to the registered callback. changeProduct
 * may be called before loading finishes; the stored type is then used when the load completes.
 */
package com.ralvador.app.pairing.newest.manager;

import android.util.Log;

import com.google.gson.Gson;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.AttributeInfo;
import com.ralvador.app.pairing.old.bean.CardDetailEntity;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.EnumsInfo;
import com.ralvador.app.pairing.old.bean.ProductSpecsInfo;
import com.ralvador.app.pairing.old.bean.VTInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.AOSUtils;
import com.ralvador.app.pairing.old.tools.Callback;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选数据加载管理。
 */
public class FilterDataManager {
	
	/**
	 * Process-wide singleton. Filter data is loaded on bind until a load succeeds, and the built list is
	 * rebuilt in place whenever the product type changes.
	 */
	private static final String TAG = "FilterDataManager";
	
	/**
	 * Holder idiom: the instance is created on the first call, and class initialization makes that
	 * creation happen once.
	 */
	public static FilterDataManager getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private FilterDataManager() {
	}
	
	private static class SingletonHolder {
		private static final FilterDataManager INSTANCE = new FilterDataManager();
	}
	
	/**
	 * Used only to build the transformer and observer of a load. It is cleared on success, so the
	 * singleton holds no reference to it afterwards.
	 */
	private BaseActivity activity;
	/**
	 * Single listener; setting a new one replaces the old. It receives the shared list on every
	 * build.
	 */
	private Callback<List<ChildrenInfo>> onDataCallback;
	/**
	 * Last product type passed to changeProduct, 0 until then; the build that follows a successful
	 * load uses it.
	 */
	private int type = 0;
	
	//筛选属性列表
	private List<AreaInfo> areaInfoList;
	private List<AttributeInfo> machineAttributeList;
	private List<AttributeInfo> medicineAttributeList;
	private EnumsInfo enumsInfo;
	/**
	 * Used directly as the children of the department entry, so its isChoose flags carry over from
	 * one build to the next unless reset.
	 */
	private List<ChildrenInfo> departmentInfos;
	private List<CardDetailEntity.QualificationsDTO> qualificationsDTOS;
	
	/**
	 * Converted once from the enums response and reused as children on every build, which is why
	 * setUpCommon clears their selection flags first.
	 */
	private List<ChildrenInfo> taxesTypeList;
	private List<ChildrenInfo> staffSizeList;
	private List<ChildrenInfo> establishTimes;
	private List<ProductSpecsInfo> machineProductList;
	private List<ProductSpecsInfo> medicineProductList;
	
	//构建出来的筛选列表
	private List<ChildrenInfo> list = new ArrayList<>();
	
	public void bind(BaseActivity activity) {
		// A bind starts the load until one has succeeded. Later binds then do nothing.
		if (areaInfoList != null) return;
		// Stored before initDatas because the transformer and observer are built from it when the
		// chain is subscribed.
		this.activity = activity;
		
		initDatas();
	}
	
	/**
	 * If a list has already been built, the new callback gets it immediately; otherwise it waits
	 * for the next buildList.
	 */
	public void setOnDataCallback(Callback<List<ChildrenInfo>> onDataCallback) {
		this.onDataCallback = onDataCallback;
		
		if (list != null && !list.isEmpty() && onDataCallback != null) {
			onDataCallback.callback(list);
		}
	}
	
	private void initDatas() {
		HttpService httpService = RetrofitManager.getInstance().create(HttpService.class);
		
		//枚举
		Observable<Root<EnumsInfo>> enums = httpService.getEnums();
		
		// Stages run in sequence, and each flatMap stores the previous response before issuing the
		// next request: enums, departments, qualifications, product specs for 1 then 2, product
		// attributes for 1 then 2, and finally the medicine category list. Only the last response
		// reaches onSuccess. If the chain ends before that, areaInfoList stays null and the next
		// bind starts over from the enums.
		enums.flatMap(new Function<Root<EnumsInfo>, ObservableSource<Root<List<ChildrenInfo>>>>() {
			@Override
			public ObservableSource<Root<List<ChildrenInfo>>> apply(Root<EnumsInfo> enumsInfoRoot) throws Exception {
				enumsInfo = enumsInfoRoot.getData();
				// The same EnumsInfo object is stored both here and app-wide, so the userType list
				// set below is visible through both references.
				MyApplication.getInstance().enumsInfo = enumsInfo;
				
				//添加CBO账户类型：MAH/CBO
				List<VTInfo> list = new ArrayList<>();
				// The two user types get values 1 and 2, the same ids the publisher-identity
				// filter in buildList uses for CBO and MAH.
				list.add(new VTInfo(1, "综合服务商（CBO）"));
				list.add(new VTInfo(2, "药械上市许可持有人（MAH）"));
				MyApplication.getInstance().enumsInfo.userType = list;
				
				// Converted once here; buildList reuses these lists rather than converting them
				// again.
				taxesTypeList = vtToChild(enumsInfo.taxesType);
				staffSizeList = vtToChild(enumsInfo.staffSize);
				establishTimes = vtToChild(enumsInfo.establishTime);
				
				//继续查科室
				return httpService.getDepartment();
			}
		}).flatMap(new Function<Root<List<ChildrenInfo>>, ObservableSource<Root<List<CardDetailEntity.QualificationsDTO>>>>() {
			@Override
			public ObservableSource<Root<List<CardDetailEntity.QualificationsDTO>>> apply(Root<List<ChildrenInfo>> departmentInfoRoot) throws Exception {
				departmentInfos = departmentInfoRoot.getData();
				
				//继续查资质
				return httpService.getQualificationList();
			}
		}).flatMap(new Function<Root<List<CardDetailEntity.QualificationsDTO>>, ObservableSource<Root<List<ProductSpecsInfo>>>>() {
			@Override
			public ObservableSource<Root<List<ProductSpecsInfo>>> apply(Root<List<CardDetailEntity.QualificationsDTO>> qualificationsDTOSRoot) throws Exception {
				qualificationsDTOS = qualificationsDTOSRoot.getData();
				
				//继续查服务-药品-产品规格
				return httpService.getProductSpecs(1);
			}
		}).flatMap(new Function<Root<List<ProductSpecsInfo>>, ObservableSource<Root<List<ProductSpecsInfo>>>>() {
			@Override
			public ObservableSource<Root<List<ProductSpecsInfo>>> apply(Root<List<ProductSpecsInfo>> productSpecsInfoRoot) throws Exception {
				medicineProductList = productSpecsInfoRoot.getData();
				
				//继续查服务-器械-管理类别
				return httpService.getProductSpecs(2);
			}
		}).flatMap(new Function<Root<List<ProductSpecsInfo>>, ObservableSource<Root<List<AttributeInfo>>>>() {
			@Override
			public ObservableSource<Root<List<AttributeInfo>>> apply(Root<List<ProductSpecsInfo>> productSpecsInfoRoot) throws Exception {
				machineProductList = productSpecsInfoRoot.getData();
				
				//继续查服务-药品-产品属性
				return httpService.getProductAttribute(1);
			}
		}).flatMap(new Function<Root<List<AttributeInfo>>, ObservableSource<Root<List<AttributeInfo>>>>() {
			@Override
			public ObservableSource<Root<List<AttributeInfo>>> apply(Root<List<AttributeInfo>> medcineAttributeInfoRoot) throws Exception {
				medicineAttributeList = medcineAttributeInfoRoot.getData();
				
				//继续查服务-器械-产品属性
				return httpService.getProductAttribute(2);
			}
		}).flatMap(new Function<Root<List<AttributeInfo>>, ObservableSource<Root<List<AreaInfo>>>>() {
			@Override
			public ObservableSource<Root<List<AreaInfo>>> apply(Root<List<AttributeInfo>> machineAttributeInfoRoot) throws Exception {
				machineAttributeList = machineAttributeInfoRoot.getData();
				
				//最后查服务-药品-药品类别
				return httpService.getMedicineCategory();
			}
		}).compose(new HttpTransformer<>(activity)).subscribe(new HttpObserver<List<AreaInfo>>(activity) {
			
			@Override
			public void onSuccess(Root<List<AreaInfo>> baseObject) {
				// Set last, so a non-null areaInfoList means every earlier field has been filled.
				areaInfoList = baseObject.getData();
				activity = null;
				
				// Builds with the stored type, so a changeProduct call made during loading still
				// takes effect.
				buildList(type);
			}
		});
	}
	
	/**
	 * 生成用户筛选列表数据
	 *
	 * @param productType 产品类型，0-啥也不是，1-药品，2-器械
	 */
	private void buildList(int productType) {
		// Cleared and refilled in place, so any holder of this list from getList or an earlier
		// callback sees the new content.
		list.clear();
		
		boolean daiLi = AOSUtils.isDaiLi();
		
		// Department entries are shared across builds, so their selections are cleared here,
		// nested children included.
		resetChildren(departmentInfos);
		
		//非代理：产品筛选项 + 服务商共同筛选项
		if (!daiLi) {
			ChildrenInfo info = new ChildrenInfo();
			info.setName("产品适用科室");
			info.setType(3);
			info.setChildren(departmentInfos);
			list.add(info);
			
			if (productType == 1) {
				//医疗服务-药品-剂型
				info = new ChildrenInfo();
				info.setName("药品剂型");
				info.setType(3);
				info.setChildren(getProductSpecsInfo(medicineProductList));
				list.add(info);
			}
			
			if (productType == 2) {
				//医疗服务-管理类别
				info = new ChildrenInfo();
				info.setName("医械管理类别");
				info.setType(2);
				info.setChildren(getProductSpecsInfo(machineProductList));
				list.add(info);
			}
			
			if (productType == 0) {
				//不显示产品属性
			} else {
				info = new ChildrenInfo();
				info.setName("产品属性");
				info.setType(2);
				info.setSingleChoose(false);
				// Any non-zero type other than 1 takes the machine attribute list; for example,
				// type 3 would show the device attributes.
				if (productType == 1) {
					info.setChildren(getAttributeInfo(medicineAttributeList));
				} else {
					info.setChildren(getAttributeInfo(machineAttributeList));
				}
				list.add(info);
			}
			
			if (productType == 1) {
				//医疗服务-药品-药品类别
				info = new ChildrenInfo();
				info.setName("药品类别");
				info.setType(3);
				info.setChildren(getAreaInfoList(areaInfoList));
				list.add(info);
			}
			
			setUpCommon(list);
		}
		//代理：产品筛选项 + 发布者身份
		else {
			// Same product entries under a different department label, followed by a
			// publisher-identity entry instead of the common ones. That gives 2 entries for type
			// 0, 5 for type 1 and 4 for type 2.
			ChildrenInfo info = new ChildrenInfo();
			info.setName("产品科室");
			info.setType(3);
			info.setChildren(departmentInfos);
			list.add(info);
			
			if (productType == 1) {
				//医疗服务-药品-剂型
				info = new ChildrenInfo();
				info.setName("药品剂型");
				info.setType(3);
				info.setChildren(getProductSpecsInfo(medicineProductList));
				list.add(info);
			}
			
			if (productType == 2) {
				//医疗服务-管理类别
				info = new ChildrenInfo();
				info.setName("医械管理类别");
				info.setType(2);
				info.setChildren(getProductSpecsInfo(machineProductList));
				list.add(info);
			}
			
			if (productType == 0) {
				//不显示产品属性
			} else {
				info = new ChildrenInfo();
				info.setName("产品属性");
				info.setType(2);
				info.setSingleChoose(false);
				if (productType == 1) {
					info.setChildren(getAttributeInfo(medicineAttributeList));
				} else {
					info.setChildren(getAttributeInfo(machineAttributeList));
				}
				list.add(info);
			}
			
			if (productType == 1) {
				//医疗服务-药品-药品类别
				info = new ChildrenInfo();
				info.setName("药品类别");
				info.setType(3);
				info.setChildren(getAreaInfoList(areaInfoList));
				list.add(info);
			}
			
			//添加CBO/MAH筛选
			info = new ChildrenInfo();
			info.setName("发布者身份");
			info.setType(1);
			// This local list shadows the field inside this block, hence this.list below.
			ArrayList<ChildrenInfo> list = new ArrayList<>();
			ChildrenInfo children = new ChildrenInfo();
			children.setId(1);
			children.setName("CBO");
			list.add(children);
			children = new ChildrenInfo();
			children.setId(2);
			children.setName("MAH");
			list.add(children);
			info.setChildren(list);
			this.list.add(info);
		}
		
		// Serializes the whole list with Gson on every build.
		Log.e(TAG, "数据加载完成：\n" + new Gson().toJson(this.list));
		
		// Here list refers to the field again, so the callback gets the shared instance, not a
		// copy.
		if (onDataCallback != null) onDataCallback.callback(list);
	}
	
	/**
	 * 调整产品类型
	 *
	 * @param type 产品类型，0-啥也不是，1-药品，2-器械
	 */
	public void changeProduct(int type) {
		// Stored even before loading finishes; without data the build is deferred to onSuccess.
		this.type = type;
		
		if (areaInfoList != null) {
			buildList(type);
		}
	}
	
	/**
	 * 设置服务商共同的筛选数据
	 */
	private void setUpCommon(List<ChildrenInfo> list) {
		//初始化
		resetChildren(taxesTypeList);
		resetChildren(staffSizeList);
		resetChildren(establishTimes);
		
		//服务商纳税人类型
		ChildrenInfo info = new ChildrenInfo();
		// Multi-choice; the staff size and establishment time entries below are single-choice.
		info.setName("服务商纳税人类型");
		info.setType(2);
		info.setSingleChoose(false);
		info.setChildren(taxesTypeList);
		list.add(info);
		
		//服务商人员规模
		info = new ChildrenInfo();
		info.setName("服务商人员规模");
		info.setType(2);
		info.setSingleChoose(true);
		info.setChildren(staffSizeList);
		list.add(info);
		
		//服务商经营年限
		info = new ChildrenInfo();
		info.setName("服务商经营年限");
		info.setType(2);
		info.setSingleChoose(true);
		info.setChildren(establishTimes);
		list.add(info);
		
		//服务商资质
		info = new ChildrenInfo();
		info.setName("服务商资质");
		info.setType(2);
		info.setSingleChoose(false);
		// Qualification children are rebuilt from the DTOs on every build, so they need no reset.
		info.setChildren(qualificationToChild());
		list.add(info);
	}
	
	/**
	 * Recursively clears isChoose at every depth; null or empty lists are skipped.
	 */
	private void resetChildren(List<ChildrenInfo> list) {
		if (list != null && !list.isEmpty()) {
			for (ChildrenInfo childrenInfo : list) {
				childrenInfo.isChoose = false;
				if (childrenInfo.getChildren() != null) {
					resetChildren(childrenInfo.getChildren());
				}
			}
		}
	}
	
	/**
	 * Returns the live shared list, which later builds clear and refill.
	 */
	public List<ChildrenInfo> getList() {
		return list;
	}
	
	/**
	 * 资质列表，转换成筛选数据列表
	 */
	private List<ChildrenInfo> qualificationToChild() {
		List<ChildrenInfo> childrenInfos = new ArrayList<>();
		// Copies only name and id, in input order.
		for (int i = 0; i < qualificationsDTOS.size(); i++) {
			CardDetailEntity.QualificationsDTO dto = qualificationsDTOS.get(i);
			ChildrenInfo info = new ChildrenInfo();
			info.setName(dto.getName());
			info.setId(dto.getId());
			childrenInfos.add(info);
		}
		return childrenInfos;
	}
	
	/**
	 * Maps val to id and title to name, in input order.
	 */
	private List<ChildrenInfo> vtToChild(List<VTInfo> list) {
		List<ChildrenInfo> childrenInfos = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			VTInfo info = list.get(i);
			ChildrenInfo childrenInfo = new ChildrenInfo();
			childrenInfo.id = info.val;
			childrenInfo.name = info.title;
			childrenInfos.add(childrenInfo);
		}
		
		return childrenInfos;
	}
	
	/**
	 * Recursive copy of name and id. Children are set only when the source node has a non-empty
	 * child list; otherwise the child list is left unset.
	 */
	private List<ChildrenInfo> getAreaInfoList(List<AreaInfo> list) {
		List<ChildrenInfo> childrenInfos = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			AreaInfo info = list.get(i);
			ChildrenInfo childrenInfo = new ChildrenInfo();
			childrenInfo.setName(info.name);
			childrenInfo.setId(info.id);
			childrenInfos.add(childrenInfo);
			
			if (info.getChildren() != null && !info.getChildren().isEmpty()) {
				List<ChildrenInfo> childList = getAreaInfoList(info.getChildren());
				childrenInfo.setChildren(childList);
			}
		}
		
		return childrenInfos;
	}
	
	/**
	 * Flat copy: only name and id are carried over, with no nested children.
	 */
	private List<ChildrenInfo> getAttributeInfo(List<AttributeInfo> list) {
		List<ChildrenInfo> childrenInfos = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			AttributeInfo info = list.get(i);
			ChildrenInfo childrenInfo = new ChildrenInfo();
			childrenInfo.setName(info.name);
			childrenInfo.setId(info.id);
			childrenInfos.add(childrenInfo);
		}
		
		return childrenInfos;
	}
	
	/**
	 * Recursive in the same way as getAreaInfoList; it serves the dosage-form and
	 * management-category trees.
	 */
	private List<ChildrenInfo> getProductSpecsInfo(List<ProductSpecsInfo> list) {
		List<ChildrenInfo> childrenInfos = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			ProductSpecsInfo info = list.get(i);
			ChildrenInfo childrenInfo = new ChildrenInfo();
			childrenInfo.setName(info.name);
			childrenInfo.setId(info.id);
			childrenInfos.add(childrenInfo);
			
			if (info.getChildren() != null && !info.getChildren().isEmpty()) {
				List<ChildrenInfo> childList = getProductSpecsInfo(info.getChildren());
				childrenInfo.setChildren(childList);
			}
		}
		
		return childrenInfos;
	}
	
}
