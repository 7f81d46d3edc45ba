/*
 * Edits a list of attachments handed in under "list" and returns it to the caller on save. Entries
 * arrive from two sources: a local file the user picks, which is uploaded first, or items chosen
 * in AchievementActivity. Each row's close icon removes its entry. Every change mutates the list
 * in place and then notifies the adapter. Saving sends back the launching intent with a "b" bundle
 * holding the list and the echoed index values.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.manager.UploadManager;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.AchievementInfo;
import com.ralvador.app.pairing.old.bean.AttachmentListInfo;
import com.ralvador.app.pairing.old.tools.IntentManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileAchievementActivity extends BaseActivity {
  private static final String TAG = "FileAchievementActivity";
  private RecyclerView listView;
  /**
   * Edited in place by removals, picks and uploads, and sent back whole on save.
   */
  private List<AttachmentListInfo> list;
  private BaseQuickAdapter<AttachmentListInfo, BaseViewHolder> baseQuickAdapter;

  @Override
  public void init() {
    setContentView(R.layout.list_achievement_file);
    setTitleValue("添加服务成果");

    list = (List<AttachmentListInfo>) getIntentFrom("list");
    // A missing extra becomes an empty list, so adding, removing and the save check still work.
    if (list == null) list = new ArrayList<>();

    listView = findViewById(R.id.list_view);
    listView.setLayoutManager(new LinearLayoutManager(this));
    baseQuickAdapter = new BaseQuickAdapter<AttachmentListInfo, BaseViewHolder>(R.layout.item_fwcg, list) {
      @Override
      protected void convert(BaseViewHolder helper, AttachmentListInfo item) {
        helper.setText(R.id.tv_name, item.attachmentName);
        helper.getView(R.id.img_close).setOnClickListener(view -> {
          // The position is read at click time, not bind time, so it stays right after earlier
          // removals; NO_POSITION means the row is no longer in the adapter and the click is
          // ignored.
          int position = helper.getAdapterPosition();
          if (position == RecyclerView.NO_POSITION) return;
          list.remove(position);
          baseQuickAdapter.notifyItemRemoved(position);
        });
      }
    };
    listView.setAdapter(baseQuickAdapter);

    aq.id(R.id.btn_bd).clicked(view -> {
      // Request 100 lets the user pick any file type; the result goes to upload() in
      // onActivityResult.
      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.setType("*/*");//set the type to be selected
      startActivityForResult(intent, 100);
    });
    aq.id(R.id.btn_cg).clicked(view -> {
      // Request 200 returns a serialized list of achievements under "info".
      IntentManager.getInstance().setIntentTo(mContext, AchievementActivity.class, null, 200);
    });

    aq.id(R.id.btn_ok).text("保存").clicked(view -> {
      // Saving an empty list is refused with a message, and the activity stays open.
      if (list.isEmpty()) {
        showMsg("请选择要上传的附件");
        return;
      }
      // The launching intent is reused as the result, so its original extras go back too,
      // alongside the new "b" bundle.
      Intent intent = getIntent();
      Bundle bundle = new Bundle();
      bundle.putInt("index", (Integer) getIntentFrom("index"));
      bundle.putSerializable("list", (Serializable) list);
      bundle.putInt("tabIndex", (Integer) getIntentFrom("tabIndex"));
      intent.putExtra("b", bundle);
      setResult(RESULT_OK, intent);
      finish();
    });


  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled picks and results without data are ignored for both request codes.
    if (resultCode != RESULT_OK || data == null) {
      return;
    }
    if (requestCode == 100) {//本地文件
      upload(data.getData());
    } else if (requestCode == 200) {//服务成果
      List<AchievementInfo> achievements = (List<AchievementInfo>) data.getSerializableExtra("info");
      List<AttachmentListInfo> attachments = new ArrayList<>();
      // Each picked achievement is copied field by field into a new attachment marked as chosen.
      achievements.forEach(i -> {
        AttachmentListInfo info = new AttachmentListInfo();
        info.attachmentName = i.attachmentName;
        info.attachmentPath = i.attachmentPath;
        info.attachmentDownloadPath = i.attachmentDownloadPath;
        info.isChoose = true;
        attachments.add(info);
      });
      list.addAll(attachments);
      baseQuickAdapter.notifyDataSetChanged();
    }


  }

  public void upload(Uri uri) {
    // If the "type" extra cannot be cast, the default 0 stays and the upload takes the non-6
    // branch.
    Integer type = 0;
    try {
      type = (Integer) getIntentFrom("type");
    } catch (Exception e) {
      // keep the default type
    }
    Integer orderId = (Integer) getIntentFrom("orderId");
    // Type 6 uploads with mode 2 and id 0; any other type uses mode 1 with the order id. For
    // example, type 6 passes (2, 0), while type 3 with order 42 passes (1, 42).
    UploadManager.getInstance().upload(this,
            (type != null && type == 6) ? 2 : 1,
            (type != null && type == 6) ? Integer.valueOf(0) : orderId,
            uri, new com.ralvador.app.pairing.old.tools.Callback<String[]>() {
              @Override
              public void callback(String[] values) {
                // The callback array holds the name, path and download path at indexes 0, 1 and 2.
                AttachmentListInfo info = new AttachmentListInfo();
                info.attachmentName = values[0];
                info.attachmentPath = values[1];
                info.attachmentDownloadPath = values[2];
                list.add(info);
                baseQuickAdapter.notifyDataSetChanged();
              }
            });

  }
}
