/*
 * Drives survey 102's sample-frame screens under Robolectric: a login, the survey list's start
 * button opening SampleFloorActivity, a building cell opening SampleFloorListActivity, and status
 * marks submitted from that screen. Each test reaches its screen through openFloors and
 * openBuilding. It reads what is shown through buildings, rooms and row, then checks the database
 * or the repository against it. These helpers read only views that are already laid out, so every
 * read follows a waitUntil or a click that idles the main looper. One test swaps the static
 * repository field by reflection so the samples' download fails once and is retried.
 */
package com.pelmetro.chinaindex.questionnaire;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleDatas;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SampleFloorActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SampleFloorListActivity;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.pelmetro.chinaindex.questionnaire.SampleScreens.click;
import static com.pelmetro.chinaindex.questionnaire.SampleScreens.find;
import static com.pelmetro.chinaindex.questionnaire.SampleScreens.finished;
import static com.pelmetro.chinaindex.questionnaire.SampleScreens.fromSurveyList;
import static com.pelmetro.chinaindex.questionnaire.SampleScreens.rowWith;
import static com.pelmetro.chinaindex.questionnaire.SampleScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 102's sample frame as zhangsan works it: SampleFloorActivity's buildings, then one building's samples. */
public class SampleFrameTest extends AppTestBase {

    @Test
    public void samplesAreStoredAndShownAsATabPerPropertyAndACellPerBuilding() throws Exception {
        SampleFloorActivity floors = openFloors();
        DBUtil db = DBUtil.getInstance(app);
        // Counts are read from DBUtil rather than from the screen, so a download that only filled
        // the views and stored nothing would fail here.
        assertEquals(7, db.loadAllResearchStatus().size());
        assertEquals(8, db.getSurveyBySurveyId(SimpleAppLike.getCurrentUser(), "102").getExtractedsampledatas().size());
        TabLayout tabs = floors.findViewById(R.id.tabLayout);
        // One tab is drawn per property, and the frame's samples give a single property, whose
        // name is the tab's text.
        assertEquals(1, tabs.getTabCount());
        assertEquals("阳光花园", tabs.getTabAt(0).getText());
        // buildings() joins each cell's label and count, so "2号楼 2" is the cell labelled 2号楼 whose
        // count view reads 2.
        assertEquals(Arrays.asList("1号楼 2", "2号楼 2"), buildings(floors));

        SampleFloorListActivity building = openBuilding(floors, "2号楼");
        // find matches only shown text views, so the title must be visible and not merely set.
        assertNotNull(find(building.getWindow().getDecorView(), "阳光花园 2号楼"));
        // rooms() keeps only the rows that hold groupTvRoomNum, so this lists group rows and
        // ignores any child rows under them.
        assertEquals(Arrays.asList("2号楼-2单元-201(业主)", "2号楼-底商-101(业主)"), rooms(building));
    }

    @Test
    public void submittedMarksReachTheStandInAndSettledSamplesHide() throws Exception {
        SampleFloorActivity floors = openFloors();
        SampleFloorListActivity building = openBuilding(floors, "2号楼");
        View submit = building.findViewById(R.id.btnSubmitStatus);
        click(submit);
        // With nothing marked, submitting only shows this toast, and the toast is the proof that
        // nothing was sent.
        assertEquals("没有需要提交的标记", ShadowToast.getTextOfLatestToast());

        // 101 is marked 拒访 (the wheel's second status), which settles a main sample without substitutes.
        click(rowWith(building.findViewById(R.id.sampleExpendList), "2号楼-底商-101(业主)").findViewById(R.id.groupBtnSign));
        // The mark button opens a picker dialog; the first column under ll_picker_columns is the
        // status wheel.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) ((ViewGroup) picker.findViewById(R.id.ll_picker_columns)).getChildAt(0)).setValue(1);
        click(picker.findViewById(R.id.tv_picker_ok));
        assertEquals("标记成功", ShadowToast.getTextOfLatestToast());
        click(submit);
        // Submission completes asynchronously, so the test polls for the success toast before it
        // reads the list again.
        waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList("2号楼-2单元-201(业主)"), rooms(building));

        Reply<ExtractedSampleDatas> later = new Reply<>();
        // The samples are fetched again through the repository rather than the database, so the
        // check sees what the server recorded: only frame 20004 carries research status "4", and
        // each of the others "0".
        SimpleAppLike.getRepository().getExtractedSampleData(app, "102", later);
        for (ExtractedSampleData sample : later.await().value.getExtractedSampleDatas()) {
            assertEquals(sample.getSamplesframeid().equals("20004") ? "4" : "0", sample.getResearchstatus());
        }
        building.onBackPressed();
        // finished hands the list screen's result back to the floors screen; the grid then shows
        // 2号楼's count drop from 2 to 1.
        finished(floors, building);
        assertEquals(Arrays.asList("1号楼 2", "2号楼 1"), buildings(floors));
    }

    private SampleFloorActivity openFloors() throws Exception {
        Reply.loginOld(app, "zhangsan", "Zs@2024");
        SampleFloorActivity floors = fromSurveyList("阳光花园住户入户调查", R.id.btnStart, SampleFloorActivity.class);
        // gridView exists only once the screen's content is in place, so its presence marks that
        // loading is done.
        waitUntil(() -> floors.findViewById(R.id.gridView) != null);
        return floors;
    }

    private static SampleFloorListActivity openBuilding(SampleFloorActivity floors, String name) throws Exception {
        GridView grid = floors.findViewById(R.id.gridView);
        View cell = rowWith(grid, name);
        // The cell's index among the grid's laid-out children is passed as the clicked item's
        // position.
        grid.performItemClick(cell, grid.indexOfChild(cell), 0);
        // started asserts that the intent targets SampleFloorListActivity, then builds that
        // activity from the intent.
        return started(floors, SampleFloorListActivity.class);
    }

    /** Each building's cell as "label count". */
    private static List<String> buildings(SampleFloorActivity floors) {
        ViewGroup grid = floors.findViewById(R.id.gridView);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Label, then count, joined by one space: a cell with "1号楼" and "2" gives "1号楼 2".
            cells.add(((TextView) cell.findViewById(R.id.textView)).getText() + " " + ((TextView) cell.findViewById(R.id.count)).getText());
        }
        return cells;
    }

    /** The main samples 全部样本 lists. */
    private static List<String> rooms(SampleFloorListActivity building) {
        ViewGroup list = building.findViewById(R.id.sampleExpendList);
        List<String> rooms = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView room = list.getChildAt(i).findViewById(R.id.groupTvRoomNum);
            // Child rows have no groupTvRoomNum, so the lookup returns null for them and they are
            // skipped.
            if (room != null) {
                rooms.add(room.getText().toString());
            }
        }
        return rooms;
    }

    @Test
    public void samplesWhoseDownloadFailedAreDownloadedOnTheNextVisit() throws Exception {
        Reply.loginOld(app, "zhangsan", "Zs@2024");
        // the network fails the samples' download (not the extraction time's request) on the first visit
        Repository repository = SimpleAppLike.getRepository();
        Field field = SimpleAppLike.class.getDeclaredField("sRepository");
        field.setAccessible(true);
        // The proxy forwards every Repository call to the real repository except
        // getExtractedSampleData, which answers at once through its third argument, the callback,
        // with the network failure.
        field.set(null, Proxy.newProxyInstance(Repository.class.getClassLoader(), new Class<?>[]{Repository.class}, (proxy, method, args) -> {
            if (method.getName().equals("getExtractedSampleData")) {
                ((Repository.Callback<?>) args[2]).failure("网络连接失败");
                return null;
            }
            return method.invoke(repository, args);
        }));
        fromSurveyList("阳光花园住户入户调查", R.id.btnStart, SampleFloorActivity.class);
        waitUntil(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));

        // Putting the real repository back makes the second visit download normally; seeing both
        // buildings proves the failed download was not recorded as done.
        field.set(null, repository);
        SampleFloorActivity floors = fromSurveyList("阳光花园住户入户调查", R.id.btnStart, SampleFloorActivity.class);
        waitUntil(() -> floors.findViewById(R.id.gridView) != null);
        assertEquals(Arrays.asList("1号楼 2", "2号楼 2"), buildings(floors));
    }

    @Test
    public void anExecutableRowThatShowedARevisitTimeShowsNoneForTheSampleAfterIt() throws Exception {
        SampleFloorListActivity building = openBuilding(openFloors(), "2号楼");
        ((TabLayout) building.findViewById(R.id.sampleTabLayout)).getTabAt(1).select();
        ListView list = building.findViewById(R.id.enableSampleList);
        sign(list, 1, 4); // 101 再次约访, with the time of the next visit
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_time_ok));
        // After the time dialog is confirmed, row 1 (101) shows its revisit time.
        assertTrue(row(list, 1).findViewById(R.id.tvTime).isShown());
        sign(list, 2, 3); // 202 无人在家
        sign(list, 0, 1); // 201 拒访, which leaves the list once submitted
        click(building.findViewById(R.id.btnSubmitStatus));
        waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

        // 201 was row 0 and leaves once submitted, so 101 moves to row 0 and 202 to row 1. Row 1
        // must now show 202's own status and no time, even though this position showed 101's time
        // before.
        View second = row(list, 1);
        assertEquals("2号楼-2单元-202(业主)", ((TextView) second.findViewById(R.id.tvRoomNum)).getText().toString());
        assertEquals("无人在家", ((TextView) second.findViewById(R.id.tvSign)).getText().toString());
        assertFalse(second.findViewById(R.id.tvTime).isShown());
    }

    /** The sign button of a row of the executable samples, and the status at this place of the wheel. */
    private static void sign(ListView list, int position, int status) {
        click(row(list, position).findViewById(R.id.btnSign));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) ((ViewGroup) picker.findViewById(R.id.ll_picker_columns)).getChildAt(0)).setValue(status);
        click(picker.findViewById(R.id.tv_picker_ok));
    }

    private static View row(ListView list, int position) {
        // populateItems makes Robolectric lay out the ListView's rows from its adapter; without it
        // getChildAt can return null for rows never drawn.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }
}
