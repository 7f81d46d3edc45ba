/*
 * Shows and edits a business card. It loads the card or its pending change from the server and
 * fills the form. In edit mode the user can change the name, phone, description, logo, service
 * scope, shop images (with at most one video) and qualification images, then submit. The launch
 * status decides both which request loads the card and whether the screen opens in edit mode.
 * setUpViews rebuilds the views from currentData and runs again when the confirm button switches
 * into edit mode. currentData is the shared model that the image list, pickers, service dialog and
 * qualification results write into, and that submit sends.
 */
package com.ralvador.app.pairing.old.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.BaseItemDraggableAdapter;
import com.ralvador.app.pairing.old.adapter.ItemDragAndSwipeCallback;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.CardDetailEntity;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.UserInfo;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.bean.po.IdentityImagesPo;
import com.ralvador.app.pairing.old.dialog.ServiceTypeDialog;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.manager.ImagePickManager;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.view.HorizontalItemView;
import com.ralvador.app.pairing.old.view.QualificationChooseItemView;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;
import com.garleria.base.utils.glide.GlideUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 名片信息
 */
public class EditBusinessCardActivity extends BaseActivity {
    @BindView(R.id.item_company_fanwei)
    QualificationChooseItemView itemCompanyFanwei;
    @BindView(R.id.item_zhuti)
    QualificationChooseItemView itemZhuti;
    @BindView(R.id.item_phone)
    QualificationChooseItemView itemPhone;
    @BindView(R.id.et_introduce_content)
    EditText etIntroduceContent;
    @BindView(R.id.tv_introduce_content)
    TextView tvIntroduceContent;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.iv_add_pic)
    ImageView ivAddPic;
    @BindView(R.id.ll_promise)
    LinearLayout llPromise;
    @BindView(R.id.tv_real_agreement)
    TextView tvRealAgreement;
    @BindView(R.id.checkbox)
    CheckBox checkbox;
    @BindView(R.id.rv_qualification)
    RecyclerView rvQualification;
    @BindView(R.id.iv_add_video)
    ImageView ivAddVideo;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.cl_content_container)
    ConstraintLayout clContentContainer;
    @BindView(R.id.item_change_status)
    HorizontalItemView itemChangeStatus;
    @BindView(R.id.item_change_time)
    HorizontalItemView itemChangeTime;
    @BindView(R.id.ll_change_container)
    LinearLayoutCompat llChangeContainer;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.tv_logo_name)
    TextView tvLogoName;
    /**
     * 编辑状态 填写默认名片信息
     */
    private boolean isEditAble = false;
    /**
     * Status passed at launch (3 when none is given). setUpViews replaces it with the card's last
     * review status when the server returns one, and the title, change panel and status row read
     * it.
     */
    private int cardStatus;
    /**
     * Status from before the last setUpViews override. The status row compares it with cardStatus
     * to tell whether a screen opened with status 1 has a different review status to open.
     */
    private int currentCardStatus;
    /**
     * Card model set by loadData and null until loading completes. Form edits, picked media, the
     * service dialog and qualification results are written into it, and submit sends it.
     */
    private CardDetailEntity currentData;
    /**
     * Draggable list of shop images and videos shown in rvList. After setUpViews it holds the
     * card's shop image list.
     */
    private BaseItemDraggableAdapter<CardDetailEntity.ShopImagesDTO, BaseViewHolder> imgAdapter;
    /**
     * Qualification list adapter, rebuilt on every setUpViews call over the card's qualification
     * list.
     */
    private BaseQuickAdapter<CardDetailEntity.QualificationsDTO, BaseViewHolder> qualificationsAdapter;
    @BindView(R.id.ll_other_zizi)
    LinearLayoutCompat llOtherZizi;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    @BindView(R.id.ll_add_container)
    LinearLayoutCompat llAddContainer;

    /**
     * Opens this screen with a status extra. A value of 3 opens it in edit mode, and 1 loads the
     * saved card instead of its change record.
     */
    public static void start(Context context, int cardStatus) {
        Intent intent = new Intent(context, EditBusinessCardActivity.class);
        intent.putExtra("cardStatus", cardStatus);
        context.startActivity(intent);
    }

    /**
     * Uses status 3, so the screen opens straight into edit mode.
     */
    public static void start(Context context) {
        start(context, 3);
    }

    @Override
    public int getResId() {
        return R.layout.activity_edit_business_card;
    }

    @Override
    protected void initViews() {
        // The default of 3 applies when the extra is absent, and only 3 turns on edit mode.
        cardStatus = getIntent().getIntExtra("cardStatus", 3);
        currentCardStatus = cardStatus;
        isEditAble = cardStatus == 3;
        etIntroduceContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the typed length against the 500 limit; for example, 12 characters give
                // "12/500".
                tvCount.setText(s.toString().length() + "/500");
            }
        });
        rvList.setLayoutManager(new LinearLayoutManager(this));

        imgAdapter = new BaseItemDraggableAdapter<CardDetailEntity.ShopImagesDTO, BaseViewHolder>(R.layout.layout_image_video_item) {
            @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
            @Override
            protected void convert(BaseViewHolder holder, CardDetailEntity.ShopImagesDTO item) {
                // urlType 1 hides the video player and urlType 2 hides the image view, so an image
                // row or a video row each shows one view; any other value leaves both visible.
                holder.setGone(R.id.video_player, item.getUrlType() == 1);
                holder.setGone(R.id.iv_img, item.getUrlType() == 2);
                if (item.getUrlType() == 2) {
                    StandardGSYVideoPlayer introducePlayer = holder.getView(R.id.video_player);
                    // The player is set up lazily on the item's URL, with its title and back
                    // button hidden and fullscreen opened in landscape from the button.
                    introducePlayer.setUpLazy(item.getImageUrl(), true, null, null, "这是title");
                    introducePlayer.getTitleTextView().setVisibility(View.GONE);
                    introducePlayer.getBackButton().setVisibility(View.GONE);
                    introducePlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //直接横屏
                            introducePlayer.startWindowFullscreen(EditBusinessCardActivity.this, false, true);
                        }
                    });
                    introducePlayer.setPlayTag("TAG");
                    introducePlayer.setLockLand(true);
                    introducePlayer.setAutoFullWithSize(false);
                    introducePlayer.setReleaseWhenLossAudio(false);
                    introducePlayer.setShowFullAnimation(true);
                    introducePlayer.setIsTouchWiget(false);
                }

                // The rounded image load runs for every row, including video rows whose image view
                // is hidden.
                GlideUtils.showImageViewToRound(EditBusinessCardActivity.this, 0, item.getImageUrl(), holder.getView(R.id.iv_img), 10);
                // The delete icon shows only in edit mode; rows rebind to the new mode when
                // setUpViews refreshes the adapter.
                holder.setGone(R.id.iv_delete, !isEditAble);
            }
        };
        imgAdapter.addChildClickViewIds(R.id.iv_delete);
        imgAdapter.setAnimationEnable(false);
        imgAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Removes the tapped row from the adapter and from currentData's image list. It
                // then rechecks the video rule, so deleting the only video turns the add-video
                // button back on.
                if (view.getId() == R.id.iv_delete) {
                    imgAdapter.notifyItemRemoved(position);
                    currentData.getShopImages().remove(position);
                }
                setAddVideoEnable();
            }
        });

        // The drag callback is attached through ItemTouchHelper so rows in rvList can be reordered
        // by dragging their cl_container view.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(imgAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        // 在RecyclerView上绑定ItemTouchHelper
        itemTouchHelper.attachToRecyclerView(rvList);
        imgAdapter.enableDragItem(itemTouchHelper, R.id.cl_container, true);
        rvList.setAdapter(imgAdapter);
    }

    @Override
    protected void loadData() {
        // Status 1 loads the saved card, and any other status loads the pending change record.
        HttpService httpService = RetrofitManager.getInstance().create(HttpService.class);
        (cardStatus == 1 ? httpService.getCardDetails() : httpService.getCardChangeDetails())
                .compose(new HttpTransformer<>(this)).subscribe(new HttpObserver<CardDetailEntity>(true, this) {
            @Override
            public void onSuccess(Root<CardDetailEntity> root) {
                // A one-element array lets the nested callback replace a null card with a new one
                // while the captured local stays effectively final.
                CardDetailEntity[] data = {root.getData()};
                // A card with at least one qualification is shown at once; otherwise the
                // qualification template list is fetched first.
                if (data[0] != null && data[0].getQualifications() != null && !data[0].getQualifications().isEmpty()) {
                    setUpViews(data[0]);
                    return;
                }
                HttpService httpService = RetrofitManager.getInstance().create(HttpService.class);
                httpService.getQualificationList()
                        .compose(ProgressTransformer.applyProgressBar(EditBusinessCardActivity.this))
                        .compose(new HttpTransformer<>(EditBusinessCardActivity.this))
                        .subscribe(new HttpObserver<List<CardDetailEntity.QualificationsDTO>>(EditBusinessCardActivity.this) {
                            @Override
                            public void onSuccess(Root<List<CardDetailEntity.QualificationsDTO>> root) {
                                List<CardDetailEntity.QualificationsDTO> list = root.getData();
                                // Each template entry's name is copied into title, which the
                                // qualification rows display, and its id into typeId.
                                for (CardDetailEntity.QualificationsDTO qualificationsDTO : list) {
                                    qualificationsDTO.setTitle(qualificationsDTO.getName());
                                    qualificationsDTO.setTypeId(qualificationsDTO.getId());
                                }
                                // When no card came back, an empty card holding only the fetched
                                // qualifications is shown.
                                if (data[0] == null) {
                                    data[0] = new CardDetailEntity();
                                }
                                data[0].setQualifications(list);
                                setUpViews(data[0]);
                            }
                        });
            }
        });
    }

    private void setUpViews(CardDetailEntity data) {
        // Records the status before the override. When the confirm button calls this again, it
        // records whatever the previous call left in cardStatus.
        currentCardStatus = cardStatus;
        // For example, launched with 1 and a last review status of 0, cardStatus becomes 0 while
        // currentCardStatus stays 1. This shows the change panel and lets the status row open the
        // change record.
        if (data.getLastReviewStatus() != null) {
            cardStatus = data.getLastReviewStatus();
        }
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        // Both flags must be 1 for the shorter labels to be used and for the scope, phone and
        // other-qualification sections to stay visible.
        boolean isYiGuanLi = userInfo.userType == 1;
        boolean isJingLi = userInfo.platformRole == 1;
        // Edit mode decides the title first; otherwise statuses 0 and 2 get the change-info title
        // and all others the plain card title.
        setTitle(isEditAble ? "编辑名片" : (cardStatus == 2 || cardStatus == 0 ? "名片变更信息" : "名片信息"));
        tvConfirm.setText(isEditAble ? "提交审核" : "编辑名片");
        currentData = data;
        // Guarantees a non-null list for the adapter, the delete handler and the video check.
        if (currentData.getShopImages() == null) {
            currentData.setShopImages(new ArrayList<>());
        }
        // When the adapter already holds this very list (a repeat call), it is only refreshed so
        // rows rebind with the new edit mode; otherwise the adapter is given the card's list.
        if (imgAdapter.getData() == currentData.getShopImages()) {
            imgAdapter.notifyDataSetChanged();
        } else {
            imgAdapter.setNewInstance(currentData.getShopImages());
        }
        setAddVideoEnable();
        GlideUtils.showImageViewToCircle(this, R.drawable.icon_default_avatar, data.getImageUrl(), ivLogo);
        itemZhuti.setEnable(isEditAble);
        itemZhuti.setTitle(isEditAble || (isYiGuanLi && isJingLi) ? "名称" : "经营主体");
        tvLogoName.setText(isEditAble || (isYiGuanLi && isJingLi) ? "logo" : "经营主体logo");
        // The scope item is set not enabled in both modes, and only its arrow image follows edit
        // mode. Its text comes from the card's services below or from the service dialog.
        itemCompanyFanwei.setEnable(false);
        itemCompanyFanwei.setImgVisible(isEditAble);
        itemCompanyFanwei.setSingleLine();
        itemPhone.setEnable(isEditAble);
        clContentContainer.setVisibility(isEditAble ? View.VISIBLE : View.GONE);
        tvIntroduceContent.setVisibility(isEditAble ? View.GONE : View.VISIBLE);
        ivAddPic.setVisibility(isEditAble ? View.VISIBLE : View.GONE);
        ivAddVideo.setVisibility(isEditAble ? View.VISIBLE : View.GONE);
        llPromise.setVisibility(isEditAble ? View.VISIBLE : View.GONE);
        // Together with the next line, this shows the change panel only when not editing and the
        // status is 0 or 2. For example, editing with status 2 hides it, and viewing with status 1
        // hides it.
        llChangeContainer.setVisibility(isEditAble ? View.GONE : View.VISIBLE);
        llChangeContainer.setVisibility(cardStatus == 0 || cardStatus == 2 ? llChangeContainer.getVisibility() : View.GONE);
        itemChangeTime.setStatus(currentData.getSubmitTime(), Color.parseColor("#333333"));
        // The submit-time row is hidden when the card has no submit time.
        itemChangeTime.setVisibility(TextUtils.isEmpty(currentData.getSubmitTime()) ? View.GONE : View.VISIBLE);
        // Only statuses 0 and 2 set the status row. Status 2 also shows the arrow, because tapping
        // the row then opens the review comments.
        if (cardStatus == 0)
            itemChangeStatus.setStatus("待审核", Color.parseColor("#406CF5"));
        else if (cardStatus == 2) {
            itemChangeStatus.setStatus("审核未通过", Color.parseColor("#F23729"));
            itemChangeStatus.setImgVisible(true);
        }
        // The scope, phone and other-qualification sections stay visible only when both flags
        // hold; every other combination hides all three.
        if (isYiGuanLi) {
            if (isJingLi) {

            } else {
                itemCompanyFanwei.setVisibility(View.GONE);
                itemPhone.setVisibility(View.GONE);
                llOtherZizi.setVisibility(View.GONE);
            }
        } else {
            itemCompanyFanwei.setVisibility(View.GONE);
            itemPhone.setVisibility(View.GONE);
            llOtherZizi.setVisibility(View.GONE);
        }
        itemZhuti.setText(data.getShopName());
        itemPhone.setText(data.getPhone());
        String introduceText = data.getShopDesc();
        tvIntroduceContent.setText(introduceText);
        etIntroduceContent.setText(introduceText);
        // A null description counts as 0 characters.
        tvCount.setText((introduceText == null ? 0 : introduceText.length()) + "/500");
        List<CardDetailEntity.ShopServiceDTO> shopServices = data.getShopService();
        // Joins service names with commas and skips the separator before the first; services A and
        // B give "A,B". setUpServiceTypeList later splits this same text to preselect entries.
        if (shopServices != null && !shopServices.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < shopServices.size(); i++) {
                CardDetailEntity.ShopServiceDTO item = shopServices.get(i);
                stringBuilder.append(TextUtils.isEmpty(stringBuilder) ? "" : ",").append(item.getName());
            }
            itemCompanyFanwei.setText(stringBuilder.toString());
        }
        List<CardDetailEntity.QualificationsDTO> qualificationsDTOS = data.getQualifications();
        rvQualification.setLayoutManager(new LinearLayoutManager(EditBusinessCardActivity.this));
        // Built directly on the card's qualification list, so onActivityResult can update an entry
        // in currentData and then only needs to notify this adapter.
        qualificationsAdapter = new BaseQuickAdapter<CardDetailEntity.QualificationsDTO, BaseViewHolder>(R.layout.layout_qualification_item, qualificationsDTOS) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, CardDetailEntity.QualificationsDTO item) {
                helper.setText(R.id.tv_title, item.getTitle());
                List<IdentityImagesPo> images = item.getImages();
                // A row reads as uploaded when its image list is non-empty. The CBO detail view
                // appears only for the entry whose title matches that text exactly.
                helper.setText(R.id.tv_status, images != null && !images.isEmpty() ? "已上传" : "未上传");
                helper.setGone(R.id.ll_cbo_detail, !TextUtils.equals(item.getTitle(), "CBO培训认证"));
            }
        };
        rvQualification.setAdapter(qualificationsAdapter);
        qualificationsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                CardDetailEntity.QualificationsDTO item = qualificationsAdapter.getItem(position);
                // A request code of 200 plus the position lets onActivityResult find the row; for
                // example, the third row uses 202.
                IntentManager.getInstance().setIntentTo(EditBusinessCardActivity.this, NewChooseImageActivity.class, item.getImages(), 200 + position);
            }
        });
    }

    @OnClick({R.id.tv_real_agreement, R.id.tv_confirm, R.id.item_company_fanwei, R.id.item_change_status,
            R.id.iv_add_pic, R.id.iv_add_video, R.id.iv_logo})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_company_fanwei:
                checkServiceTypeList();
                break;
            case R.id.tv_confirm:
                // subUserType 2 is refused before any other check.
                if (MyApplication.getInstance().getUserInfo().subUserType == 2) {
                    ToastUtils.show("抱歉，您尚无修改权限");
                    return;
                }
                // Nothing happens until loading has set currentData.
                if (currentData == null) {
                    return;
                }
                // The first tap switches to edit mode and rebuilds the views, and a tap while
                // editing submits.
                if (!isEditAble) {
                    isEditAble = true;
                    setUpViews(currentData);

                } else {
                    submit();
                }
                break;
            case R.id.tv_real_agreement:
                getRealAgreement();
                break;
            case R.id.item_change_status:
                // If a screen opened with status 1 found a different review status, this opens a
                // new screen with that status, which loads the change record. Otherwise, status 2
                // opens the review comments together with the submit time.
                if (currentCardStatus == 1 && currentCardStatus != cardStatus) {
                    EditBusinessCardActivity.start(this, cardStatus);
                } else if (cardStatus == 2) {
                    AuditOpinionActivity.start(this, currentData.getSubmitTime(), currentData.getReviewComments());
                }
                break;
            case R.id.iv_logo:
                if (!isEditAble) {
                    return;
                }
                // The picked logo's storage path and download URL go into currentData and the
                // preview. submit later clears imageUrl, so imagePath is the logo field that stays
                // in the request.
                ImagePickManager.getPic(this, new ImagePickManager.OnPicResult() {
                    @Override
                    public void onPicResult(MyFileInfo fileInfo) {
                        currentData.setImagePath(fileInfo.getFileStoragePath());
                        currentData.setImageUrl(fileInfo.fileDownloadPath);
                        GlideUtils.showImageViewToCircle(EditBusinessCardActivity.this, 0, fileInfo.fileDownloadPath, ivLogo);
                    }
                });
                break;
            case R.id.iv_add_pic:
                ImagePickManager.getPic(this, new ImagePickManager.OnPicResult() {
                    @Override
                    public void onPicResult(MyFileInfo fileInfo) {
                        // A picked image becomes a shop item with urlType taken from the file, and
                        // adding it rechecks the one-video rule.
                        CardDetailEntity.ShopImagesDTO item = new CardDetailEntity.ShopImagesDTO();
                        item.setImagePath(fileInfo.getFileStoragePath());
                        item.setImageUrl(fileInfo.getFileDownloadPath());
                        item.setUrlType(fileInfo.getUrlType());
                        imgAdapter.addData(item);
                        setAddVideoEnable();
                    }
                });
                break;
            case R.id.iv_add_video:
                ImagePickManager.getVideo(this, new ImagePickManager.OnPicResult() {
                    @Override
                    public void onPicResult(MyFileInfo fileInfo) {
                        // A picked video becomes the same item type as an image, and adding it
                        // turns the add-video button off through the check below.
                        CardDetailEntity.ShopImagesDTO item = new CardDetailEntity.ShopImagesDTO();
                        item.setImagePath(fileInfo.getFileStoragePath());
                        item.setImageUrl(fileInfo.getFileDownloadPath());
                        item.setUrlType(fileInfo.getUrlType());
                        imgAdapter.addData(item);
                        setAddVideoEnable();
                    }
                });
                break;
        }
    }

    private void submit() {
        // Review fields, imageUrl and submitTime are cleared and the form values copied before
        // validation, so a failed check still leaves these changes in currentData.
        currentData.setLastReviewStatus(null);
        currentData.setLastReviewTime(null);
        currentData.setImageUrl(null);
        currentData.setReviewComments(null);
        currentData.setShopName(itemZhuti.getText());
        currentData.setPhone(itemPhone.getText());
        currentData.setShopDesc(etIntroduceContent.getText().toString());
        currentData.setSubmitTime(null);
        // The name must be non-empty and the promise checkbox checked; either failure shows a
        // toast and stops without a request.
        if (TextUtils.isEmpty(currentData.getShopName())) {
            ToastUtils.show("名称不能为空");
            return;
        }
        if (!checkbox.isChecked()) {
            ToastUtils.show("请阅读并同意《业务开展承诺书》");
            return;
        }
        RetrofitManager.getInstance().create(HttpService.class).editCard(currentData)
                .compose(ProgressTransformer.applyProgressBar(EditBusinessCardActivity.this))
                .compose(new HttpTransformer<>(EditBusinessCardActivity.this))
                .subscribe(new HttpObserver<String>(EditBusinessCardActivity.this) {
                    @Override
                    public void onSuccess(Root<String> root) {
                        ToastUtils.show("提交成功");
                        // The screen closes after a successful submit.
                        finish();
                    }
                });
    }

    /**
     * 同一个名片，最多传一个视频
     */
    private void setAddVideoEnable() {
        // Starts enabled, then disables as soon as any item is a video (urlType 2). The button
        // stays off while one video exists and comes back on once it is removed.
        ivAddVideo.setEnabled(true);
        for (CardDetailEntity.ShopImagesDTO shopImagesDTO : imgAdapter.getData()) {
            if (shopImagesDTO.getUrlType() == 2) {
                ivAddVideo.setEnabled(false);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Turns the request code back into the row position, so 202 gives 2. The returned
            // images replace that qualification's list, and only that row is rebound.
            int posi = requestCode - 200;
            currentData.getQualifications().get(posi).setImages((List<IdentityImagesPo>) data.getSerializableExtra("images"));
            qualificationsAdapter.notifyItemChanged(posi);
        }
    }

    ////////////////////////////////////////服务类型///////////////////////////////////////////////
    public void checkServiceTypeList() {
        // Service types are cached on the application. A non-empty cache opens the dialog without
        // a request; otherwise the fetched list is stored there first, then shown.
        List<ChildrenInfo> list = MyApplication.getInstance().serviceTypeList;
        if (list != null && !list.isEmpty()) {
            showServiceTypeDialog(list);
            return;
        }
        HttpService httpService = RetrofitManager.getInstance().create(HttpService.class);
        httpService.getServiceType()
                .compose(ProgressTransformer.applyProgressBar(EditBusinessCardActivity.this))
                .compose(new HttpTransformer<>(EditBusinessCardActivity.this))
                .subscribe(new HttpObserver<List<ChildrenInfo>>(EditBusinessCardActivity.this) {
                    @Override
                    public void onSuccess(Root<List<ChildrenInfo>> root) {
                        MyApplication.getInstance().serviceTypeList = root.getData();
                        showServiceTypeDialog(root.getData());
                    }
                });
    }

    public void showServiceTypeDialog(List<ChildrenInfo> data) {
        // Reads the current scope text so the dialog can preselect matching entries; a null or
        // empty list opens nothing.
        String allStr = itemCompanyFanwei.getText();
        if (data == null || data.isEmpty()) {
            return;
        }
        setUpServiceTypeList(allStr, data);
        // The dialog receives the edit flag. Its confirm callbacks write the joined text into the
        // scope item and the chosen services into currentData.
        ServiceTypeDialog dialog = new ServiceTypeDialog(this, data, isEditAble);
        dialog.setOnConfirmCallBack(new CallBack<String>() {
            @Override
            public void onCallBack(String data) {
                itemCompanyFanwei.setText(data);
            }
        });
        dialog.setOnConfirmListCallBack(new CallBack<List<CardDetailEntity.ShopServiceDTO>>() {
            @Override
            public void onCallBack(List<CardDetailEntity.ShopServiceDTO> data) {
                currentData.setShopService(data);
            }
        });
        dialog.show();
    }

    /**
     * Every entry's flag is rewritten on each call. For the text "A,B", an entry named A is marked
     * chosen and one named C is cleared, even if it was chosen before.
     */
    private void setUpServiceTypeList(String allStr, List<ChildrenInfo> data) {
        for (int i = 0; i < data.size(); i++) {
            ChildrenInfo item = data.get(i);
            // An entry is marked chosen when its name equals one of the names in the field's
            // comma-joined text. The check recurses into children at any depth.
            item.isChoose = Arrays.asList(allStr.split(",")).contains(item.name);
            if (item.getChildren() != null && !item.getChildren().isEmpty()) {
                setUpServiceTypeList(allStr, item.getChildren());
            }
        }
    }

    private void getRealAgreement() {
        // Fetches the agreement content and opens it in the web screen under the agreement title.
        HttpService httpService = RetrofitManager.getInstance().create(HttpService.class);
        httpService.getAgreement()
                .compose(ProgressTransformer.applyProgressBar(EditBusinessCardActivity.this))
                .compose(new HttpTransformer<>(EditBusinessCardActivity.this))
                .subscribe(new HttpObserver<String>(EditBusinessCardActivity.this) {
                    @Override
                    public void onSuccess(Root<String> root) {
                        WebInfo webInfo = new WebInfo("业务开展承诺书", root.getData());
                        IntentManager.getInstance().setIntentTo(EditBusinessCardActivity.this, WebAllActivity.class, webInfo);
                    }
                });
    }
}
