/*
 * Shows one park's details and the actions a visitor can take on it. init reads the park id from
 * the launching intent and requests the detail. The success callback stores the parsed
 * ParkDetailInfo in info, and buildData then fills the banner, name, collapsible description,
 * address and map marker. Every button first requires a logged-in user. The phone button dials the
 * contact number, the two look buttons post a consultation request, and apply checks admission
 * status before opening the application form or a tip that leads to the progress screen. The
 * activity's lifecycle callbacks are forwarded to the embedded MapView.
 */
package com.ralvador.app.pairing.activity;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.MyBannerStringAdapter;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.ImagesInfo;
import com.ralvador.app.pairing.bean.ParkDetailInfo;
import com.ralvador.app.pairing.bean.ParkEditOne;
import com.ralvador.app.pairing.bean.ParkListInfo;
import com.ralvador.app.pairing.bean.ParkProgressInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;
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
     * Read from the intent extra keyed "int" and sent as "parkId" in the detail request and as
     * "id" in the consultation request.
     */
    private Integer parkId;
    private MapView parentView;
    private Banner<ImagesInfo, MyBannerStringAdapter> banner;
    /**
     * Stays null until the detail request succeeds, so the phone action and the admission branch
     * check it before use.
     */
    private ParkDetailInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_park_detail);
        setTitleValue("园区详情");
        // The cast throws if the extra holds something other than an Integer, and yields null if
        // the extra is absent.
        parkId = (Integer) getIntentFrom("int");
        getData();
        aq.id(R.id.la_park_phone).clicked(this);
        aq.id(R.id.tv_park_look).clicked(this);
        aq.id(R.id.tv_park_apply).clicked(this);

        // Either an anonymous visitor on platformRole 2 or a logged-in user with userType 2 sees
        // only the tv_park_look1 button, with look and apply hidden. Everyone else keeps the
        // layout's default visibility.
        if ((MyApplication.getInstance().userInfo == null && MyApplication.getInstance().platformRole == 2) ||
                MyApplication.getInstance().userInfo != null && MyApplication.getInstance().userInfo.userType == 2) {
            aq.id(R.id.tv_park_look1).visibility(View.VISIBLE).clicked(this);
            aq.id(R.id.tv_park_look).visibility(View.GONE);
            aq.id(R.id.tv_park_apply).visibility(View.GONE);
        }

        parentView = findViewById(R.id.map_view);
        banner = findViewById(R.id.banner);
    }


    /**
     * Needs info to be non-null and is called only from the detail request's success branch.
     */
    private void buildData() {
        banner.isAutoLoop(true).setIndicator(new CircleIndicator(mContext));
        banner.setAdapter(new MyBannerStringAdapter(info.urls, mContext));

        aq.id(R.id.tv_park_name).text(info.parkName);

        TextView textView = aq.id(R.id.tv_park_content).getTextView();
        textView.setText(info.remarks);
        // The line count is read inside post because a TextView reports 0 lines until it has been
        // laid out. For example, a 5-line description is capped to 3 lines and the show-more row
        // appears. Tapping that row hides the row and raises the limit to 1000, so the full text
        // shows.
        textView.post(() -> {
            if (textView.getLineCount() > 3) {
                textView.setMaxLines(3);
                aq.id(R.id.la_hos_show).visibility(View.VISIBLE);
                aq.id(R.id.la_hos_show_text).clicked(view -> {
                    aq.id(R.id.la_hos_show).visibility(View.GONE);
                    textView.setMaxLines(1000);
                });
            }
        });

        aq.id(R.id.tv_park_address).text(info.address);

        buildMap();
    }


    /**
     * The login check runs before the id dispatch, so no button acts for a visitor who is not
     * logged in, and they get the login prompt instead.
     */
    @Override
    public void onClick(View view) {
        if (MyApplication.getInstance().userInfo == null) {
            showLoginTip();
            return;
        }

        if (view.getId() == R.id.la_park_phone) {
            if (info != null) {
                doPhone(info.contactPhone);
            }
        } else if (view.getId() == R.id.tv_park_look) {
            doAppointment();
        } else if (view.getId() == R.id.tv_park_look1) {
            doAppointment();
        } else if (view.getId() == R.id.tv_park_apply) {
            checkAdmission();
        }
    }

    /**
     * The dialog is sized to 70% of the window width, for example 756 px on a 1080 px wide window,
     * and its height wraps the content. The transparent background lets the inflated layout draw
     * its own frame.
     */
    public void showLoginTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        final Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
        dialogParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(dialogParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        tvMsg.setText("该功能仅登录用户可使用");
        btnCommit.setText("前往登录");
        btnCancel.setText("继续浏览");

        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            // The dialog is dismissed first, and then LoginActivity is started with the arguments
            // "1" and 200.
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 200);
        });

        //关闭
        btnCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * The progress dialog opened here is dismissed at the top of the callback, whatever the
     * outcome.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("parkId", parkId);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject javaResponse, AjaxStatus status) {
                dismissProgressDialog();
                // A null response is shown as the generic network error. If the body cannot be
                // parsed into a result, the callback returns with no message.
                if (javaResponse != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkDetailInfo.class, StringUtils.toString(javaResponse));
                    if (result == null) {
                        return;
                    }

                    // On success, info must be set before buildData runs, because buildData and
                    // buildMap read every field from it.
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info = (ParkDetailInfo) result.getData();
                        buildData();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/park/detail", params, cb);
    }

    /**
     * Posts a consultation request with type 1, this park's id and a fixed name. The callback
     * parses the result with Void.class because only the result code and message are used.
     */
    private void doAppointment() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("consultType", 1);
        params.put("id", parkId);
        params.put("name", "园区入驻");

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject javaResponse, AjaxStatus status) {
                dismissProgressDialog();
                if (javaResponse != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(javaResponse));
                    if (result == null) {
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        showMsg("预约成功，客服将尽快与您联系");
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/park/phone-consult", params, cb);
    }

    /**
     * Asks the server, with type 0, whether the user may apply. A true status opens
     * ParkEdit1Activity, a false status shows the already-applied tip, and any non-success code
     * shows the server's message.
     */
    private void checkAdmission() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("type", 0);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject javaResponse, AjaxStatus status) {
                dismissProgressDialog();
                if (javaResponse != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkEditOne.class, StringUtils.toString(javaResponse));
                    if (result == null) {
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        if (((ParkEditOne) result.getData()).status) {
                            // If the detail never loaded, there is no id or name to hand on, so
                            // this is reported with the generic network message.
                            if (info == null) {
                                showMsg(getString(R.string.msg_http));
                                return;
                            }
                            // Only the park id and name are copied into the ParkListInfo that is
                            // passed to the application form.
                            ParkListInfo info1 = new ParkListInfo();
                            info1.parkId = info.parkId;
                            info1.parkName = info.parkName;
                            IntentManager.getInstance().setIntentTo(mContext, ParkEdit1Activity.class, info1);
                        } else {
                            showTip();
                        }
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/park/check-admission", params, cb);
    }

    /**
     * Uses the same layout, 70% width and transparent background as the login prompt, but with the
     * messages for an existing application.
     */
    public void showTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        final Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
        dialogParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(dialogParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        tvMsg.setText("您已经提交过申请");
        btnCancel.setText("关闭");
        btnCommit.setText("查看详情");

        // The progress request starts before the dialog closes, and its callback then opens the
        // progress screen.
        btnCommit.setOnClickListener(v -> {
            parkProgress();
            dialog.dismiss();
        });

        //关闭
        btnCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Sends an empty parameter map and passes the parsed ParkProgressInfo to ParkDetailActivity on
     * success.
     */
    private void parkProgress() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject javaResponse, AjaxStatus status) {
                dismissProgressDialog();
                if (javaResponse != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkProgressInfo.class, StringUtils.toString(javaResponse));
                    if (result == null) {
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        ParkProgressInfo responseInfo = (ParkProgressInfo) result.getData();

                        IntentManager.getInstance().setIntentTo(mContext, ParkDetailActivity.class, responseInfo);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/park/query-progress", params, cb);
    }


    /**
     * info.location must be a "latitude,longitude" string. For example, "31.23,121.47" gives a
     * latitude of 31.23 and a longitude of 121.47. A missing comma throws
     * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
     */
    private void buildMap() {
        String[] ss = info.location.split(",");
        double slatitude = Double.parseDouble(ss[0]);
        double slongitude = Double.parseDouble(ss[1]);

        TencentMap aMap1 = parentView.getMap();
        LatLng latLng = new LatLng(slatitude, slongitude);
        // An anchor of (0.5, 1) puts the bottom centre of the marker image on the coordinate, so
        // the pin's tip marks the park.
        aMap1.addMarker(new MarkerOptions(latLng).anchor(0.5f, 1f));
        // Centres the camera on the park at zoom 17, with no tilt and no rotation.
        aMap1.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 17, 0, 0)));
        aMap1.setOnMapLoadedCallback(() -> {});
    }

    /**
     * The MapView needs each host lifecycle event forwarded to it to start, pause and release its
     * rendering. Each forwarding method uses parentView, which is assigned in init.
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
