/*
 * Runs the first-launch flow: a dialog that cannot be cancelled asks the user to accept the
 * service agreement and privacy policy, and behind it a ViewPager shows five full-screen guide
 * pages with a row of indicator dots and a sliding highlight point. Accepting requests storage
 * permissions through PermissionsManager and starts UmInitConfig and the PushAgent. Declining
 * opens a follow-up dialog that either shows the first dialog again or closes all activities. The
 * check field carries a pending permission recheck across a trip to the system settings screen,
 * and onResume consumes it. Both guide buttons store isFirst as false and move on to
 * LoginActivity.
 */
package com.ralvador.app.pairing.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.tools.AppManager;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.PermissionsManager;
import com.ralvador.app.pairing.tools.ResUtils;
import com.ralvador.app.pairing.tools.StatusBarUtils;
import com.ralvador.app.pairing.tools.UmInitConfig;
import com.umeng.message.PushAgent;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GuideActivity extends AutoLayoutActivity {
    // 引导页图片id数组
    private int[] ImageIds = new int[]{R.mipmap.background1, R.mipmap.background2, R.mipmap.background3,
            R.mipmap.background4, R.mipmap.background5};
    /**
     * initData fills this with one ImageView per id. The adapter reads only its size, because it
     * inflates its own page views.
     */
    private ArrayList<ImageView> list;// ImageView数组
    private ViewPager mViewPager;
    private LinearLayout ll_container;// 小圆点的容器
    /**
     * Pixel distance between the left edges of the first two dots. It is measured once after the
     * first layout and stays 0 until then.
     */
    private int mDisPoint;// 两点间移动的距离
    private View iv_red_point;// 红点
    /**
     * Set to 1 when the user leaves for the app settings from the permission dialog. onResume
     * resets it and runs checkPermissions again.
     */
    private int check = 0;
    /**
     * A new instance is created on every checkPermissions call. Results for request code 100 are
     * forwarded to the latest one.
     */
    private PermissionsManager mPermissionsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置状态栏颜色
        StatusBarUtils.setStatusTheme(GuideActivity.this, false, true);
        // setStatusBarColor exists only from API 21, so the transparent status bar is applied only
        // on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_guide);
        TextView button = (TextView) findViewById(R.id.bt_guide);
        button.setOnClickListener(view -> {
            // Stores isFirst as false through ResUtils, then opens LoginActivity. finish() keeps
            // the guide off the back stack; the last page's button does the same.
            ResUtils.simpleSetSP(getApplicationContext(), "isFirst", false);
            Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        });
        showTip();
        // initView must run before initData, because initData adds the dots into ll_container. The
        // adapter is set afterwards because getCount reads list.
        initView();// 初始化视图
        initData();// 初始化数据
        mViewPager.setAdapter(new MyAdapter());// 给ViewPager设置适配器
        // 监听页面变化的事件
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * 由于监听页面的变化，视图树上也会刷新，所以这一个方法会被系统频繁的调用
             * 当页面滚动的时候，这个方法会自动的被调用
             * @param i ：当前滑动页面的位置
             * @param v ：页面滑动的百分比
             * @param i1 ：滑动的距离值
             */
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The margin is (page index + fraction) times the dot spacing. For example, with a
                // spacing of 40 px, i = 1 and v = 0.25 give 50 px, so the point glides between
                // dots.
                int mLeftMargin = (int) (i * mDisPoint + v * mDisPoint);// 计算小红点当前的左边距
                Log.e("des", "onPageScrolled: " + mLeftMargin);
                // This cast holds only while iv_red_point sits inside a RelativeLayout in the
                // layout file.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_red_point
                        .getLayoutParams();// 获取布局参数对象，如果小红点在相对布局里面则获取相对布局的布局参数对象
                params.leftMargin = mLeftMargin;// 给小红点设置当前的左边距
                // Width is 6dp + 16dp × |0.5 − v|. That gives 14dp when a page is settled (v = 0),
                // shrinking to 6dp halfway (v = 0.5) and growing back toward 14dp as v nears 1.
                params.width = (int) (DensityUtil.dip2px(getApplicationContext(), 6) + DensityUtil.dip2px(getApplicationContext(), 16) * Math.abs((0.5 - v)));
                params.height = DensityUtil.dip2px(getApplicationContext(), 6);
                // 给小红点重新设置布局参数
                iv_red_point.setLayoutParams(params);
            }

            // 当某一个页面被选中的时候调用这个方法,
            // 参数i：当前被选中页面的位置
            @Override
            public void onPageSelected(int i) {
            }

            /**
             * 当页面的滑动状态发生变化的时候，这个方法自动的被系统调用
             */
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // 给视图树添加layout监听
        iv_red_point.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    /**
                     * 视图树变化的时候回调这个方法
                     */
                    @Override
                    public void onGlobalLayout() {
                        // Dot positions are known only after layout, so the spacing is read here.
                        // This needs at least two dots in ll_container.
                        mDisPoint = ll_container.getChildAt(1).getLeft()
                                - ll_container.getChildAt(0).getLeft();
                        // Removed after the first measurement, so the spacing is computed once.
                        // Otherwise it would run again on every layout pass caused by the point's
                        // own size changes.
                        iv_red_point.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);// 移除全局布局监听
                    }
                });
    }

    //显示提示框
    public void showTip() {
        View viewOk = LayoutInflater.from(this).inflate(R.layout.tip_layout_first, null);
        //使用自定义的CustomDialog
        //必须先show，然后才能在show方法之后进行对窗口的设置
        Dialog tipDialog = DialogUIUtils.showCustomAlert(this, viewOk, Gravity.CENTER).show();
        WindowManager.LayoutParams params = tipDialog.getWindow().getAttributes();
        // Dialog width is 80% of the window width, for example 864 px on a 1080 px window.
        params.width = DensityUtil.getWindowWidth(GuideActivity.this) * 8 / 10;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(params);
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog can be closed only through its two buttons, not with back or an outside tap.
        tipDialog.setCancelable(false);
        tipDialog.setCanceledOnTouchOutside(false);
        //标题和文本信息的显示
        TextView tvMsg = viewOk.findViewById(R.id.tv_msg);
        TextView btnOk = viewOk.findViewById(R.id.btn_commit);
        TextView btnCancel = viewOk.findViewById(R.id.btn_cancel);

        String str = "我们深知个人信息对您的重要性，我们依据最新的监管要求，更新了《服务协议》及《隐私保护政策》，向您说明在使用我们的服务时，我们如何收集、使用、存储和分享这些信息，以及我们为您提供的访问、更新、控制和保护这些信息的方式。希望您仔细阅读，充分理解协议中的内容后再点击同意。";
        SpannableString spannableString = new SpannableString(str);
        // Colors two fixed character ranges of str, [31,36) and [37,45). The offsets are tied to
        // this exact text, so any edit to str needs new offsets.
        spannableString.setSpan(new ForegroundColorSpan(ResUtils.getResColor(GuideActivity.this, R.color.color_main)), 31, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ResUtils.getResColor(GuideActivity.this, R.color.color_main)), 37, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 需要注意的是Spannable.SPAN_EXCLUSIVE_EXCLUSIVE，这个参数，主要是用来设置内容修改触发的位置是否应用字体样式

        String serverTitle = "《服务协议》";
        String privacyTitle = "《隐私保护政策》";
        // The titles are compiled as regex patterns. They hold no regex metacharacters, so they
        // match literally.
        Pattern patternServer = Pattern.compile(serverTitle);
        Pattern patternPrivacy = Pattern.compile(privacyTitle);
        Matcher matcherServer = patternServer.matcher(str);
        Matcher matcherPrivacy = patternPrivacy.matcher(str);
        // Each match gets a ClickableSpan that opens WebActivity through IntentManager, passing 1
        // for the first title and 2 for the second. Setting the text and LinkMovementMethod is
        // what makes the spans respond to taps.
        while (matcherServer.find()) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    IntentManager.getInstance().setIntentTo(GuideActivity.this, WebActivity.class, 1);
                }
            }, matcherServer.start(), matcherServer.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvMsg.setText(spannableString);
            tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
        }
        while (matcherPrivacy.find()) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    IntentManager.getInstance().setIntentTo(GuideActivity.this, WebActivity.class, 2);
                }
            }, matcherPrivacy.start(), matcherPrivacy.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvMsg.setText(spannableString);
            tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Agreeing requests permissions, starts UmInitConfig and the PushAgent, then closes the
        // dialog.
        btnOk.setOnClickListener(v -> {
            checkPermissions();
            UmInitConfig umInitConfig = new UmInitConfig();
            umInitConfig.UMinit(getApplicationContext());
            PushAgent.getInstance(this).onAppStart();
            tipDialog.dismiss();
        });
        // Declining closes this dialog and opens the follow-up with type 1.
        btnCancel.setOnClickListener(v -> {
            tipDialog.dismiss();
            showTip1(1);
        });
    }

    //显示提示框
    public void showTip1(int type) {
        View viewOk = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        //使用自定义的CustomDialog
        //必须先show，然后才能在show方法之后进行对窗口的设置
        Dialog tipDialog = DialogUIUtils.showCustomAlert(this, viewOk, Gravity.CENTER).show();
        WindowManager.LayoutParams params = tipDialog.getWindow().getAttributes();
        // Width is 70% of the window, for example 756 px on a 1080 px window.
        params.width = DensityUtil.getWindowWidth(GuideActivity.this) * 7 / 10;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(params);
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tipDialog.setCancelable(false);
        tipDialog.setCanceledOnTouchOutside(false);
        //标题和文本信息的显示
        TextView tvMsg = viewOk.findViewById(R.id.tv_msg);
        TextView btnOk = viewOk.findViewById(R.id.btn_commit);
        btnOk.setText("返回查看");
        TextView btnCancel = viewOk.findViewById(R.id.btn_cancel);
        btnCancel.setText("退出应用");

        if (type == 1) {
            tvMsg.setText("您需要同意《服务协议》及《隐私保护政策》才能继续使用识现");
        } else {
            tvMsg.setText("您需要同意必要权限才能继续使用识现");
        }

        btnOk.setOnClickListener(v -> {
            tipDialog.dismiss();
            if (type == 1) {
                showTip();
            } else {
                checkPermissions();
            }
        });
        // Exit closes every activity tracked by AppManager, then finishes this one as well.
        btnCancel.setOnClickListener(v -> {
            tipDialog.dismiss();
            AppManager.getInstance().finishAllActivity();
            GuideActivity.this.finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is nonzero only after the user chose to open the settings. Resetting it first means
        // later resumes do not repeat the check.
        if (check > 0) {
            check = 0;
            checkPermissions();
        }
    }

    /**
     * Builds pages on demand. The page count comes from list, and each page's image comes from
     * ImageIds.
     */
    class MyAdapter extends PagerAdapter {
        // 得到页面的总数
        @Override
        public int getCount() {
            return list.size();
        }

        // 判断instantiateItem返回的View对象和当前页面的view是不是同一个
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the inflated view itself as the page key, so an identity
            // check is enough.
            return arg0 == arg1;
        }

        // 初始化某一个位置上要显示的页面
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 参数container是ViewPager
            // 参数position当前回调这个方法的时候显示的位置
            // 首先创建一个可以显示在当前位置上的View
            View img;
            //R.layout.img 加载引导页 布局
            //R.layout.last_guide 加载最后一个引导页 布局
            if (position != list.size() - 1) {
                img = DensityUtil.inflate(getApplicationContext(), R.layout.img);
            } else {
                img = DensityUtil.inflate(getApplicationContext(), R.layout.last_guide);//最后的按钮界面
                View button = img.findViewById(R.id.bt_guide);
                button.setOnClickListener(view -> {
                    ResUtils.simpleSetSP(getApplicationContext(), "isFirst", false);
                    Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                });
            }
            ImageView imageView = img.findViewById(R.id.img);
            // Glide loads the drawable for this position into the page image.
            Glide.with(GuideActivity.this).load(ImageIds[position]).into(imageView);
            container.addView(img);// 把初始化的页面添加到ViewPager里面
            return img;
        }

        // 销毁某一个位置上的view对象，instantiateItem()
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned as the key.
            container.removeView((View) object);
        }
    }

    private void initView() {
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        iv_red_point = findViewById(R.id.iv_red_point);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    /**
     * For each id, this adds an ImageView to list and a dot to ll_container. Dots get 4dp on the
     * left and 8dp on the right, so adjacent left edges differ by dot width + 12dp, which is the
     * spacing onGlobalLayout measures.
     */
    private void initData() {
        list = new ArrayList<ImageView>();
        // 初始化引导页的数据
        for (int i = 0; i < ImageIds.length; i++) {
            // 初始化要展示的图片的ImageView
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);// 设置图片的缩放类型为全屏拉伸
            imageView.setImageResource(ImageIds[i]);
            list.add(imageView);// 把初始化好的ImageView添加到集合当中
            // 添加指示圆点
            ImageView point = new ImageView(this);
            point.setImageResource(R.drawable.shape_point_normal);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DensityUtil.dip2px(getApplicationContext(), 4);
            params.rightMargin = DensityUtil.dip2px(getApplicationContext(), 8);// 设置点与点的左右间距
            ll_container.addView(point, params);
        }
    }

    /**
     * Requests external storage read and write with code 100. Granting or ignoring does nothing.
     * On denial, an alert either opens the app settings and sets check, or sets isEmpower to 1 on
     * MyApplication.
     */
    private void checkPermissions() {
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
            }

            @Override
            public void noAuthorization(int requestCode, String[] permission) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GuideActivity.this);
                builder.setTitle("提示");
                builder.setMessage("缺少权限！应用部分功能将无法正常运行");
                builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        check = 1;
                        PermissionsManager.startAppSettings(GuideActivity.this);
                    }
                });
                builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplication.getInstance().isEmpower = 1;
                    }
                });
                builder.create().show();
            }

            @Override
            public void ignore() {
            }
        };
        mPermissionsManager.checkPermissions(100, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 100, the one checkPermissions uses, is passed to the PermissionsManager
        // created there.
        if (requestCode == 100) {
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }
}
