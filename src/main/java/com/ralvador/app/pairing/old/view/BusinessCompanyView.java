/*
 * Edits a company qualification record on screen: the view inflates its form, shows a
 * QualificationEntity through setQualification and writes every change back into that same entity.
 * Typed text reaches the entity through afterTextChanged, while clicks open pickers, a date dialog
 * or image capture with OCR, update the entity and then call setQualification again to redraw the
 * whole form. The held entity and the isEnable flag are the shared state, and setQualification
 * must run before any edit or click because every handler writes into the held entity. Clicks do
 * nothing until setEditEnable(true) has been called.
 */
package com.ralvador.app.pairing.old.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.CardEntity;
import com.ralvador.app.pairing.old.bean.IdentityImagesDTO;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.QualificationEntity;
import com.ralvador.app.pairing.old.bean.VTInfo;
import com.ralvador.app.pairing.old.manager.ImagePickManager;
import com.ralvador.app.pairing.old.tools.AreaUtils;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.DateUtil;
import com.garleria.base.utils.glide.GlideUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Implementing the item-view text listener lets one callback, afterTextChanged, receive edits from
 * all ten text items registered in initViews.
 */
public class BusinessCompanyView extends RelativeLayout implements QualificationChooseItemView.OnAfterTextChangedListener {

    /**
     * Shows the first identity image entry; tapping it picks a picture, previews it and runs OCR
     * to fill the company fields.
     */
    @BindView(R.id.iv_yingye)
    ImageView ivYingye;

    @BindView(R.id.item_company_name)
    QualificationChooseItemView itemCompanyName;
    @BindView(R.id.item_company_type)
    QualificationChooseItemView itemCompanyType;
    @BindView(R.id.item_person)
    QualificationChooseItemView itemPerson;
    @BindView(R.id.item_area)
    QualificationChooseItemView itemArea;

    @BindView(R.id.item_company_address)
    QualificationChooseItemView itemCompanyAddress;
    @BindView(R.id.item_company_code)
    QualificationChooseItemView itemCompanyCode;
    @BindView(R.id.item_company_time)
    QualificationChooseItemView itemCompanyTime;
    @BindView(R.id.item_company_fanwei)
    QualificationChooseItemView itemCompanyFanwei;

    /**
     * tvProxy and tvOther form a two-way choice of handler identity, marked by their selected
     * state in setQualification.
     */
    @BindView(R.id.tv_proxy)
    TextView tvProxy;
    @BindView(R.id.tv_other)
    TextView tvOther;
    @BindView(R.id.item_name)
    QualificationChooseItemView itemName;
    @BindView(R.id.item_id_card)
    QualificationChooseItemView itemIdCard;
    @BindView(R.id.item_phone)
    QualificationChooseItemView itemPhone;

    /**
     * Holds the three corporation items; it is shown only when the handler identity is neither 0
     * nor 1.
     */
    @BindView(R.id.ll_proxy)
    LinearLayoutCompat llProxy;
    @BindView(R.id.item_proxy_name)
    QualificationChooseItemView itemProxyName;
    @BindView(R.id.item_proxy_id_card)
    QualificationChooseItemView itemProxyIdCard;
    @BindView(R.id.item_proxy_phone)
    QualificationChooseItemView itemProxyPhone;
    /**
     * The submit button, the two text hints and the guide image are shown by setEditEnable only in
     * edit mode.
     */
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.iv_guifan)
    ImageView ivGuifan;
    @BindView(R.id.tv_1)
    TextView tv1;
    @BindView(R.id.tv_2)
    TextView tv2;

    public BusinessCompanyView(Context context) {
        this(context, null);
    }

    public BusinessCompanyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here, so every construction path inflates and binds the form
     * through initViews.
     */
    public BusinessCompanyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The entity being shown and edited; setQualification sets it and all handlers change it in
     * place, so the caller's object sees every edit.
     */
    private QualificationEntity changeInfo;

    public void initViews() {
        // Binding must follow inflation, because ButterKnife looks up the bound ids among the
        // children just added to this layout.
        inflate(getContext(), R.layout.layout_business_company, this);
        ButterKnife.bind(this);
        // Only the free-text items are registered; company type, staff size, area and establish
        // time change only through their pickers in onClick.
        itemName.addTextChangedListener(this);
        itemIdCard.addTextChangedListener(this);
        itemPhone.addTextChangedListener(this);
        itemProxyName.addTextChangedListener(this);
        itemProxyIdCard.addTextChangedListener(this);
        itemProxyPhone.addTextChangedListener(this);
        itemCompanyName.addTextChangedListener(this);
        itemCompanyCode.addTextChangedListener(this);
        itemCompanyAddress.addTextChangedListener(this);
        itemCompanyFanwei.addTextChangedListener(this);
    }

    /**
     * Maps the two buttons onto handler identity codes, the proxy button to 1 and the other button
     * to 2, then redraws so the button selection and the corporation block follow.
     */
    private void changeIdentity(boolean proxy) {
        changeInfo.setHandlerIdentity(proxy ? 1 : 2);
        setQualification(changeInfo);
    }

    /**
     * Stays false until setEditEnable(true), so onClick ignores every tap on a freshly built view.
     */
    private boolean isEnable;

    public void setEditEnable(boolean editEnable) {
        isEnable = editEnable;
        // Item views are reached by walking the view tree; the plain text and image controls are
        // not item views, so they are toggled one by one below.
        setEnable(this);
        tvProxy.setEnabled(isEnable);
        tvOther.setEnabled(isEnable);
        ivYingye.setEnabled(isEnable);
        tvSubmit.setVisibility(editEnable ? View.VISIBLE : View.GONE);
        tv1.setVisibility(editEnable ? View.VISIBLE : View.GONE);
        tv2.setVisibility(editEnable ? View.VISIBLE : View.GONE);
        ivGuifan.setVisibility(editEnable ? View.VISIBLE : View.GONE);
    }

    /**
     * Recurses through nested groups but stops at each QualificationChooseItemView, handing it the
     * flag instead of descending into its children.
     */
    private void setEnable(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof QualificationChooseItemView) {
                ((QualificationChooseItemView) childAt).setEnable(isEnable);
            } else if (childAt instanceof ViewGroup) {
                setEnable((ViewGroup) childAt);
            }
        }
    }

    public void setQualification(QualificationEntity info) {
        this.changeInfo = info;
        // Company type and staff size show the names stored next to their codes, which buildEnums
        // keeps in step.
        itemCompanyType.setText(info.getEnterpriseTypeName());
        itemPerson.setText(info.getStaffSizeName());
        // Area text is written only when a province name exists, so province P and city C show as
        // P/C; otherwise the item keeps whatever text it already had.
        if (!TextUtils.isEmpty(info.getProvinceName()))
            itemArea.setText(info.getProvinceName() + "/" + info.getCityName());
        itemName.setText(info.getHandlerName());
        itemIdCard.setText(info.getHandlerIdNo());
        itemPhone.setText(info.getPhone());

        // Identity code 0 selects neither button, 1 selects the proxy button, and any other value
        // selects the other button and shows the corporation block.
        switch (info.getHandlerIdentity()) {
            case 0:
                tvProxy.setSelected(false);
                tvOther.setSelected(false);
                llProxy.setVisibility(GONE);
                break;
            case 1:
                tvProxy.setSelected(true);
                tvOther.setSelected(false);
                llProxy.setVisibility(GONE);
                // For identity 1 the corporation fields are overwritten with the handler's name,
                // ID number and phone, so the hidden corporation items below mirror the handler.
                info.setCorporationName(info.getHandlerName());
                info.setCorporationIdNo(info.getHandlerIdNo());
                info.setCorporationPhone(info.getPhone());
                break;
            default:
                tvProxy.setSelected(false);
                tvOther.setSelected(true);
                llProxy.setVisibility(VISIBLE);
                break;
        }
        itemProxyName.setText(info.getCorporationName());
        itemProxyIdCard.setText(info.getCorporationIdNo());
        itemProxyPhone.setText(info.getCorporationPhone());

        itemCompanyName.setText(info.getEnterpriseName());
        itemCompanyCode.setText(info.getTaxIdNumber());
        itemCompanyAddress.setText(info.getAddress());
        itemCompanyFanwei.setText(info.getBusinessScope());
        itemCompanyTime.setText(info.getEstablishTime());
        // identityImages must hold at least one entry; the first one backs the image at the top of
        // the form, and it is loaded only when its URL is not empty, otherwise the previous
        // picture stays.
        IdentityImagesDTO dto = info.getIdentityImages().get(0);
        if (!TextUtils.isEmpty(dto.getImageUrl()))
            GlideUtils.showImageView(getContext(), dto.getImageUrl(), ivYingye);
    }

    @OnClick({R.id.iv_yingye, R.id.item_company_time, R.id.tv_proxy, R.id.tv_other, R.id.item_name,
            R.id.item_proxy_name, R.id.item_person, R.id.item_area, R.id.item_company_type})
    public void onClick(View view) {
        // In read-only mode every click is swallowed, including the identity buttons and the
        // pickers.
        if (!isEnable) return;
        switch (view.getId()) {
            case R.id.item_area:
                // The area tree arrives through a callback, so the picker opens only once
                // AreaUtils delivers the list.
                AreaUtils.getAreaTree(getContext(), new CallBack<List<AreaInfo>>() {
                    @Override
                    public void onCallBack(List<AreaInfo> areaInfos) {
                        buildArea(areaInfos);
                    }
                });
                break;
            case R.id.item_person:
                // The tag string must match one of those checked in buildEnums, or a pick changes
                // nothing in the entity and only redraws.
                buildEnums("staffSize", MyApplication.getInstance().enumsInfo.staffSize);
                break;
            case R.id.item_company_type:
                buildEnums("enterpriseType", MyApplication.getInstance().enumsInfo.enterpriseType);
                break;
            case R.id.tv_proxy:
                changeIdentity(true);
                break;
            case R.id.tv_other:
                changeIdentity(false);
                break;
            case R.id.item_name:
                // Picks an image, runs OCR with type code 1 on the local file and copies the name
                // and ID number it reads into the handler fields; the proxy item below does the
                // same for the corporation fields.
                ImagePickManager.getPic(getContext(), true, false, new ImagePickManager.OnPicResult() {
                    @Override
                    public void onPicLocalResult(String localPath) {
                        ImagePickManager.orc(getContext(), 1, localPath, new CallBack<CardEntity>() {
                            @Override
                            public void onCallBack(CardEntity entity) {
                                changeInfo.setHandlerName(entity.getName());
                                changeInfo.setHandlerIdNo(entity.getIdCardNum());
                                setQualification(changeInfo);
                            }
                        });
                    }
                });
                break;
            case R.id.item_proxy_name:
                ImagePickManager.getPic(getContext(), true, false, new ImagePickManager.OnPicResult() {
                    @Override
                    public void onPicLocalResult(String localPath) {
                        ImagePickManager.orc(getContext(), 1, localPath, new CallBack<CardEntity>() {
                            @Override
                            public void onCallBack(CardEntity entity) {
                                changeInfo.setCorporationName(entity.getName());
                                changeInfo.setCorporationIdNo(entity.getIdCardNum());
                                setQualification(changeInfo);
                            }
                        });
                    }
                });
                break;
            case R.id.iv_yingye:
                ImagePickManager.getPic(getContext(), true, false, new ImagePickManager.OnPicResult() {
                    @Override
                    public void onPicResult(MyFileInfo myFileInfo) {
                        // Stores the uploaded file's storage path and download URL in the same
                        // first image entry that setQualification displays.
                        IdentityImagesDTO dto = changeInfo.getIdentityImages().get(0);
                        dto.setImagePath(myFileInfo.fileStoragePath);
                        dto.setImageUrl(myFileInfo.fileDownloadPath);
                    }

                    @Override
                    public void onPicLocalResult(String localPath) {
                        // The local file is previewed at once, and OCR with type code 3 fills
                        // company name, tax number, establish time, address and business scope
                        // from the picture.
                        GlideUtils.showImageView(getContext(), localPath, ivYingye);
                        ImagePickManager.orc(getContext(), 3, localPath, new CallBack<CardEntity>() {
                            @Override
                            public void onCallBack(CardEntity entity) {
                                changeInfo.setEnterpriseName(entity.getUnitName());
                                changeInfo.setTaxIdNumber(entity.getSocialCredit());
                                // The incorporation date is parsed with one DateUtil pattern and
                                // rewritten with another, so the stored establish time uses the
                                // form's own date format.
                                Date date = DateUtil.stringToDate(entity.getIncorporationDate(), DateUtil.DatePattern.ALL_DAY);
                                changeInfo.setEstablishTime(DateUtil.dateToString(date, DateUtil.DatePattern.ONLY_DAY_));
                                changeInfo.setAddress(entity.getAddress());
                                changeInfo.setBusinessScope(entity.getNature());

                                // setQualification rewrites every field, so text typed into other
                                // items survives only because afterTextChanged has already copied
                                // it into the entity.
                                setQualification(changeInfo);
                            }
                        });

                    }
                });
                break;
            case R.id.item_company_time:
                showTime();
                break;
        }
    }

    private void showTime() {
        // The dialog opens on today's date, not on the stored establish time.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getContext(), (view, year, month, dayOfMonth) -> {
            // DatePickerDialog months run from 0 to 11, so index 2 becomes month 3; single digits
            // are zero-padded, giving 03 for that month and 07 for day 7, so the stored text reads
            // year-MM-dd.
            month++;
            String m = month < 10 ? "0" + month : month + "";

            String day = dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "";

            changeInfo.setEstablishTime(year + "-" + m + "-" + day);

            setQualification(changeInfo);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle("请选择日期");
        dialog.show();
    }

    private void buildEnums(String tag, List<VTInfo> infos) {
        // Titles are listed in the same order as infos, so the picked index options1 finds the
        // matching VTInfo for both its value and its title.
        List<Object> mStringItems = infos.stream().map(info -> info.title).collect(Collectors.toList());
        SingleOptionsPicker optionsPicker = new SingleOptionsPicker(getContext(), 0, mStringItems,
                (options1, option2, options3, v) -> {
                    if ("enterpriseType".equals(tag)) {
                        changeInfo.setEnterpriseType(infos.get(options1).val);
                        changeInfo.setEnterpriseTypeName(infos.get(options1).title);
                    } else if ("staffSize".equals(tag)) {
                        changeInfo.setStaffSize(infos.get(options1).val);
                        changeInfo.setStaffSizeName(infos.get(options1).title);
                    }
                    setQualification(changeInfo);
                });
        optionsPicker.show();
    }

    private void buildArea(List<AreaInfo> areaInfos) {
        List<Object> mStringItems = areaInfos.stream().map(info -> info.name).collect(Collectors.toList());
        // The second column is built per province, so list i holds the city names of province i
        // and option2 indexes into that province's children.
        List<List<String>> mSecondItems = areaInfos.stream()
                .map(info -> info.getChildren().stream()
                        .map(info1 -> info1.name)
                        .collect(Collectors.toList())
                ).collect(Collectors.toList());
        SingleOptionsPicker optionsPicker = new SingleOptionsPicker(getContext(), 0, 0, mStringItems, mSecondItems,
                (options1, option2, options3, v) -> {
                    // Both the ids and the names of province and city are stored, while
                    // setQualification displays only the names.
                    AreaInfo areaInfo1 = areaInfos.get(options1);
                    AreaInfo areaInfo2 = areaInfos.get(options1).getChildren().get(option2);
                    changeInfo.setProvinceId(areaInfo1.id);
                    changeInfo.setProvinceName(areaInfo1.name);
                    changeInfo.setCityId(areaInfo2.id);
                    changeInfo.setCityName(areaInfo2.name);
                    setQualification(changeInfo);
                });
        optionsPicker.show();
    }

    /**
     * Matches the changed EditText by identity against each item's inner EditText and copies the
     * text to the matching entity field; it does not redraw, so typing never rewrites the form.
     */
    @Override
    public void afterTextChanged(EditText editText, Editable editable) {
        String text = editable.toString();
        if (editText == itemName.getEtText()) {
            changeInfo.setHandlerName(text);

        } else if (editText == itemIdCard.getEtText()) {
            changeInfo.setHandlerIdNo(text);

        } else if (editText == itemPhone.getEtText()) {
            changeInfo.setPhone(text);

        } else if (editText == itemProxyName.getEtText()) {
            changeInfo.setCorporationName(text);

        } else if (editText == itemProxyIdCard.getEtText()) {
            changeInfo.setCorporationIdNo(text);

        } else if (editText == itemProxyPhone.getEtText()) {
            changeInfo.setCorporationPhone(text);

        } else if (editText == itemCompanyName.getEtText()) {
            changeInfo.setEnterpriseName(text);

        } else if (editText == itemCompanyCode.getEtText()) {
            changeInfo.setTaxIdNumber(text);

        } else if (editText == itemCompanyAddress.getEtText()) {
            changeInfo.setAddress(text);

        } else if (editText == itemCompanyFanwei.getEtText()) {
            changeInfo.setBusinessScope(text);

        }

    }
}
