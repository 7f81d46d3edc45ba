/*
 * Checks how the Mine header switches the default business entity. It covers choosing another
 * entity in the list dialog, closing the list without choosing, and the header dropping out of
 * BusinessManager's listeners when its main screen is destroyed. Entities are seeded with
 * addEntity, which leaves the last one added as the default, and results are read back from the
 * store's shop records, matched by entityId.
 */
package com.ralvador.app.pairing.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.dialog.BusinessListDialog;
import com.ralvador.app.pairing.old.manager.BusinessManager;
import com.ralvador.app.pairing.old.view.MineHeaderView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Switch the default business entity from the Mine header's entity name. */
public class DefaultEntityTest extends MineTest {

    @Test
    public void theChosenEntityBecomesTheDefaultAndGivesItsIdentity() {
        String phone = "13805000031";
        signedIn(phone, PASSWORD, 1);
        JsonObject mah = addEntity(phone, "上市许可持有人甲", 2);
        // cbo is added last, so addEntity sets mah's isDefault to 0 and makes cbo the default that
        // the header shows.
        JsonObject cbo = addEntity(phone, "综合服务商乙", 1);
        openMine(phone, 1);
        idleUntil(() -> "综合服务商乙".equals(text(header, R.id.tv_company)), 10000);
        // CBO follows from the default entity's userType 1.
        assertEquals("CBO", text(header, R.id.tv_mine_type));

        click(header, R.id.tv_company);
        Dialog list = awaitDialog(null);
        assertTrue(list instanceof BusinessListDialog);
        RecyclerView rows = list.findViewById(R.id.rv_list);
        idleUntil(() -> rows.getChildCount() == 2, 10000);
        // iv_check marks the current default. Rows are found by title rather than by a fixed
        // position, because their order is the adapter's.
        assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(indexOf(rows, "综合服务商乙")).itemView.findViewById(R.id.iv_check).getVisibility());
        rows.findViewHolderForAdapterPosition(indexOf(rows, "上市许可持有人甲")).itemView.performClick();

        idleUntil(() -> !list.isShowing() && "上市许可持有人甲".equals(text(header, R.id.tv_company)), 10000);
        idleUntil(() -> "MAH".equals(text(header, R.id.tv_mine_type)), 10000);
        // The switch is stored on the server: the isDefault flags swap, and the user's userType
        // becomes the new default's 2.
        assertEquals(1, entityById(mah).get("isDefault").getAsInt());
        assertEquals(0, entityById(cbo).get("isDefault").getAsInt());
        assertEquals(2, user(phone).get("userType").getAsInt());
    }

    @Test
    public void closingTheListChangesNothing() {
        String phone = "13805000032";
        signedIn(phone, PASSWORD, 1);
        JsonObject only = addEntity(phone, "唯一主体", 1);
        openMine(phone, 1);
        idleUntil(() -> "唯一主体".equals(text(header, R.id.tv_company)), 10000);
        click(header, R.id.tv_company);
        Dialog list = awaitDialog(null);
        // The first tap hides only ll_container, and a tap on fl_container around it then
        // dismisses the dialog.
        click(list.getWindow().getDecorView(), R.id.iv_close); // hides the list, the dialog stays
        assertEquals(View.GONE, list.findViewById(R.id.ll_container).getVisibility());
        click(list.getWindow().getDecorView(), R.id.fl_container);
        assertFalse(list.isShowing());
        // The only entity keeps isDefault 1, because no row was chosen.
        assertEquals(1, entityById(only).get("isDefault").getAsInt());
    }

    @Test
    public void aClosedMainScreenLeavesNoHeaderToTellOfEntityChanges() {
        openMine("13805000033", 1);
        // A second NewMainActivity is built and set up on its own, so that its destruction can be
        // observed.
        ActivityController<NewMainActivity> again = Robolectric.buildActivity(NewMainActivity.class).setup();
        again.get().findViewById(R.id.index_mine).performClick();
        idleFor(300);
        MineHeaderView closed = find(again.get().getWindow().getDecorView(), MineHeaderView.class);
        // onBusinessChangeds is read by reflection from BusinessManager's instance. The list
        // object itself is kept, so the later removal shows in it.
        List<?> told = ReflectionHelpers.getField(BusinessManager.getInstance(), "onBusinessChangeds");
        assertTrue(told.contains(closed));
        again.pause().stop().destroy();
        idleFor(50);
        assertFalse(told.contains(closed));
    }

    /**
     * Positions come from the child views, so only rows currently laid out are searched; a name
     * found in none of them fails the test.
     */
    private static int indexOf(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++)
            if (name.equals(text(rows.getChildAt(i), R.id.tv_title))) return rows.getChildAdapterPosition(rows.getChildAt(i));
        throw new AssertionError("no row " + name);
    }

    private static JsonObject entityById(JsonObject e) {
        // The record is looked up again in the store by entityId, so the assertions see the state
        // after the app's requests.
        return server.store().first("shop", x -> x.get("entityId").equals(e.get("entityId")));
    }
}
