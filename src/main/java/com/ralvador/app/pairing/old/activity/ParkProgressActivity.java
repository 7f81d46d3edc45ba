/*
 * Shows the progress of a park entry application as an eight-step timeline, using the step list
 * passed in the intent extra "info". buildData writes the step names and times, then walks the
 * steps in order, painting each finished step and stopping at the first one still in progress.
 * Some finished steps reveal a button; tapping it builds a WebInfo from a title and that step's
 * url and opens ImageShowActivity.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.ImageView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.ParkStepNameInfo;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.tools.IntentManager;

import java.util.List;

/***
 * 入驻过程
 */
public class ParkProgressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Application steps from the launching intent, in timeline order; indexes 0 to 7 map to the
     * eight rows on screen.
     */
    private List<ParkStepNameInfo> list;


    @Override
    public void init() {
        setContentView(R.layout.activity_park_progress);
        setTitleValue("入驻办理进度");

        // Unchecked cast of the intent payload; a null or empty list leaves the layout's default
        // text in place.
        list = (List<ParkStepNameInfo>) getIntentFrom("info");
        buildData();


        aq.id(R.id.tv_img_mc).clicked(this);
        aq.id(R.id.tv_img_yy).clicked(this);
        aq.id(R.id.tv_img_ck).clicked(this);
        aq.id(R.id.tv_img_sw).clicked(this);
    }

    /**
     * Sets names for all eight rows up front, so whenever steps are present the list is read at
     * indexes 0 to 7. Only the first step's time is shown unconditionally.
     */
    private void buildData() {
        if (list == null || list.isEmpty())
            return;
        aq.id(R.id.tv_pg_1).text(list.get(0).stepName);
        aq.id(R.id.tv_pg_2).text(list.get(1).stepName);
        aq.id(R.id.tv_pg_3).text(list.get(2).stepName);
        aq.id(R.id.tv_pg_4).text(list.get(3).stepName);
        aq.id(R.id.tv_pg_5).text(list.get(4).stepName);
        aq.id(R.id.tv_pg_6).text(list.get(5).stepName);
        aq.id(R.id.tv_pg_7).text(list.get(6).stepName);
        aq.id(R.id.tv_pg_8).text(list.get(7).stepName);

        aq.id(R.id.tv_time_1).text(list.get(0).completeTime);


        // Each nested level handles one step. completeStatus 1 marks the step in progress and ends
        // the walk; any other value marks it finished with the red connector, shows its time and
        // moves to the next step. Example: statuses 0, 0, 1 at indexes 1 to 3 show steps 1 and 2
        // finished and step 3 in progress, and later rows keep their layout defaults.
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
                // Finished steps at indexes 2, 4, 6 and 7 each reveal one document button
                // (tv_img_mc, tv_img_yy, tv_img_ck, tv_img_sw), and clicking it shows that step's
                // url.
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

                                    // When the last step is finished too, the closing node gets
                                    // the done icon and its label is swapped for the completion
                                    // text.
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
     * Sets a step's node icon and connector line: 0 is waiting with the plain line, 1 is in
     * progress with the plain line, and 2 is done with the red line. Any other value changes
     * nothing.
     */
    private void buildImg(ImageView imgPg, ImageView imgLine, int status) {
        switch (status) {
            case 0:
                imgPg.setImageResource(R.mipmap.ic_pg_wait);
                imgLine.setImageResource(R.drawable.shape_line_v);
                break;
            case 1:
                imgPg.setImageResource(R.mipmap.ic_pg_ing);
                imgLine.setImageResource(R.drawable.shape_line_v);
                break;
            case 2:
                imgPg.setImageResource(R.mipmap.ic_pg_ok);
                imgLine.setImageResource(R.drawable.shape_line_v_red);
                break;
        }
    }

    /**
     * Each document button opens ImageShowActivity with a fixed title and the url of the step that
     * revealed it. The index used here must match the step whose completion makes the button
     * visible in buildData.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_img_mc) {
            WebInfo imgInfo = new WebInfo("名称核准通知书", list.get(2).url);
            IntentManager.getInstance().setIntentTo(mContext, ImageShowActivity.class, imgInfo);
        } else if (v.getId() == R.id.tv_img_yy) {
            WebInfo imgInfo = new WebInfo("营业执照", list.get(4).url);
            IntentManager.getInstance().setIntentTo(mContext, ImageShowActivity.class, imgInfo);
        } else if (v.getId() == R.id.tv_img_ck) {
            WebInfo imgInfo = new WebInfo("存款账户信息", list.get(6).url);
            IntentManager.getInstance().setIntentTo(mContext, ImageShowActivity.class, imgInfo);
        } else if (v.getId() == R.id.tv_img_sw) {
            WebInfo imgInfo = new WebInfo("税务事项通知", list.get(7).url);
            IntentManager.getInstance().setIntentTo(mContext, ImageShowActivity.class, imgInfo);
        }
    }
}
