/*
 * Sets up process-wide libraries when the app starts and keeps global session, address, shop and
 * layout fields that other screens read and write through getInstance. onCreate calls init first,
 * which stores the singleton, starts helper managers, reads the version name, builds the
 * message-type map and prepares analytics. onCreate then registers the HTTP signing interceptor
 * and base URL, picks the video engine, and starts the database, downloader, chat SDK, image
 * viewer, crash reporting and custom chat message types. The chat SDK gets a Glide-based image
 * loader, and ImageRequestListener passes Glide results back to the SDK's listener. initFilePath
 * is a separate call that creates the cache folders and fills imagePath.
 */
package com.ralvador.app.pairing.old.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.sdk.android.oss.common.OSSLog;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.AQUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.EnumsInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.ParkAreaInfo;
import com.ralvador.app.pairing.old.bean.ParkProgressInfo;
import com.ralvador.app.pairing.old.bean.UserInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.SignInterceptor;
import com.ralvador.app.pairing.old.manager.UserProxy;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StorageHelper;
import com.ralvador.app.pairing.old.tools.ToastManager;
import com.ralvador.app.pairing.old.tools.UmInitConfig;
import com.garleria.base.Constants;
import com.garleria.base.http.HttpManager;
import com.garleria.base.manager.UserManager;
import com.garleria.base.utils.Utils;
import com.liulishuo.filedownloader.FileDownloader;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.qcloud.tuikit.tuichat.bean.message.AOSProductMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.AOSServiceMessageBean;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder.AOSProductMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder.AOSServiceMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.config.TUIChatConfigs;
import com.tinet.oskit.TOSClientKit;
import com.tinet.oskit.listener.TImageLoader;
import com.tinet.oskit.listener.TImageLoaderListener;
import com.tinet.oslib.config.TOSInitOption;
import com.umeng.commonsdk.UMConfigure;
import com.zhy.autolayout.config.AutoLayoutConifg;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;
import org.xutils.x;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * Application
 */
public class MyApplication extends Application {

    /**
     * 商品
     */
    public static final String PRODUCT_MESSAGE_BUSINESS_ID = "product_id";

    /**
     * 服务
     */
    public static final String SERVICE_MESSAGE_BUSINESS_ID = "service_id";


    private static final String TAG = "MyApplication";
    /**
     * 当前app版本名称
     */
    public String versionName;
    public Class<?> defClass = null;
    public Bundle defBundle = null;
    public String provinceCode;
    public String provinceName;
    public String cityCode;
    public String cityName;
    public String countyCode;
    public String countyName;
    public List<String> streetCode;
    public List<String> streetName;
    public List<ChildrenInfo> serviceTypeList;
    public List<KVInfo> areaUpList;
    public List<AreaInfo> areaInfoList;
    public List<ParkAreaInfo> parkListInfoArea;
    public String imagePath;
    public HashMap<String, Integer> dataMap;
    public String districtStr = "";
    public String address = "";
    public EnumsInfo enumsInfo;
    public Integer myShopId;
    public String myShopName;
    public ParkProgressInfo parkProgressInfo;
    public Integer taxesType;
    public LinearLayout.LayoutParams leParams;
    public boolean isRecommend;
    public RelativeLayout.LayoutParams reParams;
    public Map<Integer, KVInfo> mapMsg;
    public String session;
    public boolean isMessage = true;
    public int flexWorkStatus = 9;

    public int isEmpower = 0;

    public String summaryVersion = "";

    /**
     * Logged-in user kept only in memory; setUserInfo replaces it without saving it anywhere.
     */
    private UserInfo userInfo;
    /**
     * Handlers stored by the setters below; each setter replaces any earlier handler.
     */
    private Handler gover;
    private Handler facilitate;
    private Handler main;
    private Handler location;

    /**
     * getPlatformRole returns 2 until setPlatformRole changes it.
     */
    private Integer platformRole = 2;

    public boolean isRefreshLogin = false;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public Integer getPlatformRole() {
        return platformRole;
    }

    public void setPlatformRole(Integer platformRole) {
        this.platformRole = platformRole;
    }

    /**
     * Clears only the province, city, county and street fields to null; districtStr and address
     * keep their values.
     */
    public void initAddress() {
        provinceCode = null;
        provinceName = null;
        cityCode = null;
        cityName = null;
        countyCode = null;
        countyName = null;
        streetCode = null;
        streetName = null;
    }

    public void setGoverHandler(Handler handler) {
        this.gover = handler;
    }

    public void setFacilitateHandler(Handler handler) {
        this.facilitate = handler;
    }

    public void setMainHandler(Handler handler) {
        this.main = handler;
    }

    public void setLocationHandler(Handler handler) {
        this.location = handler;
    }

    /**
     * Application实例
     */
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        OSSLog.enableLog();//开启sdk的日志
        Log.e(TAG, "onCreate:");
        // Utils and screen-size scaling are set up before init, so they are ready for the managers
        // that init starts.
        Utils.init(this);
        AutoLayoutConifg.getInstance().useDeviceSize().init(this);
        init();

        //全局签名拦截器
        HttpManager.getInstance().addInterceptor(new SignInterceptor());
        // Replaces the shared base URL in the base library with this app's host, so requests sent
        // through HttpManager use it together with the signing interceptor added above.
        Constants.BASE_URL = Api.HOST;
        // Gives the base library's UserManager this app's user proxy to read user state from.
        UserManager.init(new UserProxy());
        //切换到Exo渲染模式
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);

        // 初始化数据库
        LitePal.initialize(this);

        // 初始化下载服务
        FileDownloader.setupOnApplicationOnCreate(this);
        //初始化聊天组件
        initChat();
        // 图片预览
        BigImageViewer.initialize(GlideImageLoader.with(this));

        //初始化配置
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

        //组件注册自定义消息
        TUIChatConfigs.registerCustomMessage(PRODUCT_MESSAGE_BUSINESS_ID, AOSProductMessageBean.class, AOSProductMessageHolder.class);

        // Each business id key is tied to a message bean and a view holder, so chat messages
        // carrying that id are parsed and drawn with the matching pair.
        TUIChatConfigs.registerCustomMessage(SERVICE_MESSAGE_BUSINESS_ID, AOSServiceMessageBean.class, AOSServiceMessageHolder.class);

    }

    /**
     * Builds the chat SDK options and passes an image loader with four overloads, all built on
     * Glide, which the SDK calls whenever it shows an image.
     */
    private void initChat() {
        //初始化参数配置
        TOSInitOption option = new TOSInitOption();
        option.setAccessId("YOUR_TOS_ACCESS_ID");
        option.setAccessSecret("YOUR_TOS_ACCESS_SECRET");
        option.setEnterpriseId(0L);
        option.setApiUrl("https://octopus-api-1.vlink.cn/api/sdk/v1");
        option.setOnlineUrl("https://chat-app-sh.clink.cn");
        option.setDebug(false);

        //初始化SDK
        TOSClientKit.initSDK(this, option, new TImageLoader() {
            @Override
            public void loadImage(ImageView view, Object model) {
                // Simplest overload: uses the SDK's default image both while loading and on error.
                Glide.with(view.getContext()).load(model).error(R.drawable.ti_ic_load_default_image).placeholder(R.drawable.ti_ic_load_default_image).into(view);
            }

            @Override
            public void loadImage(ImageView view, Object model, int resId, int errId) {
                // SIZE_ORIGINAL loads the image at its full source size, with the caller's
                // placeholder and error resource ids.
                Glide.with(view.getContext()).load(model).override(Target.SIZE_ORIGINAL).error(errId).placeholder(resId).into(view);
            }

            @Override
            public void loadImage(ImageView view, Object model, int width, int height, TImageLoaderListener listener) {
                // Scales the image to width by height and reports success or failure to the SDK
                // listener through ImageRequestListener, while Glide still puts the image or error
                // drawable into the view.
                Glide.with(view.getContext()).load(model).override(width, height).listener(new ImageRequestListener(listener)).error(R.drawable.ti_ic_load_default_image).placeholder(R.drawable.ti_ic_load_default_image).into(view);
            }

            @Override
            public void loadImage(Context context, Object model, int width, int height, TImageLoaderListener listener) {
                // There is no view here, so a CustomTarget hands the loaded drawable to the
                // listener, and the caller decides where it goes. A null listener means the result
                // is dropped.
                Glide.with(context).load(model).override(width, height).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        if (listener != null) {
                            listener.onResourceReady(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if (listener != null) {
                            listener.onLoadFailed();
                        }
                    }

                    // Left empty because this target keeps no reference to the drawable that would
                    // need releasing.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
            }
        });
    }

    /**
     * 获得MyApplication实例
     *
     * @return MyApplication
     */
    public static MyApplication getInstance() {
        // Returns null until init has run, which happens at the start of onCreate.
        return instance;
    }

    /**
     * Must run before any code calls getInstance, because this is where the static instance is
     * set.
     */
    public void init() {
        // 绑定实例到applicaiton
        instance = this;

        ToastManager.init();
        IntentManager.init();
        HttpHelper.init();

        // Starts xUtils with this application as its context.
        x.Ext.init(this);

        try {
            // If the package lookup fails, versionName stays null.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Maps message type codes 1 to 8 to an icon and a label. For example, a type 3 message
        // shows the ic_msg_xq icon.
        mapMsg = new HashMap<>(7);
        mapMsg.put(1, new KVInfo(R.mipmap.ic_msg_pt, "平台公告"));
        mapMsg.put(2, new KVInfo(R.mipmap.ic_msg_xt, "系统通知"));
        mapMsg.put(3, new KVInfo(R.mipmap.ic_msg_xq, "需求推送"));
        mapMsg.put(4, new KVInfo(R.mipmap.ic_msg_fw, "服务推送"));
        mapMsg.put(5, new KVInfo(R.mipmap.ic_msg_ly, "留言信息"));
        mapMsg.put(6, new KVInfo(R.mipmap.ic_msg_qy, "签约确认"));
        mapMsg.put(7, new KVInfo(R.mipmap.ic_msg_rc, "日常服务"));
        mapMsg.put(8, new KVInfo(R.mipmap.ic_msg_fk, "付款申请"));

        // Pre-initialization only. Full analytics setup waits for the check below.
        UMConfigure.preInit(getApplicationContext(), "YOUR_UMENG_APP_KEY", "Umeng");

        // The isFirst preference is read with a default of true. On a fresh install it is true, so
        // only preInit runs; full setup happens once the stored value is false.
        boolean IS_FIRST = (boolean) ResUtils.simpleGetSP(getApplicationContext(), "isFirst", true);
        Log.e(TAG, "IS_FIRST:" + IS_FIRST);
        UMConfigure.setLogEnabled(true);
        if (!IS_FIRST) {
            new UmInitConfig().UMinit(getApplicationContext());
        }
    }

    /**
     * Must be called on its own, because onCreate does not call it. It creates the cache folders
     * and sets imagePath.
     */
    public void initFilePath() {
        // save init
        StorageHelper.init(this);

        // The cache folder is placed under the shared external storage root, and mkdirs creates
        // any missing parent folders.
        File exRoot = android.os.Environment.getExternalStorageDirectory();
        File cache = new File(exRoot, "iyxcCache");
        if (!cache.exists()) {
            cache.mkdirs();
        }

        AQUtility.setCacheDir(cache);
        // Sets a 15000 ms timeout for every AQuery ajax call in the process.
        int timeout = 15000;
        AjaxCallback.setTimeout(timeout);

        // 图片暂存
        File imagePath = new File(cache, "/image/quality/");
        if (!imagePath.exists()) {
            imagePath.mkdirs();
        }

        // Stores the path as a string in the public imagePath field, so other code can save
        // temporary images there.
        this.imagePath = imagePath.getPath();
    }

    /**
     * Both callbacks return false, so Glide still handles each result as usual, putting the image
     * or error drawable into the target, after the SDK listener has been told.
     */
    class ImageRequestListener implements RequestListener<Drawable> {

        private TImageLoaderListener listener;

        public ImageRequestListener(TImageLoaderListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            if (listener != null) {
                listener.onLoadFailed();
            }
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            if (listener != null) {
                listener.onResourceReady(resource);
            }
            return false;
        }
    }
}
