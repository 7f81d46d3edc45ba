/*
 * Passes events from code outside any page, such as the network layer, to one registered page on
 * the main thread. Callers send a message with sendShow. Passing a listener registers it as the
 * single receiver, replacing any earlier one, and it is held only weakly. handleMessage hands each
 * message to that listener. The default handleMsg logs the user out when a WHAT_CODE message
 * carries 406.
 */
package com.ralvador.app.pairing.old.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garleria.base.manager.UserManager;
import com.garleria.base.utils.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * 全局消息：接口层（不在页面里）发现的情况交给主线程上登记的页面处理。
 * <p>
 * sendShow(what, arg1, listener) 登记处理者并发送消息；sendShow(what, arg1) 只发送消息。
 * 约定 what 为 {@link #WHAT_CODE} 时 arg1 是接口返回的业务码，406 表示登录已过期。
 */
public class GlobalHandler extends Handler {

    /**
     * 页面登记时发的消息
     */
    public static final int WHAT_REGISTER = 2;
    /**
     * 接口返回码
     */
    public static final int WHAT_CODE = 1;
    /**
     * 登录过期
     */
    public static final int CODE_LOGIN_EXPIRED = 406;

    private static final GlobalHandler instance = new GlobalHandler();
    /**
     * Only one listener is kept at a time. The weak reference means a registered page that is
     * destroyed does not stay in memory through this static field.
     */
    private static WeakReference<HandleMsgListener> listenerRef;

    private GlobalHandler() {
        // Bound to the main looper, so handleMsg always runs on the main thread whatever thread
        // sends the message.
        super(Looper.getMainLooper());
    }

    public static void sendShow(int what, int arg1) {
        sendShow(what, arg1, null);
    }

    public static void sendShow(int what, int arg1, HandleMsgListener listener) {
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
        }
        // arg1 carries the business code, and arg2 is always 0.
        instance.sendMessage(instance.obtainMessage(what, arg1, 0));
    }

    @Override
    public void handleMessage(Message msg) {
        // If no page has registered, or the page has been garbage-collected, the message is
        // dropped.
        HandleMsgListener listener = listenerRef == null ? null : listenerRef.get();
        if (listener != null) {
            listener.handleMsg(msg);
        }
    }

    /**
     * 处理全局消息的页面（首页）
     */
    public interface HandleMsgListener {
        /**
         * 默认处理：登录过期时提示并退出登录（回到登录页）
         */
        default void handleMsg(Message msg) {
            // Other what values or codes are ignored by the default; a page overrides handleMsg to
            // handle them.
            if (msg.what == WHAT_CODE && msg.arg1 == CODE_LOGIN_EXPIRED) {
                ToastUtils.show("登录过期");
                UserManager.get().loginOut();
            }
        }
    }
}
