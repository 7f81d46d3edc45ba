/*
 * Shows and edits a QualificationEntity through an area field, two ID card images, name, ID number
 * and address fields, and issue and expiry date texts. setQualification keeps the entity and
 * copies its values into the views. After that, typing, image picks with text recognition, the
 * area picker and the date pickers all write into that same shared entity, and every path except
 * typing calls setQualification again to redraw. Clicks are ignored until setEditEnable(true), but
 * typed text is copied whatever the flag. setQualification must run before any edit or pick result
 * arrives, because those handlers write into the entity without a null check.
 */
package com.ralvador.app.pairing.old.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.CardEntity;
import com.ralvador.app.pairing.old.bean.IdentityImagesDTO;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.QualificationEntity;
import com.ralvador.app.pairing.old.manager.ImagePickManager;
import com.ralvador.app.pairing.old.tools.AndroidUtil;
import com.ralvador.app.pairing.old.tools.AreaUtils;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.glide.GlideUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Implements the item view's text-change callback so that one afterTextChanged method serves all
 * three text fields registered in the constructor.
 */
public class BusinessPersonalView extends RelativeLayout implements QualificationChooseItemView.OnAfterTextChangedListener {
    @BindView(R.id.item_area)
    QualificationChooseItemView itemArea;
    @BindView(R.id.iv_id_card_1)
    ImageView ivIdCard1;
    @BindView(R.id.iv_id_card_2)
    ImageView ivIdCard2;
    @BindView(R.id.item_name)
    QualificationChooseItemView itemName;
    @BindView(R.id.item_id_card)
    QualificationChooseItemView itemIdCard;
    @BindView(R.id.item_address)
    QualificationChooseItemView itemAddress;
    @BindView(R.id.tv_id_start)
    TextView tvIdStart;
    @BindView(R.id.tv_id_end)
    TextView tvIdEnd;
    /**
     * False by default, so every click is ignored until setEditEnable(true) is called.
     */
    private boolean isEditEnable;
    /**
     * Last dates chosen in the two pickers. Only picker callbacks set them, never the loaded
     * entity, so each picker opens at the current time until a date has been picked in it.
     */
    private Date end;
    private Date start;
    /**
     * Shared entity that every handler writes into. It is the same reference passed to
     * setQualification, so the caller's object receives the edits.
     */
    private QualificationEntity changeInfo;

    public BusinessPersonalView(Context context) {
        this(context, null);
    }

    public BusinessPersonalView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * The item fields only exist after initViews has inflated and bound them, so listener
     * registration has to come after it.
     */
    public BusinessPersonalView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initViews();
        itemName.addTextChangedListener(this);
        itemIdCard.addTextChangedListener(this);
        itemAddress.addTextChangedListener(this);
    }

    public void initViews() {
        // Inflates with this as the parent and attaches the result, so ButterKnife.bind(this) can
        // then find the ids among this view's children.
        inflate(getContext(), R.layout.layout_business_personal, this);
        ButterKnife.bind(this);
    }

    public void setQualification(QualificationEntity qualificationEntity) {
        this.changeInfo = qualificationEntity;
        // Area text is written only when a province name exists; for example, province A and city
        // B show as A/B. An empty province leaves whatever text was already there.
        if (!TextUtils.isEmpty(qualificationEntity.getProvinceName())) {
            itemArea.setText(qualificationEntity.getProvinceName() + "/" + qualificationEntity.getCityName());
        }
        itemName.setText(qualificationEntity.getEnterpriseName());
        itemIdCard.setText(qualificationEntity.getTaxIdNumber());
        itemAddress.setText(qualificationEntity.getAddress());
        tvIdStart.setText(qualificationEntity.getIssueTime());
        tvIdEnd.setText(qualificationEntity.getExpireTime());
        // The two card sides are read at indexes 1 and 2, so the image list must hold at least
        // three entries or get throws IndexOutOfBoundsException. Entry 0 is not read here.
        List<IdentityImagesDTO> images = qualificationEntity.getIdentityImages();
        IdentityImagesDTO obverse = images.get(1);
        GlideUtils.showImageView(getContext(), R.drawable.icon_id_card_1, obverse.getImageUrl(), ivIdCard1);
        IdentityImagesDTO reverse = images.get(2);
        GlideUtils.showImageView(getContext(), R.drawable.icon_id_card_2, reverse.getImageUrl(), ivIdCard2);
    }

    public void setEditEnable(boolean editEnable) {
        // Stored for onClick, while the item views and date texts are toggled too so that their
        // enabled state matches.
        isEditEnable = editEnable;
        itemArea.setEnable(editEnable);
        itemName.setEnable(editEnable);
        itemIdCard.setEnable(editEnable);
        itemAddress.setEnable(editEnable);
        tvIdStart.setEnabled(editEnable);
        tvIdEnd.setEnabled(editEnable);
    }

    @OnClick({R.id.item_area, R.id.iv_id_card_1, R.id.iv_id_card_2, R.id.tv_id_start, R.id.tv_id_end})
    public void onClick(View view) {
        //不允许编辑
        if (!isEditEnable) {
            return;
        }
        // For each image, the local-path callback shows the file at once, runs recognition on it
        // and redraws from the updated entity. onPicResult only stores paths on the image entry
        // and does not redraw.
        switch (view.getId()) {
            case R.id.iv_id_card_1:
                ImagePickManager.getPic(getContext(), true, false, new ImagePickManager.OnPicResult() {
                    @Override
                    public void onPicResult(MyFileInfo result) {
                        // Same index 1 that setQualification reads for ivIdCard1, so this download
                        // URL is what appears there on the next redraw.
                        IdentityImagesDTO images = changeInfo.getIdentityImages().get(1);
                        images.setImagePath(result.fileStoragePath);
                        images.setImageUrl(result.fileDownloadPath);
                    }

                    @Override
                    public void onPicLocalResult(String path) {//本地图片
                        GlideUtils.showImageView(getContext(), path, ivIdCard1);
                        // Recognition results overwrite name, ID number and address in the entity.
                        // setQualification then redraws every field, including ones the user may
                        // have typed into.
                        ImagePickManager.orc(getContext(), 1, path, new CallBack<CardEntity>() {
                            @Override
                            public void onCallBack(CardEntity data) {
                                changeInfo.setEnterpriseName(data.getName());
                                changeInfo.setTaxIdNumber(data.getIdCardNum());
                                changeInfo.setAddress(data.getAddress());
                                setQualification(changeInfo);
                            }
                        });
                    }
                });
                break;
            case R.id.iv_id_card_2:
                ImagePickManager.getPic(getContext(), true, false, new ImagePickManager.OnPicResult() {
                    @Override
                    public void onPicResult(MyFileInfo result) {
                        IdentityImagesDTO images = changeInfo.getIdentityImages().get(2);
                        images.setImagePath(result.fileStoragePath);
                        images.setImageUrl(result.fileDownloadPath);
                    }

                    @Override
                    public void onPicLocalResult(String path) {//本地图片
                        GlideUtils.showImageView(getContext(), path, ivIdCard2);
                        // Recognition of the second side fills only the issue and expiry times.
                        ImagePickManager.orc(getContext(), 2, path, new CallBack<CardEntity>() {
                            @Override
                            public void onCallBack(CardEntity data) {
                                changeInfo.setIssueTime(data.getSignDate());
                                changeInfo.setExpireTime(data.getExpiringDate());
                                setQualification(changeInfo);
                            }
                        });
                    }
                });
                break;
            case R.id.item_area:
                // The area tree is fetched on each click and then handed to buildArea, which opens
                // the picker.
                AreaUtils.getAreaTree(getContext(), new CallBack<List<AreaInfo>>() {
                    @Override
                    public void onCallBack(List<AreaInfo> data) {
                        buildArea(data);
                    }
                });
                break;
            case R.id.tv_id_start:
                // Only the start() callback is used: the chosen date becomes both the remembered
                // start and the entity's issue time, formatted as yyyy-MM-dd.
                DataPickerUtil startUtil = new DataPickerUtil(getContext(), new DataPickerUtil.DataCall() {
                    @Override
                    public void start(Date date) {
                        start = date;
                        String dateFormat = AndroidUtil.formatDate(date, "yyyy-MM-dd");
                        changeInfo.setIssueTime(dateFormat);
                        setQualification(changeInfo);
                    }

                    @Override
                    public void end(Date date) {

                    }
                });
                // Opens at the current time the first time, then at the last date picked here.
                if (start == null) {
                    startUtil.checkData(Calendar.getInstance().getTime());
                } else {
                    startUtil.checkData(start);
                }
                break;
            case R.id.tv_id_end:
                // This picker also reports through start(); its date is remembered in end and
                // written as the expiry time.
                DataPickerUtil endUtil = new DataPickerUtil(getContext(), new DataPickerUtil.DataCall() {
                    @Override
                    public void start(Date date) {
                        end = date;
                        String dateFormat = AndroidUtil.formatDate(date, "yyyy-MM-dd");
                        changeInfo.setExpireTime(dateFormat);
                        setQualification(changeInfo);
                    }

                    @Override
                    public void end(Date date) {

                    }
                });
                if (end == null) {
                    endUtil.checkData(Calendar.getInstance().getTime());
                } else {
                    endUtil.checkData(end);
                }
                break;
        }
    }

    private void buildArea(List<AreaInfo> areaInfoList) {
        // Builds two parallel lists for the picker: province names in order, and, at the same
        // index, the names of that province's children. Each province must have a non-null
        // children list, or streaming it throws.
        List<String> provinceList = areaInfoList.stream().map(obj -> obj.name).collect(Collectors.toList());
        List<List<String>> cityList = areaInfoList.stream().map(provinceInfo -> {
            List<AreaInfo> cityInfoList = provinceInfo.getChildren();
            List<String> cityNameList = cityInfoList.stream().map(obj -> obj.name).collect(Collectors.toList());
            return cityNameList;
        }).collect(Collectors.toList());
        // The callback's first two arguments index those lists. For example, first 2 and second 0
        // select areaInfoList.get(2) and its first child, whose ids and names go into the entity.
        // The last two arguments are not used.
        SingleOptionsPicker optionsPicker = new SingleOptionsPicker(getContext(), 0, 0, provinceList, cityList, (first, second, third, fourth) -> {
            AreaInfo areaInfo = areaInfoList.get(first);
            AreaInfo cityInfo = areaInfoList.get(first).getChildren().get(second);
            changeInfo.setProvinceId(areaInfo.id);
            changeInfo.setProvinceName(areaInfo.name);
            changeInfo.setCityId(cityInfo.id);
            changeInfo.setCityName(cityInfo.name);
            setQualification(changeInfo);
        });
        optionsPicker.show();
    }

    /**
     * Matches the EditText by identity against each item's inner field, and edits from any other
     * EditText are ignored. Unlike onClick, this does not check isEditEnable, and it does not call
     * setQualification.
     */
    @Override
    public void afterTextChanged(EditText view, Editable s) {
        String str = s.toString();
        if (view == itemName.getEtText()) {
            changeInfo.setEnterpriseName(str);
        } else if (view == itemIdCard.getEtText()) {
            changeInfo.setTaxIdNumber(str);
        } else if (view == itemAddress.getEtText()) {
            changeInfo.setAddress(str);
        }
    }

    public abstract class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
}
