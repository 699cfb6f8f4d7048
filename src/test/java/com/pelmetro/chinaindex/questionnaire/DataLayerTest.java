/*
 * Checks how DBUtil stores and reads back survey templates, answers, statuses and roles. Each test
 * first runs an old-style login and then a survey list sync. The sync builds Survey objects from
 * the downloads that RepositoryTest parses and saves all of them with one
 * saveNewUserTemplateSurvey call. AppTestBase deletes the database file and nulls DBUtil's statics
 * before each test, so every count asserted here is absolute and counts only rows made in this
 * test. Answers are written the way the answering screen writes them, through AnswerAction and
 * AnsweredSurveyAction, and then read back through DBUtil's list queries.
 */
package com.pelmetro.chinaindex.questionnaire;

import android.os.Bundle;

import com.google.gson.Gson;

import com.pelmetro.chinaindex.questionnaire.events.action.AnswerAction;
import com.pelmetro.chinaindex.questionnaire.events.action.AnsweredSurveyAction;
import com.pelmetro.chinaindex.questionnaire.events.entity.Answer;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredQuestion;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleDatas;
import com.pelmetro.chinaindex.questionnaire.events.entity.Login;
import com.pelmetro.chinaindex.questionnaire.events.entity.LogicDimension;
import com.pelmetro.chinaindex.questionnaire.events.entity.MatrixIndexOption;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;
import com.pelmetro.chinaindex.questionnaire.events.entity.OptionsRelation;
import com.pelmetro.chinaindex.questionnaire.events.entity.Port;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.entity.Questions;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDataDistribution;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDataDistributions;
import com.pelmetro.chinaindex.questionnaire.events.entity.Survey;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfos;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveysRole;
import com.pelmetro.chinaindex.questionnaire.events.entity.UserInfo;
import com.pelmetro.chinaindex.questionnaire.utils.DateUtil;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import org.junit.Before;
import org.junit.Test;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import de.greenrobot.dao.AbstractDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** DBUtil as the survey list, the answering screens and the pending lists use it, fed from the stand-in. */
public class DataLayerTest extends AppTestBase {
    /**
     * AppTestBase nulls DBUtil's instance, so this holds a helper created for this test's
     * application and its fresh database.
     */
    private DBUtil db;
    /**
     * The user that the login stored, read after the sync so that the templates it owns exist.
     */
    private UserInfo user;

    /** zhangsan logged in with the old login and his surveys synced. */
    @Before
    public void loginAndSync() throws Exception {
        // Taken before the login so the same helper serves the login, the sync and the test body.
        db = DBUtil.getInstance(app);
        Reply.loginOld(app, "zhangsan", "Zs@2024");
        syncSurveys();
        // Read from SimpleAppLike, where loginOld leaves the logged-in user.
        user = SimpleAppLike.getCurrentUser();
    }

    /**
     * Reads template 101 back field by field, then reads 103 through its logic dimension and
     * ports, then reads a saved answer.
     */
    @Test
    public void downloadedTemplateAndAnsweredSurveyAreReadBack() throws Exception {
        assertEquals("1001", user.getUserid());
        assertEquals(3, db.getAllTemplateSurveys(user).size());

        SurveyInfo satisfaction = db.getSurveyBySurveyId(user, "101");
        List<Question> questions = db.getQuestionsFromDB(satisfaction);
        List<String> types = new ArrayList<>();
        for (Question question : questions) {
            types.add(question.getIquestiontype());
        }
        // The order shows that getQuestionsFromDB returns questions in download order, with the
        // types 50 and 51 last.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "50", "51"), types);
        Question first = questions.get(0);
        assertEquals("您是否为本小区业主？", first.getTitle());
        assertEquals("否", first.getOptions().get(1).getOptiontitle());
        // The first question's logic has skip type "2" and fires on option 1010102, the second
        // option. Option ids here are the question id plus two digits: 10101 and 01 give 1010101.
        assertEquals("2", first.getLogics().get(0).getSkiptype());
        assertEquals("1010102", first.getLogics().get(0).getLogicparameters().get(0).getSelectanswer());
        // The fourth option of the second question carries two nest options and one nest question,
        // and the nest question is read through the option.
        Option other = questions.get(1).getOptions().get(3);
        assertEquals(2, other.getNestoptions().size());
        assertEquals(1, db.getNestquestionFromDB(other).size());
        // Index 8 is the question of type "50", stored with two matrix indexes.
        assertEquals(2, questions.get(8).getMatrixindexes().size());

        SurveyInfo mystery = db.getSurveyBySurveyId(user, "103");
        // Template 103 keeps its questions under logic dimensions. The first dimension, item
        // 1030101, holds 5 questions.
        LogicDimension dimension = db.getLogicDimensions(mystery.getId()).get(0);
        assertEquals("1030101", dimension.getItem());
        assertEquals(5, db.getQuestionsFromDB(dimension).size());
        List<String> ports = new ArrayList<>();
        for (Port port : db.findPortBySurveyInfoId(mystery)) {
            ports.add(port.getName());
        }
        assertEquals(Arrays.asList("接待服务", "环境展示"), ports);
        // The port lookup takes the template's row id as a string, hence the + "".
        assertEquals(3, db.getPortQuestionByPortName("接待服务", mystery.getId() + "").size());

        // A single answer is enough to create one unfinished AnsweredSurvey. It is linked to the
        // template by its row id, not by the survey id "101".
        answer(satisfaction, first, first.getOptions().get(0));
        List<AnsweredSurvey> unfinished = db.getUnfinishedSurvey(user);
        assertEquals(1, unfinished.size());
        assertEquals(satisfaction.getId(), unfinished.get(0).getSurveyinfo_id());
        List<AnsweredQuestion> answeredQuestions = db.getAnsweredQuestions(unfinished.get(0));
        assertEquals("10101", answeredQuestions.get(0).getQuestionid());
        // The stored answer keeps the chosen option's id, 1010101, under question 10101.
        assertEquals("1010101", db.getAnswersFromDB(answeredQuestions.get(0)).get(0).getOptionid());
    }

    /**
     * Status "1" moves an answered survey from the unfinished list to the not-uploaded list.
     * Status "2" with its sms id takes it off both lists, and updateUploadTotalCount then raises
     * the template's upload total.
     */
    @Test
    public void anAnsweredSurveyMovesFromUnfinishedToUnuploadedToUploaded() throws Exception {
        SurveyInfo satisfaction = db.getSurveyBySurveyId(user, "101");
        Question first = db.getQuestionsFromDB(satisfaction).get(0);
        AnsweredSurvey answered = answer(satisfaction, first, first.getOptions().get(0));
        // Freshly answered: one unfinished, none waiting to upload.
        assertLists(user, 1, 0);

        // SurveyActivity: "save to pending upload".
        db.updateStauts(answered, "1", "");
        assertLists(user, 0, 1);
        // Only surveys still waiting to upload are counted here, so this is 1 now and 0 after
        // status "2".
        assertEquals(1, db.getSurveysBySurveyId("101", user).size());

        // UploadHelp after the server took it.
        db.updateStauts(answered, "2", answered.getSmsid());
        db.updateUploadTotalCount(app, answered);
        assertLists(user, 0, 0);
        assertEquals(0, db.getSurveysBySurveyId("101", user).size());
        // The template is read again from the database, so the total of "1" shows the count was
        // written to its row.
        assertEquals("1", db.getSurveyBySurveyId(user, "101").getUploadtotal());
    }

    /**
     * Gives templates 102 and 103 samples and 101 an answer. Deleting 101 must leave the other two
     * whole, and deleting all three must empty every table except the user, answer and status
     * tables.
     */
    @Test
    public void deletingATemplateRemovesAllItOwns() throws Exception {
        SurveyInfo satisfaction = db.getSurveyBySurveyId(user, "101");
        SurveyInfo frame = db.getSurveyBySurveyId(user, "102");
        SurveyInfo mystery = db.getSurveyBySurveyId(user, "103");
        // The samples as SampleFloorActivity and MysterySampleActivity keep them.
        Reply<ExtractedSampleDatas> samples = new Reply<>();
        SimpleAppLike.getRepository().getExtractedSampleData(app, "102", samples);
        for (ExtractedSampleData sample : samples.await().value.getExtractedSampleDatas()) {
            // The link to the template is set on each sample before saving, so the saved rows
            // belong to template 102 and are counted through frame below.
            sample.setSurveyInfo(frame);
        }
        db.saveExtractedSampleDatas(samples.value.getExtractedSampleDatas());
        Reply<SampleDataDistributions> distributions = new Reply<>();
        SimpleAppLike.getRepository().getSampleDataDistribution(app, "103", distributions);
        for (SampleDataDistribution distribution : distributions.await().value.getSampleDataDistribution()) {
            distribution.setSurveyInfo(mystery);
        }
        db.saveSampleDataDistribution(distributions.value.getSampleDataDistribution());
        Question first = db.getQuestionsFromDB(satisfaction).get(0);
        answer(satisfaction, first, first.getOptions().get(0));

        // 101 is gone while 103's two ports, its dimension's 5 questions and 102's samples are
        // unchanged.
        db.deleteTemplateSurvey(satisfaction);
        assertNull(db.getSurveyBySurveyId(user, "101"));
        assertEquals(2, db.getAllTemplateSurveys(user).size());
        assertEquals(2, db.findPortBySurveyInfoId(mystery).size());
        assertEquals(5, db.getQuestionsFromDB(db.getLogicDimensions(mystery.getId()).get(0)).size());
        assertEquals(samples.value.getExtractedSampleDatas().size(), frame.getExtractedsampledatas().size());
        // Its unfinished answers leave the list (UnFinishedFragment).
        List<AnsweredSurvey> unfinished = db.getUnfinishedSurvey(user);
        db.hideSurveysWhenSurveyInfoPause(unfinished);
        assertTrue(unfinished.isEmpty());

        db.deleteTemplateSurvey(frame);
        db.deleteTemplateSurvey(mystery);
        // Tables that template deletion does not touch: the user, the answered surveys with their
        // questions and answers, and the two status tables.
        List<String> kept = Arrays.asList("USER_INFO", "ANSWERED_SURVEY", "ANSWERED_QUESTION", "ANSWER",
                "RESEARCH_STATUS", "MYSTERY_STATUS");
        for (AbstractDao<?, ?> dao : SimpleAppLike.getDaoSession(app).getAllDaos()) {
            if (!kept.contains(dao.getTablename())) {
                // The table name is the failure message, so a failure names the table that kept
                // rows.
                assertEquals(dao.getTablename(), 0, dao.count());
            }
        }
    }

    /**
     * A second account on the same device gets its own roles on the shared template rows, and
     * replacing its roles leaves the first user's role as it was.
     */
    @Test
    public void rolesAreKeptPerUserAndReplacedWhenTheServerChangesThem() throws Exception {
        // lisi on the same device: his old login asks for the dynamic password sent by SMS.
        Reply<Login> login = new Reply<>();
        // The old login answers with a temporary token first. The second step sends that token
        // with the SMS code the server recorded for the account's phone.
        SimpleAppLike.getRepository().Login("lisi", "Ls@2024", login);
        String tempToken = login.await().value.getTempToken();
        Reply<Login> dynamic = new Reply<>();
        SimpleAppLike.getRepository().checkDynamicPwd("lisi", "Ls@2024", server.lastSmsCode("13800000002"), tempToken, dynamic);
        // keepUser stores this account as the current user, so the sync below saves templates for
        // it. It sees 2 templates where the first user sees 3.
        Reply.keepUser(app, dynamic.await().value, "Ls@2024");
        syncSurveys();
        UserInfo lisi = SimpleAppLike.getCurrentUser();
        assertEquals(2, db.getAllTemplateSurveys(lisi).size());

        // NewSurveysAdapter: role "1" shows Manage only, role "4" Start and Manage.
        SurveyInfo his = db.getSurveyBySurveyId(lisi, "101");
        // The same template row gives role "1" for this account and role "4" for the first user,
        // so roles are looked up per user.
        assertEquals(Collections.singletonList("1"), roleIds(db.getSurveysRoleFromDB(his, lisi)));
        assertEquals(Collections.singletonList("4"), roleIds(db.getSurveysRoleFromDB(his, user)));

        // NewSurveysFragment.updateSurveyRoles when the server's roles differ from the stored ones.
        SurveysRole changed = new SurveysRole(null, "4", "执行督导", "101", null);
        // The stored roles of this account are replaced by the given list. The first user's role
        // "4" stays as it was.
        db.updateSurveyRoles(lisi, db.getSurveysRoleFromDB(his, lisi), Collections.singletonList(changed));
        assertEquals(Collections.singletonList("4"), roleIds(db.getSurveysRoleFromDB(his, lisi)));
        assertEquals(Collections.singletonList("4"), roleIds(db.getSurveysRoleFromDB(his, user)));
    }

    /**
     * Saves 103 before 101 and checks that a dimension question's title comes back decoded exactly
     * once. URL-encoding turns the "+" into "%2B" and one decode restores it, while a second
     * decode would turn the "+" into a space.
     */
    @Test
    public void aSurveySavedAfterOneWithDimensionsLeavesTheirTextsAsServed() throws Exception {
        // The question downloads end in any order: here 103's before 101's.
        Survey mystery = template("103");
        Question served = mystery.getLogicDimensions().get(0).getQuestions().get(0);
        served.setTitle(URLEncoder.encode("是否递上名片+楼书", "UTF-8"));
        // saveNewUserTemplateSurvey reports success as a boolean, so the result is asserted.
        assertTrue(db.saveNewUserTemplateSurvey(app, Arrays.asList(mystery, template("101"))));
        assertEquals("是否递上名片+楼书", db.getQuestionsFromDB(mystery.getLogicDimensions().get(0)).get(0).getTitle());
    }

    @Test
    public void aTemplateWhoseNestQuestionsCameWithoutATypeIsDeletedWhole() throws Exception {
        Survey satisfaction = template("101");
        // A matrix cell and an option shown after an earlier answer, each with nest options whose
        // nest question has no type, so saving keeps no nest question for them.
        Gson gson = new Gson();
        // Gson JSON for a nest question with no type field and one nest option, used twice below.
        String nest = "\"nestQuestion\": {\"iID\": \"1019990\", \"sTitle\": \"原因\"}, \"nestOptions\": [{\"iAnswerID\": \"101999001\", \"sOptionTitle\": \"其他\"}]";
        // Index 9 is the question of type "51". The first option of its first matrix index is
        // replaced.
        satisfaction.getQuestions().get(9).getMatrixindexes().get(0).getMatrixindexoptions()
                .set(0, gson.fromJson("{\"iAnswerID\": \"1019901\", " + nest + "}", MatrixIndexOption.class));
        // The first question gets an options relation whose only option carries the same nest
        // data.
        satisfaction.getQuestions().get(0).setOptionsrelations(Collections.singletonList(gson.fromJson(
                "{\"options\": [{\"iAnswerID\": \"1019902\", " + nest + "}], \"logicParameters\": []}", OptionsRelation.class)));
        AbstractDao<?, ?> nestOptions = SimpleAppLike.getDaoSession(app).getNestOptionDao();
        long before = nestOptions.count();
        assertTrue(db.saveNewUserTemplateSurvey(app, Collections.singletonList(satisfaction)));

        db.deleteTemplateSurvey(satisfaction.getInfo());
        assertEquals(before, nestOptions.count());
    }

    /** A survey of the list with its questions as downloaded, no roles. */
    private static Survey template(String surveyId) throws Exception {
        for (SurveyInfo info : RepositoryTest.surveyInfos().getSurveys()) {
            if (info.getSurveyid().equals(surveyId)) {
                info.setSurveyRoles(new ArrayList<SurveysRole>());
                return survey(info);
            }
        }
        throw new AssertionError(surveyId);
    }

    /** The survey list sync as NewSurveysFragment runs it for a user with no templates: list, roles, questions, one save. */
    private void syncSurveys() throws Exception {
        SurveyInfos list = RepositoryTest.surveyInfos();
        List<Survey> surveys = new ArrayList<>();
        for (SurveyInfo info : list.getSurveys()) {
            List<SurveysRole> roles = new ArrayList<>();
            for (SurveysRole role : list.getSurveysRole()) {
                if (info.getSurveyid().equals(role.getSurveyid())) {
                    roles.add(role);
                }
            }
            info.setSurveyRoles(roles);
            surveys.add(survey(info));
        }
        assertTrue(db.saveNewUserTemplateSurvey(app, surveys));
    }

    /** The survey with its questions, dimensions and ports as downloaded. */
    private static Survey survey(SurveyInfo info) throws Exception {
        Questions questions = RepositoryTest.questions(info);
        Survey survey = new Survey();
        survey.setInfo(info);
        survey.setQuestions(questions.getQuestions());
        survey.setLogicDimensions(questions.getLogicDimensions());
        survey.setPorts(questions.getPorts());
        return survey;
    }

    /** A first answer as QuestionManager.handleChange saves it: the answered survey, the question row, the answers. */
    @SuppressWarnings("unchecked")
    private AnsweredSurvey answer(SurveyInfo survey, Question question, Option option) {
        AnsweredSurvey answered = AnsweredSurveyAction.buildAnsweredSurvey(survey, DateUtil.getCurrentDate(),
                UUID.randomUUID().toString());
        db.saveAnsweredSurvey(answered);
        AnsweredQuestion answeredQuestion = AnswerAction.buildNewSurveyDatas(question, new ArrayList<AnsweredQuestion>()).get(0);
        Bundle bundle = AnswerAction.buildAnswers(question, Collections.singletonList(option));
        db.saveAnswers(answered, answeredQuestion, (List<Answer>) bundle.getParcelableArrayList("answerlist").get(0));
        return answered;
    }

    /**
     * Compares the unfinished count and the not-uploaded count, in that order.
     */
    private void assertLists(UserInfo user, int unfinished, int toUpload) {
        assertEquals(unfinished, db.getUnfinishedSurvey(user).size());
        assertEquals(toUpload, db.getUnSummitSurvey(user).size());
    }

    /**
     * Role ids in the order the query returns them, so a single-role result compares equal to a
     * one-element list.
     */
    private static List<String> roleIds(List<SurveysRole> roles) {
        List<String> ids = new ArrayList<>();
        for (SurveysRole role : roles) {
            ids.add(role.getRoleid());
        }
        return ids;
    }
}
