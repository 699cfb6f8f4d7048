package com.pelmetro.chinaindex.questionnaire;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.events.action.AnswerAction;
import com.pelmetro.chinaindex.questionnaire.events.action.QuestionManager;
import com.pelmetro.chinaindex.questionnaire.events.entity.Answer;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredQuestion;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleDatas;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDataDistribution;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDataDistributions;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.MainActivity;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/** The old login's home (MainActivity) and the surveys zhangsan answers on it, for the list, upload and settings tests. */
final class MainScreen {
    static final int SURVEYS = 0, UNFINISHED = 1, UNUPLOADED = 2, SETTINGS = 3;

    private MainScreen() {
    }

    /** zhangsan after the old login, on MainActivity once its survey tab has synced and listed his three surveys. */
    static MainActivity open() throws Exception {
        final MainActivity main = AppTestBase.openMain("zhangsan", "Zs@2024");
        AppTestBase.waitUntil(() -> ((ListView) tab(main, SURVEYS).getView().findViewById(R.id.listView)).getCount() == 3);
        return main;
    }

    /** The fragment a tab shows, selected as the user taps it. */
    static Fragment select(MainActivity main, int position) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return tab(main, position);
    }

    static Fragment tab(MainActivity main, int position) {
        return main.getSupportFragmentManager().findFragmentByTag("main_tab_" + position);
    }

    static SurveyInfo survey(String surveyId) {
        return DBUtil.getInstance(null).getSurveyBySurveyId(SimpleAppLike.getCurrentUser(), surveyId);
    }

    /** The first sample of 102's frame, kept as SampleFloorActivity keeps the samples it downloads. */
    static ExtractedSampleData frameSample(Application app) throws Exception {
        Reply<ExtractedSampleDatas> samples = new Reply<>();
        SimpleAppLike.getRepository().getExtractedSampleData(app, "102", samples);
        List<ExtractedSampleData> list = samples.await().value.getExtractedSampleDatas();
        for (ExtractedSampleData sample : list) {
            sample.setSurveyInfo(survey("102"));
        }
        DBUtil.getInstance(app).saveExtractedSampleDatas(list);
        return list.get(0);
    }

    /** The first shop of 103, kept as MysterySampleActivity keeps the distribution it downloads. */
    static SampleDataDistribution mysteryShop(Application app) throws Exception {
        Reply<SampleDataDistributions> distributions = new Reply<>();
        SimpleAppLike.getRepository().getSampleDataDistribution(app, "103", distributions);
        List<SampleDataDistribution> list = distributions.await().value.getSampleDataDistribution();
        for (SampleDataDistribution distribution : list) {
            distribution.setSurveyInfo(survey("103"));
        }
        DBUtil.getInstance(app).saveSampleDataDistribution(list);
        return list.get(0);
    }

    /**
     * A new survey's first answer as SurveyActivity / MysteryQuestionActivity hand it to their
     * QuestionManager: it saves the answered survey (linked to its sample) and the answer.
     * Each survey needs its own begin time, which DBUtil keys answered surveys by.
     */
    @SuppressWarnings("unchecked")
    static AnsweredSurvey answer(String surveyId, ExtractedSampleData sample, SampleDataDistribution shop, String beginTime,
                                 String questionId, Option option) {
        QuestionManager manager = new QuestionManager.Builder(SimpleAppLike.getContext()).surveyInfo(survey(surveyId))
                .surveyStatus(0).smsId(UUID.randomUUID().toString()).beginTime(beginTime)
                .extractedSampleData(sample).sampleDataDistribution(shop).setErrorListener(new QuestionManager.NextQuestionListener() {
                    @Override
                    public void surveyComplete(String str) {
                    }

                    @Override
                    public void questionsChange(Map<String, List<Question>> questions) {
                    }

                    @Override
                    public void answerQuestionsChange(List<AnsweredQuestion> answeredQuestions, boolean back) {
                    }
                }).build();
        Question question = DBUtil.getInstance(null).getQuestion2Check(questionId);
        for (Question listed : manager.getQuestions("0")) {
            question = listed.getQuestionid().equals(questionId) ? listed : question;
        }
        manager.resetCurrentIndex(question);
        List<Answer> answers = (List<Answer>) AnswerAction.buildAnswers(question, Collections.singletonList(
                option != null ? option : question.getOptions().get(0))).getParcelableArrayList("answerlist").get(0);
        manager.handleChange(answers, "0");
        return manager.getAnsweredSurvey();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks a button of the latest (support or platform) alert dialog. */
    static void clickDialogButton(int which) {
        Dialog dialog = latestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
