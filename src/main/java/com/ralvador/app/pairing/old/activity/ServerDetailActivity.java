/*
 * Shows the detail page of one service. init reads the service id from the launching intent, looks
 * up the views and starts two requests: the service detail and a five-item recommendation list.
 * When the detail arrives it is stored in info, the shop request is chained from info.shopId, and
 * buildData fills the media, tags, scope text and area summary. The shop response goes into
 * serviceFollowInfo, which decides, together with the logged-in user's draftStatus, whether the
 * chat and apply buttons act. onResume refreshes readStatus, which only drives the new-message dot
 * in the title menu.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.manager.IMManger;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.adapter.MyBannerAdapter;
import com.ralvador.app.pairing.old.adapter.ShowExpandableListAdapter3;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.GSYBaseActivityDetail2;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ApplyInfo;
import com.ralvador.app.pairing.old.bean.ChildrenListInfo;
import com.ralvador.app.pairing.old.bean.ImagesInfo;
import com.ralvador.app.pairing.old.bean.IntentInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.MyServerDetail;
import com.ralvador.app.pairing.old.bean.ReadStatusInfo;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
import com.ralvador.app.pairing.old.bean.ServerInterestInfo;
import com.ralvador.app.pairing.old.bean.ServiceBaseInfo;
import com.ralvador.app.pairing.old.bean.ServiceFollowInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.FlowLayout;
import com.garleria.library.SwitcherHelper;
import com.garleria.library.ViewSwitcher;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One activity serves as the View.OnClickListener for every view wired with clicked(this), and
 * onClick dispatches on the view id. The generic parameter ties the base detail class to the
 * StandardGSYVideoPlayer returned by getGSYVideoPlayer.
 */
public class ServerDetailActivity extends GSYBaseActivityDetail2<StandardGSYVideoPlayer> implements View.OnClickListener {
    /**
     * Pages through info.images after buildData has taken the first video entry out of that list.
     */
    private Banner<ImagesInfo, MyBannerAdapter> banner;

    /**
     * Null until the first successful getReadStatus response, and replaced on each resume.
     * buildPopupMenu reads it only when the menu is opened.
     */
    private ReadStatusInfo readStatus;

    private ListView bottomListView;
    /**
     * Null until getServerShop succeeds. The click handlers that use it either check for null or
     * are registered only inside buildData, after it has been set.
     */
    private MyServerDetail info;

    /**
     * Holds the picture page at index 0 and the video page at index 1. The tabs switch between
     * them through switcherHelper.
     */
    private ViewSwitcher vsDetails;
    private CardView cardView;

    /**
     * The selected state of tvPic and tvVideo mirrors the page that onClick last showed.
     */
    private TextView tvPic;
    private TextView tvVideo;

    private SwitcherHelper switcherHelper;

    /**
     * The banner-card player handed to the base class. It is configured from videoInfo by
     * getGSYVideoOptionBuilder.
     */
    private StandardGSYVideoPlayer videoPlayer;
    /**
     * Plays the video found among info.serverProduceimages and is set up lazily in buildData. It
     * is separate from videoPlayer, which plays the video taken from info.images.
     */
    private StandardGSYVideoPlayer introducePlayer;
    /**
     * The first urlType 2 entry removed from info.images, or null when there is none. A null value
     * hides the video card, so initVideoBuilderMode runs only when it is set.
     */
    private ImagesInfo videoInfo;

    /**
     * Receives one tag view per entry of the first service type's list. Tags are appended, never
     * cleared.
     */
    private FlowLayout flowLayout;

    /**
     * Read from the intent under the key "int". It is sent with the detail request, excluded from
     * the recommendations, and passed to share and chat.
     */
    private Integer serviceId;
    /**
     * Starts as info.hasCollection and is flipped after each successful collect request.
     * buildCollect renders the collect button from it.
     */
    private boolean hasCollection;
    /**
     * Null until the shop request succeeds. While it is null, the chat and apply buttons return
     * without doing anything.
     */
    private ServiceFollowInfo serviceFollowInfo;

    /**
     * Kept in fields because the close and confirm lambdas dismiss them. Each build replaces the
     * previous window, and both area builders write to areaPopupWindow.
     */
    private PopupWindow popupMenu;
    private PopupWindow areaPopupWindow;

    /**
     * Views are looked up before the two requests are started because their callbacks write into
     * banner, flowLayout, bottomListView and the players.
     */
    @Override
    public void init() {
        setContentView(R.layout.activity_service_detail);
        setTitleValue("服务详情");
        setRightImg();
        serviceId = (Integer) getIntentFrom("int");

        banner = (Banner) findViewById(R.id.banner);
        vsDetails = (ViewSwitcher) aq.id(R.id.vs_detail).getView();
        cardView = (CardView) aq.id(R.id.cardView).getView();
        tvPic = (TextView) aq.id(R.id.tv_pic).getView();
        // Marks the picture tab as active from the start, matching onClick, which pairs page 0
        // with tvPic.
        tvPic.setSelected(true);
        tvVideo = (TextView) aq.id(R.id.tv_video).getView();

        switcherHelper = vsDetails.getSwitcherHelper();
        videoPlayer = (StandardGSYVideoPlayer) aq.id(R.id.video_player).getView();
        introducePlayer = (StandardGSYVideoPlayer) aq.id(R.id.introduce_player).getView();

        flowLayout = (FlowLayout) aq.id(R.id.flow_layout).getView();
        bottomListView = aq.id(R.id.list_interest).getListView();

        // getServerShop chains the shop request after its own response. getPageData does not
        // depend on either request and runs alongside them.
        getServerShop();
        getPageData();

        // Only these listeners exist from the start. tv_service_base, the medicine and equipment
        // links, and la_shop are registered later, once their data has arrived.
        aq.id(R.id.la_collect).clicked(this);
        aq.id(R.id.la_require).clicked(this);
        aq.id(R.id.tv_park_look).clicked(this);
        aq.id(R.id.tv_park_apply).clicked(this);

        aq.id(R.id.la_area_show).clicked(this);
        aq.id(R.id.tv_pic).clicked(this);
        aq.id(R.id.tv_video).clicked(this);

        // Hides the built-in title and back button on both embedded players, since the page has
        // its own title bar.
        videoPlayer.getTitleTextView().setVisibility(View.GONE);
        videoPlayer.getBackButton().setVisibility(View.GONE);

        introducePlayer.getTitleTextView().setVisibility(View.GONE);
        introducePlayer.getBackButton().setVisibility(View.GONE);
    }

    /**
     * Re-fetches the read status on every resume, so the menu dot reflects messages read
     * elsewhere, for example after leaving MessageActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getReadStatus();
    }

    /**
     * The base detail class uses this player together with the options built below.
     */
    @Override
    public StandardGSYVideoPlayer getGSYVideoPlayer() {
        return videoPlayer;
    }

    /**
     * Builds the options from videoInfo.ossUrl, so videoInfo must be non-null here; buildData
     * guarantees this by starting the video mode only when a video was found. A fresh empty
     * ImageView serves as the thumbnail.
     */
    @Override
    public GSYVideoOptionBuilder getGSYVideoOptionBuilder() {
        ImageView imageView = new ImageView(this);
        return new GSYVideoOptionBuilder()
                .setThumbImageView(imageView)
                .setUrl(videoInfo.ossUrl)
                .setCacheWithPlay(true)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(1);
    }

    /**
     * Left empty, so tapping full screen adds no behaviour to what the base class does.
     */
    @Override
    public void clickForFullScreen() {
    }

    /**
     * Returning false keeps the detail screen from rotating on its own.
     */
    @Override
    public boolean getDetailOrientationRotateAuto() {
        return false;
    }

    /**
     * Sends an empty parameter map. A null json shows the generic network message, an unparsable
     * body returns silently, and only a SUCCESS result with the succeed flag set updates
     * readStatus. Any other result shows the server's info text.
     */
    private void getReadStatus() {
        Map<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (null != json) {
                    BaseJSonResult<ReadStatusInfo> data = ECJSon2BeanUtils.toJsonBaseJSonResult(ReadStatusInfo.class,
                            StringUtils.toString(json));
                    if (null == data) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(data.getResult()) && data.getSucceed()) {
                        readStatus = data.getData();
                    } else {
                        showMsg(data.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.getReadStatus, map, ajaxCallback);
    }

    /**
     * Lets the base class handle the title actions first. The right-hand image then opens the menu
     * popup.
     */
    @Override
    public void onAction(View view) {
        super.onAction(view);
        if (view.getId() == R.id.content_right_img) {//菜单
            buildPopupMenu();
        }
    }

    /**
     * Inflates a new menu window on every open, so the dot state reflects readStatus at that
     * moment. Message and feedback require a logged-in user, share requires info, and the
     * main-screen button works for anyone.
     */
    private void buildPopupMenu() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout_menu, null);
        ImageView btnCancel = (ImageView) contentView.findViewById(R.id.btn_close);
        btnCancel.setOnClickListener(v -> popupMenu.dismiss());

        ImageView pointMsg = (ImageView) contentView.findViewById(R.id.point_msg_new);
        ImageView btnMenu1 = (ImageView) contentView.findViewById(R.id.img_menu1);
        ImageView btnMenu2 = (ImageView) contentView.findViewById(R.id.img_menu2);
        ImageView btnMenu3 = (ImageView) contentView.findViewById(R.id.img_menu3);
        ImageView btnMenu4 = (ImageView) contentView.findViewById(R.id.img_menu4);

        btnMenu1.setOnClickListener(v -> {
            // A null user info means nobody is logged in. The login prompt is shown instead of
            // opening messages.
            if (null == MyApplication.getInstance().getUserInfo()) {
                showLoginTip();
            } else {
                IntentManager.getInstance().setIntentTo(mContext, MessageActivity.class);
            }
        });

        // The share uses the service name from info, so it does nothing until the detail response
        // has arrived.
        btnMenu2.setOnClickListener(v -> {
            if (info == null) {
                return;
            }
            // The share is given the fixed type 9, the service name and the id from the intent.
            getShare(9, info.serviceCategoryName, serviceId);
        });

        // Needs no login and jumps straight to the new main screen.
        btnMenu3.setOnClickListener(v -> IntentManager.getInstance().setIntentTo(mContext, NewMainActivity.class));

        btnMenu4.setOnClickListener(v -> {
            if (null == MyApplication.getInstance().getUserInfo()) {
                showLoginTip();
            } else {
                IntentManager.getInstance().setIntentTo(mContext, FeedbackActivity.class);
            }
        });

        // Shows the dot only once readStatus is known and its value is below 1. For example, 0
        // shows the dot, while 1 or a missing response hides it.
        if (null != readStatus && readStatus.readStatus < 1) {
            pointMsg.setVisibility(View.VISIBLE);
        } else {
            pointMsg.setVisibility(View.GONE);
        }
        //创建 弹出式窗口 : 第一个参数用于指定弹出式窗口里的视图, 后两个参数分别是窗口的宽度和高度
        popupMenu = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置点击窗口外边窗口消失
        popupMenu.setFocusable(true);
        // Focusable together with outside-touchable lets a tap outside the window dismiss it. The
        // background drawable set next is also required for that outside-touch dismissal on older
        // platform versions.
        popupMenu.setOutsideTouchable(true);
        //设置 弹出式窗口 背景
        popupMenu.setBackgroundDrawable(new BitmapDrawable());
        //设置顶部显示
        popupMenu.showAsDropDown(aq.id(R.id.la_title).getView());
    }

    /**
     * Renders the filled icon and its label when hasCollection is true, and the outline icon with
     * the other label otherwise. It is called after the detail loads and after each successful
     * toggle.
     */
    private void buildCollect() {
        if (hasCollection) {
            aq.id(R.id.img_collect).image(R.mipmap.ic_collection_fill);
            aq.id(R.id.tv_collect).text("已收藏");
        } else {
            aq.id(R.id.img_collect).image(R.mipmap.ic_collection);
            aq.id(R.id.tv_collect).text("收藏服务");
        }
    }

    /**
     * Requires info to be set, and modifies info.serverProduceimages and info.images in place by
     * removing their first video entries. It runs once per detail response.
     */
    private void buildData() {
        hasCollection = info.hasCollection;
        buildCollect();
        // Loop and indicator are configured here. The banner's adapter is attached at the end,
        // once the video has been taken out of the image list.
        banner.isAutoLoop(true).setIndicator(new CircleIndicator(mContext));
        aq.id(R.id.tv_service_desc).text(info.serviceDesc);
        List<ImagesInfo> serverProduceimages = info.serverProduceimages;
        if (null != serverProduceimages && !serverProduceimages.isEmpty()) {
            ImagesInfo video = null;
            // Finds the first urlType 2 entry. The break straight after remove keeps the for-each
            // iterator from advancing over the modified list, which would throw
            // ConcurrentModificationException.
            for (ImagesInfo it : serverProduceimages) {
                if (it.urlType == 2) {
                    video = it;
                    serverProduceimages.remove(it);
                    break;
                }
            }
            // The title passed to setUpLazy is hidden two lines later, along with the back button,
            // because the player sits inside the page.
            if (null != video) {
                introducePlayer.setVisibility(View.VISIBLE);
                introducePlayer.setUpLazy(video.ossUrl, true, null, null, "这是title");

                introducePlayer.getTitleTextView().setVisibility(View.GONE);
                introducePlayer.getBackButton().setVisibility(View.GONE);
                //增加全屏按钮
                introducePlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        introducePlayer.startWindowFullscreen(ServerDetailActivity.this, false, true);
                    }
                });
                // Locks full screen to landscape, disables touch gestures on the small player and
                // keeps it alive when audio focus is lost.
                introducePlayer.setPlayTag("TAG");
                introducePlayer.setLockLand(true);
                introducePlayer.setAutoFullWithSize(false);
                introducePlayer.setReleaseWhenLossAudio(false);
                introducePlayer.setShowFullAnimation(true);
                introducePlayer.setIsTouchWiget(false);

            }
            // Reads index 0 after the video entry has been removed, so it is skipped when no
            // non-video entry is left in the list.
            if (!serverProduceimages.isEmpty())
                ImageLoadHelper.getInstance().loadPreviewImage(aq.id(R.id.img_server_produce).getImageView(),
                        serverProduceimages.get(0).ossUrl);

            // Fills up to five preview slots in order. For example, three remaining images load
            // slots 0 to 2, and slots 3 and 4 keep their layout visibility. Any images past the
            // fifth are not shown.
            if (serverProduceimages.size() > 1) {
                aq.id(R.id.img_server_produce1).visibility(View.VISIBLE);
                ImageLoadHelper.getInstance().loadPreviewImage(aq.id(R.id.img_server_produce1).getImageView(),
                        serverProduceimages.get(1).ossUrl);
            }
            if (serverProduceimages.size() > 2) {
                aq.id(R.id.img_server_produce2).visibility(View.VISIBLE);
                ImageLoadHelper.getInstance().loadPreviewImage(aq.id(R.id.img_server_produce2).getImageView(),
                        serverProduceimages.get(2).ossUrl);
            }
            if (serverProduceimages.size() > 3) {
                aq.id(R.id.img_server_produce3).visibility(View.VISIBLE);
                ImageLoadHelper.getInstance().loadPreviewImage(aq.id(R.id.img_server_produce3).getImageView(),
                        serverProduceimages.get(3).ossUrl);
            }
            if (serverProduceimages.size() > 4) {
                aq.id(R.id.img_server_produce4).visibility(View.VISIBLE);
                ImageLoadHelper.getInstance().loadPreviewImage(aq.id(R.id.img_server_produce4).getImageView(),
                        serverProduceimages.get(4).ossUrl);
            }
        } else {
            // With a null or empty product image list, the ProgressBar view is hidden and no
            // preview is loaded.
            aq.id(R.id.ProgressBar).visibility(View.GONE);
        }

        aq.id(R.id.tv_service_title).text(info.serviceCategoryName);
        // The service count is turned into text by string concatenation, so a number is not
        // mistaken for a string resource id.
        aq.id(R.id.tv_count).text("" + info.serviceTimes);
        // Builds tags only from the first service type's list, so serviceTypes is expected to have
        // at least one entry.
        buildFlowLayout(info.serviceTypes.get(0).list);

        // Registered here rather than in init, so the base-info dialog can only open after info
        // exists.
        aq.id(R.id.tv_service_base).clicked(this);
        // Shows the department names as one comma-joined string built by buildListData.
        aq.id(R.id.tv_service_dep).text(buildListData(info.productDepartment));

        buildAreaData(info.serviceArea);

        // A value of exactly 1 shows the medicine block and enables its detail link. Any other
        // value hides the block, and the link stays without a listener.
        if (info.isMedicine == 1) {
            aq.id(R.id.la_service_medicine).visibility(View.VISIBLE);
            aq.id(R.id.tv_service_medicine).clicked(this);
            aq.id(R.id.tv_medicine_form).text(buildListData(info.medicineForm));
            aq.id(R.id.tv_medicine_category).text(buildListData(info.medicineCategory));
            aq.id(R.id.tv_medicine_attribute).text(buildListData(info.medicineAttribute));
        } else {
            aq.id(R.id.la_service_medicine).visibility(View.GONE);
        }

        // Uses the same rule as the medicine block: only 1 shows the equipment section and wires
        // its detail link.
        if (info.isEquipment == 1) {
            aq.id(R.id.la_service_equipment).visibility(View.VISIBLE);
            aq.id(R.id.tv_service_equipment).clicked(this);
            aq.id(R.id.tv_equipment_type).text(buildListData(info.equipmentType));
            aq.id(R.id.tv_equipment_attribute).text(buildListData(info.equipmentAttribute));
        } else {
            aq.id(R.id.la_service_equipment).visibility(View.GONE);
        }

        // The image list is expected to be non-null here, because the loop iterates it directly.
        List<ImagesInfo> data = info.images;
        // Reset before the search, so a video from an earlier value cannot linger when the current
        // list has none.
        videoInfo = null;
        for (ImagesInfo it : data) {
            if (it.urlType == 2) {
                videoInfo = it;
                data.remove(it);
                break;
            }
        }
        banner.setAdapter(new MyBannerAdapter(data, mContext));
        // No video hides the whole card. Otherwise the base class starts the player through
        // getGSYVideoPlayer and getGSYVideoOptionBuilder.
        if (null == videoInfo) {
            cardView.setVisibility(View.GONE);
        } else {
            initVideoBuilderMode();
        }
    }

    /**
     * Called only from the tv_service_base listener registered in buildData, so info is set by the
     * time it runs.
     */
    private void showBaseDialog() {
        List<ServiceBaseInfo> data = new ArrayList<>();
        data.add(new ServiceBaseInfo("科室", buildListData(info.productDepartment)));
        showAllDialog("服务基本信息", data);
    }

    /**
     * Fills three label-and-value rows from the medicine lists and opens them in the shared list
     * dialog.
     */
    private void showMedicineDialog() {
        List<ServiceBaseInfo> data = new ArrayList<>();
        data.add(new ServiceBaseInfo("药品剂型", buildListData(info.medicineForm)));
        data.add(new ServiceBaseInfo("药品类别", buildListData(info.medicineCategory)));
        data.add(new ServiceBaseInfo("药品属性", buildListData(info.medicineAttribute)));
        showAllDialog("服务涉及药品范围", data);
    }

    /**
     * Fills two label-and-value rows from the equipment lists and opens them in the shared list
     * dialog.
     */
    private void showEquipmentDialog() {
        List<ServiceBaseInfo> data = new ArrayList<>();
        data.add(new ServiceBaseInfo("医械管理类别", buildListData(info.equipmentType)));
        data.add(new ServiceBaseInfo("产品属性", buildListData(info.equipmentAttribute)));
        showAllDialog("服务涉及医械范围", data);
    }

    /**
     * Appends each name followed by a comma, then drops the last character. For example, [A, B]
     * gives "A,B," and then "A,B". An empty list returns "" before the trim, because trimming
     * would need a length of at least one.
     */
    private String buildListData(List<KVInfo> list) {
        StringBuilder str = new StringBuilder();
        list.forEach(it -> {
            str.append(it.name).append(",");
        });
        if (str.length() == 0) {
            return "";
        }
        return str.subSequence(0, str.length() - 1).toString();
    }

    /**
     * Handles two shapes, chosen by whether the first entry has children. A flat list of areas
     * takes the first branch; a tree of top-level entries with districts and then hospitals takes
     * the second. It reads index 0, so the list is expected to be non-empty.
     */
    private void buildAreaData(List<KVInfo> list) {
        int countDis = 0;
        int countHos = 0;
        if (null == list.get(0).child || list.get(0).child.isEmpty()) {
            // Gives every flat entry an empty child list. onClick later sees that list as empty
            // and opens the flat area popup.
            list.forEach(it -> {
                it.child = new ArrayList<>();
            });
            // An id of 0 on the first entry shows "全国". Otherwise the entry count is shown, so
            // three entries give "3个地区". The hospital text is left unchanged in this branch.
            if (list.get(0).id == 0) {
                aq.id(R.id.tv_service_area).text("全国");
            } else {
                aq.id(R.id.tv_service_area).text(list.size() + "个地区");
            }
        } else {
            // Replaces every null third-level list with an empty one before counting.
            list.forEach(it -> {
                it.child.forEach(item -> {
                    if (null == item.child) {
                        item.child = new ArrayList<>();
                    }
                });
            });
            // Counts every second-level entry as a district and adds up their hospital lists. For
            // example, districts holding 2, 0 and 5 hospitals give 3 districts and "7家医院". Zero
            // districts fall back to "全国", and zero hospitals give empty text.
            for (KVInfo it : list) {
                if (null != it.child) {
                    for (KVInfo item : it.child) {
                        countDis = countDis + 1;
                        if (null != item.child) {
                            countHos = countHos + item.child.size();
                        }
                    }
                }
            }
            String dis = countDis == 0 ? "全国" : countDis + "个地区";
            String hos = countHos == 0 ? "" : countHos + "家医院";
            aq.id(R.id.tv_service_area).text(dis);
            aq.id(R.id.tv_service_hos).text(hos);
        }

    }

    /**
     * Each tag gets a down arrow drawable. setBounds is required because setCompoundDrawables,
     * unlike its intrinsic-bounds variant, does not size the drawable itself. Tapping a tag opens
     * that group in showTypeDialog.
     */
    private void buildFlowLayout(List<ChildrenListInfo> data) {
        data.forEach(it -> {
            TextView tv1 = new TextView(this);
            tv1.setGravity(Gravity.CENTER);
            tv1.setTextSize(16);
            tv1.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray_4d));
            tv1.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv1.setCompoundDrawables(null, null, drawable, null);

            // Converts 10 dp and 5 dp to pixels for the current screen density. The horizontal
            // value also sets the gap between the text and the arrow.
            int paddingH = DensityUtil.dip2px(mContext, 10);
            int paddingV = DensityUtil.dip2px(mContext, 5);

            tv1.setCompoundDrawablePadding(paddingH);
            tv1.setPadding(paddingH, paddingV, paddingH, paddingV);

            tv1.setText(it.name);
            tv1.setOnClickListener(item -> {
                showTypeDialog(it);
            });
            flowLayout.addView(tv1);
        });
    }

    /**
     * The dialog is sized after it is shown, by reading its window attributes and writing them
     * back. Width is 70% of the window, so a 1080 px screen gives 756 px, and the height wraps the
     * content.
     */
    private void showTypeDialog(ChildrenListInfo data) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_service_type, null);
        final Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        int windowW = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.width = windowW;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        ImageView btnCancel = (ImageView) view.findViewById(R.id.close);
        FlowLayout dialogFlow = (FlowLayout) view.findViewById(R.id.dialog_flow);

        tvTitle.setText(data.name);
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        // Lists each child of the chosen group as plain text, with no arrow and no click handler.
        data.list.forEach(it -> {
            TextView tv2 = new TextView(this);
            tv2.setGravity(Gravity.CENTER);
            tv2.setTextSize(16);
            tv2.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray_4d));
            tv2.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));

            int paddingH = DensityUtil.dip2px(mContext, 10);
            int paddingV = DensityUtil.dip2px(mContext, 5);
            tv2.setPadding(paddingH, paddingV, paddingH, paddingV);
            tv2.setText(it.name);
            dialogFlow.addView(tv2);
        });

    }

    /**
     * The adapter is attached before measuring because the height decision depends on the rows.
     * The separator line is hidden only on the last row.
     */
    private void showAllDialog(String title, List<ServiceBaseInfo> data) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_service_base, null);
        ListView list = (ListView) view.findViewById(R.id.list);
        BaseListAdapter<ServiceBaseInfo> adapter = new BaseListAdapter<ServiceBaseInfo>(mContext,
                data, R.layout.item_service_base) {
            @Override
            public void getView(BaseViewHolder helper, int position, List<ServiceBaseInfo> list,
                                ServiceBaseInfo info) {
                helper.setText(R.id.id_text, info.name);
                helper.setText(R.id.id_text_next, info.content);
                if (position == list.size() - 1) {
                    helper.isVisible(R.id.line, false);
                } else {
                    helper.isVisible(R.id.line, true);
                }
            }
        };
        list.setAdapter(adapter);
        // Treats the value from getListViewHeight as dp and converts it to pixels for comparison
        // with a third of the window height.
        int listH = DensityUtil.dip2px(mContext, getListViewHeight(list));
        int height1_3 = DensityUtil.getWindowHeight(this) / 3;

        final Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        int windowW = DensityUtil.getWindowWidth(this) * 9 / 10;
        params.width = windowW;
        // A list shorter than a third of the window lets the dialog wrap its content; otherwise
        // the dialog is fixed at two thirds of the window. For example, on a 1920 px window the
        // limit is 640 px, and an 800 px list gives a 1280 px dialog.
        if (listH < height1_3) {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            params.height = DensityUtil.getWindowHeight(this) * 2 / 3;
        }
        dialog.getWindow().setAttributes(params);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        ImageView btnCancel = (ImageView) view.findViewById(R.id.close);

        tvTitle.setText(title);
        btnCancel.setOnClickListener(v -> dialog.dismiss());

    }

    /**
     * Used for the tree-shaped area data. Every group is expanded up front, the cancel button is
     * hidden, and confirm only dismisses the window.
     */
    private void buildAreaPopup() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);

        ExpandableListView listView = contentView.findViewById(R.id.exlistview);

        TextView btnCancel = (TextView) contentView.findViewById(R.id.btn_cancel);
        btnCancel.setVisibility(View.GONE);

        TextView btnConfirm = (TextView) contentView.findViewById(R.id.btn_ok);
        btnConfirm.setOnClickListener(v -> areaPopupWindow.dismiss());

        ShowExpandableListAdapter3 adapter = new ShowExpandableListAdapter3(mContext);
        adapter.setData(info.serviceArea);
        listView.setAdapter(adapter);
        // Expands one group per top-level area entry, so the whole tree is visible without
        // tapping.
        for (int k = 0; k < info.serviceArea.size(); k++) {
            listView.expandGroup(k);
        }

        //创建 弹出式窗口 : 第一个参数用于指定弹出式窗口里的视图, 后两个参数分别是窗口的宽度和高度
        areaPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.getWindowHeight(this) * 4 / 5);
        //设置点击窗口外边窗口消失
        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setOutsideTouchable(true);

        //设置 弹出式窗口 背景
        areaPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置底部显示
        areaPopupWindow.setAnimationStyle(R.style.AnimBottom);
        areaPopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        // Dims the activity to half opacity while the window is open, and the dismiss listener
        // restores full opacity.
        backgroundAlpha(0.5f);
        areaPopupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }

    /**
     * Used for the flat area data and shows only the top-level names, one per row. Sizing,
     * animation and dimming match buildAreaPopup.
     */
    private void buildAreaPopupOld() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = (ListView) contentView.findViewById(R.id.list_view);
        TextView btnCancel = (TextView) contentView.findViewById(R.id.btn_cancel);
        btnCancel.setVisibility(View.GONE);

        TextView btnConfirm = (TextView) contentView.findViewById(R.id.btn_ok);
        btnConfirm.setOnClickListener(v -> areaPopupWindow.dismiss());
        listView.setAdapter(new BaseListAdapter<KVInfo>(mContext, info.serviceArea, R.layout.list_text) {
            @Override
            public void getView(BaseViewHolder helper, int position, List<KVInfo> list, KVInfo kv) {
                helper.setText(R.id.tv, kv.name);
            }
        });
        areaPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.getWindowHeight(this) * 4 / 5);
        //设置点击窗口外边窗口消失
        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setOutsideTouchable(true);
        //设置 弹出式窗口 背景
        areaPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置底部显示
        areaPopupWindow.setAnimationStyle(R.style.AnimBottom);
        areaPopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        areaPopupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }

    /**
     * Dispatches on the view id. The dialog links handled here only have listeners once buildData
     * has run, and the chat and apply buttons also require the shop response.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_service_base) {
            showBaseDialog();
        } else if (v.getId() == R.id.la_area_show) {
            // Opens nothing until info is loaded or when the first area's id is 0, which
            // buildAreaData labels as the whole country. It then chooses the popup with the same
            // first-entry test that buildAreaData uses.
            if (info != null && info.serviceArea.get(0).id > 0) {
                if (null == info.serviceArea.get(0).child || info.serviceArea.get(0).child.isEmpty()) {
                    buildAreaPopupOld();
                } else {
                    buildAreaPopup();
                }
            }
        } else if (v.getId() == R.id.tv_service_medicine) {
            showMedicineDialog();
        } else if (v.getId() == R.id.tv_service_equipment) {
            showEquipmentDialog();
        } else if (v.getId() == R.id.la_shop || v.getId() == R.id.la_require) {
            if (info == null) {
                return;
            }
            IntentManager.getInstance().setIntentToShop(mContext, info.shopId);
        } else if (v.getId() == R.id.la_collect) {//收藏
            // A visitor who is not logged in gets the login prompt, and the cb_collection checkbox
            // is reset to unchecked.
            if (null == MyApplication.getInstance().getUserInfo()) {
                aq.id(R.id.cb_collection).checked(false);
                showLoginTip();
            } else {
                collectRequirement();
            }
        } else if (v.getId() == R.id.tv_park_look) {
            if (null == MyApplication.getInstance().getUserInfo()) {
                showLoginTip();
            } else {
                if (null == serviceFollowInfo) {
                    return;
                }
                if (serviceFollowInfo.reviewStatus == 0) {
                    showTip2();
                } else {
                    if (null == MyApplication.getInstance().getUserInfo().draftStatus) {
                        showTip("还未完善名片信息，是否立即完善");
                    } else if (MyApplication.getInstance().getUserInfo().draftStatus != 3) {
                        IMManger.getInstance().startChat(this, info.shopId, 0, serviceId, info.serviceCategoryName);
                    } else {
                        showTip("还未完善名片信息，是否立即完善");
                    }
                }
            }
        } else if (v.getId() == R.id.tv_park_apply) {
            if (null == MyApplication.getInstance().getUserInfo()) {
                showLoginTip();
            } else {
                if (null == serviceFollowInfo) {
                    return;
                }
                if (serviceFollowInfo.reviewStatus == 0) {
                    showTip2();
                } else {
                    if (null == MyApplication.getInstance().getUserInfo().draftStatus) {
                        showTip("还未完善名片信息，是否立即完善");
                    } else if (MyApplication.getInstance().getUserInfo().draftStatus != 3) {
                        apply();
                    } else {
                        showTip("还未完善名片信息，是否立即完善");
                    }
                }
            }
        } else if (v.getId() == R.id.tv_pic) {
            switcherHelper.showAt(0);
            tvPic.setSelected(true);
            tvVideo.setSelected(false);
        } else if (v.getId() == R.id.tv_video) {
            switcherHelper.showAt(1);
            tvVideo.setSelected(true);
            tvPic.setSelected(false);
        }
    }

    /**
     * Sends the shop id with requirementId 0. Success opens NegotiateActivity for the shop. Result
     * 105007 shows the card prompt, 103002 shows the requirement prompt, and any other failure
     * shows the server text.
     */
    private void oneShortServer() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("shopId", info.shopId);
        map.put("requirementId", 0);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (null != json) {
                    BaseJSonResult<RequireInterestInfo> data = ECJSon2BeanUtils.toJsonBaseJSonResult(RequireInterestInfo.class,
                            StringUtils.toString(json));
                    if (null == data) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(data.getResult()) && data.getSucceed()) {
                        IntentManager.getInstance().setIntentTo(mContext, NegotiateActivity.class, info.shopId);
                    } else {
                        if (data.getResult() == 105007) {
                            showTip(data.getInfo());
                        } else if (data.getResult() == 103002) {
                            showTip1(data.getInfo());
                        } else {
                            showMsg(data.getInfo());
                        }
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.one_short_server, map, ajaxCallback);
    }

    /**
     * Sends the shop id with requirementId 0 and shows a progress dialog until the callback runs.
     * Success opens ApplyContractActivity with the shop id and 0. Failures are sorted by result
     * code into the three tip dialogs, with the server text as the fallback.
     */
    private void apply() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("shopId", info.shopId);
        map.put("requirementId", 0);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (null != json) {
                    BaseJSonResult<ApplyInfo> data = ECJSon2BeanUtils.toJsonBaseJSonResult(ApplyInfo.class,
                            StringUtils.toString(json));
                    if (null == data) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(data.getResult()) && data.getSucceed()) {
                        IntentInfo intentInfo = new IntentInfo(info.shopId, 0);
                        IntentManager.getInstance().setIntentTo(mContext, ApplyContractActivity.class, intentInfo);
                    } else {
                        if (data.getResult() == 105007) {
                            showTip(data.getInfo());
                        } else if (data.getResult() == 103002) {
                            showTip1(data.getInfo());
                        } else if (data.getResult() == 104003) {
                            showTip3();
                        } else {
                            showMsg(data.getInfo());
                        }
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.agreement_apply, map, ajaxCallback);
    }

    /**
     * The tip dialogs share tip_layout at 70% of the window width with a transparent background.
     * They differ only in texts and in where the confirm button leads. This one leads to
     * AdmitListActivity.
     */
    public void showTip3() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        final Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        int windowW = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.width = windowW;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView msg = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        msg.setText("已在对方准入列表");
        btnCommit.setText("立即查看");
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, AdmitListActivity.class);
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Shown when the shop's reviewStatus is 0. Confirm dismisses and opens BusinessDetailActivity,
     * and the cancel button is relabelled.
     */
    public void showTip2() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        final Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        int windowW = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.width = windowW;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView msg = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        msg.setText("商家名片信息还未审核");
        btnCommit.setText("继续浏览");
        btnCancel.setText("返回");
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            BusinessDetailActivity.start(this);
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Displays the message passed in. Confirm dismisses and opens BusinessDetailActivity; cancel
     * only dismisses.
     */
    public void showTip(String info) {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        final Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        int windowW = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.width = windowW;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView msg = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        msg.setText(info);
        btnCommit.setText("立即完善");
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            BusinessDetailActivity.start(this);
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Displays the message passed in. Confirm dismisses and opens ReleaseRequireActivity; cancel
     * only dismisses.
     */
    public void showTip1(String info) {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        final Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        int windowW = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.width = windowW;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView msg = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        btnCommit.setText("立即发布需求");
        msg.setText(info);
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ReleaseRequireActivity.class);
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
    }


    //收藏
    private void collectRequirement() {
        // The request needs info.serviceId, so nothing is sent before the detail has loaded.
        if (null == info) {
            return;
        }
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("serviceId", info.serviceId);
        // Sends the current state rather than the target state: 1 when already collected,
        // otherwise 0. On success the flag flips, so sending 0 turns it to true, and the button
        // and toast follow the new value.
        map.put("collectStatus", hasCollection ? 1 : 0);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (null != json) {
                    BaseJSonResult<Void> data = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class,
                            StringUtils.toString(json));
                    if (null == data) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(data.getResult()) && data.getSucceed()) {
                        hasCollection = !hasCollection;
                        buildCollect();
                        showMsg(hasCollection ? "收藏成功" : "取消成功");
                    } else {
                        showMsg(data.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.collect_service, map, ajaxCallback);
    }

    /**
     * The shop id is sent as a string through a raw Map. A successful response is stored in
     * serviceFollowInfo before being rendered, which unlocks the chat and apply buttons.
     */
    private void getShopData(Integer shopId) {
        showProgressDialog();
        Map map = new HashMap();
        map.put("shopId", "" + shopId);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (null != json) {
                    BaseJSonResult<ServiceFollowInfo> data = ECJSon2BeanUtils.toJsonBaseJSonResult(ServiceFollowInfo.class,
                            StringUtils.toString(json));
                    if (null == data) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(data.getResult()) && data.getSucceed()) {
                        serviceFollowInfo = data.getData();
                        buildShopData(serviceFollowInfo);
                    } else {
                        showMsg(data.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_list_detail, map, ajaxCallback);
    }

    /**
     * Registers the shop card's click here, so it only responds once shop data exists. Counts are
     * turned into text by string concatenation.
     */
    private void buildShopData(ServiceFollowInfo data) {
        aq.id(R.id.la_shop).clicked(this);
        ImageLoadHelper.getInstance().loadImageWithCreateShow(aq.id(R.id.img_item_shop).getImageView(),
                data.ossCoverImage);
        aq.id(R.id.tv_shop_name).text(data.shopName);
        // Joins province and city with a middle dot, for example "P·C".
        aq.id(R.id.tv_shop_area).text(data.provinceName + "·" + data.cityName);
        // A null or non-positive runTime leaves the layout's text in place.
        if (null != data.runTime && data.runTime > 0) {
            aq.id(R.id.tv_run_time).text("" + data.runTime);
        }
        aq.id(R.id.tv_count_requirement).text("" + data.serviceTimes);
        aq.id(R.id.tv_count_signup).text("" + data.signupTimes);
        aq.id(R.id.tv_count_service).text(data.praiseRate + "%");
        aq.id(R.id.tv_count_accept).text("" + data.shopScore);

        // Only the first shop label and the first qualification name are shown. The "more" marker
        // appears when there is more than one qualification.
        if (null != data.shopLabel && !data.shopLabel.isEmpty()) {
            aq.id(R.id.tv_item_area).text(data.shopLabel.get(0).name);
        }

        if (null != data.serviceQualificationNames && !data.serviceQualificationNames.isEmpty()) {
            aq.id(R.id.tv_item_type).text(data.serviceQualificationNames.get(0));
            if (data.serviceQualificationNames.size() > 1) {
                aq.id(R.id.tv_item_more).visibility(View.VISIBLE);
            } else {
                aq.id(R.id.tv_item_more).visibility(View.GONE);
            }
        }
    }

    /**
     * Success here checks only the result code, unlike the other callbacks, which also check the
     * succeed flag. info is set before getShopData and buildData because both read it.
     */
    private void getServerShop() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("serviceId", serviceId);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (null != json) {
                    BaseJSonResult<MyServerDetail> data = ECJSon2BeanUtils.toJsonBaseJSonResult(MyServerDetail.class,
                            StringUtils.toString(json));
                    if (null == data) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(data.getResult())) {
                        info = data.getData();
                        getShopData(info.shopId);
                        buildData();
                    } else {
                        showMsg(data.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.server_detail, map, ajaxCallback);
    }

    /**
     * Asks for page 1 with 5 items, excluding the current service.
     */
    private void getPageData() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", 1);
        map.put("numPerPage", 5);
        map.put("excludeIds", serviceId);

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (null != json) {
                    BaseJSonResult<Collection<ServerInterestInfo>> data = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<ServerInterestInfo>>() {
                            }, StringUtils.toString(json));
                    if (null == data) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(data.getResult()) && data.getSucceed()) {
                        List<ServerInterestInfo> result = (List<ServerInterestInfo>) data.getData();
                        BaseListAdapter<ServerInterestInfo> adapter = new BaseListAdapter<ServerInterestInfo>(mContext, result, R.layout.item_server_interest) {
                            @Override
                            public void getView(BaseViewHolder helper, int position, List<ServerInterestInfo> list, ServerInterestInfo info) {
                                ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) helper.getView(R.id.img_item_interest),
                                        info.coverImage);
                                helper.setText(R.id.tv_item_title, info.serviceName);
                                // The medicine and equipment tags are shown when the category
                                // names contain the matching literal label.
                                helper.getView(R.id.tv_item_medicine).setVisibility(info.productCategoryNames.contains("药品") ? View.VISIBLE : View.GONE);
                                helper.getView(R.id.tv_item_apparatus).setVisibility(info.productCategoryNames.contains("医械") ? View.VISIBLE : View.GONE);
                                if (null != info.areaNames && info.areaNames.size() > 0) {
                                    // More than one area name shows the first name, "..." and the
                                    // count, so ["A","B","C"] gives "A...3". A single name is
                                    // shown as it is.
                                    String area = info.areaNames.size() > 1 ? info.areaNames.get(0) + "..." + info.areaNames.size() : info.areaNames.get(0);
                                    helper.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                                    helper.setText(R.id.tv_item_area, area);
                                } else {
                                    helper.getView(R.id.tv_item_area).setVisibility(View.GONE);
                                }
                                if (null != info.productDepartmentNames && info.productDepartmentNames.size() > 0) {
                                    // Department names follow the same rule as the areas: the
                                    // first name plus "..." and the count when there are several.
                                    String type = info.productDepartmentNames.size() > 1 ? info.productDepartmentNames.get(0) + "..." + info.productDepartmentNames.size() :
                                            info.productDepartmentNames.get(0);
                                    helper.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                    helper.setText(R.id.tv_item_type, type);
                                } else {
                                    helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                }
                                helper.setText(R.id.tv_item_name, info.shopName);
                                helper.setText(R.id.tv_item_count, String.valueOf(info.serviceTimes));
                            }
                        };
                        bottomListView.setAdapter(adapter);
                        // Opens another ServerDetailActivity for the tapped service, stacked on
                        // top of this one. It indexes the same result list that backs the adapter.
                        bottomListView.setOnItemClickListener((parent, view, position, id) -> {
                            ServerInterestInfo interestInfo = result.get(position);
                            IntentManager.getInstance().setIntentTo(mContext, ServerDetailActivity.class, interestInfo.serviceId);
                        });
                        // Runs after the adapter is set, so the helper has rows to measure when it
                        // sizes the list.
                        BaseActivity.setListViewHeightBasedOnChildren(bottomListView);
                    } else {
                        showMsg(data.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.server_recommend, map, ajaxCallback);
    }

    /**
     * Confirm dismisses the dialog and opens LoginActivity with the extras "1" and 100. Cancel,
     * relabelled, only dismisses.
     */
    public void showLoginTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        final Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        int windowW = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.width = windowW;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView msg = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        msg.setText("该功能仅登录用户可使用");
        btnCommit.setText("前往登录");
        btnCancel.setText("继续浏览");
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 100);
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
    }

}
