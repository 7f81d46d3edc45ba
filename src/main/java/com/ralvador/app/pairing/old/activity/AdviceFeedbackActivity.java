/*
 * Sends the user's feedback text to the server and closes the screen once it is accepted. send
 * puts the current userId and the text into a FeedBackIn, serialises it to JSON under the
 * "feedback" parameter, and shows a progress dialog until the callback runs. On success it thanks
 * the user and finishes; otherwise it shows the server's message or a generic network message.
 */
package com.ralvador.app.pairing.old.activity;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.JsonHelper;
import com.ralvador.app.pairing.old.model.FeedBackIn;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class AdviceFeedbackActivity extends BaseActivity {

    /**
     * The caller supplies the text; it goes into the request without being checked here, so an
     * empty string is sent as is.
     */
    private void send(String content) {
        showProgressDialog();
        FeedBackIn feedBackIn = new FeedBackIn();
        // Reads userId from the current user info on MyApplication when the request is built.
        feedBackIn.userId = MyApplication.getInstance().getUserInfo().userId;
        feedBackIn.content = content;
        Map<String, Object> params = new HashMap<>();
        params.put("feedback", JsonHelper.toJson(feedBackIn));
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject o, AjaxStatus status) {
                // The dialog is dismissed first, so every response path, including an unparseable
                // one, removes it.
                dismissProgressDialog();
                if (null != o) {
                    BaseJSonResult<String> baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(String.class, StringUtils.toString(o));
                    // A response that cannot be parsed returns without any message.
                    if (null == baseJSonResult) {
                        return;
                    }
                    // Only the result code is compared here; the succeed flag is not consulted,
                    // and a null result code would throw.
                    if (baseJSonResult.getResult().equals(ResultCode.SUCCESS)) {
                        showMsg("谢谢您宝贵的意见");
                        finish();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.feedback, params, ajaxCallback);
    }

    @Override
    public void init() {
    }

}
