/*
 * Second page of a park admission application, backed by a single ApplyVoTwoInfo. On start it
 * shows any park passed in the intent and requests the saved application from check_admission. It
 * then either fills the form from that application or seeds defaults. The pickers, the radio group
 * and the park chooser write straight into info. Next checks four text fields, copies them into
 * info and posts every field to admission_two; on success it opens one of two third pages, chosen
 * by enterprise scale type. The park is kept in both parkListInfo and info, and each path that
 * changes one also updates the other once info exists.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ApplyVoTwoInfo;
import com.ralvador.app.pairing.old.bean.ParkEditTwo;
import com.ralvador.app.pairing.old.bean.ParkListInfo;
import com.ralvador.app.pairing.old.bean.VTInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.SingleOptionsPicker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 类    名：ParkEdit2Activity
 * <p>
 * 说    明：入驻申请第二页
 */

public class ParkEdit2Activity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Assigned only by the check_admission response. The click, picker and radio handlers all
     * write into it, so they do nothing until that request has succeeded.
     */
    private ApplyVoTwoInfo info;
    /**
     * Park shown in tv_park_name; comes from the intent, the chooser result, or is rebuilt from
     * the saved application when neither gave one.
     */
    private ParkListInfo parkListInfo;

    private RadioGroup rg;

    @Override
    public void init() {
        setContentView(R.layout.activity_park_in2);
        setTitleValue("入驻申请");
        // The "info" extra is optional; without it the park name stays blank until the saved
        // application or the chooser supplies one.
        parkListInfo = (ParkListInfo) getIntentFrom("info");
        if (parkListInfo != null) {
            buildTextShow();
        }
        getData();
        rg = findViewById(R.id.rg_park);
        rg.setOnCheckedChangeListener(this);

        // Every clickable view routes to onClick, which tells them apart by view id.
        aq.id(R.id.tv_req_type).clicked(this);
        aq.id(R.id.btn_prev).clicked(this);
        aq.id(R.id.btn_next).clicked(this);
        aq.id(R.id.tv_park_qy).clicked(this);
        aq.id(R.id.tv_park_name).clicked(this);

        // Live counters: after each edit the length is shown over 400, so 12 characters reads
        // "12/400"; the watchers only display the count.
        aq.id(R.id.tv_qy_summary).getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    aq.id(R.id.tv_qy_summary_max).text(s.length() + "/400");
                }
            }
        });
        aq.id(R.id.tv_qy_range).getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    aq.id(R.id.tv_qy_max).text(s.length() + "/400");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_prev) {
            finish();
        } else if (v.getId() == R.id.btn_next) {
            if (info == null) {
                return;
            }
            // Fields are read and checked in order and the first empty one stops the save with its
            // message; fields read before it are already written into info. The view et_park_phone
            // is the one read as the enterprise name.
            info.enterpriseName = aq.id(R.id.et_park_phone).getText().toString();
            if (StringUtils.isEmpty(info.enterpriseName)) {
                showMsg("企业名称不能为空");
                return;
            }
            info.businessScope = aq.id(R.id.tv_qy_range).getText().toString();
            if (StringUtils.isEmpty(info.businessScope)) {
                showMsg("经营范围不能为空");
                return;
            }
            String s = aq.id(R.id.et_park_money).getText().toString();
            if (StringUtils.isEmpty(s)) {
                showMsg("注册资本不能为空");
                return;
            }
            info.registeCapital = Integer.valueOf(s);
            info.businessDesc = aq.id(R.id.tv_qy_summary).getText().toString();
            if (StringUtils.isEmpty(info.businessDesc)) {
                showMsg("拟开展业务描述不能为空");
                return;
            }
            save();
        } else if (v.getId() == R.id.tv_req_type) {
            // Only tax types whose val is below 3 are offered, so entries with vals 1, 2 and 3
            // show as two choices.
            buildEnums("taxesType", MyApplication.getInstance().enumsInfo.taxesType.stream().filter(vtInfo -> vtInfo.val < 3).collect(Collectors.toList()));
        } else if (v.getId() == R.id.tv_park_qy) {
            buildEnums("enterpriseScaleType", MyApplication.getInstance().enumsInfo.enterpriseScaleType);
        } else if (v.getId() == R.id.tv_park_name) {
            // Request code 100 is the one onActivityResult accepts.
            IntentManager.getInstance().setIntentTo(mContext, ChooseParkActivity.class, null, 100);
        }

    }

    /**
     * Needs info and parkListInfo to be non-null; getData guarantees both before calling. A
     * missing or zero capital is shown as 50. The park from parkListInfo overrides the saved one,
     * so a park chosen before the load finished is kept.
     */
    private void buildView() {
        if (info.registeCapital == null || info.registeCapital == 0) {
            info.registeCapital = 50;
        }
        info.parkId = parkListInfo.parkId;
        info.parkName = parkListInfo.parkName;
        aq.id(R.id.tv_park_qy).text(info.enterpriseScaleTypeName);
        aq.id(R.id.tv_req_type).text(info.taxesTypeName);
        aq.id(R.id.et_park_phone).text(info.enterpriseName);
        aq.id(R.id.tv_qy_summary).text(info.businessDesc);
        ((RadioButton) rg.getChildAt(info.enterpriseServiceType - 1)).setChecked(true);
        // An empty scope with service type 1 shows the default text instead of a blank field.
        if (StringUtils.isEmpty(info.businessScope) && info.enterpriseServiceType == 1) {
            aq.id(R.id.tv_qy_range).text(getString(R.string.def_show));
        } else {
            aq.id(R.id.tv_qy_range).text(info.businessScope);
        }
        aq.id(R.id.et_park_money).text(info.registeCapital + "");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 100 is taken. parkListInfo, the shown name and, once
        // loaded, the park in info change here.
        if (resultCode == RESULT_OK && requestCode == 100) {
            parkListInfo = (ParkListInfo) data.getSerializableExtra("info");
            buildTextShow();
            if (info != null) {
                info.parkId = parkListInfo.parkId;
                info.parkName = parkListInfo.parkName;
            }
        }
    }

    private void buildTextShow() {
        // Shows the park name from parkListInfo; callers must make sure it is non-null.
        aq.id(R.id.tv_park_name).text(parkListInfo.parkName);
    }

    /**
     * Builds a single-column picker from the titles, kept in the list's order so the chosen index
     * options1 maps back to the same VTInfo. The type string decides which field of info and which
     * view the choice updates; any other type string changes nothing.
     */
    private void buildEnums(String type, List<VTInfo> list) {
        if (info == null) {
            return;
        }
        List<String> userList = list.stream().map(item -> item.title).collect(Collectors.toList());
        new SingleOptionsPicker<>(this, 0, userList,
                (options1, option2, options3, v) -> {
                    if ("taxesType".equals(type)) {
                        info.taxesType = list.get(options1).val;
                        aq.id(R.id.tv_req_type).text(list.get(options1).title);
                    } else if ("enterpriseScaleType".equals(type)) {
                        aq.id(R.id.tv_park_qy).text(list.get(options1).title);
                        info.enterpriseScaleType = list.get(options1).val;
                    }
                }
        ).show();
    }

    /**
     * Asks check_admission for the saved application with type 2. The dialog is dismissed before
     * any checks. A null response shows the network message, an unparseable one returns silently,
     * and a non-success result shows the server's info text.
     */
    private void getData() {
        showProgressDialog();
        final Map<String, Object> params = new HashMap<>();
        params.put("type", 2);
        final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            ParkEditTwo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        ParkEditTwo two = (ParkEditTwo) result.getData();
                        info = two.applyVo;
                        // With no saved application, or one without a service type, the form
                        // starts from defaults: settlement 1, service type 1, scale type 1 with
                        // its name, and capital 50. It returns without buildView, so the other
                        // fields stay empty. The park is taken from parkListInfo when it is set.
                        if (info == null || info.enterpriseServiceType == null) {
                            info = new ApplyVoTwoInfo();
                            if (parkListInfo != null) {
                                info.parkId = parkListInfo.parkId;
                                info.parkName = parkListInfo.parkName;
                            }
                            info.settlementMethod = 1;
                            info.enterpriseServiceType = 1;
                            aq.id(R.id.tv_qy_range).text(getString(R.string.def_show));
                            info.enterpriseScaleType = 1;
                            info.enterpriseScaleTypeName = "个人独资企业";
                            info.registeCapital = 50;
                            aq.id(R.id.et_park_money).text("50");
                            aq.id(R.id.tv_park_qy).text(info.enterpriseScaleTypeName);
                            return;
                        }
                        // With no park from the intent, one is built from the saved application so
                        // its name shows and buildView has a parkListInfo to copy from.
                        if (parkListInfo == null) {
                            parkListInfo = new ParkListInfo();
                            parkListInfo.parkId = info.parkId;
                            parkListInfo.parkName = info.parkName;
                            buildTextShow();
                        }
                        buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }

        };
        HttpHelper.getInstance().httpRequest(aq, Api.check_admission, params, cb);
    }

    /**
     * Sends the whole of info; a new application with no applyId is sent as 0.
     */
    private void save() {
        showProgressDialog();
        final Map<String, Object> params = new HashMap<>();
        params.put("applyId", info.applyId == null ? 0 : info.applyId);
        params.put("parkId", info.parkId);
        params.put("parkName", info.parkName);
        params.put("settlementMethod", info.settlementMethod);
        params.put("enterpriseScaleType", info.enterpriseScaleType);
        params.put("enterpriseName", info.enterpriseName);
        params.put("enterpriseServiceType", info.enterpriseServiceType);
        params.put("businessScope", info.businessScope);
        params.put("registeCapital", info.registeCapital);
        params.put("businessDesc", info.businessDesc);
        params.put("taxesType", info.taxesType);

        final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            Void.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    // Both the result code and the succeed flag must indicate success before
                    // moving on.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // Scale type 3 leads to ParkEdit3GSActivity, every other value to
                        // ParkEdit3Activity.
                        if (info.enterpriseScaleType == 3) {
                            //下一页
                            IntentManager.getInstance().setIntentTo(mContext, ParkEdit3GSActivity.class);
                        } else {
                            //下一页
                            IntentManager.getInstance().setIntentTo(mContext, ParkEdit3Activity.class);
                        }

                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }

        };
        HttpHelper.getInstance().httpRequest(aq, Api.admission_two, params, cb);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (info == null) {
            return;
        }
        // The first button sets service type 1 and fills the scope with the default text; the
        // second sets type 2 and clears it. Other ids leave info unchanged.
        if (checkedId == R.id.rb_park_1) {
            info.enterpriseServiceType = 1;
            aq.id(R.id.tv_qy_range).text(getString(R.string.def_show));
        } else if (checkedId == R.id.rb_park_2) {
            info.enterpriseServiceType = 2;
            aq.id(R.id.tv_qy_range).text("");
        }
    }

}
