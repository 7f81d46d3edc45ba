/*
 * Runs a full-screen splash ad before the app continues. loadData fetches the ad list, and showAd
 * takes the first entry: images are shown from their URL, while videos show only if a locally
 * stored copy exists. showAdNow starts a one-second countdown and reveals the skip text once
 * enough seconds have passed. Countdown completion or error, a skip tap, a failed fetch, and
 * returning from the ad's web page all end in next, which posts OnADEndEvent and finishes.
 * onDestroy releases the player and the countdown subscription.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.ADEntity;
import com.ralvador.app.pairing.old.event.OnADEndEvent;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.ADVideoUtils;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.view.EmptyControlVideo;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.glide.GlideUtils;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    @BindView(R.id.tv_pass)
    TextView tvPass;
    @BindView(R.id.video_player)
    EmptyControlVideo videoPlayer;
    @BindView(R.id.iv_img)
    ImageView ivImg;
    @BindView(R.id.fl_container)
    FrameLayout flContainer;
    private Disposable disposable;
    /**
     * loadData requests the ad only while this is false.
     */
    private boolean isFirst;
    private ADEntity adEntity;
    /**
     * Set when a tap opens the ad's jump URL, so onResume ends the splash once the user comes
     * back.
     */
    private boolean isJumpToWeb = false;
    /**
     * Seconds elapsed in the countdown, incremented by each timer tick.
     */
    private int count = 0;

    public static void start(Activity context) {
        Intent intent = new Intent(context, SplashActivity.class);
        context.overridePendingTransition(0, 0);
        context.startActivity(intent);
    }

    @Override
    public int getResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
        hideActionBar();
    }

    @Override
    protected void loadData() {
        if (!isFirst) {
            RetrofitManager.getInstance().create(HttpService.class).getAd(1)
                    .compose(new HttpTransformer<>(this))
                    .subscribe(new HttpObserver<List<ADEntity>>(this) {
                        @Override
                        public void onSuccess(Root<List<ADEntity>> root) {
                            Log.e(TAG, "onSuccess:");
                            showAd(root.getData());
                        }

                        @Override
                        public void onError(int code, String message) {
                            super.onError(code, message);
                            next();
                        }
                    });
        }
    }

    private void showAd(List<ADEntity> data) {
        // A null or empty ad list ends the splash at once.
        if (data == null || data.isEmpty()) {
            next();
            return;
        }

        adEntity = data.get(0);
        int type = adEntity.getMaterialType();
        // Types 1 and 3 are images. Any other type is treated as a video that is playable only
        // from a local copy.
        if (type == 1 || type == 3) {
            showAdNow();
        } else {
            String localPathByAd = ADVideoUtils.getLocalPathByAd(adEntity);
            if (!TextUtils.isEmpty(localPathByAd)) {
                // The remote URL is swapped for the local path so showAdNow plays the stored file.
                adEntity.setMaterialUrl(localPathByAd);
                showAdNow();
            } else {
                next();
            }
        }
    }

    private void showAdNow() {
        int type = adEntity.getMaterialType();
        if (type == 1 || type == 3) { //图片
            ivImg.setVisibility(View.VISIBLE);
            GlideUtils.showImageView(this,adEntity.getMaterialUrl(),ivImg);
        } else {
            // Looping keeps the video running for the whole countdown, whatever its own length.
            videoPlayer.setUp(adEntity.getMaterialUrl(), true, "");
            videoPlayer.setLooping(true);
            videoPlayer.startPlayLogic();
            videoPlayer.setVideoAllCallBack(new GSYSampleCallBack() {
                @Override
                public void onPrepared(String url, Object... objects) {
                    // The container is revealed 500 ms after the player reports it is prepared.
                    flContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flContainer.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                }
            });
        }
        // The timer ticks every 1000 ms, and take stops it after getDuration ticks, so the ad
        // lasts that many seconds before onComplete calls next. Ticks are observed on the main
        // thread because onNext updates tvPass.
        Observable.interval(1000, TimeUnit.MILLISECONDS)
                .take(adEntity.getDuration())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long value) {
                        count++;
                        // For example, with duration 5 and displayTime 3, ticks 1 and 2 keep skip
                        // hidden. Tick 3 shows 跳过2, tick 4 shows 跳过1, tick 5 shows 跳过0, and then
                        // the countdown completes.
                        if (count >= adEntity.getDisplayTime()) {
                            tvPass.setVisibility(View.VISIBLE);
                            tvPass.setText("跳过" + (adEntity.getDuration()- count));
                        } else {
                            tvPass.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        next();
                    }

                    @Override
                    public void onComplete() {
                        next();
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This stays false on the first resume and becomes true only after a tap has opened the
        // jump URL.
        if (isJumpToWeb) {
            next();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayer.release();
        // Disposing stops further ticks, so onNext does not touch views after destruction.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    private void next() {
        // The event is posted before finishing so subscribers can continue the app's flow.
        EventBus.getDefault().post(new OnADEndEvent());
        finish();
        Log.e(TAG, "finish");
    }

    /**
     * Left empty so the back key cannot dismiss the splash.
     */
    @Override
    public void onBackPressed() {

    }

    @OnClick({R.id.tv_pass, R.id.fl_click, R.id.iv_img})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_click:
            case R.id.iv_img:
                // A tap before any ad has loaded simply ends the splash.
                if (adEntity == null) {
                    videoPlayer.release();
                    next();
                    return;
                }

                // An ad without a jump URL ignores taps, and the countdown keeps running.
                if (TextUtils.isEmpty(adEntity.getJumpUrl())) {
                    return;
                }
                videoPlayer.release();
                // Stopping the timer keeps onComplete from finishing the splash while the web page
                // is open. onResume calls next instead.
                if (disposable != null) {
                    disposable.dispose();
                }
                tvPass.setVisibility(View.GONE);
                isJumpToWeb = true;
                IntentManager.getInstance().buildInIntent(this,adEntity.getJumpUrl());
                break;
            case R.id.tv_pass:
                next();
                break;
        }
    }
}
