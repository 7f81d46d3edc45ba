/*
 * Lays out picked images, videos or files as square thumbnails in a FlexboxLayout that ends with
 * an add button. Tapping add opens ImagePickManager for the kind set by fileType. Each result
 * becomes an item view tagged with its MyFileInfo, inserted just before the add button and
 * reported through onPicChangedCallBack. Counting and the add button's visibility both treat the
 * add button as the flexbox's last child, so the file count is the child count minus one.
 * getPicUrl collects the tagged infos in display order.
 */
package com.ralvador.app.pairing.old.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.flexbox.FlexboxLayout;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.BigImageViewActivity;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.manager.ImagePickManager;
import com.ralvador.app.pairing.old.tools.FileUtils;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.DisplayUtil;
import com.garleria.base.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class TakePicContainer extends RelativeLayout {

    private static final String TAG = "TakePicContainer";
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.fl_child_container)
    FlexboxLayout flContainer;

    /**
     * The three-argument constructor replaces this with the styled attribute, which defaults to 5.
     */
    private int maxCount = Integer.MAX_VALUE;
    private CallBack<TakePicContainer> onPicChangedCallBack;
    private boolean isEditAble = true;//是否可编辑

    private int fileType = 1;    //默认选择图片 1：图片、2：视频、其他：文件
    private float sideLength;//边长
    private int src;//添加按钮的背景

    public TakePicContainer(Context context) {
        this(context, null);
    }

    public TakePicContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TakePicContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index within the TakePicContainer styleable: 0 is the add-button
        // drawable, 1 the file type, 2 the maximum count and 3 the side length. Their defaults are
        // icon_camera, 1, 5 and 60dp converted to pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TakePicContainer);
        if (typedArray != null) {
            fileType = typedArray.getInt(1, 1);
            maxCount = typedArray.getInt(2, 5);
            src = typedArray.getResourceId(0, R.drawable.icon_camera);
            sideLength = typedArray.getDimension(3, DisplayUtil.dip2px(context, 60));
            typedArray.recycle();
        }
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_take_pic, this, true);
        // Binding must follow inflation because it looks up iv_add and fl_child_container in the
        // inflated views.
        ButterKnife.bind(this);

        ViewGroup.LayoutParams lp = ivAdd.getLayoutParams();
        // The side length is cut to whole pixels, so 157.5 becomes 157.
        lp.width = (int) sideLength;
        lp.height = (int) sideLength;
        ivAdd.requestLayout();
        ivAdd.setBackgroundResource(src);

    }

    @OnClick(R.id.iv_add)
    public void onClick() {
        // A fileType of 2 picks a video, 1 picks an image and any other value picks a file; each
        // result is added as a view before the change callback runs.
        if (fileType == 2) {
            ImagePickManager.getVideo(getContext(), new ImagePickManager.OnPicResult() {
                @Override
                public void onPicResult(MyFileInfo imageLocalPath) {
                    Log.e(TAG, "getVideo:" + imageLocalPath);
                    TakePicContainer.this.addView(imageLocalPath);
                    if (onPicChangedCallBack != null) {
                        onPicChangedCallBack.onCallBack(TakePicContainer.this);
                    }
                }
            });
        } else if (fileType == 1) {
            ImagePickManager.getPic(getContext(), new ImagePickManager.OnPicResult() {
                @Override
                public void onPicResult(MyFileInfo imageLocalPath) {
                    Log.e(TAG, "getPic:" + imageLocalPath);
                    TakePicContainer.this.addView(imageLocalPath);
                    if (onPicChangedCallBack != null) {
                        onPicChangedCallBack.onCallBack(TakePicContainer.this);
                    }
                }
            });
        } else {
            ImagePickManager.getFile(getContext(), new ImagePickManager.OnPicResult() {
                @Override
                public void onPicResult(MyFileInfo imageLocalPath) {
                    Log.e(TAG, "getPic:" + imageLocalPath);
                    TakePicContainer.this.addView(imageLocalPath);
                    if (onPicChangedCallBack != null) {
                        onPicChangedCallBack.onCallBack(TakePicContainer.this);
                    }
                }
            });
        }

    }


    /**
     * 设置最大选择图片
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * 图片修改监听
     */
    public void setOnPicChangedCallBack(CallBack<TakePicContainer> onPicChangedCallBack) {
        this.onPicChangedCallBack = onPicChangedCallBack;
    }

    public int getPicCount() {
        // Subtracts one for the add button, so one file view plus the button gives 1.
        return flContainer.getChildCount() - 1;
    }

    /**
     * 清空已添加的图片并在可编辑时显示添加按钮
     */
    public void setPicUrl(String imageurl) {
        // Clears every file view and shows the add button again while editing is on. The URL
        // itself is never added as a file view.
        removeAllViews();
        isFullMax();
        if (TextUtils.isEmpty(imageurl)) {
            return;
        }

    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    @Override
    public void removeAllViews() {
        // Only the flexbox's children are removed, and the add button is kept. After a removal the
        // next child shifts down to index i, so i is stepped back to check it again: [A, B, add]
        // loses A, then B, and ends as [add].
        for (int i = 0; i < flContainer.getChildCount(); i++) {
            View childAt = flContainer.getChildAt(i);
            if (childAt != ivAdd) {
                flContainer.removeView(childAt);
                i--;
            }
        }
    }

    public void setEditAble(boolean editAble) {
        isEditAble = editAble;
        // Shows or hides the delete icon on every child that has one, then recomputes the add
        // button's visibility.
        for (int i = 0; i < flContainer.getChildCount(); i++) {
            View childAt = flContainer.getChildAt(i);
            View delete = childAt.findViewById(R.id.iv_delete);
            if (delete != null)
                delete.setVisibility(isEditAble ? VISIBLE : GONE);
        }
        isFullMax();
    }

    /**
     * 动态添加图片
     */
    public void addView(final MyFileInfo info) {
        final View inflate = View.inflate(getContext(), R.layout.layout_take_pic_item, null);
        // Each item gets an 8dp right margin as the gap between thumbnails.
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = DisplayUtil.dip2px(getContext(), 8);
        inflate.setLayoutParams(layoutParams);
        ImageView imageView = inflate.findViewById(R.id.iv_img);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = (int) sideLength;
        lp.height = (int) sideLength;
        imageView.requestLayout();
        // Tapping the thumbnail opens the full view of its download path.
        imageView.setOnClickListener(view -> BigImageViewActivity.start(getContext(), info.getFileDownloadPath()));
        // Image paths load as a rounded thumbnail, and anything else shows a generic file icon.
        if (FileUtils.isImageUrl(info.getFileDownloadPath())) {
            GlideUtils.showImageViewToRound(getContext(), 0, info.getFileDownloadPath(), imageView, 4);
        } else {
            imageView.setImageResource(R.drawable.icon_file);
        }

        // getPicUrl reads this tag back, so only item views count as results.
        inflate.setTag(info);
        // The play marker follows the container's current fileType, not the file itself.
        inflate.findViewById(R.id.iv_video).setVisibility(this.fileType == 2 ? VISIBLE : GONE);
        View iv_delete = inflate.findViewById(R.id.iv_delete);
        iv_delete.setVisibility(isEditAble ? VISIBLE : GONE);
        iv_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                com.ralvador.app.pairing.old.tools.DisplayUtil.showCommonDialog(getContext(), "确定要删除吗？", new CallBack<Dialog>() {
                    @Override
                    public void onCallBack(Dialog dialog) {
                        // The parent check stops a repeated confirmation on a view that is already
                        // removed from firing the change callback again.
                        if (inflate.getParent() != null) {
                            flContainer.removeView(inflate);
                            if (onPicChangedCallBack != null) {
                                onPicChangedCallBack.onCallBack(TakePicContainer.this);
                            }
                        }
                        isFullMax();
                    }
                });
            }
        });

        // Inserting at childCount - 1 puts the item just before the last child, the add button, so
        // [A, add] becomes [A, B, add].
        if (flContainer.getChildCount() > 0) {
            flContainer.addView(inflate, flContainer.getChildCount() - 1);
        } else {
            flContainer.addView(inflate, 0);
        }

        Log.e(TAG, "flContainer：" + flContainer.getChildCount());
        isFullMax();
    }

    private void isFullMax() {
        int count = flContainer.getChildCount();
        // count - 1 is the number of files, so with maxCount 5 and six children the button hides.
        if (count - 1 >= maxCount || !isEditAble) {
            ivAdd.setVisibility(GONE);
        } else {
            ivAdd.setVisibility(VISIBLE);
        }
    }


    /**
     * 获取图片
     */
    public MyFileInfo[] getPicUrl() {
        List<MyFileInfo> list = new ArrayList<>();
        // Only tagged children are collected, so the add button is skipped.
        for (int i = 0; i < flContainer.getChildCount(); i++) {
            View childAt = flContainer.getChildAt(i);
            if (childAt.getTag() != null) {
                list.add((MyFileInfo) childAt.getTag());
            }
        }
        return list.toArray(new MyFileInfo[0]);
    }


}
