/*
 * Posts the current user's feedback text to the server and closes the screen on success. send
 * builds a FeedBackIn from the user id and the given text, serializes it to JSON as the single
 * "feedback" parameter, and shows a progress dialog during the request. The callback then shows a
 * thank-you message and finishes, or shows the server's message or a network error.
 */
package com.ralvador.app.pairing.activity;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.JsonHelper;
import com.ralvador.app.pairing.model.FeedBackIn;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈页面逻辑
 */

public class AdviceFeedbackActivity extends BaseActivity {

    @Override
    public void init() {


    }

    private void send(String content) {
        showProgressDialog();
        FeedBackIn feedBackIn = new FeedBackIn();

        // The user id comes from the logged-in user held by MyApplication, so userInfo must
        // already be set.
        feedBackIn.userId = MyApplication.getInstance().userInfo.userId;
        feedBackIn.content = content;

        Map<String, Object> map = new HashMap<>();
        map.put("feedback", JsonHelper.toJson(feedBackIn));

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Dismissed first, so the dialog closes on every outcome, including the silent
                // return below.
                dismissProgressDialog();
                if (object != null) {
                    @SuppressWarnings("unchecked")
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(String.class, StringUtils.toString(object));
                    // A body that cannot be parsed leaves the screen open with no message.
                    if (result == null)
                        return;
                    // Success is judged by the result code alone. getResult() must not be null,
                    // because equals is called on it.
                    if (result.getResult().equals(ResultCode.SUCCESS)) {
                        showMsg("谢谢您宝贵的意见");
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }

                } else {
                    // A null response body is treated as a network failure.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/feedback", map, ajaxCallback);

    }


}
