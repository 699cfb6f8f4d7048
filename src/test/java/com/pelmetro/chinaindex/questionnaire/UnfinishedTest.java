/*
 * Checks the unfinished tab of MainActivity, where half-answered surveys are grouped by survey.
 * unfinishedList saves three answers through MainScreen: two of 101 and one of 102 on a frame
 * sample. It stamps their end times, selects the tab and returns its ExpandableListView, and
 * tabView and text read views back from that tab. The tests cover grouping, order, the total
 * count, continuing an answer into SurveyActivity with its saved choice, and deleting by long
 * press and through edit mode.
 */
package com.pelmetro.chinaindex.questionnaire;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.BaseActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.MainActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SurveyActivity;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The unfinished tab of MainActivity: surveys saved half-answered, listed by survey, continued and deleted. */
public class UnfinishedTest extends AppTestBase {
    private static final String SATISFACTION = "2024年物业服务满意度调查", FRAME = "阳光花园住户入户调查";

    @Test
    public void listedBySurveyAndContinueOpensTheSurveyWithItsAnswers() throws Exception {
        MainActivity main = MainScreen.open();
        ExpandableListView list = unfinishedList(main);
        // Three saved answers give a total of three in two groups. The 102 group comes first
        // because its answer ended last, and the 101 group holds the other two.
        assertEquals("共3份", text(tabView(main), R.id.tvTotalCount));
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        assertEquals(2, rows.getGroupCount());
        assertEquals(FRAME, text(rows.getGroupView(0, false, null, list), R.id.tvTitle));
        // The child row shows the property text built from the frame sample that
        // MainScreen.frameSample supplies.
        assertEquals("阳光花园    1号楼-1单元-301", text(rows.getChildView(0, 0, false, null, list), R.id.tvProperty));
        assertEquals(SATISFACTION, text(rows.getGroupView(1, false, null, list), R.id.tvTitle));
        assertEquals(2, rows.getChildrenCount(1));

        // Continue starts an activity for a result. That intent carries Survey_Status 1 and is
        // used directly to build the SurveyActivity.
        rows.getChildView(1, 0, false, null, list).findViewById(R.id.btnContinue).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(1, intent.getIntExtra("Survey_Status", 0));
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        View page = survey.findViewById(R.id.vp_question);
        assertEquals("Q1.您是否为本小区业主？[单选题]", text(page, R.id.tvQuestion));
        ListView options = (ListView) page.findViewById(R.id.listView);
        // The first option of Q1 shows the checked drawable and the second the unchecked one, so
        // the saved answer is loaded back into the page.
        assertEquals(R.drawable.option_checked, checkImage(options, 0));
        assertEquals(R.drawable.option_unchecked, checkImage(options, 1));
    }

    @Test
    public void longPressDeletesOneAndEditModeDeletesTheSelected() throws Exception {
        MainActivity main = MainScreen.open();
        ExpandableListView list = unfinishedList(main);
        // The framed 102 answer is taken before it is deleted, so its stored records can be looked
        // up afterwards.
        AnsweredSurvey framed = (AnsweredSurvey) list.getExpandableListAdapter().getChild(0, 0);

        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        // The listener is called directly with the first child's view of group 0. Flat position 1
        // is the slot right after that group's header.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
        assertEquals(FRAME + "还未完成，确认删除么？", MainScreen.message(MainScreen.latestDialog()));
        MainScreen.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("共2份", text(tabView(main), R.id.tvTotalCount));
        // Deleting one answer removes both the answered survey and its extracted sample data.
        assertNull(DBUtil.getInstance(app).getAnsweredSurvey(framed));
        assertNull(DBUtil.getInstance(app).getExtractedSampleDataFromDB(framed));

        ((BaseActivity) main).getToolbar().getMenu().performIdentifierAction(R.id.action_refresh, 0);
        View tab = tabView(main);
        assertTrue(tab.findViewById(R.id.llSelectAll).isShown());
        tab.findViewById(R.id.cbSelectAll).performClick();
        tab.findViewById(R.id.btnDelete).performClick();
        // Select all followed by Delete removes both remaining answers. The count reads zero, the
        // store holds no unfinished survey for the user, and Delete hides again.
        assertEquals("共0份", text(tab, R.id.tvTotalCount));
        assertTrue(DBUtil.getInstance(app).getUnfinishedSurvey(SimpleAppLike.getCurrentUser()).isEmpty());
        assertFalse(tab.findViewById(R.id.btnDelete).isShown());
    }

    /** Two half-answered 101s and a 102 on its frame sample, saved to unfinished; the tab that lists them. */
    private ExpandableListView unfinishedList(MainActivity main) throws Exception {
        for (AnsweredSurvey answered : new AnsweredSurvey[]{
                MainScreen.answer("101", null, null, "2024-06-01 10:00:01", "10101", null),
                MainScreen.answer("101", null, null, "2024-06-01 10:00:02", "10101", null),
                MainScreen.answer("102", MainScreen.frameSample(app), null, "2024-06-01 10:00:03", "10201", null)}) {
            // each left a second after the one before, as a user leaves them (the latest is listed first)
            answered.setDend(answered.getDstart());
            // Writes the end time just set. The saved ends are one second apart, in the order the
            // answers were made.
            DBUtil.getInstance(app).updateEndTime(answered);
        }
        // The tab is selected only after all three answers are saved, so its list loads them all.
        Fragment tab = MainScreen.select(main, MainScreen.UNFINISHED);
        return (ExpandableListView) tab.getView().findViewById(R.id.listView);
    }

    private static View tabView(MainActivity main) {
        return MainScreen.tab(main, MainScreen.UNFINISHED).getView();
    }

    private static int checkImage(ListView options, int position) {
        View option = options.getAdapter().getView(position, null, options);
        // Compares drawables by the resource id each was created from, which Robolectric's
        // drawable shadow records.
        return shadowOf(((ImageView) option.findViewById(R.id.iv_option_check)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
