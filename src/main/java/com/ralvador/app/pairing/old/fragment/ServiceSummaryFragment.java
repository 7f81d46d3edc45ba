/*
 * Shows a shop's images in a list, with the description, and optionally a video player, added as
 * header views above them. setShopImages and setShopDesc must be called before the view is
 * created, because buildList reads both during onCreateView. When a video entry exists, an
 * OrientationUtils is created for the player. The configuration-change, fullscreen and destroy
 * handlers all use it and skip their work while it is null.
 */
package com.ralvador.app.pairing.old.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseFragment;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.bean.ImageListInfo;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.List;

public class ServiceSummaryFragment extends BaseFragment {

    private AQuery aq;

    /**
     * Iterated without a null check in buildList, so it must be set before onCreateView runs.
     */
    private List<ImageListInfo> shopImages;
    private String shopDesc;

    public void setShopDesc(String shopDesc) {
        this.shopDesc = shopDesc;
    }

    public void setShopImages(List<ImageListInfo> shopImages) {
        this.shopImages = shopImages;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_summary, null);
        aq = new AQuery(view);

        buildList();
        return view;
    }

    private void buildList() {

        // the first entry with urlType 2 is played as video
        ImageListInfo video = null;
        // Only the first entry with urlType 2 is used. That entry still stays in the image list
        // handed to the adapter below.
        for (ImageListInfo item : shopImages) {
            if (item.getUrlType() == 2) {
                video = item;
                break;
            }
        }

        BaseListAdapter adapter = new BaseListAdapter<ImageListInfo>(mContext, shopImages, R.layout.image) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<ImageListInfo> mList, ImageListInfo item) {
                // Every entry, the video one included, gets a preview loaded from its ossUrl.
                ImageLoadHelper.getInstance().loadPreviewImage((ImageView) holder.getView(R.id.img), item.ossUrl);
            }
        };
        aq.id(R.id.list).adapter(adapter);

        if (video != null) {
            // The player is built only when a video was found. Otherwise videoPlayer and
            // orientationUtils stay null.
            View layoutVideo = LayoutInflater.from(mContext).inflate(R.layout.layout_only_video, null);
            videoPlayer = layoutVideo.findViewById(R.id.video_player);
            initOrientationUtils(videoPlayer);

            videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resolveFullBtn(videoPlayer);
                }
            });

            // The player's title and back button are hidden, since it sits inline in the list.
            videoPlayer.getTitleTextView().setVisibility(View.GONE);
            videoPlayer.getBackButton().setVisibility(View.GONE);

            videoPlayer.setUp(video.getOssUrl(), true, "");
            // The video header is added before the text header, so it appears above the
            // description.
            aq.id(R.id.list).getListView().addHeaderView(layoutVideo);
        }

        View layoutText = LayoutInflater.from(mContext).inflate(R.layout.summary_text, null);
        TextView tv_service_desc = layoutText.findViewById(R.id.tv_service_desc);
        tv_service_desc.setText(shopDesc);
        aq.id(R.id.list).getListView().addHeaderView(layoutText);
    }


    private OrientationUtils orientationUtils;
    private StandardGSYVideoPlayer videoPlayer;

    private void initOrientationUtils(StandardGSYVideoPlayer videoPlayer) {
        // The cast requires the fragment's context to be an Activity.
        orientationUtils = new OrientationUtils((Activity) getContext(), videoPlayer);
        // Rotation does not follow the system setting, automatic handling is disabled, and the
        // starting state is marked as not landscape.
        orientationUtils.setRotateWithSystem(false);
        orientationUtils.setEnable(false);
        orientationUtils.setIsLand(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hands off to the overload using the host activity.
        onConfigurationChanged(getActivity(), newConfig);
    }

    public void onConfigurationChanged(final Activity activity, Configuration newConfig) {
        // Does nothing when no video header was built.
        if (videoPlayer != null && orientationUtils != null) {
            videoPlayer.onConfigurationChanged(activity, newConfig, orientationUtils, false, true);
        }
    }

    private void resolveFullBtn(final StandardGSYVideoPlayer videoPlayer) {
        if (orientationUtils != null) {
            resolveFull();
        }
        // The window goes fullscreen even when orientationUtils is null; only the orientation step
        // is skipped.
        videoPlayer.startWindowFullscreen(getContext(), false, true);
    }

    private void resolveFull() {
        if (orientationUtils != null) {
            orientationUtils.resolveByClick();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener exists only when a video header was built.
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

}
