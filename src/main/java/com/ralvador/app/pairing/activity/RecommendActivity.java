/*
 * Shows a searchable, paged list of shops and lets the user narrow it with four header menus: a
 * sort dropdown, a three-level category tree, an area picker and a side panel of extra filters.
 * Each filter keeps a working selection that the user edits inside its popup and a committed
 * selection that a confirm action copies over. getPageData reads only the committed values when it
 * builds the request. Every filter change ends by calling autoRefresh on the pull-to-refresh
 * layout, whose listener is this activity. Category and area trees are cached on MyApplication and
 * fetched only when that cache is empty. buildPopup must create the expandable list before
 * initData fills it.
 */
package com.ralvador.app.pairing.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.adapter.MyExpandableListAdapter2;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.AreaInfo;
import com.ralvador.app.pairing.bean.ChildrenInfo;
import com.ralvador.app.pairing.bean.EnumsInfo;
import com.ralvador.app.pairing.bean.KVInfo;
import com.ralvador.app.pairing.bean.ServiceFollowInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.ResUtils;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.SingleOptionsPicker;
import com.ralvador.app.pairing.view.pulltorefresh.OnPullRefreshListener;
import com.ralvador.app.pairing.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**为我推荐
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener
        ,OnPullRefreshListener, ExpandableListClickListener {

    private PullToRefreshLayout ptrlList;
    private RecyclerView recyclerView;
    /**
     * Page number sent as pageNum. onRefresh resets it to 1, onLoadMore increments it, and a
     * failed load-more steps it back so the same page is requested again.
     */
    private int page=1;
    /**
     * Shared by the category popup and the more-filters popup; each build replaces the reference,
     * and the click handlers inside each popup dismiss whichever window it currently holds.
     */
    private PopupWindow popupWindow;
    //分类筛选
    private MyExpandableListAdapter2 adapter;
    /**
     * Created in buildPopup and used by initData, so initData cannot run before the category popup
     * has been built.
     */
    private ExpandableListView exTypeListView;
    /**
     * Three-level category tree. After loading it is the same list object as the application
     * cache, so its isChoose flags stay set between openings until onClick clears them.
     */
    private List<ChildrenInfo> serviceTypeList=new ArrayList<>();
    /**
     * Working leaf selection edited by the three tree callbacks. It is dropped unless one of the
     * two category popup buttons copies it into resultOKList.
     */
    private List<ChildrenInfo> resultList=new ArrayList<>();//选中
    /**
     * Committed leaf selection; its ids are sent as shopServiceIds and initData rebuilds the
     * tree's check flags from it.
     */
    private List<ChildrenInfo> resultOKList=new ArrayList<>();//选中OK

    /**
     * Sort dropdown, kept separate from popupWindow so its own row handlers can dismiss it.
     */
    private PopupWindow popupWindow1;
    /**
     * Sort choice 1 to 5, set by the five rows of the sort popup and sent as sortValue; 1 is the
     * default.
     */
    private int menu1=1;//排序
    /**
     * Category match mode sent as part: 0 after the "同时满足" button, 1 after the "单项满足" button.
     */
    private int part=1;//条件

    /**
     * Sent as keywords. It changes only when the keyboard's search action fires, not while the
     * user types.
     */
    private String searchKey="";
    /**
     * Picker source: a synthetic "全部" entry followed by the cached area tree.
     */
    private List<AreaInfo> areaInfoList=new ArrayList<>();
    /**
     * Area id sent as areaId; 0 is the id of the synthetic "全部" entry.
     */
    private Integer areaId=0;//地址id

    @Override
    public void init() {
        setContentView(R.layout.activity_recommend);
        setTitleValue("为我推荐");

        // Loaded at start so the qualification grid has entries. No progress dialog is shown, and
        // the grid shows whatever qualificationList holds when the panel opens, which is empty
        // until this request succeeds.
        getQualification();

        aq.id(R.id.la_menu1).clicked(this);
        aq.id(R.id.la_menu2).clicked(this);
        aq.id(R.id.la_menu3).clicked(this);
        aq.id(R.id.la_menu4).clicked(this);


        // The three filter lists are mapped from the application enums into id/name pairs. The two
        // single-choice lists then get a leading id 0 "不限" entry, which matches the default
        // staffSizeOk and establishTimeOk. The multi-select taxes list gets none, because an empty
        // selection already sends no taxes filter.
        EnumsInfo enumsInfo= MyApplication.getInstance().enumsInfo;

        //纳税
        taxesTypeList=enumsInfo.taxesType.stream().map(o->new KVInfo(o.val,o.title)).collect(Collectors.toList());
        //人员规模
        staffSizeList=enumsInfo.staffSize.stream().map(o->new KVInfo(o.val,o.title)).collect(Collectors.toList());
        //成立年限
        establishTimes=enumsInfo.establishTime.stream().map(o->new KVInfo(o.val,o.title)).collect(Collectors.toList());

        //人员规模
        staffSizeList.add(0,new KVInfo(0,"不限"));
        //成立年限
        establishTimes.add(0,new KVInfo(0,"不限"));

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        ptrlList = (PullToRefreshLayout) findViewById(R.id.ptrl_list);
        ptrlList.setOnPullRefreshListener(this);
        // A span count of 1 lays the shops out in a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        // Only the search action is consumed. Other editor actions return false so the default
        // handling still runs.
        aq.id(R.id.et_search).getEditText().setOnEditorActionListener((view, i, keyEvent) -> {
            if(i== EditorInfo.IME_ACTION_SEARCH){
                delKeyboard(2);
                searchKey=aq.id(R.id.et_search).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });

        // A category preselection passed in by the caller becomes the committed selection before
        // the first refresh, so the first request already carries it.
        resultOKList=(List<ChildrenInfo>)getIntentFrom("info");
        ptrlList.autoRefresh();
    }
    @Override
    public void onClick(View v) {
        // Highlights the tapped header item and flips its arrow up. refreshView undoes this when
        // the popup or picker closes.
        if (v.getId() == R.id.la_menu1) {//综合排序
            aq.id(R.id.tv_menu1).textColorId(R.color.color_main);
            aq.id(R.id.img_menu1).image(R.mipmap.ic_arrow_up1);
            buildPopup1();
        } else if (v.getId() == R.id.la_menu2) {//分类筛选
            aq.id(R.id.tv_menu2).textColorId(R.color.color_main);
            aq.id(R.id.img_menu2).image(R.mipmap.ic_arrow_up1);

            // The popup is built before initData because initData writes into the expandable list
            // that buildPopup creates.
            buildPopup();
            if(MyApplication.getInstance().serviceTypeList!=null&&!MyApplication.getInstance().serviceTypeList.isEmpty()){
                // The cached tree is reused, and flags at all three levels are cleared so that
                // initData derives them only from resultOKList and not from taps left over from
                // the last opening.
                serviceTypeList= MyApplication.getInstance().serviceTypeList;
                serviceTypeList.forEach(a->{
                    a.isChoose=false;
                    a.children.forEach(b->{
                        b.isChoose=false;
                        b.children.forEach(c->c.isChoose=false);
                    });
                });
                initData();
            }else {
                // No cached tree, so it is fetched. initData runs from the response callback,
                // after the popup is already showing.
                getServiceTypes();
            }

        } else if (v.getId() == R.id.la_menu3) {//区域筛选
            aq.id(R.id.tv_menu3).textColorId(R.color.color_main);
            aq.id(R.id.img_menu3).image(R.mipmap.ic_arrow_up1);

            getArea();
        } else if (v.getId() == R.id.la_menu4) {//更多筛选
            // Unlike the other three items, this one does not recolor its header before opening.
            buildPopup4();
        }
    }
    /**
     * Puts all four header items back to the down arrow and gray text. It runs on every popup
     * dismissal and when the area picker closes.
     */
    private void refreshView() {
        aq.id(R.id.img_menu1).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.img_menu2).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.img_menu3).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.img_menu4).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.tv_menu1).textColorId(R.color.text_gray6);
        aq.id(R.id.tv_menu2).textColorId(R.color.text_gray6);
        aq.id(R.id.tv_menu3).textColorId(R.color.text_gray6);
        aq.id(R.id.tv_menu4).textColorId(R.color.text_gray6);
    }

    //排序方式
    private void buildPopup1() {
        // Builds the sort dropdown and marks the row that matches menu1. A tap on a row stores its
        // value, relabels the header and reloads the list.
        View popView = LayoutInflater.from(mContext).inflate(R.layout.listview_item4, null);

        TextView tvChoose1 = popView.findViewById(R.id.tv_choose1);
        TextView tvChoose2 = popView.findViewById(R.id.tv_choose2);
        TextView tvChoose3 = popView.findViewById(R.id.tv_choose3);
        TextView tvChoose4 = popView.findViewById(R.id.tv_choose4);
        TextView tvChoose5 = popView.findViewById(R.id.tv_choose5);
        ImageView imgChoose1 = popView.findViewById(R.id.img_choose1);
        ImageView imgChoose2 = popView.findViewById(R.id.img_choose2);
        ImageView imgChoose3 = popView.findViewById(R.id.img_choose3);
        ImageView imgChoose4 = popView.findViewById(R.id.img_choose4);
        ImageView imgChoose5 = popView.findViewById(R.id.img_choose5);

        //标记当前选中的排序
        if(menu1>1){
            // Each deeper level grays one more row and hides its tick, then highlights the next
            // row. For example, menu1 = 3 grays rows 1 and 2 and highlights row 3, and rows 4 and
            // 5 keep their layout styling. When menu1 is 1 no row is restyled.
            tvChoose1.setTextColor(ResUtils.getResColor(mContext,R.color.text_gray9));
            imgChoose1.setVisibility(View.GONE);
            if(menu1>2){
                tvChoose2.setTextColor(ResUtils.getResColor(mContext,R.color.text_gray9));
                imgChoose2.setVisibility(View.GONE);
                if(menu1>3){
                    tvChoose3.setTextColor(ResUtils.getResColor(mContext,R.color.text_gray9));
                    imgChoose3.setVisibility(View.GONE);
                    if(menu1>4){
                        tvChoose4.setTextColor(ResUtils.getResColor(mContext,R.color.text_gray9));
                        imgChoose4.setVisibility(View.GONE);
                        tvChoose5.setTextColor(ResUtils.getResColor(mContext,R.color.color_main));
                        imgChoose5.setVisibility(View.VISIBLE);
                    }else {
                        tvChoose4.setTextColor(ResUtils.getResColor(mContext,R.color.color_main));
                        imgChoose4.setVisibility(View.VISIBLE);
                    }
                }else {
                    tvChoose3.setTextColor(ResUtils.getResColor(mContext,R.color.color_main));
                    imgChoose3.setVisibility(View.VISIBLE);
                }
            }else {
                tvChoose2.setTextColor(ResUtils.getResColor(mContext,R.color.color_main));
                imgChoose2.setVisibility(View.VISIBLE);
            }
        }

        // Every row does the same four steps with its own value 1 to 5. The header text tells the
        // user which sort is active once the dropdown closes.
        tvChoose1.setOnClickListener(v -> {
            menu1=1;
            aq.id(R.id.tv_menu1).text("综合排序");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });
        tvChoose2.setOnClickListener(v -> {
            menu1=2;
            aq.id(R.id.tv_menu1).text("历史服务降序");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });
        tvChoose3.setOnClickListener(v -> {
            menu1=3;
            aq.id(R.id.tv_menu1).text("好评率降序");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });
        tvChoose4.setOnClickListener(v -> {
            menu1=4;
            aq.id(R.id.tv_menu1).text("综合评分降序");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });
        tvChoose5.setOnClickListener(v -> {
            menu1=5;
            aq.id(R.id.tv_menu1).text("经营年限降序");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });

        popupWindow1 = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow1.setFocusable(true);
        popupWindow1.setOutsideTouchable(true);
        // A background drawable together with setOutsideTouchable lets a tap outside the dropdown
        // dismiss it.
        popupWindow1.setBackgroundDrawable(new BitmapDrawable());
        popupWindow1.showAsDropDown(aq.id(R.id.la_menu1).getView());
        // Dims the activity behind the popup. The dismiss listener restores full opacity and
        // resets the headers.
        backgroundAlpha(0.5f);
        popupWindow1.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });
    }

    //设置区域
    private void getArea(){
        // With a cached tree, the picker list is rebuilt with the "全部" head first. Otherwise
        // getAreaTree fetches the tree and builds the same list in its callback.
        if(MyApplication.getInstance().areaInfoList!=null&&!MyApplication.getInstance().areaInfoList.isEmpty()){
            areaInfoList=new ArrayList<>();
            AreaInfo areaInfo = new AreaInfo();
            areaInfo.id = 0;
            areaInfo.name = "全部";
            List<AreaInfo> aList = new ArrayList<>();
            aList.add(areaInfo);
            // The head lists itself as its only child, so the second picker column shows one "全部"
            // entry for it and choosing that entry yields id 0.
            areaInfo.children = aList;
            areaInfoList.add(areaInfo);
            areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
            buildArea();

        }else {
            getAreaTree();
        }
    }

    private void buildArea() {
        // Builds two parallel lists for the picker. Index i of the first column matches child list
        // i of the second, and that correspondence is how the selection callback indexes back into
        // areaInfoList.
        List<String> options1Items =areaInfoList.stream().map(o->o.name).collect(Collectors.toList());
        List<List<String>> options2Items=areaInfoList.stream()
                .map(a->a.children.stream().map(b->b.name).collect(Collectors.toList()))
                .collect(Collectors.toList());
        new SingleOptionsPicker<String>(this, 0,0,options1Items,options2Items
                ,(options1, option2, options3, v) -> {

            // options1 indexes the province-level entry and option2 its child. The child's name
            // becomes the header label and its id becomes areaId. For example, (0, 0) selects the
            // "全部" head and id 0.
            aq.id(R.id.tv_menu3).text(areaInfoList.get(options1).children.get(option2).name);
            areaId=areaInfoList.get(options1).children.get(option2).id;

            refreshView();
            ptrlList.autoRefresh();

        }, () -> {
                    // Cancelling the picker only resets the headers and leaves areaId unchanged.
                    refreshView();

                }).show();
    }

    //更多筛选-----------------------begin------------------------
    //纳税
    private List<KVInfo> taxesTypeList=new ArrayList<>();
    /**
     * Working multi-selection of tax types, changed by taps in the grid.
     */
    private List<KVInfo> taxesTypeResultList=new ArrayList<>();
    /**
     * Committed tax types, sent as taxesType ids.
     */
    private List<KVInfo> taxesTypeResultOKList=new ArrayList<>();

    //人员规模
    private List<KVInfo> staffSizeList=new ArrayList<>();
    /**
     * Working staff-size choice, set by grid taps and by buildGrid2.
     */
    private KVInfo staffSize;
    /**
     * Committed staff-size choice sent as staffSize; id 0 is the "不限" entry.
     */
    private KVInfo staffSizeOk=new KVInfo(0,"不限");


    //成立年限
    private List<KVInfo> establishTimes=new ArrayList<>();
    /**
     * Working founding-age choice, set by grid taps and by buildGrid4.
     */
    private KVInfo establishTime;
    /**
     * Committed founding-age choice sent as establishTime; id 0 is the "不限" entry.
     */
    private KVInfo establishTimeOk=new KVInfo(0,"不限");

    //服务资质
    private List<KVInfo> qualificationList=new ArrayList<>();
    /**
     * Working multi-selection of qualifications.
     */
    private List<KVInfo> qualificationResultList=new ArrayList<>();
    /**
     * Committed qualifications, sent as serviceQualificationIds.
     */
    private List<KVInfo> qualificationResultOKList=new ArrayList<>();


    /**
     * Builds the right-hand panel with four grids. Two are multi-select (taxes, qualifications)
     * and two are single-select (staff size, founding age), and each is seeded from the committed
     * state.
     */
    private void buildPopup4() {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.popup_choose_recommend, null);

        // Tapping the area outside the panel content dismisses it without committing, so working
        // taps are discarded the next time the grids are built.
        popView.findViewById(R.id.popup_goods_noview).setOnClickListener(v -> popupWindow.dismiss());


        //纳税
        GridView gridView7 = popView.findViewById(R.id.MyGridView7);


        //人员规模
        GridView gridView8 = popView.findViewById(R.id.MyGridView8);


        //服务资质
        GridView gridView9 = popView.findViewById(R.id.MyGridView9);


        //成立年限
        GridView gridView10 = popView.findViewById(R.id.MyGridView10);



        // Each build resets the working selection from the committed one, so taps made before an
        // earlier dismissal without confirm do not carry over.
        buildGrid1(gridView7);
        buildGrid2(gridView8);
        buildGrid3(gridView9);
        buildGrid4(gridView10);

        TextView buyrank_tv_resert = popView.findViewById(R.id.filter_reset);
        //确定----------------
        TextView buyrank_tv_sure = popView.findViewById(R.id.filter_sure);
        buyrank_tv_sure.setOnClickListener(v -> {
            // Commits all four working selections and reloads the list. buildGrid1 and buildGrid3
            // later copy the committed lists into new working lists before any further edit.
            taxesTypeResultOKList=taxesTypeResultList;
            staffSizeOk=staffSize;
            establishTimeOk=establishTime;
            qualificationResultOKList =qualificationResultList;

            ptrlList.autoRefresh();
            popupWindow.dismiss();
        });

        //重置----------------
        buyrank_tv_resert.setOnClickListener(v -> {
            // Reset clears the committed values too, not just the working ones. The cleared
            // filters therefore apply to the next list load even if the panel is closed without
            // confirm.
            taxesTypeResultList=new ArrayList<>();
            taxesTypeResultOKList=new ArrayList<>();
            buildGrid1(gridView7);

            staffSizeOk=new KVInfo(0,"不限");
            staffSize=new KVInfo(0,"不限");
            buildGrid2(gridView8);


            qualificationResultList=new ArrayList<>();
            qualificationResultOKList=new ArrayList<>();
            buildGrid3(gridView9);

            establishTimeOk=new KVInfo(0,"不限");
            establishTime=new KVInfo(0,"不限");
            buildGrid4(gridView10);

        });




        // Same setup as the sort dropdown, except that the panel slides in from the right and is
        // anchored to the window rather than to a header view.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimRight);
        popupWindow.showAtLocation(popView, Gravity.RIGHT, 0, 0);
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });
    }


    /**
     * Rebuilds the tax grid: flags are cleared, entries whose id appears in the committed list are
     * marked, and the working list starts as a copy of the committed one.
     */
    private void buildGrid1(GridView gridView){
        taxesTypeList.forEach(a->a.isChoose=false);
        if(!taxesTypeResultOKList.isEmpty()) {
            taxesTypeList.forEach(a -> {
                // Matching is by id, not by object, so committed entries still mark the grid after
                // its KVInfo objects have been recreated.
                if(taxesTypeResultOKList.stream().filter(o->o.id.equals(a.id)).collect(Collectors.toList()).size()>0){
                    a.isChoose=true;
                }
            });
        }
        taxesTypeResultList=new ArrayList<>(taxesTypeResultOKList);

        gridView.setAdapter(new BaseListAdapter<KVInfo>(mContext, taxesTypeList, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder viewHolder, final int position, List<KVInfo> list, KVInfo listBean) {
                RoundTextView textView=viewHolder.getView(R.id.tv_child);
                viewHolder.setText(R.id.tv_child,listBean.name);

                RoundViewDelegate delegate= textView.getDelegate();
                if(listBean.isChoose){
                    textView.setTextColor(ResUtils.getResColor(mContext,R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext,R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext,R.color.color_main));
                }else {
                    textView.setTextColor(ResUtils.getResColor(mContext,R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext,R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext,R.color.title_bg));
                }


                // Toggles one entry. For example, with committed {A} a tap on B gives working {A,
                // B}, and committed stays {A} until confirm. A second tap on B removes every
                // working entry with B's id.
                textView.setOnClickListener(v -> {
                if(taxesTypeList.get(position).isChoose){
                    taxesTypeList.get(position).isChoose=false;
                    taxesTypeResultList= taxesTypeResultList.stream()
                                .filter(o->!o.id.equals(taxesTypeList.get(position).id))
                            .collect(Collectors.toList());
                }else {
                    taxesTypeList.get(position).isChoose=true;
                    taxesTypeResultList.add(taxesTypeList.get(position));
                }
                // Re-renders the grid so the tapped cell shows its new colors.
                notityAdapter(taxesTypeList);
                });

            }

        });
    }

    /**
     * Single-select grid: the entry whose id matches the committed choice is marked, and the
     * working choice starts equal to the committed one.
     */
    private void buildGrid2(GridView gridView){
        staffSizeList.forEach(a->a.isChoose=false);

        staffSizeList.stream().filter(a->a.id.equals(staffSizeOk.id)).forEach(b->b.isChoose=true);
        staffSize=staffSizeOk;

        gridView.setAdapter(new BaseListAdapter<KVInfo>(mContext, staffSizeList, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder viewHolder, final int position, List<KVInfo> list, KVInfo listBean) {
                RoundTextView textView=viewHolder.getView(R.id.tv_child);
                viewHolder.setText(R.id.tv_child,listBean.name);

                RoundViewDelegate delegate= textView.getDelegate();
                if(listBean.isChoose){
                    textView.setTextColor(ResUtils.getResColor(mContext,R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext,R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext,R.color.color_main));
                }else {
                    textView.setTextColor(ResUtils.getResColor(mContext,R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext,R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext,R.color.title_bg));


                }

                // Each tap clears every flag and marks only the tapped entry, so exactly one entry
                // stays chosen.
                textView.setOnClickListener(v -> {
                    staffSizeList.forEach(a->a.isChoose=false);
                    staffSizeList.get(position).isChoose=true;
                    staffSize=staffSizeList.get(position);
                    notityAdapter(staffSizeList);
                });

            }

        });
    }

    /**
     * Same single-select pattern as buildGrid2, applied to founding age.
     */
    private void buildGrid4(GridView gridView){
        establishTimes.forEach(a->a.isChoose=false);
        establishTimes.stream().filter(a->a.id.equals(establishTimeOk.id)).forEach(b->b.isChoose=true);
        establishTime=establishTimeOk;
        gridView.setAdapter(new BaseListAdapter<KVInfo>(mContext, establishTimes, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder viewHolder, final int position, List<KVInfo> all, KVInfo listBean) {
                RoundTextView textView=viewHolder.getView(R.id.tv_child);
                viewHolder.setText(R.id.tv_child,listBean.name);

                RoundViewDelegate delegate= textView.getDelegate();
                if(listBean.isChoose){
                    textView.setTextColor(ResUtils.getResColor(mContext,R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext,R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext,R.color.color_main));
                }else {
                    textView.setTextColor(ResUtils.getResColor(mContext,R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext,R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext,R.color.title_bg));

                }
                textView.setOnClickListener(v -> {
                    establishTimes.forEach(a->a.isChoose=false);
                    establishTimes.get(position).isChoose=true;
                    establishTime=establishTimes.get(position);
                    notityAdapter(establishTimes);
                });

            }

        });
    }

    /**
     * Multi-select grid with the same flow as buildGrid1, applied to qualifications; it is empty
     * until getQualification has succeeded.
     */
    private void buildGrid3(GridView gridView){
        qualificationList.forEach(a->a.isChoose=false);

        if(!qualificationResultOKList.isEmpty()) {
            qualificationList.forEach(a -> {
                if(qualificationResultOKList.stream().filter(o->o.id.equals(a.id)).collect(Collectors.toList()).size()>0){
                    a.isChoose=true;
                }
            });
        }
        qualificationResultList= new ArrayList<>(qualificationResultOKList);

        gridView.setAdapter(new BaseListAdapter<KVInfo>(mContext, qualificationList, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder viewHolder, final int position, List<KVInfo> all, KVInfo listBean) {
                RoundTextView textView=viewHolder.getView(R.id.tv_child);

                viewHolder.setText(R.id.tv_child, listBean.name);

                RoundViewDelegate delegate= textView.getDelegate();
                if(listBean.isChoose){
                    textView.setTextColor(ResUtils.getResColor(mContext,R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext,R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext,R.color.color_main));
                }else {
                    textView.setTextColor(ResUtils.getResColor(mContext,R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext,R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext,R.color.title_bg));


                }

                textView.setOnClickListener(v -> {
                    // A tap on a marked entry removes every working entry with that id, and a tap
                    // on an unmarked entry appends it.
                    if(qualificationList.get(position).isChoose){
                        qualificationList.get(position).isChoose=false;
                        qualificationResultList= qualificationResultList.stream()
                                .filter(o->!o.id.equals(qualificationList.get(position).id))
                                .collect(Collectors.toList());
                    }else {
                        qualificationList.get(position).isChoose=true;
                        qualificationResultList.add(qualificationList.get(position));
                    }
                    notityAdapter(qualificationList);


                });

            }

        });
    }




    //分类筛选---------------------begin------------------------
    //服务类型
    private void getServiceTypes(){
        // Fetches the category tree behind a progress dialog, caches it on the application and
        // fills the already open popup.
        showProgressDialog();
        final HashMap<String,Object> map=new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();
                if(jsonObject!=null){
                    // A null parse result returns without any message to the user.
                    BaseJSonResult jsonResult= ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>(){}, StringUtils.toString(jsonObject));
                    if(jsonResult==null)
                        return;
                    // Success needs both the SUCCESS result code and the succeed flag; otherwise
                    // the server's info text is shown.
                    if(ResultCode.SUCCESS.equals(jsonResult.getResult())&&jsonResult.getSucceed()){
                        List<ChildrenInfo> jsonList=(List<ChildrenInfo>)jsonResult.getData();

                        // Cached, so later openings of the category popup skip this request.
                        MyApplication.getInstance().serviceTypeList=jsonList;
                        serviceTypeList=MyApplication.getInstance().serviceTypeList;
                        initData();
                    }
                    else{
                        showMsg(jsonResult.getInfo());
                    }
                }
                else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://service.example/pairing/common/service-type",map,ajaxCallback);
    }
    //服务资质
    private void getQualification(){

        final HashMap<String,Object> map=new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                if(jsonObject!=null){
                    BaseJSonResult jsonResult= ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<KVInfo>>(){}, StringUtils.toString(jsonObject));
                    if(jsonResult==null)
                        return;
                    if(ResultCode.SUCCESS.equals(jsonResult.getResult())&&jsonResult.getSucceed()){
                        List<KVInfo> jsonList=(List<KVInfo>)jsonResult.getData();

                        // Replaces the list the qualification grid reads; a grid already built
                        // keeps the list it was given.
                        qualificationList=jsonList;
                    }
                    else{
                        showMsg(jsonResult.getInfo());
                    }
                }
                else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://service.example/pairing/shop/qualification",map,ajaxCallback);
    }



    /**
     * Bottom popup hosting the category tree. Both buttons commit the working leaves into
     * resultOKList and clear resultList; they differ only in the part value they set.
     */
    private void buildPopup() {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);

        exTypeListView = (ExpandableListView) popView.findViewById(R.id.exlistview);

        TextView btnCancel = (TextView) popView.findViewById(R.id.btn_cancel);
        

        TextView btnOk = (TextView) popView.findViewById(R.id.btn_ok);
        btnOk.setText("同时满足");
        btnCancel.setText("单项满足");
        btnOk.setOnClickListener(v -> {
            // Mode 0 pairs with the "同时满足" label.
            part=0;
            // A fresh list holds a snapshot of the working leaves, so the next edits to resultList
            // do not change the committed selection.
            resultOKList=new ArrayList<>();
            resultOKList.addAll(resultList);
            resultList=new ArrayList<>();
            ptrlList.autoRefresh();
            popupWindow.dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            part=1;
            resultOKList=new ArrayList<>();
            resultOKList.addAll(resultList);
            resultList=new ArrayList<>();
            ptrlList.autoRefresh();
            popupWindow.dismiss();
        });


        // The popup takes four fifths of the window height; for example, a 2000-pixel-high window
        // gives 1600 pixels.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this)*4/5);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimBottom);

        popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });
    }
    /**
     * Rebuilds the category tree's check flags from the committed selection. A leaf is marked when
     * its id appears in resultOKList. A second-level node counts as chosen only when every one of
     * its leaves is; for example 2 of 3 leaves marked leaves it unchosen. A top node counts as
     * chosen only when every second-level node is. A second-level node with no children stays
     * unchosen. The working list then becomes a copy of the committed list.
     */
    private void initData() {

        if(!resultOKList.isEmpty()){
            serviceTypeList.forEach(a->{
                a.children.forEach(b->{
                    List<ChildrenInfo> cList= b.children.stream().filter(c->{
                        return resultOKList.stream().filter(o->o.id.equals(c.id)).collect(Collectors.toList()).size()>0;
                    }).peek(o->o.isChoose=true).collect(Collectors.toList());
                    b.isChoose=!b.children.isEmpty()&&cList.size()==b.children.size();
                    b.isFirst=true;
                });
                List<ChildrenInfo> clList=a.children.stream().filter(b->b.isChoose).collect(Collectors.toList());
                a.isChoose=clList.size()==a.children.size();
            });
        }
        resultList=new ArrayList<>(resultOKList);


        adapter=new MyExpandableListAdapter2(mContext,this);
        adapter.setData(serviceTypeList);
        exTypeListView.setAdapter(adapter);
        if(resultOKList.isEmpty()){
            // With nothing committed, only the first top-level group is opened.
            exTypeListView.expandGroup(0);
        }else {
            // Opens each top-level group that contains a chosen second-level node or leaf; the
            // flag is reset after every group so that groups are judged one by one.
            AtomicBoolean ab= new AtomicBoolean(false);
            for(int i=0;i<serviceTypeList.size();i++){
                serviceTypeList.get(i).children.forEach(a->{
                    if(a.isChoose){
                        ab.set(true);
                    }
                    a.children.forEach(b->{
                        if(b.isChoose){
                            ab.set(true);
                        }
                    });
                });
                if(ab.get()){
                    exTypeListView.expandGroup(i);
                    ab.set(false);

                }
            }
        }

    }

    @Override
    public void parentCallBack(int index) {

        // Toggles a whole top-level group. Unchecking removes each checked leaf from the working
        // list, and checking adds only leaves that were unchecked, so no leaf is added twice.
        ChildrenInfo typeInfo=serviceTypeList.get(index);
        List<ChildrenInfo> cList=typeInfo.children;

        if(typeInfo.isChoose){
            typeInfo.isChoose=false;

            for(ChildrenInfo a:cList){
                if(a.isChoose){
                    a.isChoose=false;
                }
                for(ChildrenInfo b:a.children){
                    if(b.isChoose){
                        resultList.remove(b);
                        b.isChoose=false;

                    }
                }
            }
        }else {
            typeInfo.isChoose=true;
            for(ChildrenInfo a:cList){
                if(!a.isChoose){
                    a.isChoose=true;
                }
                for(ChildrenInfo b:a.children){
                    if(!b.isChoose){

                        resultList.add(b);
                        b.isChoose=true;
                    }
                }
            }
        }

        // One refresh after the whole tree has been changed, because flags at all three levels may
        // have moved.
        adapter.notifyDataSetChanged();


    }

    @Override
    public void secondCallBack(int index, int position) {
        // Toggles a second-level node and all its leaves. Unchecking also clears the top-level
        // flag, and checking re-checks the top level when all its second-level siblings are
        // chosen.
        ChildrenInfo parentInfo=serviceTypeList.get(index);
        List<ChildrenInfo> pList=parentInfo.children;
        ChildrenInfo typeInfo=pList.get(position);
        List<ChildrenInfo> cList=typeInfo.children;
        ChildrenInfo childrenInfo=typeInfo;
        if(childrenInfo.isChoose){
            if(parentInfo.isChoose){
                parentInfo.isChoose=false;
            }
            childrenInfo.isChoose=false;
            for(ChildrenInfo b:cList){
                if(b.isChoose){
                    resultList.remove(b);
                    b.isChoose=false;

                }
            }
        }else {
            childrenInfo.isChoose=true;
            for(ChildrenInfo b:cList){
                if(!b.isChoose){
                    b.isChoose=true;

                    resultList.add(b);
                }
            }
            // For example, with three siblings of which two were already chosen, checking the
            // third makes the count 3 of 3 and marks the parent.
            List<ChildrenInfo> cList2=pList.stream().filter(a->a.isChoose).collect(Collectors.toList());
            if(cList2.size()==pList.size()){
                parentInfo.isChoose=true;
            }
        }
        // Marked the same way initData marks second-level nodes.
        typeInfo.isFirst=true;
        adapter.notifyDataSetChanged();


    }

    @Override
    public void thirdCallBack(int index, int position, int index2) {

        // Toggles one leaf and keeps both ancestors consistent. Unchecking clears any checked
        // ancestor, and checking marks the second level when all its leaves are chosen, then the
        // top level when all second-level nodes are.
        ChildrenInfo oneInfo=serviceTypeList.get(index);
        List<ChildrenInfo> oneList=oneInfo.children;

        ChildrenInfo twoInfo=oneList.get(position);
        List<ChildrenInfo> twoList=twoInfo.children;

        ChildrenInfo threeInfo=twoList.get(index2);
        if(threeInfo.isChoose){
            if(oneInfo.isChoose){
                oneInfo.isChoose=false;
                // The adapter is refreshed here and when the top level becomes checked, the
                // branches where the top-level flag changes.
                adapter.notifyDataSetChanged();
            }
            if(twoInfo.isChoose){
                twoInfo.isChoose=false;
            }

            resultList.remove(threeInfo);
            threeInfo.isChoose=false;
        }else {
            threeInfo.isChoose=true;

            resultList.add(threeInfo);

            List<ChildrenInfo> cList1=twoList.stream().filter(o->o.isChoose).collect(Collectors.toList());
            // For example, checking the last unchecked of four leaves gives 4 of 4 and marks the
            // second-level node; the top level then follows only if each of its siblings is also
            // chosen.
            if(cList1.size()==twoList.size()){
                twoInfo.isChoose=true;
                List<ChildrenInfo> cList2=oneList.stream().filter(o->o.isChoose).collect(Collectors.toList());
                if(cList2.size()==oneList.size()){
                    oneInfo.isChoose=true;
                    adapter.notifyDataSetChanged();
                }
            }
        }


    }

    //分类筛选---------------------end------------------------



    @Override
    public void onRefresh() {
        // Pull-down or autoRefresh: the list restarts at page 1, and page 1 replaces the adapter.
        page=1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // Load-more requests the next page, which is appended; a failure undoes the increment.
        page++;
        getPageData();
    }
    /**
     * Backs the first page's adapter; the item click handler reads shops from it by position.
     */
    private List<ServiceFollowInfo> serviceFollowInfoList;
    private RBaseAdapter<ServiceFollowInfo> rBaseAdapter;
    private void getPageData(){

        // Sends only committed filter state, ten items per page.
        Map<String,Object> map=new HashMap<>();
        map.put("pageNum",page);
        map.put("numPerPage",10);
        map.put("publisherIdentityId",0);
        map.put("keywords",searchKey);
        // With no logged-in user, the platform role stored on the application is used instead of
        // the user's.
        map.put("platformRole",MyApplication.getInstance().userInfo==null?
                MyApplication.getInstance().platformRole:MyApplication.getInstance().userInfo.platformRole);

        map.put("staffSize",staffSizeOk.id);
        map.put("establishTime",establishTimeOk.id);
        map.put("sortValue",menu1);
        map.put("areaId",areaId);
        // Filters with nothing chosen go out as empty id lists.
        map.put("shopServiceIds",resultOKList.stream().map(o->o.id).collect(Collectors.toList()));
        map.put("part",part);
        map.put("taxesType",taxesTypeResultOKList.stream().map(o->o.id).collect(Collectors.toList()));
        map.put("serviceQualificationIds",qualificationResultOKList.stream().map(o->o.id).collect(Collectors.toList()));

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                // Both spinners are stopped on every response, whichever kind of load started it.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if(jsonObject!=null){
                    BaseJSonResult jsonResult= ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<ServiceFollowInfo>>(){}, StringUtils.toString(jsonObject));
                    if(jsonResult==null){
                        // Stepping the page back means the next load-more asks for the failed page
                        // again instead of skipping it.
                        if(page>1) page--;
                        return;
                    }
                    if(ResultCode.SUCCESS.equals(jsonResult.getResult())&&jsonResult.getSucceed()){
                        List<ServiceFollowInfo> jsonList=(List<ServiceFollowInfo>)jsonResult.getData();

                        // The first page builds a new adapter, which drops any rows from a
                        // previous search or filter; later pages append to the existing one.
                        if(page==1){
                            serviceFollowInfoList=jsonList;
                            rBaseAdapter=new RBaseAdapter<ServiceFollowInfo>(
                                    R.layout.item_shop_list,serviceFollowInfoList) {
                                @Override
                                protected void convert(com.chad.library.adapter.base.viewholder.BaseViewHolder viewHolder, ServiceFollowInfo serviceFollowInfo) {

                                    //服务商
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow(viewHolder.getView(R.id.img_item_shop),
                                            serviceFollowInfo.coverImage);

                                    viewHolder.setText(R.id.tv_shop_name,serviceFollowInfo.shopName);

                                    // Location is shown as the province name, a "·" and the city
                                    // name.
                                    viewHolder.setText(R.id.tv_shop_area,serviceFollowInfo.provinceName+"·"+serviceFollowInfo.cityName);
                                    // The run time is written only when present and positive.
                                    // Otherwise the view is cleared.
                                    if (serviceFollowInfo.runTime != null && serviceFollowInfo.runTime > 0) {
                                        viewHolder.setText(R.id.tv_run_time, serviceFollowInfo.runTime + "");
                                    } else {
                                        viewHolder.setText(R.id.tv_run_time, "");
                                    }
                                    viewHolder.setText(R.id.tv_count_requirement,serviceFollowInfo.serviceTimes+"");
                                    viewHolder.setText(R.id.tv_count_signup,serviceFollowInfo.signupTimes+"");
                                    viewHolder.setText(R.id.tv_count_service,serviceFollowInfo.praiseRate+"%");
                                    viewHolder.setText(R.id.tv_count_accept,serviceFollowInfo.shopScore+"");


                                    // Only the first label is shown. With no labels the view is
                                    // not set, so a recycled row can keep text from an earlier
                                    // shop.
                                    if (serviceFollowInfo.shopLabelNames != null && !serviceFollowInfo.shopLabelNames.isEmpty()) {
                                        viewHolder.setText(R.id.tv_item_area,
                                                serviceFollowInfo.shopLabelNames.get(0));
                                    }

                                    // The first qualification is shown as text. The second tag
                                    // view is only made visible when there is more than one, and
                                    // both tags are hidden when there are none.
                                    if (serviceFollowInfo.serviceQualificationType != null && !serviceFollowInfo.serviceQualificationType.isEmpty()) {
                                        viewHolder.setGone(R.id.tv_item_type, false);
                                        viewHolder.setText(R.id.tv_item_type, serviceFollowInfo.serviceQualificationType.get(0));

                                        if(serviceFollowInfo.serviceQualificationType.size()>1){
                                            viewHolder.setGone(R.id.tv_item_type1, false);
                                        }else {
                                            viewHolder.setGone(R.id.tv_item_type1, true);
                                        }
                                    }else {
                                        viewHolder.setGone(R.id.tv_item_type, true);
                                        viewHolder.setGone(R.id.tv_item_type1, true);
                                    }
                                }
                            };
                            // Opens the tapped shop's page by its shopId.
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                ServiceFollowInfo serviceFollowInfo=serviceFollowInfoList.get(position);

                                IntentManager.getInstance().setIntentToShop(mContext,serviceFollowInfo.shopId);
                            });

                            setAdapter(recyclerView,rBaseAdapter,1);
                        }
                        else{
                            rBaseAdapter.addData(jsonList);
                        }
                        // A page shorter than the page size means there is nothing more to load.
                        // For example, 7 results turn load-more off and 10 leave it on.
                        if(jsonList.size()<10){
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        }
                        else{
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    }
                    else{
                        // A server-side failure also rolls back the page and shows the server's
                        // message.
                        if(page>1) page--;
                        showMsg(jsonResult.getInfo());
                    }
                }
                else {
                    if(page>1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://service.example/pairing/shop/list",map,ajaxCallback);
    }

    private void getAreaTree(){
        // Fetches the area tree behind a progress dialog, caches it and opens the picker.
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();
                if (jsonObject != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(jsonObject));
                    if (jsonResult == null)
                        return;
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()) {
                        List<AreaInfo> jsonList = (List<AreaInfo>) jsonResult.getData();

                        // The raw tree without the "全部" head is cached, so getArea adds the head
                        // again each time it builds from the cache.
                        MyApplication.getInstance().areaInfoList=jsonList;
                        areaInfoList=new ArrayList<>();
                        AreaInfo areaInfo = new AreaInfo();
                        areaInfo.id = 0;
                        areaInfo.name = "全部";
                        List<AreaInfo> aList = new ArrayList<>();
                        aList.add(areaInfo);
                        areaInfo.children = aList;
                        areaInfoList.add(areaInfo);
                        areaInfoList.addAll(jsonList);
                        buildArea();
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://service.example/pairing/common/area/tree", map, ajaxCallback);
    }

}
