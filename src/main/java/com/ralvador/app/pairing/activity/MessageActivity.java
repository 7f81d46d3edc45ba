/*
 * Shows a two-page notification screen whose tabs are filled from one center-list request. Each
 * onResume calls getData. Its first successful response builds the pages through buildData, and
 * later responses only push fresh lists and unread dots into the existing fragments. The title-bar
 * action marks the messages of the visible page as read on the server, then calls getData again to
 * refresh. Both request callbacks dismiss the progress dialog before any parsing.
 */
package com.ralvador.app.pairing.activity;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.MyPageAdapter;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.bean.MsgCenterInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.fragment.MessageFragment;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageActivity extends BaseActivity {

    private MyPageAdapter mAdapter;
    private List<String> mTab;
    /**
     * Filled once by buildData, with the notice page at index 0 and the letter page at index 1.
     * getData relies on this order when it casts and updates the pages, and treats a non-empty
     * list as proof that the pages already exist.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    protected SlidingTabLayout tab;
    protected ViewPager vp;
    /**
     * Page index captured by notificationUpdate. buildData selects it when it first builds the
     * pages, so it is 0 unless a mark-read action ran before that.
     */
    private int indexTag = 0;

    @Override
    public void init() {
        setContentView(R.layout.activity_message);
        setTitleValue("通知中心");
        setRightBgText("全部已读");
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means that returning from another screen also refreshes the
        // lists and the unread dots.
        getData();
    }

    @Override
    public void onAction(View id) {
        super.onAction(id);
        // The base handler runs first. Only the right-side title view id triggers the mark-read
        // request.
        switch (id.getId()) {
            case R.id.content_right_img:
                notificationUpdate();
                break;
        }
    }

    private void notificationUpdate() {
        indexTag = vp.getCurrentItem();
        showProgressDialog();
        Map<String, Object> param = new HashMap();
        // messageType is the page index plus one. For example, the first page (index 0) sends 1
        // and the second page (index 1) sends 2.
        param.put("messageType", indexTag + 1);
        final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<Void> baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    // An unparseable body ends the callback silently, with no message. The dialog
                    // is already dismissed at this point.
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        // Refetch so that the dots and lists show the new read state.
                        getData();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/notice/notification-updateNoticeListStatus", param, cb);
    }

    private void getData() {
        showProgressDialog();
        final HashMap<String, Object> param = new HashMap<>();
        final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<MsgCenterInfo> baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(MsgCenterInfo.class, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        MsgCenterInfo data = baseJSonResult.getData();
                        // The first success builds the tabs and fragments, and later ones reuse
                        // them. Calling buildData again would add a second pair to fragments and
                        // break the index 0 and 1 casts below.
                        if (fragments.isEmpty()) {
                            buildData(data);
                        } else {
                            ((MessageFragment) fragments.get(0)).setList(data.noticeMsgList);
                            ((MessageFragment) fragments.get(1)).setList(data.letterMsgList);
                            // A read status of 0 means unread, so that tab gets a dot, and any
                            // other value removes it. Tab 1 is the letter page and tab 0 is the
                            // notice page.
                            if (data.noticeLetterReadStatus==0){
                                tab.showDot(1);
                            }else {
                                tab.hideMsg(1);
                            }
                            if (data.noticeMessageReadStatus==0){
                                tab.showDot(0);
                            }else {
                                tab.hideMsg(0);
                            }
                        }
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/notice/notification-center-list", param, cb);
    }

    /**
     * 构建数据
     */
    private void buildData(MsgCenterInfo data) {
        // Titles and fragments are added in the same order, so title i labels fragment i in the
        // adapter.
        mTab = new ArrayList<>();
        mTab.add("通知中心");
        mTab.add("我的私信");
        MessageFragment noticeMsg = new MessageFragment();
        noticeMsg.setList(data.noticeMsgList);
        MessageFragment letterMsg = new MessageFragment();
        letterMsg.setList(data.letterMsgList);
        fragments.add(noticeMsg);
        fragments.add(letterMsg);
        mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);
        // The strip is linked only after vp has its adapter, so the pager already holds both
        // pages.
        tab.setViewPager(vp);
        vp.setCurrentItem(indexTag);
        // On the first build, dots are only added, for each list whose read status is 0. Nothing
        // is hidden here.
        if (data.noticeLetterReadStatus==0){
            tab.showDot(1);
        }
        if (data.noticeMessageReadStatus==0){
            tab.showDot(0);
        }
    }
}
