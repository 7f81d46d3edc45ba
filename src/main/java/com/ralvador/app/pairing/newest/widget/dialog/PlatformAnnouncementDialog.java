/*
 * Shows a platform notice with a title and body in a centered dialog that an icon closes. One
 * static show displays any title and text directly. The other takes a notice entity and skips it
 * if its id is already recorded in shared preferences or if the current time is outside its
 * start–end window. Otherwise it shows the notice and appends its id to the record, so a notice
 * already shown is skipped on later calls.
 */
package com.ralvador.app.pairing.newest.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.PlatformNoticeEntity;
import com.garleria.base.utils.DateUtil;
import com.garleria.base.utils.DisplayUtil;
import com.garleria.base.utils.SPUtils;

import java.util.Arrays;

//公共通知的弹窗
public class PlatformAnnouncementDialog extends Dialog {

    private final static String TAG = "PlatformAnnouncementDia";

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;

    private String title,content;

    /**
     * Shows the dialog without any time check or record keeping.
     */
    public static void show(Context context,String title,String content){
        new PlatformAnnouncementDialog(context,title,content).show();
    }


    public static void show(Context context, PlatformNoticeEntity platformNoticeEntity){
        if (platformNoticeEntity == null){
            return;
        }
        final String KEY = "PLATFORM_NOTICE";
        // 已展示过的通知 id，以逗号分隔
        String string = SPUtils.getInstance().getString(KEY);
        Log.e(TAG,"string:"+string+",entity:"+new Gson().toJson(platformNoticeEntity));
        // Ids are compared as whole strings: with "3,17" stored, id 7 is not a match, while id 17
        // is.
        if (!TextUtils.isEmpty(string) && Arrays.asList(string.split(",")).contains(String.valueOf(platformNoticeEntity.getPlatformNoticeId()))){
            return;
        }
        String startTime = platformNoticeEntity.getStartTime();
        String endTime = platformNoticeEntity.getEndTime();
        // A "T" between the date and the time is swapped for a space before parsing with the
        // ONLY_DAY_TIME pattern.
        long start = DateUtil.dateToStamp(startTime.replace("T"," "), DateUtil.DatePattern.ONLY_DAY_TIME);
        long end = DateUtil.dateToStamp(endTime.replace("T"," "),DateUtil.DatePattern.ONLY_DAY_TIME);
        long now = System.currentTimeMillis();
        Log.e(TAG,"start:"+start+",end:"+end+",now:"+now);
        // Both bounds are exclusive, so the notice is shown only when now is strictly after start
        // and strictly before end.
        if (now < end && now > start){
            new PlatformAnnouncementDialog(context, platformNoticeEntity.getChatTitle(), platformNoticeEntity.getChatContent()).show();
            // A comma is added only when earlier ids exist: "3" stored plus id 7 gives "3,7", and
            // an empty record gives "7".
            StringBuilder sb = new StringBuilder(string);
            if (!TextUtils.isEmpty(sb)){
                sb.append(",");
            }
            sb.append(platformNoticeEntity.getPlatformNoticeId());
            // The id is recorded right after show is called, whether or not the user reads or
            // closes the notice.
            SPUtils.getInstance().put(KEY,sb.toString());
        }
    }

    public PlatformAnnouncementDialog(Context context, String title, String content) {
        super(context, R.style.CustomStyle);
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ////设置显示的视图
        setContentView(R.layout.dialog_platform_announcement);
        ButterKnife.bind(this);
        // 设置窗口的大小及位置
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = DisplayUtil.getScreenWidth(getContext());
        wl.gravity = Gravity.CENTER;
        getWindow().setAttributes(wl);
        //点击外部区域关闭对话框
        setCanceledOnTouchOutside(true);

        tvTitle.setText(title);
        tvContent.setText(content);
    }

    @OnClick(R.id.iv_close)
    public void onClick() {
        dismiss();
    }
}
