/*
 * Opens pickerview wheel pickers for dates and times and reports the chosen value through the
 * DataCall given at construction. Each method builds a TimePickerBuilder with the same button
 * texts, colours and non-cyclic, non-dialog style. The methods differ only in which wheels show,
 * the title, the preselected value and the allowed range. Start-type pickers report through
 * DataCall.start and end-type pickers through DataCall.end. Touches outside the picker do not
 * close it.
 */
package com.ralvador.app.pairing.old.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class DataPickerUtil {
    private Context activity;
    /**
     * Receives every confirmed selection, so it must be non-null by the time a picker is
     * confirmed.
     */
    private DataCall dataCall;

    public DataPickerUtil(Context activity, DataCall dataCall) {
        this.dataCall = dataCall;
        this.activity = activity;
    }

    /**
     * 选择开始日期
     */
    public void checkData(Date date) {
        // Preselects the given date and allows ten years either side of it on the same month and
        // day; the choice goes to DataCall.start.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        startDate.setTime(date);
        endDate.setTime(date);
        selectedDate.setTime(date);
        // Bounds are shifted from the given date, not from today.
        startDate.add(Calendar.YEAR, -10);
        endDate.add(Calendar.YEAR, 10);

        TimePickerBuilder pvTime = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                dataCall.start(date);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false}) //选择年月日
                .setCancelText("取消")
                .setSubmitText("确认")
                .setTitleSize(14)//标题文字大小
                .setTitleText("开始日期")
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(0xFF333333)//标题文字颜色
                .setSubmitColor(0xFF333333)//确定按钮文字颜色
                .setCancelColor(0xFF333333)//取消按钮文字颜色
                .setTitleBgColor(0xFFd6d6d6)//标题背景颜色
                .setBgColor(0xFFe6e6e6)//滚轮背景颜色
                .setDate(selectedDate)// 如果不设置的话，默认是系统时间
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .isCenterLabel(false) //是否显示标签，如果为false，那么标签只会在最后显示
                .isDialog(false)
        ;

        TimePickerView pvTime2 = pvTime.build();
        pvTime2.show();
    }

    /**
     * Picks an end date from startData up to ten years after it, with selectData preselected; the
     * choice goes to DataCall.end.
     */
    public void checkEndData(Date startData, Date selectData) {
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(startData);
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(selectData);

        Calendar endDate = Calendar.getInstance();
        endDate.setTime(startData);

        // The upper bound counts from the start date, not from the preselected one.
        endDate.add(Calendar.YEAR, 10);

        TimePickerBuilder pvTime = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                dataCall.end(date);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false}) //选择年月日
                .setCancelText("取消")
                .setSubmitText("确认")
                .setTitleSize(20)//标题文字大小
                .setTitleText("结束日期")
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(0xFF333333)//标题文字颜色
                .setSubmitColor(0xFF333333)//确定按钮文字颜色
                .setCancelColor(0xFF333333)//取消按钮文字颜色
                .setTitleBgColor(0xFFd6d6d6)//标题背景颜色
                .setBgColor(0xFFe6e6e6)//滚轮背景颜色
                .setDate(selectedDate)// 如果不设置的话，默认是系统时间
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .isCenterLabel(false) //是否显示标签，如果为false，那么标签只会在最后显示
                .isDialog(false)
        ;

        TimePickerView pvTime2 = pvTime.build();
        pvTime2.show();
    }

    /**
     * Picks a year and month only, preselecting the month in origin when it is non-empty and today
     * otherwise, within five years either side of today; the choice goes to DataCall.start.
     */
    public void checkMonth(String origin) {
        Calendar selectedDate = Calendar.getInstance();

        if (StringUtils.isNotEmpty(origin)) {
            // Appends "-01" as the day before parsing, so origin is expected to hold only a year
            // and month.
            selectedDate.setTime(StringUtils.transferString2Date(origin + "-01"));
        }
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(new Date());
        startDate.add(Calendar.YEAR, -5);
        Calendar endDate = Calendar.getInstance();
        // endDate already holds the current time from getInstance, so both bounds count from now.
        endDate.add(Calendar.YEAR, 5);

        TimePickerBuilder pvTime = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                dataCall.start(date);
            }
        })
                .setType(new boolean[]{true, true, false, false, false, false}) //选择年月
                .setCancelText("取消")
                .setSubmitText("确认")
                .setTitleSize(20)//标题文字大小
                .setTitleText("开票时间")
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(0xFF333333)//标题文字颜色
                .setSubmitColor(0xFF333333)//确定按钮文字颜色
                .setCancelColor(0xFF333333)//取消按钮文字颜色
                .setTitleBgColor(0xFFd6d6d6)//标题背景颜色
                .setBgColor(0xFFe6e6e6)//滚轮背景颜色
                .setDate(selectedDate)// 如果不设置的话，默认是系统时间
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .isCenterLabel(false) //是否显示标签，如果为false，那么标签只会在最后显示
                .isDialog(false)
        ;

        TimePickerView pvTime2 = pvTime.build();
        pvTime2.show();
    }

    /**
     * Picks month, day, hour and minute from now up to one month ahead, preselecting now; the
     * choice goes to DataCall.start.
     */
    public void checkTime() {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(new Date());

        Calendar endDate = Calendar.getInstance();
        // The upper bound of the range: now plus one month.
        endDate.add(Calendar.MONTH, 1);
        TimePickerBuilder pvTime = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                dataCall.start(date);
            }
        })
                .setType(new boolean[]{false, true, true, true, true, false}) //选择月日时间
                .setCancelText("取消")
                .setSubmitText("确认")
                .setTitleSize(20)//标题文字大小
                .setTitleText("预约时间")
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(0xFF333333)//标题文字颜色
                .setSubmitColor(0xFF333333)//确定按钮文字颜色
                .setCancelColor(0xFF333333)//取消按钮文字颜色
                .setTitleBgColor(0xFFd6d6d6)//标题背景颜色
                .setBgColor(0xFFe6e6e6)//滚轮背景颜色
                .setDate(selectedDate)// 如果不设置的话，默认是系统时间
                .setRangDate(selectedDate, endDate)//起始终止年月日设定
                .isCenterLabel(false) //是否显示标签，如果为false，那么标签只会在最后显示
                .isDialog(false)
        ;

        TimePickerView pvTime2 = pvTime.build();
        pvTime2.show();
    }

    /**
     * Picks hour and minute only, from startDate up to the current time, preselecting the current
     * time; the choice goes to DataCall.end.
     */
    private void checkEndTime(Date startDate) {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(startDate);

        // Holds the current time and serves as both the preselected value and the upper bound.
        Calendar endDate = Calendar.getInstance();

        TimePickerBuilder pvTime = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                dataCall.end(date);
            }
        })
                .setType(new boolean[]{false, false, false, true, true, false}) //选择时分
                .setCancelText("取消")
                .setSubmitText("确认")
                .setTitleSize(20)//标题文字大小
                .setTitleText("请选择结束日期")
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(0xFF333333)//标题文字颜色
                .setSubmitColor(0xFF333333)//确定按钮文字颜色
                .setCancelColor(0xFF333333)//取消按钮文字颜色
                .setTitleBgColor(0xFFd6d6d6)//标题背景颜色
                .setBgColor(0xFFe6e6e6)//滚轮背景颜色
                .setDate(endDate)// 如果不设置的话，默认是系统时间
                .setRangDate(selectedDate, endDate)//起始终止年月日设定
                .isCenterLabel(false) //是否显示标签，如果为false，那么标签只会在最后显示
                .isDialog(false)
        ;

        TimePickerView pvTime2 = pvTime.build();
        pvTime2.show();
    }

    /**
     * Shows the calendar layout inside a SelectDialog; nothing here connects it to DataCall.
     */
    public void checkCalendar() {
        SelectDialog dialog = new SelectDialog(activity);
        View v = LayoutInflater.from(activity).inflate(R.layout.calendar_layout, null);
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * 回调接口
     */
    public interface DataCall {
        /**
         * Receives choices from checkData, checkMonth and checkTime.
         */
        void start(Date date);

        /**
         * Receives choices from checkEndData and checkEndTime.
         */
        void end(Date date);
    }

}
