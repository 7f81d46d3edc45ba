/*
 * Runs the third step of an admission application: it loads any saved draft, lets the user fill in
 * the business contact, optional finance contact, required supervisor and one or more
 * shareholders, and submits them. The draft comes from the check_admission request and is spread
 * into the form by buildView, with the shareholder rows held in enterpriseList and drawn by an
 * inline list adapter. Each ID photo goes through gallery pick, local recompression, OCR and then
 * upload, and the shared type and indexGD fields decide which slot the result fills. Commit runs
 * checkJson and then save, fetches the corporation phone, and opens an SMS code dialog with a
 * 60-second countdown. A verified code finishes the application and opens NewMainActivity.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.bean.ApplyVoThreeInfo;
import com.ralvador.app.pairing.old.bean.CorporationPhone;
import com.ralvador.app.pairing.old.bean.EnterpriseEquityVosInfo;
import com.ralvador.app.pairing.old.bean.IdCardFrontInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.ParkCertificationsInfo;
import com.ralvador.app.pairing.old.bean.ParkEditThree;
import com.ralvador.app.pairing.old.bean.ParkGsInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.AndroidUtil;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.PictureUtil;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Activity for the application form; it handles its own three footer clicks, and the photo taps
 * are wired in init and initGallery.
 */
public class ParkEdit3GSActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Draft being edited, filled from the check_admission response and rewritten field by field in
     * checkJson before save sends it; it stays null until that first response arrives.
     */
    private ApplyVoThreeInfo info;
    private TextView mGetCodeTv;
    private Timer mBackTimer;
    private MyBackTimerTask mBackTimerTask;
    /**
     * Seconds left on the SMS countdown, lowered by the timer thread and read on the handler
     * thread; startTime sets it back to 60.
     */
    private int mCheckCount = 60;
    /**
     * Code for the picture slot the next gallery pick will fill, set just before setCamera and
     * read again in imageOrc and uploadImg after the asynchronous steps: 3 and 4 are the finance
     * front and back, 5 and 6 a shareholder's front and back, and 7 and 8 the supervisor's. The
     * same numbers are the attachementType values of the stored attachments.
     */
    private int type = 3;
    public GalleryConfig galleryConfig;
    /**
     * Uploaded ID images: frontInfo and backInfo for finance, frontInfo1 and backInfo1 for the
     * supervisor. Null means no picture yet, and checkJson uses that to decide what is missing.
     */
    private ParkCertificationsInfo frontInfo, backInfo, frontInfo1, backInfo1;
    /**
     * Shareholder rows shown by parkAdapter; the row watchers write into these objects directly,
     * so the list is the source of truth for shareholders rather than the EditTexts.
     */
    private List<ParkGsInfo> enterpriseList = new ArrayList<>();

    /**
     * Phone returned by admission_phone after a successful save; showTip displays it, and getTCode
     * and admissionVerify both send it.
     */
    private String corporationPhone;

    private BaseListAdapter<ParkGsInfo> parkAdapter;
    private ListView listView;

    /**
     * One-based row counter used only while building the shareholder messages in checkJson, and
     * set back to 1 afterwards so the next commit counts from the first row again.
     */
    private int indexJudge = 1;

    /**
     * Running total of shareholder ratios for one checkJson call; every exit path sets it back to
     * 0 so that totals do not carry over between commits.
     */
    private double radioAll = 0;

    /**
     * Position of the shareholder row whose photo is being picked, so that imageOrc and uploadImg
     * update the right entry once their responses arrive.
     */
    private int indexGD;

    @Override
    public void init() {
        // Layout must be set before the aq lookups and findViewById below; getData only fires the
        // request, and the form is filled later in its callback.
        setContentView(R.layout.activity_park_in3_gs);
        setTitleValue("入驻申请");
        getData();
        aq.id(R.id.btn_prev).clicked(this);
        aq.id(R.id.btn_commit).clicked(this);
        aq.id(R.id.la_add_gd).clicked(this);

        listView = findViewById(R.id.list_add_view);
        // Each row shows a title number, the four text fields and two ID images, and writes edits
        // straight back into mDatas at the bound position.
        parkAdapter = new BaseListAdapter<ParkGsInfo>(mContext, enterpriseList, R.layout.item_gd) {
            @Override
            public void getView(BaseViewHolder holder, int position, final List<ParkGsInfo> mDatas,
                                ParkGsInfo itemValue) {
                // Runs before any setText in this row so that filling the fields for this position
                // does not go through watchers bound to the position a recycled view showed
                // before.
                for (int id : new int[]{R.id.et_idno, R.id.et_name, R.id.et_phone, R.id.et_percentage}) {
                    AndroidUtil.replaceTextWatcher((EditText) holder.getView(id), null);
                }
                // Titles are one-based, so position 0 shows as shareholder 1, which matches the
                // numbering in checkJson's messages.
                holder.setText(R.id.tv_title, "股东" + (position + 1));
                if (StringUtils.isNotEmpty(itemValue.name)) {
                    holder.setText(R.id.et_name, itemValue.name);
                } else {
                    holder.setText(R.id.et_name, "");
                }
                if (StringUtils.isNotEmpty(itemValue.idNo)) {
                    holder.setText(R.id.et_idno, itemValue.idNo);
                } else {
                    holder.setText(R.id.et_idno, "");
                }
                AndroidUtil.replaceTextWatcher((EditText) holder.getView(R.id.et_idno), new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        mDatas.get(position).idNo = s.toString();
                    }
                });
                AndroidUtil.replaceTextWatcher((EditText) holder.getView(R.id.et_name), new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        mDatas.get(position).name = s.toString();
                    }
                });
                // This watcher is attached before the phone text is set below, so setting it
                // writes the shown value straight back into the row, and a null phone becomes an
                // empty string.
                AndroidUtil.replaceTextWatcher((EditText) holder.getView(R.id.et_phone), new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        mDatas.get(position).phone = s.toString();
                    }
                });
                if (StringUtils.isNotEmpty(itemValue.phone)) {
                    holder.setText(R.id.et_phone, itemValue.phone);
                } else {
                    holder.setText(R.id.et_phone, "");
                }
                if (null != itemValue.ratio) {
                    // A Double prints with its decimal, so a ratio of 60 shows as "60.0"; the
                    // percentage watcher is attached only after this, so showing it writes nothing
                    // back.
                    holder.setText(R.id.et_percentage, itemValue.ratio + "");
                } else {
                    holder.setText(R.id.et_percentage, "");
                }
                AndroidUtil.replaceTextWatcher((EditText) holder.getView(R.id.et_percentage), new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        double percentage;
                        String percentageStr = s.toString().trim();
                        if (StringUtils.isNotEmpty(percentageStr)) {
                            try {
                                // keep at most two decimal places
                                int pointIndex = percentageStr.indexOf(".");
                                // A dot at index 0 is not trimmed here, but Double.valueOf still
                                // reads a text such as ".5" as 0.5.
                                if (pointIndex > 0) {
                                    String[] sourceData = percentageStr.split("\\.");
                                    if (sourceData.length > 1 && sourceData[1].length() > 2) {
                                        // Deletes one character, the third decimal. For "12.345"
                                        // the dot is at 2, so characters 5 to 6 go and "12.34" is
                                        // left; changing the Editable runs this watcher again,
                                        // this time with two decimals.
                                        s.delete(pointIndex + 3, pointIndex + 4);
                                        percentageStr = s.toString().trim();
                                    }
                                }
                                percentage = Double.valueOf(percentageStr);
                                mDatas.get(position).ratio = percentage;
                            } catch (Exception e) {
                                showMsg("请输入正确的股份占比");
                                // Clearing runs the watcher again with empty text, which sets
                                // ratio back to null.
                                s.clear();
                            }
                        } else {
                            mDatas.get(position).ratio = null;
                        }
                    }
                });
                if (null != itemValue.front) {
                    ImageLoadHelper.getInstance().load((ImageView) holder.getView(R.id.img_front), itemValue.front.ossUrl,
                            R.mipmap.bg_sfz_1);
                } else {
                    holder.setImageView(R.id.img_front, R.mipmap.bg_sfz_1);
                }
                if (null != itemValue.back) {
                    ImageLoadHelper.getInstance().load((ImageView) holder.getView(R.id.img_back), itemValue.back.ossUrl, R.mipmap.bg_sfz_2);
                } else {
                    holder.setImageView(R.id.img_back, R.mipmap.bg_sfz_2);
                }


                // position is the one captured when the row was bound; refreshGD redraws all rows,
                // so the remaining rows get new positions and titles.
                holder.getView(R.id.tv_close).setOnClickListener(v -> {
                    if (enterpriseList.size() < 2) {
                        showMsg("至少上传一个股东信息");
                        return;
                    }
                    enterpriseList.remove(position);
                    refreshGD();
                });
                // Records the row and slot 5 before opening the gallery, because the picked file
                // comes back later through initGallery's callback with no row attached.
                holder.getView(R.id.img_front).setOnClickListener(v -> {
                    indexGD = position;
                    type = 5;
                    setCamera();
                });
                holder.getView(R.id.img_back).setOnClickListener(v -> {
                    indexGD = position;
                    type = 6;
                    setCamera();
                });
            }
        };
        listView.setAdapter(parkAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initGallery runs on every resume, rebuilding galleryConfig and setting the four finance
        // and supervisor image click handlers again; galleryConfig is only set up here, so
        // setCamera depends on a resume having happened first.
        initGallery();
    }

    /**
     * Spreads a saved draft into the form; it is called only when the response had an applyVo, and
     * a draft with no shareholders still gets one blank row.
     */
    private void buildView() {
        if (info.enterpriseEquityVos.isEmpty()) {
            enterpriseList.add(new ParkGsInfo());
            refreshGD();
        } else {
            // The lambda's local info is a new row and shadows the field of the same name only
            // inside this lambda; attachments of type 5 and 6 become the row's front and back
            // images.
            info.enterpriseEquityVos.forEach(s -> {
                ParkGsInfo info = new ParkGsInfo();
                info.id = s.shareholderId;
                info.applyId = s.applyId;
                info.idNo = s.shareholderIdNo;
                info.name = s.shareholderName;
                info.ratio = s.equityRatio;
                info.phone = s.shareholderPhone;
                s.enterpriseEnterApplyAttachmentVos.forEach(client -> {
                    // The null check keeps the first attachment of each type when the draft holds
                    // more than one.
                    if (client.attachementType == 5 && null == info.front) {
                        info.front = client;
                    }
                    if (client.attachementType == 6 && null == info.back) {
                        info.back = client;
                    }
                });
                enterpriseList.add(info);
            });
            refreshGD();
        }

        aq.id(R.id.et_name_yw).text(info.businessName);
        aq.id(R.id.et_phone_yw).text(info.businessPhone);
        // Takes the first type 3 and type 4 attachments as the finance images; a missing image
        // leaves its ImageView untouched.
        info.enterpriseEnterApplyAttachmentVos.forEach(s -> {
            if (s.attachementType == 3 && frontInfo == null) {
                frontInfo = s;
            }
            if (s.attachementType == 4 && backInfo == null) {
                backInfo = s;
            }
        });
        if (frontInfo != null) {
            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_front_finance).getImageView(), frontInfo.ossUrl);
        }
        if (backInfo != null) {
            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_back_finance).getImageView(), backInfo.ossUrl);
        }
        aq.id(R.id.et_req_name).text(info.financeName);
        aq.id(R.id.et_req_code).text(info.financeIdNo);
        aq.id(R.id.et_req_phone).text(info.financePhone);
        aq.id(R.id.et_req_email).text(info.financeEmail);

        info.enterpriseEnterApplyAttachmentVos.forEach(s -> {
            if (s.attachementType == 7 && frontInfo1 == null) {
                frontInfo1 = s;
            }
            if (s.attachementType == 8 && backInfo1 == null) {
                backInfo1 = s;
            }
        });
        if (frontInfo1 != null) {
            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_front_supervisor).getImageView(), frontInfo1.ossUrl);
        }
        if (backInfo1 != null) {
            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_back_supervisor).getImageView(), backInfo1.ossUrl);
        }
        aq.id(R.id.et_name_supervisor).text(info.supervisorName);
        aq.id(R.id.et_code_supervisor).text(info.supervisorIdNo);
        aq.id(R.id.et_phone_supervisor).text(info.supervisorIdPhone);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_prev) {
            finish();
        } else if (v.getId() == R.id.btn_commit) {
            // Commit validates first, and checkJson calls save only when every rule passes.
            checkJson();
        } else if (v.getId() == R.id.la_add_gd) {
            // Adds a blank row; since checkJson rejects a row with empty fields, a row added by
            // mistake must be removed with its close button before committing.
            enterpriseList.add(new ParkGsInfo());
            refreshGD();
        }
    }

    private void refreshGD() {
        // Redraws the rows and then resizes the ListView to the height of all its children, so the
        // whole list shows inside the surrounding layout.
        parkAdapter.notityAdapter(enterpriseList);
        setListViewHeightBasedOnChildren(listView);
    }

    private void checkJson() {
        // Guards a commit made before getData's response has arrived or after that request failed.
        if (info == null) {
            showMsg(getString(R.string.msg_http));
            return;
        }

        info.businessName = aq.id(R.id.et_name_yw).getText().toString();
        if (StringUtils.isEmpty(info.businessName)) {
            showMsg("业务联系人姓名不能为空");
            return;
        }
        info.businessPhone = aq.id(R.id.et_phone_yw).getText().toString();
        if (StringUtils.isEmpty(info.businessPhone)) {
            showMsg("业务联系人电话不能为空");
            return;
        }
        if (StringUtils.isNotMobileNO(info.businessPhone)) {
            showMsg("请输入正确的业务联系人电话");
            return;
        }

        info.financeName = aq.id(R.id.et_req_name).getText().toString();
        info.financeIdNo = aq.id(R.id.et_req_code).getText().toString();
        info.financePhone = aq.id(R.id.et_req_phone).getText().toString();
        info.financeEmail = aq.id(R.id.et_req_email).getText().toString();

        // finance details are optional, but once any part is given all of it is required
        if (frontInfo != null || backInfo != null || StringUtils.isNotEmpty(info.financeName)
                || StringUtils.isNotEmpty(info.financeIdNo) || StringUtils.isNotEmpty(info.financePhone)) {
            if (frontInfo == null) {
                showMsg("请上传财务身份证人像面");
                return;
            }
            if (backInfo == null) {
                showMsg("请上传财务身份证国徽面");
                return;
            }

            if (StringUtils.isEmpty(info.financeName)) {
                showMsg("请输入财务姓名");
                return;
            }
            if (StringUtils.isEmpty(info.financeIdNo)) {
                showMsg("请输入财务身份证号");
                return;
            }
            if (StringUtils.isNotIdCard(info.financeIdNo)) {
                showMsg("请输入正确的财务身份证号");
                return;
            }
            if (StringUtils.isEmpty(info.financePhone)) {
                showMsg("请输入财务电话");
                return;
            }
            if (StringUtils.isNotMobileNO(info.financePhone)) {
                showMsg("请输入正确的财务电话");
                return;
            }
            if (StringUtils.isEmpty(info.financeEmail)) {
                // An empty email is stored as an empty string, and only a non-empty one must pass
                // the email check.
                info.financeEmail = "";
            } else if (StringUtils.isNotEmail(info.financeEmail)) {
                showMsg("请输入正确的财务邮箱");
                return;
            }
        }

        info.supervisorName = aq.id(R.id.et_name_supervisor).getText().toString();
        info.supervisorIdNo = aq.id(R.id.et_code_supervisor).getText().toString();
        info.supervisorIdPhone = aq.id(R.id.et_phone_supervisor).getText().toString();

        // Supervisor data is required in every case: both ID images, then name, a valid ID number
        // and a valid mobile number, checked in that order.
        if (frontInfo1 == null) {
            showMsg("请上传监事身份证人像面");
            return;
        }
        if (backInfo1 == null) {
            showMsg("请上传监事身份证国徽面");
            return;
        }
        if (StringUtils.isEmpty(info.supervisorName)) {
            showMsg("请输入监事姓名");
            return;
        }
        if (StringUtils.isEmpty(info.supervisorIdNo)) {
            showMsg("请输入监事身份证号");
            return;
        }
        if (StringUtils.isNotIdCard(info.supervisorIdNo)) {
            showMsg("请输入正确的监事身份证号");
            return;
        }
        if (StringUtils.isEmpty(info.supervisorIdPhone)) {
            showMsg("请输入监事电话");
            return;
        }
        if (StringUtils.isNotMobileNO(info.supervisorIdPhone)) {
            showMsg("请输入正确的监事电话");
            return;
        }

        if (enterpriseList.isEmpty()) {
            showMsg("请上传股东信息");
            return;
        }
        // Builds one message per row, with an empty string meaning the row is fine. Later
        // assignments overwrite earlier ones, so a row reports in reverse order of the checks: a
        // missing front image wins over a missing back image, then name, ID number and phone, and
        // a missing ratio is reported last. Every non-null ratio is added to radioAll, even on
        // rows that fail other checks.
        List<String> list = enterpriseList.stream().map(s -> {
            String input = "请输入股东" + indexJudge;
            String correct = "请输入正确的股东" + indexJudge;
            String upload = "请上传股东" + indexJudge;
            String msg = "";
            if (null == s.ratio) {
                msg = input + "股权占比";
            } else {
                radioAll += s.ratio;
            }
            // An empty phone also fails the mobile check, so the empty check after it replaces
            // that message with the plainer one asking for the phone.
            if (StringUtils.isNotMobileNO(s.phone)) {
                msg = correct + "电话";
            }
            if (StringUtils.isEmpty(s.phone)) {
                msg = input + "电话";
            }
            if (StringUtils.isNotIdCard(s.idNo)) {
                msg = correct + "身份证号";
            }
            if (StringUtils.isEmpty(s.idNo)) {
                msg = input + "身份证号";
            }
            if (StringUtils.isEmpty(s.name)) {
                msg = input + "姓名";
            }
            if (s.back == null) {
                msg = upload + "身份证国徽面";
            }
            if (s.front == null) {
                msg = upload + "身份证人像面";
            }
            indexJudge++;
            return msg;
        }).collect(Collectors.toList());
        indexJudge = 1;
        // Shows only the message of the last failing row: if row 1 lacks a name and row 2 has a
        // bad phone, the user sees the phone message for shareholder 2.
        List<String> ret = list.stream().filter(StringUtils::isNotEmpty).collect(Collectors.toList());
        if (!ret.isEmpty()) {
            showMsg(ret.get(ret.size() - 1));
            radioAll = 0;
            return;
        }
        // The sum, taken to two decimal places, must equal 100: 60 and 40 pass, 60 and 30 do not.
        if (Math.round(radioAll * 100) != 10000) {
            radioAll = 0;
            showMsg("股东的股权占比之和不等于100%，无法提交");
            return;
        }
        radioAll = 0;

        save();
    }

    /**
     * Sends the form to admission_three and, when both the result code and the succeed flag say
     * so, goes on to getCorporationPhone. A new application goes out with applyId 0.
     */
    private void save() {
        showProgressDialog();
        final Map<String, Object> params = new HashMap<>();
        params.put("applyId", info.applyId == null ? 0 : info.applyId);
        params.put("businessName", info.businessName);
        params.put("businessPhone", info.businessPhone);
        params.put("supervisorName", info.supervisorName);
        params.put("supervisorIdNo", info.supervisorIdNo);
        params.put("supervisorIdPhone", info.supervisorIdPhone);

        // The attachment list is rebuilt from the fields, starting with the two supervisor images
        // that checkJson guarantees.
        info.enterpriseEnterApplyAttachmentVos = new ArrayList<>();
        info.enterpriseEnterApplyAttachmentVos.add(frontInfo1);
        info.enterpriseEnterApplyAttachmentVos.add(backInfo1);
        params.put("enterpriseEnterApplyAttachmentVos", info.enterpriseEnterApplyAttachmentVos);

        // Finance fields and images are sent only when a finance front image exists; checkJson has
        // then already required the back image and the other finance fields.
        if (frontInfo != null) {
            params.put("financeName", info.financeName);
            params.put("financeIdNo", info.financeIdNo);
            params.put("financePhone", info.financePhone);
            params.put("financeEmail", info.financeEmail);
            info.enterpriseEnterApplyAttachmentVos.add(frontInfo);
            info.enterpriseEnterApplyAttachmentVos.add(backInfo);
            // The map already holds this same list object, so this put changes nothing; the adds
            // above are what bring the finance images into the request.
            params.put("enterpriseEnterApplyAttachmentVos", info.enterpriseEnterApplyAttachmentVos);
        }

        info.enterpriseEquityVos = new ArrayList<>();

        if (!enterpriseList.isEmpty()) {
            // Each row becomes one equity entry with its two images; ids that are null, as on rows
            // added in this screen, go out as 0.
            enterpriseList.forEach(s -> {
                EnterpriseEquityVosInfo equityVosInfo = new EnterpriseEquityVosInfo();
                equityVosInfo.shareholderId = s.id == null ? 0 : s.id;
                equityVosInfo.applyId = s.applyId == null ? 0 : s.applyId;
                equityVosInfo.shareholderName = s.name;
                equityVosInfo.shareholderPhone = s.phone;
                equityVosInfo.shareholderIdNo = s.idNo;
                equityVosInfo.equityRatio = s.ratio;
                equityVosInfo.enterpriseEnterApplyAttachmentVos = new ArrayList<>();
                equityVosInfo.enterpriseEnterApplyAttachmentVos.add(s.front);
                equityVosInfo.enterpriseEnterApplyAttachmentVos.add(s.back);
                info.enterpriseEquityVos.add(equityVosInfo);
            });
        }

        params.put("enterpriseEquityVos", info.enterpriseEquityVos);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class,
                            StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    // Either a failed code or a false succeed flag shows the server's message, and
                    // the form stays open for another try.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        getCorporationPhone();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.admission_three, params, cb);
    }

    /**
     * Loads the stored step 3 data with type 3; until it returns, info is null and the list is
     * empty.
     */
    private void getData() {
        showProgressDialog();
        final Map<String, Object> params = new HashMap<>();
        params.put("type", 3);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkEditThree.class,
                            StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        ParkEditThree Info = (ParkEditThree) result.getData();
                        info = Info.applyVo;
                        // With no saved draft a fresh info is used and a single blank shareholder
                        // row is shown, so the user always starts with one row.
                        if (info == null) {
                            info = new ApplyVoThreeInfo();
                            enterpriseList.add(new ParkGsInfo());
                            refreshGD();
                        } else {
                            buildView();
                        }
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
     * Runs only after a successful save; the phone it returns is kept for the SMS dialog, which it
     * opens.
     */
    private void getCorporationPhone() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(CorporationPhone.class,
                            StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        CorporationPhone info = (CorporationPhone) result.getData();
                        corporationPhone = info.corporationPhone;
                        showTip();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.admission_phone, params, cb);

    }

    /**
     * Final step: sends the phone and the code the user typed; on success it tells the user to
     * await review and moves to NewMainActivity.
     */
    private void admissionVerify(String code) {
        showProgressDialog();
        final Map<String, Object> params = new HashMap<>();
        params.put("phone", corporationPhone);
        params.put("code", code);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class,
                            StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        showMsg("申请成功，请耐心等待审核");
                        IntentManager.getInstance().setIntentTo(mContext, NewMainActivity.class);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.admission_verify, params, cb);
    }

    /**
     * 显示提示框
     */
    public void showTip() {
        // Builds the code dialog. The countdown label is kept in mGetCodeTv so that startTime, the
        // handler and resetVerifyTv can change it while the dialog is shown.
        View view = LayoutInflater.from(this).inflate(R.layout.tip_code_layout, null);
        Dialog customAlert = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        // 重新设置window的宽高
        WindowManager.LayoutParams layoutParams = customAlert.getWindow().getAttributes();
        // The dialog width is 70 percent of the window, for example 756 pixels on a window 1080
        // pixels wide; the height wraps its content.
        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        customAlert.getWindow().setAttributes(layoutParams);
        customAlert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_phone = view.findViewById(R.id.tv_phone);
        mGetCodeTv = view.findViewById(R.id.tv_code);
        EditText et_code = view.findViewById(R.id.et_code);
        TextView btn_commit = view.findViewById(R.id.btn_commit);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        tv_phone.setText(StringUtils.showPhone(corporationPhone));
        mGetCodeTv.setOnClickListener(v -> getTCode());
        btn_commit.setOnClickListener(view1 -> {
            String code = et_code.getText().toString();
            if (StringUtils.isEmpty(code)) {
                showMsg("请输入验证码");
                return;
            }
            // The dialog closes as soon as the request is sent, before its answer, and closing it
            // stops the countdown through the dismiss listener below.
            admissionVerify(code);
            customAlert.dismiss();
        });
        btn_cancel.setOnClickListener(view1 -> customAlert.dismiss());

        // Cancelling and nulling both timer objects here matters, because a cancelled Timer or
        // TimerTask cannot be scheduled again and startTime only creates new ones when the fields
        // are null.
        customAlert.setOnDismissListener(dialog -> {
            if (mBackTimerTask != null) {
                mBackTimerTask.cancel();
                mBackTimerTask = null;
            }
            if (mBackTimer != null) {
                mBackTimer.cancel();
                mBackTimer = null;
            }
        });
    }

    /**
     * Asks the sms endpoint to send a code of type 5 to the corporation phone; the countdown
     * starts only after the server reports success, so a failed send leaves the label clickable.
     */
    private void getTCode() {
        showProgressDialog();
        final Map<String, Object> params = new HashMap<>();
        params.put("phone", corporationPhone);
        params.put("type", 5);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class,
                            StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        showMsg("验证码已发送，请注意查收");
                        startTime();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.sms, params, cb);
    }

    /**
     * Overwrites the picked file with a downscaled JPEG at quality 40 and returns the same path in
     * every case; if decoding or writing fails, the file is used as it was.
     */
    private String save(String path) {
        try {
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            if (bitmap == null) return path;
            try (FileOutputStream fos = new FileOutputStream(new File(path))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);
            }
        } catch (Exception e) {
        }

        return path;
    }

    private void initGallery() {

        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                String imgPath;
                imgPath = save(photoList.get(0));
                imageOrc(imgPath);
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
        };

        // The crop is enabled with a 1.59 to 1 ratio and a 500 by 500 output, and shot or picked
        // files go under the given cache path.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader()) // ImageLoader 加载框架（必填）
                .iHandlerCallBack(iHandlerCallBack) // 监听接口（必填）
                .crop(true, 1.59f, 1, 500, 500) // 图片裁剪功能,是否裁剪,裁剪比例 ,输出宽,输出高
                .isShowCamera(true) // 是否显示相机按钮
                .filePath("/iyxcCache/image/") // 图片存放路径
                .build();

        // Finance and supervisor images set type before opening the gallery, as the shareholder
        // rows do in the adapter; these handlers are set again on each resume.
        aq.id(R.id.img_front_finance).clicked(view -> {
            type = 3;
            setCamera();
        });
        aq.id(R.id.img_back_finance).clicked(view -> {
            type = 4;
            setCamera();
        });
        aq.id(R.id.img_front_supervisor).clicked(view -> {
            type = 7;
            setCamera();
        });
        aq.id(R.id.img_back_supervisor).clicked(view -> {
            type = 8;
            setCamera();
        });
    }

    private void setCamera() {
        // Opens the picker with the current galleryConfig; the result arrives in the
        // iHandlerCallBack built in initGallery.
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }

    /**
     * Uploads an image that OCR has accepted and stores the first returned file's download and
     * storage paths in the slot named by type. A slot object is created with its attachementType
     * on the first upload and only has its paths replaced on later ones.
     */
    public void uploadImg(String path) {
        showProgressDialog();
        final Map<String, Object> params = new HashMap<>();
        params.put("file", new File(path));
        params.put("type", 9);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
                            new TypeToken<Collection<MyFileInfo>>() {
                            }, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<MyFileInfo> myFile = (List<MyFileInfo>) result.getData();
                        switch (type) {
                            case 3:
                                if (frontInfo == null) {
                                    frontInfo = new ParkCertificationsInfo();
                                    frontInfo.attachementType = 3;
                                }
                                frontInfo.ossUrl = myFile.get(0).fileDownloadPath;
                                frontInfo.attachementPath = myFile.get(0).fileStoragePath;
                                ImageLoadHelper.getInstance().load(aq.id(R.id.img_front_finance).getImageView(), frontInfo.ossUrl);
                                break;
                            case 4:
                                if (backInfo == null) {
                                    backInfo = new ParkCertificationsInfo();
                                    backInfo.attachementType = 4;
                                }
                                backInfo.ossUrl = myFile.get(0).fileDownloadPath;
                                backInfo.attachementPath = myFile.get(0).fileStoragePath;
                                ImageLoadHelper.getInstance().load(aq.id(R.id.img_back_finance).getImageView(), backInfo.ossUrl);
                                break;
                            case 7:
                                if (frontInfo1 == null) {
                                    frontInfo1 = new ParkCertificationsInfo();
                                    frontInfo1.attachementType = 7;
                                }
                                frontInfo1.ossUrl = myFile.get(0).fileDownloadPath;
                                frontInfo1.attachementPath = myFile.get(0).fileStoragePath;
                                ImageLoadHelper.getInstance().load(aq.id(R.id.img_front_supervisor).getImageView(), frontInfo1.ossUrl);
                                break;
                            case 8:
                                if (backInfo1 == null) {
                                    backInfo1 = new ParkCertificationsInfo();
                                    backInfo1.attachementType = 8;
                                }
                                backInfo1.ossUrl = myFile.get(0).fileDownloadPath;
                                backInfo1.attachementPath = myFile.get(0).fileStoragePath;
                                ImageLoadHelper.getInstance().load(aq.id(R.id.img_back_supervisor).getImageView(), backInfo1.ossUrl);
                                break;
                            case 5:
                                // Shareholder images go into the row picked earlier through
                                // indexGD, and refreshGD redraws the rows so the new image shows.
                                if (enterpriseList.get(indexGD).front == null) {
                                    enterpriseList.get(indexGD).front = new ParkCertificationsInfo();
                                    enterpriseList.get(indexGD).front.attachementType = 5;
                                }
                                enterpriseList.get(indexGD).front.ossUrl = myFile.get(0).fileDownloadPath;
                                enterpriseList.get(indexGD).front.attachementPath = myFile.get(0).fileStoragePath;
                                refreshGD();
                                break;
                            case 6:
                                if (enterpriseList.get(indexGD).back == null) {
                                    enterpriseList.get(indexGD).back = new ParkCertificationsInfo();
                                    enterpriseList.get(indexGD).back.attachementType = 6;
                                }
                                enterpriseList.get(indexGD).back.ossUrl = myFile.get(0).fileDownloadPath;
                                enterpriseList.get(indexGD).back.attachementPath = myFile.get(0).fileStoragePath;
                                refreshGD();
                                break;
                        }
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload, params, cb);
    }

    /**
     * Sends the picked image to OCR before it is uploaded. Only a result whose imageStatus is
     * "normal" goes on to uploadImg with the same path; any other status or a failed call shows
     * which side to retake, and nothing is stored.
     */
    public void imageOrc(String path) {
        showProgressDialog();
        final Map<String, Object> params = new HashMap<>();
        params.put("file", new File(path));
        // 1 for the portrait side, 2 for the emblem side
        params.put("type", type == 3 || type == 5 || type == 7 ? 1 : 2);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(IdCardFrontInfo.class,
                            StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        IdCardFrontInfo idCardFront = (IdCardFrontInfo) result.getData();
                        if ("normal".equals(idCardFront.imageStatus)) {
                            // Only portrait sides fill in name and ID number: type 3 fills the
                            // finance fields, type 5 the selected shareholder row and type 7 the
                            // supervisor fields; emblem sides just go on to upload.
                            if (type == 3) {
                                aq.id(R.id.et_req_name).text(idCardFront.name);
                                aq.id(R.id.et_req_code).text(idCardFront.idCardNum);
                            }
                            if (type == 5) {
                                enterpriseList.get(indexGD).name = idCardFront.name;
                                enterpriseList.get(indexGD).idNo = idCardFront.idCardNum;
                                refreshGD();
                            }
                            if (type == 7) {
                                aq.id(R.id.et_name_supervisor).text(idCardFront.name);
                                aq.id(R.id.et_code_supervisor).text(idCardFront.idCardNum);
                            }
                            uploadImg(path);
                        } else {
                            String msg = "请上传正常的身份证国徽面";
                            if (type == 3 || type == 5 || type == 7) {
                                msg = "请上传正常的身份证人像面";
                            }
                            showMsg(msg);
                        }
                    } else {
                        String msg = "请上传正常的身份证国徽面";
                        if (type == 3 || type == 5 || type == 7) {
                            msg = "请上传正常的身份证人像面";
                        }
                        showMsg(msg);
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.image_orc, params, cb);
    }

    /**
     * Stops both timer objects and makes the label clickable again with its default text and
     * color; it runs when the countdown reaches 0.
     */
    private void resetVerifyTv() {
        if (mBackTimerTask != null) {
            mBackTimerTask.cancel();
            mBackTimerTask = null;
        }
        if (mBackTimer != null) {
            mBackTimer.cancel();
            mBackTimer = null;
        }
        mGetCodeTv.setText("获取验证码");
        mGetCodeTv.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
        mGetCodeTv.setEnabled(true);
    }

    /**
     * Created with the activity, so its messages are handled on the main thread, where the label
     * may be changed. Message 0 shows the seconds left, or resets the label when they reach 0.
     */
    Handler mTimeHandler = new Handler(message -> {
        if (message.what == 0) {
            if (mCheckCount == 0) {
                resetVerifyTv();
            } else {
                mGetCodeTv.setText("剩余" + mCheckCount + "s");
            }
        }
        return false;
    });

    /**
     * Runs on the Timer's own thread, so it only lowers the counter and posts to mTimeHandler
     * instead of touching the view.
     */
    class MyBackTimerTask extends TimerTask {
        @Override
        public void run() {
            mCheckCount--;
            mTimeHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Starts a one-second countdown from 60: the label shows 60s at once, then one second less
     * after each tick, until the handler resets it at 0, about 60 seconds later. It reuses
     * existing timer objects and creates new ones only when the fields are null.
     */
    private void startTime() {
        if (mBackTimer == null) {
            mBackTimer = new Timer();
        }
        if (mBackTimerTask == null) {
            mBackTimerTask = new MyBackTimerTask();
        }
        mCheckCount = 60;
        mGetCodeTv.setTextColor(getResources().getColor(R.color.color_main));
        mGetCodeTv.setEnabled(false);
        mGetCodeTv.setText("剩余" + mCheckCount + "s");
        mBackTimer.schedule(mBackTimerTask, 1000, 1000);
    }
}
