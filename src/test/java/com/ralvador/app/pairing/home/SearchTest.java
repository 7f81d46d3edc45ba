/*
 * Checks the Home search box for both roles. Opening it from MainFragment must start
 * SearchServiceActivity. Submitting a keyword finishes that screen and leaves the Find tab's
 * RequireRoomFragment visible, with its keyword field filled and its list narrowed to the matching
 * requirement. The history is then checked: its entry re-runs the search, it starts empty for a
 * new user, gains an entry after a search, and stays empty after the delete button clears it.
 */
package com.ralvador.app.pairing.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garleria.base.widget.swipe.SwipeRecyclerView;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.newest.ui.fragment.MainFragment;
import com.ralvador.app.pairing.newest.ui.fragment.RequireRoomFragment;
import com.ralvador.app.pairing.old.activity.SearchServiceActivity;

import org.junit.Test;

/** Search by keyword from Home; the Find tab opens filtered by it, and the keyword joins the role's history. */
public class SearchTest extends HomeTestBase {

    private static SearchServiceActivity openSearch(NewMainActivity main) {
        // The search box lives in MainFragment's view; the started intent is checked before the
        // screen is opened from it.
        click(fragment(main, MainFragment.class).getView().findViewById(R.id.cl_search_container));
        Intent i = awaitStarted(5000);
        assertEquals(SearchServiceActivity.class.getName(), i.getComponent().getClassName());
        return open(i);
    }

    private static void search(SearchServiceActivity s, String word) {
        // Submits the word from the search field, then lets the resulting screen change settle.
        pressSearch(s.findViewById(R.id.et_search), word);
        idleFor(60);
    }

    @Test
    public void keywordOpensFindFilteredAndIsKeptInHistory() {
        // One demand side with two requirements; only the second should match the keyword.
        shop("13802000201", 2, "康泰药业");
        requirement("13802000201", "阿莫西林胶囊", "康泰制药", "学术会议");
        requirement("13802000201", "布洛芬缓释片", "康泰制药", "科室会");
        signedIn("13802000202", PWD, 1);
        NewMainActivity main = home();

        SearchServiceActivity search = openSearch(main);
        assertEquals("搜产品/药械上市许可持有人", ((EditText) search.findViewById(R.id.et_search)).getHint().toString());
        search(search, "布洛芬");
        // Submitting finishes the search screen rather than showing results in it.
        assertTrue(search.isFinishing());

        RequireRoomFragment find = fragment(main, RequireRoomFragment.class);
        assertEquals(View.VISIBLE, find.getView().getVisibility());
        assertEquals("布洛芬", ((EditText) find.getView().findViewById(R.id.et_keywords)).getText().toString());
        RecyclerView list = ((SwipeRecyclerView) find.getView().findViewById(R.id.rv_list)).getRecyclerView();
        // Exactly one row, both in the adapter and bound, shows that the other requirement was
        // filtered out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertTrue(visibleTexts(list).contains("布洛芬缓释片"));

        // the keyword is in this role's history; picking it searches again
        main.findViewById(R.id.index_main).performClick();
        idleFor(60);
        SearchServiceActivity again = openSearch(main);
        RecyclerView history = again.findViewById(R.id.recycle_view);
        waitFor(() -> history.getChildCount() == 1);
        // History rows are numbered from 1.
        assertTrue(visibleTexts(history).contains("1.布洛芬"));
        ((EditText) find.getView().findViewById(R.id.et_keywords)).setText("");
        click(history.getChildAt(0));
        assertTrue(again.isFinishing());
        assertEquals("布洛芬", ((EditText) find.getView().findViewById(R.id.et_keywords)).getText().toString());
    }

    @Test
    public void historyIsKeptPerRoleAndCanBeCleared() {
        // A role 2 user with no earlier searches gets a different hint, and tv_no_data marks the
        // empty history.
        signedIn("13802000203", PWD, 2);
        NewMainActivity main = home();
        SearchServiceActivity s = openSearch(main);
        assertEquals("搜服务商", ((EditText) s.findViewById(R.id.et_search)).getHint().toString());
        assertEquals(View.VISIBLE, s.findViewById(R.id.tv_no_data).getVisibility());
        search(s, "学术推广");

        // The earlier screen finished on submit, so a fresh one is opened, and its history now
        // holds the keyword.
        SearchServiceActivity again = openSearch(main);
        assertEquals(View.GONE, again.findViewById(R.id.tv_no_data).getVisibility());
        // img_delete clears the history and brings back the empty view at once.
        click(again, R.id.img_delete);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_no_data).getVisibility());
        // Finishing and reopening shows the clear was stored, not only displayed.
        again.finish();
        SearchServiceActivity third = openSearch(main);
        assertEquals(View.VISIBLE, third.findViewById(R.id.tv_no_data).getVisibility());
    }
}
