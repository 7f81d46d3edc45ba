/*
 * Receives a Root response from an RxJava stream and drives status views and a paged list from it.
 * onNext routes a successful root to onSuccess. onSuccess takes a list from getList or from the
 * data itself, updates the load-more state and the adapter, and shows empty or content. A failed
 * root or a stream exception ends in onError(int, String), which sets the error text and shows an
 * error view only on a first load or on page 1. Subclasses can override getList, isShowToast,
 * onSuccess and onError to change these steps.
 */
package com.garleria.base.http;

import android.os.Looper;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonParseException;
import com.garleria.base.R;
import com.garleria.base.manager.UserManager;
import com.garleria.base.status.IStatusViewContainer;
import com.garleria.base.status.StatusViewContainer;
import com.garleria.base.status.SwipeStatusViewContainer;
import com.garleria.base.utils.ToastUtils;
import com.garleria.base.utils.Utils;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.List;

import org.json.JSONException;

import retrofit2.HttpException;

public class HttpObserver<T> implements Observer<Root<T>> {

    /**
     * Target for loading, content, empty and error states; it is null after the no-argument
     * constructor or when no recycler view is given.
     */
    private StatusViewContainer statusController;

    public final static int ERROR_BUSINESS = 2;


    private SwipeRecyclerView swipeRecyclerView;
    private BaseQuickAdapter childBaseQuickAdapter;


    /**
     * Only when isFirst is set, or when page is 1, does onError switch the view to an error state.
     */
    private boolean isFirst = false;
    /**
     * On page 1 the adapter data is replaced and on any other page it is appended; page 0, the
     * default outside list mode, counts like page 1 only in the empty checks.
     */
    private int page = 0;

    private boolean isList = false;


    //绑定状态容器，不显示加载动画
    public HttpObserver(IStatusViewContainer activity) {
        statusController = activity.getStatusViewContainer();
    }

    //列表分页加载数据
    public HttpObserver(boolean isFirst, int page, SwipeRecyclerView swipeRecyclerView, BaseQuickAdapter baseQuickAdapter) {
        this.isList = true;
        this.swipeRecyclerView = swipeRecyclerView;
        // The loading view appears only for the first request, so load-more calls keep the current
        // items visible.
        if (isFirst && swipeRecyclerView != null)
            swipeRecyclerView.showLoading();
        this.isFirst = isFirst;
        this.childBaseQuickAdapter = baseQuickAdapter;

        this.page = page;
        // Taking the container from the recycler view makes onSuccess and onError update the same
        // container the list uses.
        if (swipeRecyclerView != null)
            statusController = swipeRecyclerView.getStatusViewContainer();
    }

    //创建时显示加载动画
    public HttpObserver(boolean isFirst, IStatusViewContainer activity) {
        this.isFirst = isFirst;
        statusController = activity.getStatusViewContainer();
        // Loading is shown at construction, before any subscription, and is replaced later by
        // content, empty or error.
        if (statusController != null)
            statusController.showLoading();
    }

    public HttpObserver() {
    }


    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Root<T> root) {
        if (root.isSuccess()) {
            if (statusController != null)
                statusController.showContent();

            // An exception thrown inside onSuccess, including one from a subclass, becomes a -100
            // error with a retry message.
            try {
                onSuccess(root);
            } catch (Exception e) {
                onError(-100, "服务器正忙，点击重试");
                e.printStackTrace();
            }

        } else {
            // A code of 401, 402 or 403, or a statusCode of 406 or 407, means the login has
            // expired. The user is logged out, and the same failure still falls through to the
            // general error path below.
            if (root.getCode() == 401 ||
                    root.getCode() == 402 ||
                    root.getCode() == 403 ||
                    root.getStatusCode() == 406 ||
                    root.getStatusCode() == 407) {
                if (isShowToast())
                    ToastUtils.show("登录过期");

                logout();
            }


            // The server message is toasted only on the main thread and only when it is not empty;
            // it is passed to onError either way.
            if (isMainThread() && !TextUtils.isEmpty(root.getMsg()) && isShowToast())
                ToastUtils.show(root.getMsg());
            onError(root.getCode(), root.getMsg());
        }
    }


    /**
     * Threads without a Looper get null from myLooper and so return false.
     */
    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }


    @Override
    public void onError(Throwable e) {

        e.printStackTrace();
        String result = e.getMessage();
        // The code stays -100 only for connect, unknown-host and timeout failures, and -100 is the
        // case onError shows as a network error. Every other branch uses 500. For example, an
        // UnknownHostException keeps -100 and the connect_error text.
        int code = -100;
        if (e instanceof HttpException) {
            result = onException(ExceptionReason.BAD_NETWORK);
            code = 500;
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            result = onException(ExceptionReason.CONNECT_ERROR);
        } else if (e instanceof InterruptedIOException) {
            // SocketTimeoutException is an InterruptedIOException, so connect and read timeouts
            // land here.
            result = onException(ExceptionReason.CONNECT_TIMEOUT);
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            result = onException(ExceptionReason.PARSE_ERROR);
            code = 500;
        } else {
            result = onException(ExceptionReason.UNKNOWN_ERROR);
            code = 500;
        }
        if (isMainThread() && !TextUtils.isEmpty(result) && isShowToast())
            ToastUtils.show(result);//统一处理提示

        // The retry notice is added after a newline, so the error text reads as the reason on one
        // line and the notice on the next.
        onError(code, result + "\n" + Utils.getContext().getString(R.string.notice_click_to_retry));
    }

    @Override
    public void onComplete() {
    }


    //是否显示错误提示
    public boolean isShowToast() {
        // A subclass returning false silences every toast from this observer, including the
        // login-expired one.
        return true;
    }

    //成功后的数据与状态处理
    public void onSuccess(Root<T> root) throws Exception {

        // loadComplete exists only on SwipeStatusViewContainer, hence the nested type check.
        if (statusController != null)
            if (statusController instanceof SwipeStatusViewContainer)
                ((SwipeStatusViewContainer) statusController).loadComplete();


        List list = null;

        // A failing getList override is only logged; the code then falls back to the raw data.
        try {
            list = getList(root);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When getList gives null, the data is used directly if it is itself a List.
        if (list == null && root.getData() instanceof List) {
            list = (List) root.getData();
        }
        if (list != null) {
            if (swipeRecyclerView != null) {
                // Pages are taken to hold 20 items. A page of 19 ends load-more, while a page of
                // exactly 20 resets the no-more-data state.
                if (list.size() < 20) {//不足20条表示没有更多数据
                    swipeRecyclerView.finishLoadMoreWithNoMoreData();
                } else
                    swipeRecyclerView.resetNoMoreData();
            }

            setAdapterData(list);
            changeViewStatus(list);
        } else {
            // With no list at all, page 1 shows empty on both views; any other page, 0 included,
            // only ends load-more with no more data.
            if (page == 1) {
                if (swipeRecyclerView != null)
                    swipeRecyclerView.showEmpty();
                if (statusController != null)
                    statusController.showEmpty();

            } else {
                if (swipeRecyclerView != null)
                    swipeRecyclerView.finishLoadMoreWithNoMoreData();
            }
        }
    }

    /**
     * Subclasses pick the list out of the root here; returning null means the data is used when it
     * is a List.
     */
    public List getList(Root<T> root) throws Exception {
        return null;
    }


    private void setAdapterData(List list) {
        if (childBaseQuickAdapter == null)
            return;

        // Page 1 replaces the data; any other page, 0 included, appends it.
        if (page == 1) {//setNewData后会自动刷新
            childBaseQuickAdapter.setNewData(list);
        } else
            childBaseQuickAdapter.addData(list);
    }

    private void changeViewStatus(List list) {
        if (swipeRecyclerView != null) {
            if ((page == 1 || page == 0) && list.size() == 0) {
                swipeRecyclerView.showEmpty();
            } else
                swipeRecyclerView.showContent();
        } else if (statusController != null) {
            // Without a recycler view, empty is shown only when isFirst is also set, so a
            // non-first load with an empty list shows content.
            if ((page == 1 || page == 0) && list.size() == 0 && isFirst) {
                statusController.showEmpty();
            } else
                statusController.showContent();
        }
    }

    public void onError(int code, String result) {
        // A null or empty message is replaced by a default text before it is set on the container.
        if (TextUtils.isEmpty(result)) {
            result = "加载数据失败，点击刷新一下";
        }

        if (swipeRecyclerView != null)
            swipeRecyclerView.loadComplete();
        if (statusController != null) {
            statusController.setErrorText(result);

            if (statusController instanceof SwipeStatusViewContainer)
                ((SwipeStatusViewContainer) statusController).loadComplete();
        }

        // Later pages keep their items and only stop loading. Code -100 shows the network error
        // only on a SwipeStatusViewContainer; a plain container with -100 changes no state here.
        if (isFirst || page == 1) {
            if (code == -100) {
                if (statusController instanceof SwipeStatusViewContainer)
                    ((SwipeStatusViewContainer) statusController).showNetWorkError();
            } else if (statusController != null)
                statusController.showError();
        }
    }

    public void logout() {
        //退出。。。重新登录
        UserManager.get().loginOut();
    }


    public enum ExceptionReason {
        PARSE_ERROR,
        BAD_NETWORK,
        CONNECT_ERROR,
        CONNECT_TIMEOUT,
        UNKNOWN_ERROR,
        ERROR_PWD,
    }


    /**
     * Each reason maps to a string resource loaded through the app context; an unmatched reason
     * falls to unknown_error.
     */
    public String onException(ExceptionReason reason) {
        int msgId = 0;
        switch (reason) {
            case CONNECT_ERROR:
                msgId = R.string.connect_error;
                break;

            case CONNECT_TIMEOUT:
                msgId = R.string.connect_timeout;
                break;

            case BAD_NETWORK:
                msgId = R.string.bad_network;
                break;

            case PARSE_ERROR:
                msgId = R.string.parse_error;
                break;

            case ERROR_PWD:
                msgId = R.string.error_pwd;
                break;

            case UNKNOWN_ERROR:
            default:
                msgId = R.string.unknown_error;
                break;
        }
        return Utils.getContext().getResources().getString(msgId);
    }
}
