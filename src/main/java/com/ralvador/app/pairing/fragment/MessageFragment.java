/*
 * Shows a list of message summaries supplied from outside through setList, or an empty-state
 * layout when there are none. The list is rebuilt on every onResume, and also on every setList
 * once the view exists. Each row looks up its icon and display name in the application-wide mapMsg
 * by messageType. Tapping a row opens MessageListActivity for that row's messageType.
 */
package com.ralvador.app.pairing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.activity.MessageListActivity;
import com.ralvador.app.pairing.base.BaseFragment;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.KVInfo;
import com.ralvador.app.pairing.bean.MsgInfo;
import com.ralvador.app.pairing.tools.IntentManager;

import java.util.List;
import java.util.Map;

public class MessageFragment extends BaseFragment {

    private List<MsgInfo> list;
    /**
     * Shared map from messageType to icon resource id and display name, taken from the application
     * in onCreateView.
     */
    private Map<Integer, KVInfo> mapMsg;

    public MessageFragment() {
    }

    private AQuery aq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view, null);
        aq = new AQuery(view);
        mapMsg = MyApplication.getInstance().mapMsg;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        buildList();
    }

    /**
     * Returns the current message list, despite the name.
     */
    public List<MsgInfo> getType() {
        return list;
    }

    public void setList(List<MsgInfo> list) {
        this.list = list;

        // aq is created in onCreateView, so a list set before the view exists is only stored and
        // gets drawn on the next onResume.
        if (aq != null)
            buildList();
    }

    /**
     * A new adapter and click listener are created on every call, so the list always reflects the
     * current list field; a null list shows the empty layout.
     */
    private void buildList() {
        if (list == null || list.isEmpty()) {
            aq.id(R.id.list_view).visibility(View.GONE);
            aq.id(R.id.la_no_news).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.la_no_news).visibility(View.GONE);
            aq.id(R.id.list_view).visibility(View.VISIBLE);
        }

        BaseListAdapter<MsgInfo> adapter = new BaseListAdapter<MsgInfo>(mContext, list, R.layout.item_center_msg) {
            @Override
            public void getView(BaseViewHolder holder, int i, List<MsgInfo> list, MsgInfo item) {

                // Types missing from mapMsg keep whatever icon and name the recycled row already
                // had; only the title, date and unread dot are always set.
                if (mapMsg.get(item.messageType) != null) {
                    holder.setImageView(R.id.li_img, mapMsg.get(item.messageType).id);
                    holder.setText(R.id.li_name, mapMsg.get(item.messageType).name);
                }

                holder.setText(R.id.li_content, item.messageTitle);
                holder.setText(R.id.li_date, item.gmtCreate);
                // The new-message dot shows only when readStatus is 0.
                holder.isVisible(R.id.point_msg_new, item.readStatus == 0);
            }
        };
        aq.id(R.id.list_view).adapter(adapter).itemClicked((adapterView, view, i, l) -> {
            IntentManager.getInstance().setIntentTo(mContext, MessageListActivity.class, list.get(i).messageType);
        });
    }

}
