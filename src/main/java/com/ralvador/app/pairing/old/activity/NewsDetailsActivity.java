/*
 * Shows one news item's detail screen with a video player, an embedded news list, and collect and
 * share actions. start puts the type and id into the intent, and initViews reads them back and
 * adds a NewsListFragment for that type. loadData then fetches the details using the id that
 * initViews read, so it depends on initViews having run first. Its success callback stores the
 * result in newsInfo, fills the text views and sets up the player. The click handler,
 * getGSYVideoOptionBuilder, collect and share all read newsInfo, so they only make sense once that
 * request has succeeded.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.GSYBaseActivityDetail;
import com.ralvador.app.pairing.old.bean.NewsInfo;
import com.ralvador.app.pairing.old.bean.ShareInfo;
import com.ralvador.app.pairing.old.fragment.NewsListFragment;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;
import com.garleria.base.utils.glide.GlideUtils;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * The detail activity is tied to StandardGSYVideoPlayer, and getGSYVideoPlayer hands the base
 * class the bound videoPlayer.
 */
public class NewsDetailsActivity extends GSYBaseActivityDetail<StandardGSYVideoPlayer> {

    @BindView(R.id.video_player)
    StandardGSYVideoPlayer videoPlayer;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.tv_collect)
    TextView tvCollect;
    @BindView(R.id.tv_share)
    TextView tvShare;
    @BindView(R.id.fl_container)
    FrameLayout flContainer;

    /**
     * Stays null until a details request returns data, and onClick stops early while it is null.
     */
    private NewsInfo newsInfo;
    /**
     * Holds -1 when the intent lacks the extra, and that value is passed on unchanged to the
     * details, share and collect requests.
     */
    private int informationId;
    private int informationType;

    /**
     * The extra keys here must match those read in initViews, or both ids fall back to -1.
     */
    public static void start(Context context, int informationType, int informationId) {
        Intent intent = new Intent(context, NewsDetailsActivity.class);
        intent.putExtra("informationId", informationId);
        intent.putExtra("informationType", informationType);
        context.startActivity(intent);
    }

    @Override
    public int getResId() {
        return R.layout.fragment_news_details;
    }

    @Override
    protected void initViews() {
        hideActionBar();
        showStatusBar();
        setStatusBarBackgroundColor(Color.BLACK);
        restoreStatusBarMode();
        findViewById(R.id.iv_child_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Hides the player's own title and back controls, leaving iv_child_back as the way to
        // close the screen.
        videoPlayer.getTitleTextView().setVisibility(View.GONE);
        videoPlayer.getBackButton().setVisibility(View.GONE);
        informationType = getIntent().getIntExtra("informationType", -1);
        informationId = getIntent().getIntExtra("informationId", -1);
        // The list fragment receives the same informationType, which may be -1.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl_container, NewsListFragment.newInstance(informationType));
        ft.commit();
    }

    @Override
    protected void loadData() {
        // The response goes through the progress-bar transformer and then HttpTransformer, and
        // only onSuccess is overridden here.
        RetrofitManager.getInstance()
                .create(HttpService.class)
                .getNewsDetails(informationId)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<NewsInfo>(this) {
                    @Override
                    public void onSuccess(Root<NewsInfo> objectRoot) {
                        newsInfo = objectRoot.getData();
                        // If the data is null, the screen keeps its layout defaults, the player is
                        // never configured and clicks stay ignored.
                        if (newsInfo != null) {
                            tvTitle.setText(newsInfo.getTitle());
                            // For example, a creation time T and source S display as "T     来源：S",
                            // with five spaces before the source label.
                            tvDesc.setText(newsInfo.getGmtCreate() + "     来源：" + newsInfo.getInformationSource());
                            tvCollect.setSelected(newsInfo.getCollectStatus() == 1);
                            // Runs only here, after newsInfo is set, because
                            // getGSYVideoOptionBuilder dereferences newsInfo.
                            initVideoBuilderMode();
                        }
                    }
                });
    }

    @Override
    public StandardGSYVideoPlayer getGSYVideoPlayer() {
        return videoPlayer;
    }

    @Override
    public GSYVideoOptionBuilder getGSYVideoOptionBuilder() {
        // Creates a new ImageView, loads the cover image into it and uses it as the player's
        // thumbnail.
        ImageView imageView = new ImageView(this);
        GlideUtils.showImageView(this, newsInfo.getCoverImage(), imageView);
        return new GSYVideoOptionBuilder()
                .setThumbImageView(imageView)
                .setUrl(newsInfo.getVideoPath())
                .setCacheWithPlay(true)//边播边缓存
                .setVideoTitle(newsInfo.getTitle())
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(1);
    }

    @Override
    @OnClick({R.id.tv_collect, R.id.tv_share})
    public void onClick(View view) {
        // details not loaded yet (or loading failed)
        if (newsInfo == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_collect:
                collect();
                break;
            case R.id.tv_share:
                share();
                break;
        }
    }

    private void share() {
        // Asks the server for share content built from the title and id, then opens the share
        // panel with the result.
        RetrofitManager.getInstance()
                .create(HttpService.class)
                .getShareContent(10, newsInfo.getTitle(), informationId)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<ShareInfo>(this) {
                    @Override
                    public void onSuccess(Root<ShareInfo> shareInfoRoot) {
                        doShare(shareInfoRoot.getData());
                    }
                });
    }

    public void doShare(ShareInfo shareInfo) {
        // Builds a web-link share from the server's url, title, thumbnail image and description.
        UMWeb web = new UMWeb(shareInfo.url);
        web.setTitle(shareInfo.title);//标题
        web.setThumb(new UMImage(this, shareInfo.img));  //缩略图
        web.setDescription(shareInfo.content);//描述
        // The panel offers only the three WeChat targets, and share outcomes go to shareListener.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE)
                .setCallback(shareListener)
                .withMedia(web)
                .open();
    }

    /**
     * Of the four callbacks, only onError does anything: it shows a toast. Start, success and
     * cancel are ignored.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.show("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    private void collect() {
        // Toggles the status: 1 becomes 0, and any other value becomes 1. For example, 0 gives 1
        // and 1 gives 0. The request carries the current status (0 collects, 1 cancels), as the
        // other callers of this endpoint send it.
        final int collectStatus = newsInfo.getCollectStatus() == 1 ? 0 : 1;
        RetrofitManager.getInstance()
                .create(HttpService.class)
                .collectNews(informationId, newsInfo.getCollectStatus())
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> stringRoot) {
                        // The local status and the selected state change only after the server
                        // succeeds, so a failed request leaves the toggle as it was.
                        newsInfo.setCollectStatus(collectStatus);
                        tvCollect.setSelected(newsInfo.getCollectStatus() == 1);
                    }
                });
    }

    @Override
    public void clickForFullScreen() {

    }

    @Override
    public boolean getDetailOrientationRotateAuto() {
        return false;
    }
}
