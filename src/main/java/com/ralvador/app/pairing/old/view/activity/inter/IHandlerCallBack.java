package com.ralvador.app.pairing.old.view.activity.inter;

import java.util.List;

/**
 * 相册选图的回调。onStart when the picker opens; then onSuccess with the local file paths of
 * the chosen (and cropped) images, or onCancel, or onError; onFinish last in every case.
 */
public interface IHandlerCallBack {

    void onStart();

    void onSuccess(List<String> photoList);

    void onCancel();

    void onFinish();

    void onError();
}
