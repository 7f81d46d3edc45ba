/*
 * Runs a first-launch guide: a ViewPager of full-screen images with a row of grey dots and a
 * sliding highlight dot, and a consent dialog shown over it when the screen is created. onCreate
 * works in a fixed order: it looks up the views, builds the dot row and page list from ImageIds,
 * then sets the adapter, so each later step can rely on those fields. Accepting the dialog saves
 * the isFirst preference as false and starts the push SDK. The guide's buttons open LoginActivity
 * and finish this screen. A storage permission check, with its refusal dialog, and showTip1 can
 * send the user back to consent or permissions, or close the app.
 */
package com.ralvador.app.pairing.old.activity;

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
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.tools.AppManager;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.PermissionsManager;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StatusBarUtils;
import com.ralvador.app.pairing.old.tools.UmInitConfig;
import com.umeng.message.PushAgent;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GuideActivity extends AutoLayoutActivity {
    /**
     * Created anew on each checkPermissions call; onRequestPermissionsResult passes request code
     * 100 to it, so it must be set before the system answers.
     */
    private PermissionsManager mPermissionsManager;
    /**
     * One entry per guide page; its length sets both the number of dots built in initData and the
     * page count, because list gets one view per entry.
     */
    private int[] ImageIds = {R.mipmap.background1, R.mipmap.background2, R.mipmap.background3, R.mipmap.background4, R.mipmap.background5};
    private ViewPager mViewPager;
    private ArrayList<ImageView> list;
    private LinearLayout ll_container;
    private View iv_red_point;
    /**
     * Pixel distance between the left edges of the first two dots, measured after the first
     * layout; until then it is 0 and the highlight dot stays at the left.
     */
    private int mDisPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setStatusTheme(this,false,true);
        // setStatusBarColor exists only from API 21, so older devices keep whatever setStatusTheme
        // applied.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_guide);

        TextView bt_guide = findViewById(R.id.bt_guide);
        // The skip button goes straight to login and finishes, so back does not return to the
        // guide.
        bt_guide.setOnClickListener(view -> {
            startActivity(new Intent(GuideActivity.this, LoginActivity.class));
            finish();
        });
        // The consent dialog is created before the pager and floats over it; showing it does not
        // stop the rest of onCreate.
        showTip();
        // initView must run before initData, which adds dots to ll_container, and both must run
        // before the adapter is set, because the adapter's count reads list.
        initView();
        initData();
        mViewPager.setAdapter(new MyAdapter());

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Turns the page index plus the fractional offset into a margin: with mDisPoint 40
                // px, position 2 and offset 0.25 give 2.25 * 40 = 90 px.
                int slideX = (int) (mDisPoint * (arg0 + arg1));
                Log.e("des", "onPageScrolled: " + slideX);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_red_point.getLayoutParams();
                params.leftMargin = slideX;//点开始滑动的位置

                // Width shrinks as the swipe nears halfway: offset 0 gives 6 + 16 * 0.5 = 14 dp,
                // offset 0.5 gives 6 dp, and it grows back toward 14 dp as the offset nears 1.
                params.width= (int) (DensityUtil.dip2px(getApplicationContext(),6) + DensityUtil.dip2px(getApplicationContext(),16) * Math.abs(0.5-arg1));//滑到一半时宽度最小
                params.height = DensityUtil.dip2px(getApplicationContext(),6);
                iv_red_point.setLayoutParams(params);

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int arg0) {
            }
        });

        // 监听layout方法执行结束的事件
        iv_red_point.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Needs at least two dots. The listener removes itself, so the distance is
                // measured once, from the first completed layout.
                mDisPoint = (ll_container.getChildAt(1).getLeft() - ll_container.getChildAt(0).getLeft());//两个点的距离
                // 移除监听
                iv_red_point.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }


    /**
     * Shows the consent dialog at 80% of window width with a transparent window background, so the
     * layout's own shape shows through; it cannot be cancelled, so only its two buttons close it.
     */
    public void showTip(){
        View view1 = LayoutInflater.from(this).inflate(R.layout.tip_layout_first, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view1, Gravity.CENTER).show();  //自定义布局应用
        WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
        lay.width = DensityUtil.getWindowWidth(this) * 8 / 10;
        lay.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lay);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvMsg = view1.findViewById(R.id.tv_msg);
        TextView btn_commit = view1.findViewById(R.id.btn_commit);

        TextView btn_cancel = view1.findViewById(R.id.btn_cancel);
        String str = "我们深知个人信息对您的重要性，我们依据最新的监管要求，更新了《服务协议》及《隐私保护政策》，向您说明在使用我们的服务时，我们如何收集、使用、存储和分享这些信息，以及我们为您提供的访问、更新、控制和保护这些信息的方式。希望您仔细阅读，充分理解协议中的内容后再点击同意。";
        SpannableString spannableString = new SpannableString(str);
        // These colour spans use fixed character offsets into str. Rewording the text means
        // recounting them, while the clickable spans below find the titles by pattern and follow
        // the text.
        spannableString.setSpan(new ForegroundColorSpan(ResUtils.getResColor(this, R.color.color_main)), 31, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ResUtils.getResColor(this, R.color.color_main)), 37, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        Pattern patternServer = Pattern.compile("《服务协议》");
        Pattern patternPrivacy = Pattern.compile("《隐私保护政策》");
        Matcher matcherServer = patternServer.matcher(str);
        Matcher matcherPrivacy = patternPrivacy.matcher(str);

        // Each match gets a span that opens WebActivity with 1 for the service agreement; setting
        // LinkMovementMethod is what makes the spans respond to taps.
        while (matcherServer.find()) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    IntentManager.getInstance().setIntentTo(GuideActivity.this, WebActivity.class, 1);
                }
            }, matcherServer.start(), matcherServer.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvMsg.setText(spannableString);
            tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Same for the privacy-policy title, which opens WebActivity with 2.
        while (matcherPrivacy.find()) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    IntentManager.getInstance().setIntentTo(GuideActivity.this, WebActivity.class, 2);
                }
            }, matcherPrivacy.start(), matcherPrivacy.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvMsg.setText(spannableString);
            tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
        }



        // Accepting saves isFirst as false and only then initialises the push SDK and reports app
        // start, so none of that runs before consent.
        btn_commit.setOnClickListener(v -> {
            ResUtils.simpleSetSP(getApplicationContext(),"isFirst",false);
            //umeng sdk 初始化以及注册
            //初始化配置
            UmInitConfig umInitConfig = new UmInitConfig();
            umInitConfig.UMinit(getApplicationContext());
            //程序启动
            PushAgent.getInstance(this).onAppStart();



            dialog.dismiss();
        });
        // Declining only dismisses the dialog: isFirst stays unchanged and the SDK is not started,
        // and the guide stays open underneath.
        btn_cancel.setOnClickListener(v -> dialog.dismiss());

    }

    /**
     * Shows a 70%-wide dialog that cannot be cancelled, saying consent (index 1) or permissions
     * (any other index) are required. The first button reopens that step. The second finishes
     * every activity tracked by AppManager and this one.
     */
    public void showTip1(int index){
        View view1 = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view1, Gravity.CENTER).show();  //自定义布局应用
        WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
        lay.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        lay.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lay);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvMsg = view1.findViewById(R.id.tv_msg);
        TextView btn_commit = view1.findViewById(R.id.btn_commit);
        btn_commit.setText("返回查看");
        TextView btn_cancel = view1.findViewById(R.id.btn_cancel);
        btn_cancel.setText("退出应用");
        tvMsg.setText(index==1?"您需要同意《服务协议》及《隐私保护政策》才能继续使用识现":"您需要同意必要权限才能继续使用识现");

        btn_commit.setOnClickListener(v -> {
            dialog.dismiss();
            if(index == 1){
                showTip();
            }else{
                checkPermissions();
            }

        });
        btn_cancel.setOnClickListener(v -> {
            dialog.dismiss();
            AppManager.getInstance().finishAllActivity();
            finish();
        });
    }

    /**
     * Set to 1 when the user is sent to the app settings page; onResume clears it when the screen
     * returns.
     */
    private int check = 0;
    @Override
    protected void onResume() {
        super.onResume();
        if(check > 0){
            check = 0 ;
        }
    }

    /**
     * Each page is a freshly inflated view; the ImageViews in list are only counted, and each page
     * loads its image from ImageIds by position through Glide.
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view ;
            // The last page uses its own layout, whose button opens LoginActivity just as the skip
            // button does.
            if(position == list.size()-1){
                view = DensityUtil.inflate(getApplicationContext(), R.layout.last_guide);
                View bt_guide = view.findViewById(R.id.bt_guide);

                bt_guide.setOnClickListener(view1 -> {

                    Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                });
            }else{
                view = DensityUtil.inflate(getApplicationContext(), R.layout.img);
            }
            ImageView img = view.findViewById(R.id.img);
            Glide.with(GuideActivity.this).load(ImageIds[position]).into(img);
            // The pager keeps the returned view as the page key, which isViewFromObject compares
            // against and destroyItem removes.
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private void initView() {
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        iv_red_point = findViewById(R.id.iv_red_point);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    /**
     * Builds one ImageView and one grey dot per ImageIds entry. Nothing clears ll_container first,
     * so running this twice would double the dots.
     */
    private void initData() {
        list = new ArrayList<ImageView>();
        for (int i = 0; i < ImageIds.length; i++) {
            ImageView view = new ImageView(this);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setImageResource(ImageIds[i]);// 设置引导图片
            list.add(view);
            ImageView point = new ImageView(this);
            point.setImageResource(R.drawable.shape_point_normal);// 灰色的点

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The gap between the left edges of two dots, and so mDisPoint, is the dot width plus
            // 4 + 8 = 12 dp of margins.
            params.leftMargin = DensityUtil.dip2px(getApplicationContext(), 4);// 左边距
            params.rightMargin = DensityUtil.dip2px(getApplicationContext(), 8);// 右边距

            ll_container.addView(point, params);// 给容器添加灰色的点
        }
    }

    /**
     * Asks for external storage read and write under request code 100 through a PermissionsManager
     * whose callbacks handle the outcome; the granted and ignore callbacks do nothing here.
     */
    private void checkPermissions(){
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {

                AlertDialog.Builder builder = new AlertDialog.Builder(GuideActivity.this);
                builder.setTitle("提示");
                builder.setMessage("缺少权限！应用部分功能将无法正常运行");

                builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks the trip to app settings before leaving, so onResume sees it on
                        // return.
                        check = 1;
                        PermissionsManager.startAppSettings(GuideActivity.this);
                    }
                });
                builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing sets isEmpower to 1 on the application object and stays on this
                        // screen.
                        MyApplication.getInstance().isEmpower = 1;
                    }
                });
                builder.create().show();
            }

            @Override
            public void ignore() {
            }
        };
        mPermissionsManager.checkPermissions(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 100 comes from checkPermissions; other codes go only to the superclass.
        if (requestCode == 100) {
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }
}
