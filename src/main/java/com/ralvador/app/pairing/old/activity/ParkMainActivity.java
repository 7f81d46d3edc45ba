/*
 * Shows the park service home page. On start it requests park info, fills a banner with the park
 * list and a grid with the regional entries plus one extra all-parks tile, and fades the title bar
 * in as the page scrolls. The appointment and contact buttons first need a logged-in user and a
 * chosen park. Without a park they open the park picker with request code 100, whose result is
 * stored in parkListInfo and shown in the picker row. Each server call goes through HttpHelper
 * with an AjaxCallback that hides the progress dialog, parses the JSON into a BaseJSonResult, then
 * acts on success or shows the server's message or the network error.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.flyco.roundview.RoundTextView;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.MyBannerParkAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ParkAllInfo;
import com.ralvador.app.pairing.old.bean.ParkAreaInfo;
import com.ralvador.app.pairing.old.bean.ParkEditOne;
import com.ralvador.app.pairing.old.bean.ParkListInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.DeviceUtils;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.youth.banner.Banner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/***
 * 园区服务
 */
public class ParkMainActivity extends BaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Carousel filled in buildView from the park list of the park_info response.
     */
    private Banner<ParkListInfo, MyBannerParkAdapter> banner;
    /**
     * Park picked in ChooseParkActivity; stays null until that screen returns RESULT_OK for
     * request 100, and both action buttons check it before acting.
     */
    private ParkListInfo parkListInfo;

    /**
     * Data from the park_info response, set only on a successful result; buildView reads it and
     * appends a placeholder to its entry list.
     */
    private ParkAllInfo info;

    private RoundTextView tvAppointment;

    /**
     * Banner width in pixels, recorded by onGlobalLayout and handed to the banner adapter; it
     * stays 0 until a layout pass reports a width.
     */
    private int width = 0;

    @Override
    public void init() {
        setContentView(R.layout.activity_park_main);
        setTitleValue("园区服务");
        setImgTransparent(this);
        // Sizes the status bar placeholder to the system bar height; the height is converted from
        // px because AQuery's height call takes a dip value.
        aq.id(R.id.status_bar).height(DisplayUtil.px2dip(this, DisplayUtil.getBarHeight(this)));
        aq.id(R.id.content_back_img).image(R.mipmap.arrow_lift_white);
        aq.id(R.id.tv_title_bar).textColor(0xffffffff);
        ((ScrollView) findViewById(R.id.ns_park))
                .setOnScrollChangeListener(onScrollChangeListener);

        banner = findViewById(R.id.banner);

        tvAppointment = findViewById(R.id.btn_save);

        // Only starts the park_info request; the grid and banner are built later in its callback.
        getData();

        aq.id(R.id.la_yq_choose).clicked(this);
        aq.id(R.id.btn_save).clicked(this);
        aq.id(R.id.btn_release).clicked(this);

        // Registers this activity so it learns the banner's measured width after layout.
        aq.id(R.id.banner).getView().getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Starts the action bar fully transparent so the banner shows through until the user
        // scrolls.
        aq.id(R.id.ll_actionbar).backgroundColor(0x00000000);
    }

    @Override
    public void onGlobalLayout() {
        // On the first pass width is still 0, so the listener stays and only the width is
        // recorded; the next pass finds a positive width, unregisters the listener, then reads the
        // width once more.
        if (width > 0) {
            aq.id(R.id.banner).getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        width = aq.id(R.id.banner).getView().getWidth();
    }

    /**
     * Maps vertical scroll to title bar background alpha over the first 200 px: scrollY 50 gives
     * 0.25, 100 gives 0.5, and 200 or more is clamped to 1, fully opaque.
     */
    private final View.OnScrollChangeListener onScrollChangeListener = (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
        Log.e("devuser", "scrollY:" + scrollY);
        findViewById(R.id.action_bar_bg).setAlpha(Math.min((float) scrollY / 200.0f, 1.0f));
    };

    /**
     * Lets the base class handle its own actions first, then treats a tap on the right title-bar
     * image as a share request, calling getShare with 1 and two nulls.
     */
    @Override
    public void onAction(View view) {
        super.onAction(view);
        if (view.getId() == R.id.content_right_img) {
            getShare(1, null, null);
        }
    }

    /**
     * The picker row always opens ChooseParkActivity with request 100. Both buttons pass the same
     * two gates in order: no logged-in user shows the login prompt, no chosen park opens the
     * picker. Only then does btn_save book an appointment and btn_release pass the park's contact
     * phone to doPhone.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.la_yq_choose) {
            IntentManager.getInstance().setIntentTo(mContext, ChooseParkActivity.class, null, 100);
        } else if (v.getId() == R.id.btn_save) {
            if (MyApplication.getInstance().getUserInfo() == null) {
                showLoginTip();
                return;
            }
            if (parkListInfo == null) {
                IntentManager.getInstance().setIntentTo(mContext, ChooseParkActivity.class, null, 100);
                return;
            }
            doAppointment();
        } else if (v.getId() == R.id.btn_release) {
            if (MyApplication.getInstance().getUserInfo() == null) {
                showLoginTip();
                return;
            }
            if (parkListInfo == null) {
                IntentManager.getInstance().setIntentTo(mContext, ChooseParkActivity.class, null, 100);
                return;
            }
            doPhone(parkListInfo.contactPhone);
        }
    }

    /**
     * Centered dialog sized to 70% of the window width, so a 1080 px window gives 756 px, with a
     * transparent window background so the layout's own shape shows. Confirm opens LoginActivity
     * with extra "1" and request code 200; cancel only dismisses.
     */
    public void showLoginTip() {

        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        tv.setText("该功能仅登录用户可使用");
        btnCommit.setText("前往登录");
        btnCancel.setText("继续浏览");
        btnCommit.setOnClickListener(view1 -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 200);
        });
        btnCancel.setOnClickListener(view12 -> {
            dialog.dismiss();
        });

    }


    /**
     * Posts check_admission with type 0. On success a true status in the ParkEditOne data opens
     * ParkEdit1Activity with the chosen park, and a false status shows the already-applied tip. A
     * failed result shows the server's info, a null response shows the generic network message,
     * and an unparseable response is dropped after the progress dialog is hidden.
     */
    private void checkAdmission() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("type", 0);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<ParkEditOne> signInfoResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkEditOne.class, StringUtils.toString(object));
                    if (signInfoResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(signInfoResult.getResult())) {
                        if (signInfoResult.getData().status) {
                            IntentManager.getInstance().setIntentTo(mContext, ParkEdit1Activity.class, parkListInfo);
                        } else {
                            showTip();
                        }

                    } else {
                        showMsg(signInfoResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.check_admission, map, cb);
    }

    /**
     * Same 70%-width dialog as the login prompt, telling the user an application already exists;
     * confirm opens ParkDetailActivity, cancel only dismisses.
     */
    private void showTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        TextView tv = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        tv.setText("您已经提交过申请");
        btnCommit.setText("查看详情");
        btnCancel.setText("取消");
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        btnCommit.setOnClickListener(view1 -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ParkDetailActivity.class);
        });
        btnCancel.setOnClickListener(view12 -> {
            dialog.dismiss();
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a RESULT_OK result for request 100: the park picker returns the chosen park
        // as the serializable "info" extra, which is stored and then shown.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            switch (requestCode) {
                case 100:
                    parkListInfo = (ParkListInfo) data.getSerializableExtra("info");
                    buildTextShow();
                    break;
                case 200:
                    checkAdmission();
                    break;
            }
        }
    }

    /**
     * Posts phone_consult with consultType 1, the chosen park's id and a fixed entry label. It
     * needs parkListInfo to be non-null, which onClick ensures before calling. Success opens
     * BookVisitSuccessActivity; otherwise the server info or the network message is shown.
     */
    private void doAppointment() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("consultType", 1);
        map.put("id", parkListInfo.parkId);
        map.put("name", "园区入驻");
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Void> signInfoResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (signInfoResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(signInfoResult.getResult())) {
                        IntentManager.getInstance().setIntentTo(mContext, BookVisitSuccessActivity.class);
                    } else {
                        showMsg(signInfoResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.phone_consult, map, cb);
    }

    /**
     * Writes the selected park's name into the picker row.
     */
    private void buildTextShow() {
        aq.id(R.id.tv_yq_type).text(parkListInfo.parkName);
    }

    /**
     * Requests park_info with no parameters. On success it stores the data in info and builds the
     * grid and banner; otherwise it shows the server info or the network message.
     */
    private void getData() {
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<ParkAllInfo> signInfoResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkAllInfo.class, StringUtils.toString(object));
                    if (signInfoResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(signInfoResult.getResult())) {
                        info = signInfoResult.getData();
                        buildView();
                    } else {
                        showMsg(signInfoResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.park_info, map, cb);
    }

    /**
     * Appends an empty ParkAreaInfo so the grid ends with one extra tile. Tiles are told apart by
     * whether coverImage is empty. For example, three provinces from the server give four tiles,
     * and the last one is labeled as all parks.
     */
    private void buildView() {
        info.parkEntryVos.add(new ParkAreaInfo());
        BaseListAdapter<ParkAreaInfo> adapter = new BaseListAdapter<ParkAreaInfo>(mContext, info.parkEntryVos, R.layout.item_park_list) {
            @Override
            public void getView(BaseViewHolder vh, int position, List<ParkAreaInfo> items, ParkAreaInfo info) {

                // An entry with a cover shows its image with rounded corners and a title made of
                // the province name and its park count in parentheses, so a province with 12 parks
                // reads Name(12). The empty placeholder shows the local all-parks icon and label.
                if (!TextUtils.isEmpty(info.coverImage)) {
                    ImageLoadHelper.getInstance().loadWihtRound((ImageView) vh.getView(R.id.img), info.coverImage);
                    vh.setText(R.id.title, info.provinceName + "(" + info.parkNum + ")");
                } else {
                    vh.setImageView(R.id.img, R.mipmap.ic_yq_all);
                    vh.setText(R.id.title, "全部园区");
                }
            }
        };
        // Clicks use the same coverImage test: a real entry opens ParkListActivity with its
        // provinceId, and the placeholder opens ParkAllListActivity.
        aq.id(R.id.grid_view).adapter(adapter).itemClicked((parent, view, position, id) -> {
            if (!TextUtils.isEmpty(info.parkEntryVos.get(position).coverImage)) {
                IntentManager.getInstance().setIntentTo(mContext, ParkListActivity.class, info.parkEntryVos.get(position).provinceId);
            } else {
                IntentManager.getInstance().setIntentTo(mContext, ParkAllListActivity.class);
            }
        });


        // Banner loops automatically and has 8 dp rounded corners, converted to pixels for the
        // device.
        banner.isAutoLoop(true)
                .setBannerRound2(DeviceUtils.convertDp2Px(mContext, 8));

        // The adapter gets whatever width onGlobalLayout has recorded at the moment the response
        // arrives.
        banner.setAdapter(new MyBannerParkAdapter(info.parkList, mContext, width));
    }
}
