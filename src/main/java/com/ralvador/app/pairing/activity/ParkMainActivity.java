/*
 * Builds the park-service home screen. init styles the appointment button by user role, requests
 * the park overview, wires clicks and registers a layout listener that records the banner's width.
 * When the overview arrives, buildView fills the province grid and the banner, handing the banner
 * adapter whatever width has been recorded by then. The appointment and release buttons both need
 * a logged-in user and a selected park: with no user they show a login dialog, and with no park
 * they open ChooseParkActivity with request code 100. onActivityResult stores the chosen park
 * (code 100), or after login (code 200) runs the admission check, which leads to the application
 * form or an already-submitted dialog.
 */
package com.ralvador.app.pairing.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.MyBannerParkAdapter;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.ParkAllInfo;
import com.ralvador.app.pairing.bean.ParkAreaInfo;
import com.ralvador.app.pairing.bean.ParkEditOne;
import com.ralvador.app.pairing.bean.ParkListInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.DeviceUtils;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.ResUtils;
import com.ralvador.app.pairing.tools.StringUtils;
import com.youth.banner.Banner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ParkMainActivity extends BaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private Banner<ParkListInfo, MyBannerParkAdapter> banner;
    /**
     * Banner width in pixels from the latest layout pass; it stays 0 until the first layout and is
     * handed to the banner adapter in buildView.
     */
    private int width = 0;
    /**
     * Park picked in ChooseParkActivity; it is null until a result with request code 100 arrives,
     * and while it is null both action buttons send the user to the chooser instead.
     */
    private ParkListInfo parkListInfo;
    private RoundTextView tvAppointment;
    /**
     * Overview returned by the info request; it is set only on a success result and is read by
     * buildView and by the grid click handler.
     */
    private ParkAllInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_park_main);
        setTitleValue("园区服务");
        setRightShare();

        banner = findViewById(R.id.banner);
        tvAppointment = findViewById(R.id.btn_save);
        RoundViewDelegate delegate = tvAppointment.getDelegate();
        // Role 2, either as the platform role of a guest or as the user type of a logged-in user,
        // hides the release button and paints the appointment button in the main colour; every
        // other case shows release and uses a white button with black text.
        if ((MyApplication.getInstance().userInfo == null && MyApplication.getInstance().platformRole == 2)
                || (MyApplication.getInstance().userInfo != null && MyApplication.getInstance().userInfo.userType == 2)) {
            aq.id(R.id.btn_release).visibility(View.GONE);
            tvAppointment.setTextColor(ResUtils.getResColor(mContext, R.color.white));
            delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.color_main));
        } else {
            aq.id(R.id.btn_release).visibility(View.VISIBLE);
            tvAppointment.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
        }
        // The request is sent before the click and layout listeners are wired, and its callback
        // comes later, so buildView may run before or after the first layout.
        getData();

        aq.id(R.id.la_yq_choose).clicked(this);
        aq.id(R.id.btn_save).clicked(this);
        aq.id(R.id.btn_release).clicked(this);
        aq.id(R.id.banner).getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // The listener removes itself only on a pass after a positive width was already stored, so
        // it sees at least two layout passes; width is still refreshed on that last pass.
        if (width > 0) {
            aq.id(R.id.banner).getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        width = aq.id(R.id.banner).getView().getWidth();
    }

    @Override
    public void onAction(View view) {
        super.onAction(view);
        // The right-hand title-bar image is the share icon set up in init.
        if (view.getId() == R.id.content_right_img) {
            getShare(1, null, null);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.la_yq_choose) {
            IntentManager.getInstance().setIntentTo(mContext, ChooseParkActivity.class, null, 100);
        } else if (view.getId() == R.id.btn_save) {
            if (MyApplication.getInstance().userInfo == null) {
                showLoginTip();
                return;
            }
            if (parkListInfo == null) {
                IntentManager.getInstance().setIntentTo(mContext, ChooseParkActivity.class, null, 100);
                return;
            }
            doAppointment();
        } else if (view.getId() == R.id.btn_release) {
            if (MyApplication.getInstance().userInfo == null) {
                showLoginTip();
                return;
            }
            if (parkListInfo == null) {
                IntentManager.getInstance().setIntentTo(mContext, ChooseParkActivity.class, null, 100);
                return;
            }
            checkAdmission();
        }
    }

    /**
     * 显示登录弹窗
     */
    public void showLoginTip() {
        // Shared login prompt for both action buttons when no user is logged in.
        View popView = LayoutInflater.from(ParkMainActivity.this).inflate(R.layout.tip_layout, null);
        Dialog customDialog = DialogUIUtils.showCustomAlert(this, popView, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = customDialog.getWindow().getAttributes();
        // The dialog is 70% of the window width, e.g. a 1080 px window gives 756 px, and its
        // height wraps the content.
        layoutParams.width = DensityUtil.getWindowWidth(ParkMainActivity.this) * 7 / 10;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        customDialog.getWindow().setAttributes(layoutParams);
        customDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = popView.findViewById(R.id.tv_msg);
        TextView btn_commit = popView.findViewById(R.id.btn_commit);
        TextView btn_cancel = popView.findViewById(R.id.btn_cancel);
        tv_msg.setText("该功能仅登录用户可使用");
        btn_commit.setText("前往登录");
        btn_cancel.setText("继续浏览");

        btn_commit.setOnClickListener(view1 -> {
            customDialog.dismiss();
            // Request code 200 makes onActivityResult run checkAdmission when login returns
            // RESULT_OK, whichever button opened this dialog.
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 200);
        });
        btn_cancel.setOnClickListener(view1 -> customDialog.dismiss());
    }

    /**
     * 判断当前账号是否有填写园区申请
     */
    private void checkAdmission() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        // type 0 is the only parameter sent with this check.
        map.put("type", 0);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json,
                                 AjaxStatus status) {
                // The progress dialog is dismissed first so every outcome clears it, including an
                // unparsable body where jr is null and the method returns without a message.
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult jr =
                            ECJSon2BeanUtils.toJsonBaseJSonResult(ParkEditOne.class,
                                    StringUtils.toString(json));

                    if (jr == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(jr.getResult())) {
                        // A true status opens the application form with the selected park; false
                        // shows the already-submitted dialog, which links to the details page.
                        if (((ParkEditOne) jr.getData()).status) {
                            IntentManager.getInstance().setIntentTo(mContext, ParkEdit1Activity.class, parkListInfo);
                        } else {
                            showTip();
                        }
                    } else {
                        showMsg(jr.getInfo());
                    }
                } else {
                    // A null json means no usable response body and is reported with the generic
                    // network message.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/park/check-admission", map, cb);
    }

    /**
     * 显示弹窗
     */
    private void showTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        TextView btn_live = view.findViewById(R.id.btn_commit);
        TextView btn_appoin = view.findViewById(R.id.btn_cancel);
        tv_msg.setText("您已经提交过申请");
        btn_live.setText("查看详情");
        btn_appoin.setText("取消");
        Dialog customDialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = customDialog.getWindow().getAttributes();
        // Same sizing as the login dialog: 70% of the window width, wrapped height.
        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        customDialog.getWindow().setAttributes(layoutParams);
        customDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        btn_live.setOnClickListener(view1 -> {
            customDialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ParkDetailActivity.class);
        });
        btn_appoin.setOnClickListener(view1 -> customDialog.dismiss());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as backing out of the chooser or login, leave the
        // screen's state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // The chooser returns the park as a Serializable extra named info, which is
                    // then shown in the park label.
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
     * 园区预约
     */
    private void doAppointment() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("consultType", 1);
        // parkListInfo is non-null here, because onClick calls this only after its null check.
        map.put("id", parkListInfo.parkId);
        map.put("name", "园区入驻");
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json,
                                 AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // Void.class is passed because only the result code and message of this
                    // response are used.
                    BaseJSonResult jr = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (jr == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(jr.getResult())) {
                        showMsg("预约成功，客服将尽快与您联系");
                    } else {
                        showMsg(jr.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/park/phone-consult", map, cb);
    }

    private void buildTextShow() {
        aq.id(R.id.tv_yq_type).text(parkListInfo.parkName);
    }

    /**
     * 获取主页信息
     */
    private void getData() {
        showProgressDialog();
        // The overview request sends no parameters.
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json,
                                 AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult jr =
                            ECJSon2BeanUtils.toJsonBaseJSonResult(ParkAllInfo.class, StringUtils.toString(json));
                    if (jr == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(jr.getResult())) {
                        info = (ParkAllInfo) jr.getData();
                        buildView();
                    } else {
                        showMsg(jr.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/park/info", map, cb);
    }

    private void buildView() {
        // Appends a blank entry so the grid gets one extra cell for the all-parks tile. For
        // example, seven provinces become eight items, and position 7 shows and opens the
        // all-parks view; any position of 7 or more does the same.
        info.parkEntryVos.add(new ParkAreaInfo());
        BaseListAdapter<ParkAreaInfo> areaAdapter =
                new BaseListAdapter<ParkAreaInfo>(mContext,
                        info.parkEntryVos,
                        R.layout.item_park_list) {
                    @Override
                    public void getView(BaseViewHolder holder, final int position,
                                        List<ParkAreaInfo> data, ParkAreaInfo bean) {
                        // Positions 0 to 6 show the province's cover image and its name with the
                        // park count in brackets.
                        if (position < 7) {
                            ImageLoadHelper.getInstance().loadWihtRound((ImageView) holder.getView(R.id.img), bean.coverImage);
                            holder.setText(R.id.title, bean.provinceName + "(" + bean.parkNum + ")");
                        } else {
                            holder.setImageView(R.id.img, R.mipmap.ic_yq_all);
                            holder.setText(R.id.title, "全部园区");
                        }
                    }
                };
        aq.id(R.id.grid_view).adapter(areaAdapter).itemClicked((parent, view, position, id) -> {
            if (position < 7) {
                // A province cell opens the park list filtered by that entry's provinceId.
                IntentManager.getInstance().setIntentTo(mContext, ParkListActivity.class, info.parkEntryVos.get(position).provinceId);
            } else {
                IntentManager.getInstance().setIntentTo(mContext, ParkAllListActivity.class);
            }
        });

        banner.isAutoLoop(true).
                setBannerRound2(DeviceUtils.convertDp2Px(mContext, 8));
        // width is whatever onGlobalLayout has stored by now, and 0 if no layout pass has happened
        // yet.
        banner.setAdapter(new MyBannerParkAdapter(info.parkList, mContext, width));
    }
}
