/*
 * Loads the province/city/district tree once per app run and keeps it in MyApplication. Later
 * callers get the cached list synchronously, before this method returns. The first caller gets it
 * on the main thread after the network request finishes.
 */
package com.ralvador.app.pairing.old.tools;

import android.content.Context;

import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.ProgressTransformer;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 省市区数据
 */
public class AreaUtils {

    /**
     * 取省市区树：已缓存在 MyApplication 时直接回调，否则请求接口、缓存后回调（失败不回调）
     */
    public static void getAreaTree(Context context, CallBack<List<AreaInfo>> callBack) {
        // The cache is used only when it is non-empty, so an empty list from an earlier call leads
        // to a new request.
        List<AreaInfo> cached = MyApplication.getInstance().areaInfoList;
        if (cached != null && !cached.isEmpty()) {
            callBack.onCallBack(cached);
            return;
        }
        // The request shows a progress bar tied to context, runs on the IO thread and delivers its
        // result on the main thread.
        RetrofitManager.getInstance().create(HttpService.class).getArea()
                .compose(ProgressTransformer.applyProgressBar(context))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<List<AreaInfo>>() {
                    @Override
                    public void onSuccess(Root<List<AreaInfo>> response) {
                        List<AreaInfo> data = response.getData();
                        // When data is null, nothing is cached and the callback is not called, so
                        // the next call asks the server again.
                        if (data != null) {
                            MyApplication.getInstance().areaInfoList = data;
                            callBack.onCallBack(data);
                        }
                    }
                });
    }
}
