/*
 * Moves an Observable's subscription to the io scheduler, delivers its events on the Android main
 * thread, and stops it when a lifecycle owner is destroyed.
 */
package com.garleria.base.http;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * 请求在io线程执行、结果回到主线程，页面（Activity/Fragment）销毁时结束请求。
 * 类型参数只作标注，任意 Observable 都可 compose。
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class HttpTransformer<T> implements ObservableTransformer {

    // Emits once the owner reaches ON_DESTROY; takeUntil then disposes the upstream and completes
    // the downstream.
    private final PublishSubject<Lifecycle.Event> destroyed = PublishSubject.create();

    public HttpTransformer(LifecycleOwner owner) {
        // The observer is attached at construction, so one instance can serve the requests
        // composed for that owner.
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                destroyed.onNext(event);
            }
        });
    }

    @Override
    public ObservableSource apply(Observable upstream) {
        return upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(destroyed);
    }
}
