/*
 * Shows the eight-step progress of a park entry application, passed in as the intent extra info.
 * buildData writes every step name, then walks steps 2 to 8 in order. Each step whose
 * completeStatus is not 1 is marked done and its time is shown; the first step with status 1 is
 * marked in progress and ends the walk. Finishing steps 3, 5, 7 and 8 reveals a document link, and
 * onClick opens the image stored in that step's url. If no step reports 1, a final marker switches
 * to the done icon and the completion text appears.
 */
package com.ralvador.app.pairing.activity;

import android.view.View;
import android.widget.ImageView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.bean.ParkStepNameInfo;
import com.ralvador.app.pairing.bean.WebInfo;
import com.ralvador.app.pairing.tools.IntentManager;

import java.util.List;

public class ParkProgressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Steps in display order. buildData and onClick index it directly from 0 to 7, so a non-empty
     * list must hold at least eight entries.
     */
    private List<ParkStepNameInfo> list;

    @Override
    public void init() {
        setContentView(R.layout.activity_park_progress);
        setTitleValue("入驻办理进度");

        // Unchecked cast of the extra; a null or empty list leaves the layout's default texts and
        // icons in place.
        list = (List<ParkStepNameInfo>) getIntentFrom("info");
        buildData();

        aq.id(R.id.tv_img_mc).clicked(this);
        aq.id(R.id.tv_img_yy).clicked(this);
        aq.id(R.id.tv_img_ck).clicked(this);
        aq.id(R.id.tv_img_sw).clicked(this);
    }

    private void buildData() {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Names are written for all eight steps regardless of their status.
        aq.id(R.id.tv_pg_1).text(list.get(0).stepName);
        aq.id(R.id.tv_pg_2).text(list.get(1).stepName);
        aq.id(R.id.tv_pg_3).text(list.get(2).stepName);
        aq.id(R.id.tv_pg_4).text(list.get(3).stepName);
        aq.id(R.id.tv_pg_5).text(list.get(4).stepName);
        aq.id(R.id.tv_pg_6).text(list.get(5).stepName);
        aq.id(R.id.tv_pg_7).text(list.get(6).stepName);
        aq.id(R.id.tv_pg_8).text(list.get(7).stepName);

        // The first step's time is always shown and its icon is never changed here; the status
        // walk starts at index 1.
        aq.id(R.id.tv_time_1).text(list.get(0).completeTime);
        // Only status 1 means in progress; any other value, including 0, counts as done and lets
        // the next step be checked. For example, statuses 2, 2, 1 at indexes 1 to 3 mark steps 2
        // and 3 done, show the name-approval link, mark step 4 in progress and leave steps 5 to 8
        // untouched.
        if (list.get(1).completeStatus == 1) {
            buildImg(aq.id(R.id.img_pg_2).getImageView(), aq.id(R.id.img_line_2).getImageView(), 1);
        } else {
            buildImg(aq.id(R.id.img_pg_2).getImageView(), aq.id(R.id.img_line_2).getImageView(), 2);
            aq.id(R.id.tv_time_2).visibility(View.VISIBLE).text(list.get(1).completeTime);
            aq.id(R.id.tv_pg_2).text(list.get(1).stepName);
            if (list.get(2).completeStatus == 1) {
                buildImg(aq.id(R.id.img_pg_3).getImageView(), aq.id(R.id.img_line_3).getImageView(), 1);
            } else {
                buildImg(aq.id(R.id.img_pg_3).getImageView(), aq.id(R.id.img_line_3).getImageView(), 2);
                aq.id(R.id.tv_img_mc).visibility(View.VISIBLE);
                aq.id(R.id.tv_time_3).visibility(View.VISIBLE).text(list.get(2).completeTime);
                aq.id(R.id.tv_pg_3).text(list.get(2).stepName);
                if (list.get(3).completeStatus == 1) {
                    buildImg(aq.id(R.id.img_pg_4).getImageView(), aq.id(R.id.img_line_4).getImageView(), 1);
                } else {
                    buildImg(aq.id(R.id.img_pg_4).getImageView(), aq.id(R.id.img_line_4).getImageView(), 2);
                    aq.id(R.id.tv_time_4).visibility(View.VISIBLE).text(list.get(3).completeTime);
                    aq.id(R.id.tv_pg_4).text(list.get(3).stepName);
                    if (list.get(4).completeStatus == 1) {
                        buildImg(aq.id(R.id.img_pg_5).getImageView(), aq.id(R.id.img_line_5).getImageView(), 1);
                    } else {
                        buildImg(aq.id(R.id.img_pg_5).getImageView(), aq.id(R.id.img_line_5).getImageView(), 2);
                        aq.id(R.id.tv_img_yy).visibility(View.VISIBLE);
                        aq.id(R.id.tv_time_5).visibility(View.VISIBLE).text(list.get(4).completeTime);
                        aq.id(R.id.tv_pg_5).text(list.get(4).stepName);
                        if (list.get(5).completeStatus == 1) {
                            buildImg(aq.id(R.id.img_pg_6).getImageView(), aq.id(R.id.img_line_6).getImageView(), 1);
                        } else {
                            buildImg(aq.id(R.id.img_pg_6).getImageView(), aq.id(R.id.img_line_6).getImageView(), 2);
                            aq.id(R.id.tv_time_6).visibility(View.VISIBLE).text(list.get(5).completeTime);
                            aq.id(R.id.tv_pg_6).text(list.get(5).stepName);
                            if (list.get(6).completeStatus == 1) {
                                buildImg(aq.id(R.id.img_pg_7).getImageView(), aq.id(R.id.img_line_7).getImageView(), 1);
                            } else {
                                buildImg(aq.id(R.id.img_pg_7).getImageView(), aq.id(R.id.img_line_7).getImageView(), 2);
                                aq.id(R.id.tv_img_ck).visibility(View.VISIBLE);
                                aq.id(R.id.tv_time_7).visibility(View.VISIBLE).text(list.get(6).completeTime);
                                aq.id(R.id.tv_pg_7).text(list.get(6).stepName);
                                if (list.get(7).completeStatus == 1) {
                                    buildImg(aq.id(R.id.img_pg_8).getImageView(), aq.id(R.id.img_line_8).getImageView(), 1);
                                } else {
                                    buildImg(aq.id(R.id.img_pg_8).getImageView(), aq.id(R.id.img_line_8).getImageView(), 2);
                                    aq.id(R.id.tv_img_sw).visibility(View.VISIBLE);
                                    aq.id(R.id.tv_time_8).visibility(View.VISIBLE).text(list.get(7).completeTime);
                                    aq.id(R.id.tv_pg_8).text(list.get(7).stepName);

                                    // Reached only when indexes 1 to 7 all differ from 1; the
                                    // ninth marker gets the done icon, its label is hidden and the
                                    // completion text is shown.
                                    aq.id(R.id.img_pg_9).image(R.mipmap.ic_pg_ok);
                                    aq.id(R.id.tv_pg_9).visibility(View.GONE);

                                    aq.id(R.id.tv_pg_over).visibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets a step's icon and its connecting line: 0 is waiting, 1 is in progress and 2 is done
     * with the red line; any other value changes nothing.
     */
    private void buildImg(ImageView img, ImageView line, int type) {
        switch (type) {
            case 0:
                img.setImageResource(R.mipmap.ic_pg_wait);
                line.setImageResource(R.drawable.shape_line_v);
                break;
            case 1:
                img.setImageResource(R.mipmap.ic_pg_ing);
                line.setImageResource(R.drawable.shape_line_v);
                break;
            case 2:
                img.setImageResource(R.mipmap.ic_pg_ok);
                line.setImageResource(R.drawable.shape_line_v_red);
                break;
        }

    }

    @Override
    public void onClick(View view) {
        // Each link reads the url of the step whose completion made it visible in buildData, at
        // indexes 2, 4, 6 and 7, and opens it in the image viewer with a fixed title.
        if (view.getId() == R.id.tv_img_mc) {
            WebInfo info = new WebInfo("名称核准通知书", list.get(2).url);
            IntentManager.getInstance().setIntentTo(mContext, ImageShowActivity.class, info);
        } else if (view.getId() == R.id.tv_img_yy) {
            WebInfo info = new WebInfo("营业执照", list.get(4).url);
            IntentManager.getInstance().setIntentTo(mContext, ImageShowActivity.class, info);
        } else if (view.getId() == R.id.tv_img_ck) {
            WebInfo info = new WebInfo("存款账户信息", list.get(6).url);
            IntentManager.getInstance().setIntentTo(mContext, ImageShowActivity.class, info);
        } else if (view.getId() == R.id.tv_img_sw) {
            WebInfo info = new WebInfo("税务事项通知", list.get(7).url);
            IntentManager.getInstance().setIntentTo(mContext, ImageShowActivity.class, info);
        }
    }
}
