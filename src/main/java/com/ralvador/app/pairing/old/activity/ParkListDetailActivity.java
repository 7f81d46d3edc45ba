/*
 * Shows one park's detail screen. It reads the park id from the launching intent and requests the
 * park detail over HTTP. The reply is stored in info and fills the image banner, name, collapsible
 * description, address and a map marker. Each button first requires a logged-in user. The phone
 * button uses the loaded contact number, and the visit button posts a consultation request. The
 * apply button asks the server whether the user may apply, then opens either the application form
 * or a tip dialog whose confirm button fetches the application progress. The map view receives
 * every lifecycle callback the activity gets.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.MyBannerStringAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ImagesInfo;
import com.ralvador.app.pairing.old.bean.ParkDetailInfo;
import com.ralvador.app.pairing.old.bean.ParkEditOne;
import com.ralvador.app.pairing.old.bean.ParkListInfo;
import com.ralvador.app.pairing.old.bean.ParkProgressInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ParkListDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once from the intent extra keyed "int". It is sent as parkId when loading the detail
     * and as id when booking a visit.
     */
    private Integer parkId;
    /**
     * Stays null until the detail request succeeds. The phone and apply paths check it before
     * reading fields from it.
     */
    private ParkDetailInfo info;
    /**
     * The map view needs the activity's lifecycle calls, which the overrides at the end of the
     * class pass on to it.
     */
    private MapView parentView;
    private Banner<ImagesInfo, MyBannerStringAdapter> banner;


    @Override
    public void init() {
        setContentView(R.layout.activity_park_detail);
        setTitleValue("园区详情");


        // Gives the placeholder view under the transparent action bar the height of the system
        // bar, with the measured pixel height converted to dip first.
        aq.id(R.id.status_bar).height(DisplayUtil.px2dip(this, DisplayUtil.getBarHeight(this)));
        aq.id(R.id.content_back_img).image(R.mipmap.arrow_lift_white);
        aq.id(R.id.tv_title_bar).textColor(Color.WHITE);
        aq.id(R.id.ll_actionbar).backgroundColor(Color.TRANSPARENT);
        setImgTransparent(this);

        parkId = (Integer) getIntentFrom("int");

        // The request starts before the map and banner fields below are assigned. Those fields are
        // read only by buildData, which runs from the request callback once the response arrives.
        getData();

        aq.id(R.id.la_park_phone).clicked(this);
        aq.id(R.id.tv_park_look).clicked(this);
        aq.id(R.id.tv_park_apply).clicked(this);


        parentView = (MapView) findViewById(R.id.map_view);

        banner = (Banner) findViewById(R.id.banner);

        ScrollView ns = findViewById(R.id.ns_park);
        ns.setOnScrollChangeListener(onScrollChangeListener);

    }

    /**
     * Called only after a successful detail response, so info is non-null here. It fills the views
     * from the parsed detail and finishes by placing the map marker.
     */
    private void buildData() {
        banner.isAutoLoop(true)
                .setIndicator(new CircleIndicator(mContext));
        banner.setAdapter(new MyBannerStringAdapter(info.urls, mContext));

        aq.id(R.id.tv_park_name).text(info.parkName);


        AQuery aQuery = aq.id(R.id.tv_park_content);
        TextView textView = aQuery.getTextView();
        textView.setText(info.remarks);

        // The line count is only known after the text view is laid out, so the check is posted. A
        // five-line description is clamped to three lines and the expand control is shown. Tapping
        // the control hides it and raises the limit to 1000 lines, which effectively shows the
        // whole text.
        textView.post(() -> {
            if (textView.getLineCount() > 3) {
                textView.setMaxLines(3);
                aq.id(R.id.la_hos_show).visibility(View.VISIBLE);
                aq.id(R.id.la_hos_show_text).clicked(v -> {
                    aq.id(R.id.la_hos_show).visibility(View.GONE);
                    textView.setMaxLines(1000);
                });
            }
        });

        aq.id(R.id.tv_park_address).text(info.address);


        buildMap();
    }


    @Override
    public void onClick(View v) {
        // Without a logged-in user, every click shows the login prompt and sends no request.
        if (MyApplication.getInstance().getUserInfo() == null) {
            showLoginTip();
            return;
        }

        if (v.getId() == R.id.la_park_phone) {
            // Until the detail has loaded there is no contact number, so the tap does nothing.
            if (info != null) {
                doPhone(info.contactPhone);
            }
        } else if (v.getId() == R.id.tv_park_look) {
            doAppointment();
        } else if (v.getId() == R.id.tv_park_look1) {
            doAppointment();
        } else if (v.getId() == R.id.tv_park_apply) {
            checkAdmission();
        }

    }

    /**
     * Builds a centered dialog from the shared tip layout. Its confirm button closes it and opens
     * the login screen with the arguments "1" and 200. Its cancel button only closes it.
     */
    public void showLoginTip() {
        View view_ = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog alertDialog = DialogUIUtils.showCustomAlert(this, view_, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();

        // The width is multiplied before dividing so integer math keeps the fraction. For a 1080px
        // window this gives 1080 * 7 / 10 = 756px, whereas 7 / 10 alone would be 0.
        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setAttributes(layoutParams);

        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = (TextView) view_.findViewById(R.id.tv_msg);
        TextView btn_commit = (TextView) view_.findViewById(R.id.btn_commit);
        TextView cancel_region = (TextView) view_.findViewById(R.id.btn_cancel);

        tv_msg.setText("该功能仅登录用户可使用");

        btn_commit.setText("前往登录");
        cancel_region.setText("继续浏览");

        btn_commit.setOnClickListener(v -> {

            alertDialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 200);
        });

        cancel_region.setOnClickListener(v -> {

            alertDialog.dismiss();
        });
    }

    /**
     * Shows the progress dialog, posts parkId and parses the reply as a ParkDetailInfo. A null
     * JSON body shows the generic network message. A failure code shows the server's info text.
     */
    private void getData() {
        showProgressDialog();

        Map<String, Object> params = new HashMap<>();
        params.put("parkId", parkId);

        AjaxCallback<JSONObject> back = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult customJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkDetailInfo.class, StringUtils.toString(json));
                    // The progress dialog is already dismissed above, so a reply that cannot be
                    // parsed returns silently without leaving the spinner up.
                    if (customJSonResult == null) return;
                    if (ResultCode.SUCCESS.equals(customJSonResult.getResult())) {
                        info = (ParkDetailInfo) customJSonResult.getData();
                        buildData();
                    } else {
                        showMsg(customJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.park_detail, params, back);
    }

    /**
     * Posts a consultation with consultType 1, the park id and a fixed name. Only the result code
     * is checked, since the body is parsed against Void. Success opens the booking-success screen.
     */
    private void doAppointment() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("consultType", 1);
        params.put("id", parkId);
        params.put("name", "园区入驻");

        AjaxCallback<JSONObject> back = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult customJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (customJSonResult == null) return;
                    if (ResultCode.SUCCESS.equals(customJSonResult.getResult())) {
                        IntentManager.getInstance().setIntentTo(mContext, BookVisitSuccessActivity.class);
                    } else {
                        showMsg(customJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.phone_consult, params, back);
    }


    /**
     * Asks the server with type 0 whether the user may apply. A true status opens the application
     * form, and a false status shows the already-applied tip.
     */
    private void checkAdmission() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("type", 0);

        AjaxCallback<JSONObject> back = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult customJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkEditOne.class, StringUtils.toString(json));
                    if (customJSonResult == null) return;
                    if (ResultCode.SUCCESS.equals(customJSonResult.getResult())) {
                        // This local variable shadows the field, so the loaded park detail is
                        // reached below as ParkListDetailActivity.this.info.
                        ParkEditOne info = (ParkEditOne) customJSonResult.getData();

                        if (info.status) {
                            // The application form needs the park's id and name from the detail
                            // reply. If that reply has not arrived, only the network message is
                            // shown.
                            if (ParkListDetailActivity.this.info == null) {
                                showMsg(getString(R.string.msg_http));
                                return;
                            }
                            // Only the park id and name are copied into the object passed to the
                            // form screen.
                            ParkListInfo parkListInfo = new ParkListInfo();
                            parkListInfo.parkId = ParkListDetailActivity.this.info.parkId;
                            parkListInfo.parkName = ParkListDetailActivity.this.info.parkName;
                            IntentManager.getInstance().setIntentTo(mContext, ParkEdit1Activity.class, parkListInfo);
                        } else {
                            showTip();
                        }

                    } else {
                        showMsg(customJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.check_admission, params, back);
    }


    /**
     * Uses the same dialog layout and sizing as the login prompt. Its confirm button starts the
     * progress request before closing the dialog. Its cancel button only closes it.
     */
    public void showTip() {
        View view_ = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog alertDialog = DialogUIUtils.showCustomAlert(this, view_, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();

        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setAttributes(layoutParams);

        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = (TextView) view_.findViewById(R.id.tv_msg);
        TextView btn_commit = (TextView) view_.findViewById(R.id.btn_commit);
        TextView cancel_region = (TextView) view_.findViewById(R.id.btn_cancel);

        tv_msg.setText("您已经提交过申请");

        cancel_region.setText("关闭");
        btn_commit.setText("查看详情");
        btn_commit.setOnClickListener(v -> {

            parkProgress();
            alertDialog.dismiss();
        });

        cancel_region.setOnClickListener(v -> {

            alertDialog.dismiss();
        });
    }


    /**
     * Sends no parameters. On success the parsed progress object is handed to the progress detail
     * screen.
     */
    private void parkProgress() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();

        AjaxCallback<JSONObject> back = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult customJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkProgressInfo.class, StringUtils.toString(json));
                    if (customJSonResult == null) return;
                    if (ResultCode.SUCCESS.equals(customJSonResult.getResult())) {
                        ParkProgressInfo progressInfo = (ParkProgressInfo) customJSonResult.getData();
                        IntentManager.getInstance().setIntentTo(mContext, ParkDetailActivity.class, progressInfo);
                    } else {
                        showMsg(customJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.park_progress, params, back);
    }

    /**
     * Expects location as "lat,lon". For example, "22.5,114.0" gives a latitude of 22.5 and a
     * longitude of 114.0.
     */
    private void buildMap() {

        String[] split = info.location.split(",");
        double lat = Double.parseDouble(split[0]);
        double lon = Double.parseDouble(split[1]);

        TencentMap tencentMap = parentView.getMap();
        LatLng data = new LatLng(lat, lon);
        // An anchor of (0.5, 1) puts the marker's bottom center on the coordinate.
        tencentMap.addMarker(new MarkerOptions(data).anchor(0.5f, 1f));
        // Centers the camera on the marker at zoom 17 with no tilt and no rotation.
        tencentMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(data, 17, 0, 0)));
        tencentMap.setOnMapLoadedCallback(() -> {

        });
    }


    // Fades in the action bar background over the first 200px of scrolling
    private final View.OnScrollChangeListener onScrollChangeListener = new View.OnScrollChangeListener() {
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

            Log.e("devlog", "scrollY:" + scrollY);

            // Float division turns scroll distance into opacity. A scrollY of 50 gives 0.25, and
            // anything from 200 upward is capped at 1.
            findViewById(R.id.action_bar_bg).setAlpha(Math.min(scrollY / 200.0f, 1.0f));

        }
    };

    /**
     * Each lifecycle override calls super first and then passes the same event to the map view.
     */
    @Override
    protected void onStart() {
        super.onStart();
        parentView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        parentView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        parentView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        parentView.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        parentView.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        parentView.onDestroy();
    }


}
