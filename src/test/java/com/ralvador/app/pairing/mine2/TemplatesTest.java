/*
 * Exercises the template download screen opened from the Mine header. tapTemplate taps a child row
 * of the expandable category list, and each outcome is checked as a dialog, a file under
 * StorageHelper.sCurDir, or a started intent. The first test grants storage permissions before the
 * tap and follows a download through to a view intent. The second unmounts external storage, and
 * the third taps a locked category; each checks that the template does not reach the user.
 */
package com.ralvador.app.pairing.mine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ExpandableListView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.DownLoadActivity;
import com.ralvador.app.pairing.old.tools.StorageHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Download a document template from the Mine tab, and open the saved file. */
public class TemplatesTest extends MineTest {

    /** Taps a template (a child row) of the category list. */
    private static void tapTemplate(DownLoadActivity a, int category, int template) {
        // The row is built by the adapter for the given group and child, with no recycled view,
        // and clicked directly. The category does not need to be expanded first, and idleFor(50)
        // lets the posted click work run.
        ExpandableListView list = a.findViewById(R.id.exlistview);
        list.getExpandableListAdapter().getChildView(category, template, false, null, list).performClick();
        idleFor(50);
    }

    @Test
    public void templateIsDownloadedAndOpened() throws Exception {
        openMine("13806000061", 1);
        DownLoadActivity templates = fromHeader(R.id.tv_download);
        awaitText(templates, "学术会议表格");
        assertTrue(texts(templates), texts(templates).contains("学术会议签到表.csv"));

        // Storage permissions are granted before the tap; without them the tap shows the 存储权限申请
        // tip, as aMissingStorageCardIsReported shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Remembers the previous dialog, so the wait below succeeds only on a new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        tapTemplate(templates, 0, 0);
        // Waits up to 10000 ms for a new, showing dialog whose text contains 下载成功.
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("下载成功"), 10000);
        File saved = new File(StorageHelper.sCurDir, "学术会议签到表.csv");
        assertTrue(saved.getPath(), saved.isFile());
        // The saved bytes are read as UTF-8 and must begin with the CSV header row.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).startsWith("序号,姓名,单位"));

        // open it: a viewer is asked for the file
        drainStarted();
        // The success dialog's commit button opens the saved file.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data is a content URI under the app's fileProvider authority, not a plain file path.
        assertTrue(String.valueOf(view.getData()), String.valueOf(view.getData()).startsWith("content://com.ralvador.app.pairing.fileProvider/"));
        // Without the read-grant flag, the viewing app could not open the content URI.
        assertTrue("the viewer may read it", (view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aMissingStorageCardIsReported() {
        openMine("13806000063", 1);
        DownLoadActivity templates = fromHeader(R.id.tv_download);
        awaitText(templates, "学术会议表格");
        // The storage is unmounted only after the list has loaded, so only the tap meets the
        // missing card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Dialog before = ShadowDialog.getLatestDialog();
        tapTemplate(templates, 0, 0);
        Dialog tip = ShadowDialog.getLatestDialog();
        // The tap shows a new dialog, the storage permission tip.
        assertTrue(tip != before && texts(tip.getWindow().getDecorView()).contains("存储权限申请"));
        click(tip.findViewById(R.id.btn_commit));
        // Confirming the tip leads to the SD-card read failure toast, and the screen stays open.
        awaitToast("SD卡读取失败");
        assertTrue(!templates.isFinishing());
    }

    @Test
    public void lockedTemplatesAskForTheAcademicService() {
        openMine("13806000062", 1);
        DownLoadActivity templates = fromHeader(R.id.tv_download);
        awaitText(templates, "学术服务资料");
        // Group 1 is the 学术服务资料 category awaited above, and its first template is locked.
        tapTemplate(templates, 1, 0);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(texts(tip.getWindow().getDecorView()), texts(tip.getWindow().getDecorView()).contains("申请学术服务后可免费下载"));
        // No file is written for a locked template.
        assertTrue(!new File(StorageHelper.sCurDir, "学术服务执行手册.txt").exists());
    }
}
