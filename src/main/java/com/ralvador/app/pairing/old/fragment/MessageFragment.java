/*
 * Shows the message summaries handed in through setList, one row per message with a type icon and
 * name, a title, a date and an unread dot. The list is rebuilt on every resume and on every
 * setList call made after the view exists. A setList call before onCreateView only stores the
 * list, and the next onResume draws it. Tapping a row opens MessageListActivity for that row's
 * message type.
 */
package com.ralvador.app.pairing.old.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.androidquery.AQuery;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.MessageListActivity;
import com.ralvador.app.pairing.old.base.BaseFragment;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.MsgInfo;
import com.ralvador.app.pairing.old.tools.IntentManager;

import java.util.List;
import java.util.Map;

/**
 * 消息列表页面
 */
public class MessageFragment extends BaseFragment {

    private AQuery aq;

    /**
     * 消息数据列表
     */
    private List<MsgInfo> list;

    /**
     * 所有消息类型
     */
    private Map<Integer, KVInfo> mapMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view, null);
        aq = new AQuery(view);

        MyApplication app = MyApplication.getInstance();
        // Type metadata is read from the application once, when the view is created; rows whose
        // type is missing from the map leave their icon and name views unset.
        mapMsg = app.mapMsg;

        return view;
    }

    /**
     * 刷新页面
     */
    @Override
    public void onResume() {
        super.onResume();
        // 刷新布局
        buildList();
    }

    /**
     * 获取消息列表
     */
    public List<MsgInfo> getType() {
        // Returns the current message list.
        return list;
    }

    /**
     * 设置消息列表
     */
    public void setList(List<MsgInfo> list) {
        this.list = list;

        // 判断aQuery是否已构造，防止setList()在onCreateView()之前调用
        if (aq != null) {
            buildList();
        }
    }

    /**
     * 构造消息列表
     */
    private void buildList() {
        // A null or empty list hides the list view and shows the empty-state layout; the adapter
        // below is still built either way.
        if (this.list == null || this.list.isEmpty()) {
            // 若消息列表为空，设置文字提示
            aq.id(R.id.list_view).visibility(View.GONE);
            aq.id(R.id.la_no_news).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.la_no_news).visibility(View.GONE);
            aq.id(R.id.list_view).visibility(View.VISIBLE);
        }

        // Each call creates a new adapter rather than updating the old one.
        BaseListAdapter<MsgInfo> adapter = new BaseListAdapter<MsgInfo>(mContext, this.list, R.layout.item_center_msg) {
            @Override
            public void getView(BaseViewHolder holder, int pos, List<MsgInfo> parent, MsgInfo item) {
                // 读取当前消息的类型信息
                if (mapMsg.get(item.messageType) != null) {
                    // The KVInfo for the type supplies the icon through its id and the label
                    // through its name.
                    holder.setImageView(R.id.li_img, mapMsg.get(item.messageType).id);
                    holder.setText(R.id.li_name, mapMsg.get(item.messageType).name);
                }

                holder.setText(R.id.li_content, item.messageTitle);
                holder.setText(R.id.li_date, item.gmtCreate);

                //读取状态标识，已读（隐藏）；未读（显示）
                holder.isVisible(R.id.point_msg_new, item.readStatus == 0);
            }
        };

        // position indexes straight into list, the same list the adapter was built from.
        aq.id(R.id.list_view).adapter(adapter).itemClicked((parent, view, position, id) -> {
            // 点击条目，跳转到该类型的消息列表
            IntentManager.getInstance().setIntentTo(mContext, MessageListActivity.class, list.get(position).messageType);
        });

    }

}
