/*
 * Android application object that registers itself as a static singleton and holds mutable
 * app-wide state that other code reads through getInstance(): the user, the selected address, the
 * role, the session, the shop, message types and screen handlers. onCreate first sizes auto-layout
 * from the device, then calls init(). init() installs a crash handler, starts the helper
 * singletons, sets up the image cache and xUtils, reads the version name, fills the message-type
 * map and sets up Umeng. After init() returns, onCreate replaces the crash handler with
 * BuglyCrashHandler, so that handler is the one left in effect.
 */
package com.ralvador.app.pairing.base;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.AQUtility;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.bean.AreaInfo;
import com.ralvador.app.pairing.bean.ChildrenInfo;
import com.ralvador.app.pairing.bean.EnumsInfo;
import com.ralvador.app.pairing.bean.KVInfo;
import com.ralvador.app.pairing.bean.ParkAreaInfo;
import com.ralvador.app.pairing.bean.ParkProgressInfo;
import com.ralvador.app.pairing.bean.UserInfo;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.BuglyCrashHandler;
import com.ralvador.app.pairing.tools.CrashHandler;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.ResUtils;
import com.ralvador.app.pairing.tools.StorageHelper;
import com.ralvador.app.pairing.tools.ToastManager;
import com.ralvador.app.pairing.tools.UmInitConfig;
import com.umeng.commonsdk.UMConfigure;
import com.zhy.autolayout.config.AutoLayoutConifg;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class MyApplication extends Application{

    public Bundle defBundle =null;
    public Class<?> defClass =null;

    /**
     * Assigned in init(), so getInstance() returns null until onCreate has run.
     */
    private static MyApplication instance;

    public UserInfo userInfo;
    /*** 地址****/
    public String provinceName,provinceCode,cityCode,cityName,countyName,countyCode;
    public  List<String> streetName, streetCode;
    public String districtStr="";
    public String address="";
    public List<AreaInfo> areaInfoList;
    /****登录角色****/
    public Integer platformRole =2;
    public EnumsInfo enumsInfo;
    public boolean isSwitchMode=false;
    public String session;
    public Integer myShopId;
    public boolean isMessage=true;
    public boolean isRecommend;
    public HashMap<String,Integer> dataMap;

    public String imagePath;
    public LinearLayout.LayoutParams leParams;
    public RelativeLayout.LayoutParams reParams;
    public List<KVInfo> areaUpList;

    /*********服务类型********/
    public List<ChildrenInfo> serviceTypeList;

    public boolean isRefreshLogin =false;
    public int flexWorkStatus=9;
    public int isEmpower=0;
    /****版本名name****/
    public String versionName;

    public List<ParkAreaInfo> parkListInfoArea;

    public String myShopName;
    public Integer taxesType;//税率类型

    private Handler location;
    private Handler main;
    private Handler facilitate;
    private Handler gover;
    public Map<Integer, KVInfo> mapMsg;

    public ParkProgressInfo parkProgressInfo;

    /**
     * Clears only the province, city, county and street selections; districtStr, address and
     * areaInfoList keep their values.
     */
    public void initAddress(){
        this.provinceCode=null;
        this.provinceName=null;
        this.cityCode=null;
        this.cityName=null;
        this.countyCode=null;
        this.countyName=null;
        this.streetCode=null;
        this.streetName=null;
    }

    public void setGoverHandler(Handler handler){
        this.gover = handler;
    }

    public void setFacilitateHandler(Handler handler){
        this.facilitate = handler;
    }

    public void setMainHandler(Handler handler){
        this.main = handler;
    }

    public void setLocationHandler(Handler handler){
        this.location = handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AutoLayoutConifg.getInstance().useDeviceSize().init(this);
        // init() sets CrashHandler as the default uncaught-exception handler, and the
        // BuglyCrashHandler line after this call replaces it.
        init();
        // 当应用程序发生Uncaught异常的时候,由该Handler来接管
        Thread.setDefaultUncaughtExceptionHandler(new
                BuglyCrashHandler(this));
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void init() {
        // Set first so that any getInstance() call made later in startup gets this object instead
        // of null.
        MyApplication.instance = this;

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        ToastManager.init();

        IntentManager.init();

        StorageHelper.init(this);

        HttpHelper.init();

        initImageLoader();

        x.Ext.init(this);

        // If the package lookup throws NameNotFoundException, versionName stays null.
        try {
            PackageManager packageService = this.getPackageManager();
            PackageInfo packageInfo = packageService.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Keys 1 to 8 each map a message type to its icon resource and display label.
        mapMsg = new HashMap<>(7);
        mapMsg.put(1,new KVInfo(R.mipmap.ic_msg_pt,"平台公告"));
        mapMsg.put(2,new KVInfo(R.mipmap.ic_msg_xt,"系统通知"));
        mapMsg.put(3,new KVInfo(R.mipmap.ic_msg_xq,"需求推送"));
        mapMsg.put(4,new KVInfo(R.mipmap.ic_msg_fw,"服务推送"));
        mapMsg.put(5,new KVInfo(R.mipmap.ic_msg_ly,"留言信息"));
        mapMsg.put(6,new KVInfo(R.mipmap.ic_msg_qy,"签约确认"));
        mapMsg.put(7,new KVInfo(R.mipmap.ic_msg_rc,"日常服务"));
        mapMsg.put(8,new KVInfo(R.mipmap.ic_msg_fk,"付款申请"));

        /** 推送 预初始化 */
        UMConfigure.preInit(getApplicationContext(),"YOUR_UMENG_APP_KEY","Umeng");

        // The "isFirst" preference defaults to true when it is unset. On that first run only the
        // Umeng pre-init above takes place, and full initialisation happens once the flag reads
        // false.
        boolean isFirstLogin = (Boolean)ResUtils.simpleGetSP(getApplicationContext(), "isFirst", true);

        if(!isFirstLogin){
            new UmInitConfig().UMinit(getApplicationContext());
        }


    }

    /**
     * Creates the "iyxcCache" folder under external storage and gives it to AQuery as its cache.
     * It sets the AQuery request timeout, then creates image/quality inside that folder and keeps
     * its path in imagePath.
     */
    public void initImageLoader() {
        File appCacheDir = Environment.getExternalStorageDirectory();
        File cacheFile = new File(appCacheDir, "iyxcCache");
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        AQUtility.setCacheDir(cacheFile);
        // 15000 ms, so each AjaxCallback request times out after 15 seconds.
        AjaxCallback.setTimeout(15000);
        File saveFile = new File(cacheFile, "/image/quality/");
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
        imagePath = saveFile.getPath();
    }

}
