/*
 * Wraps one greenDAO session in a process-wide singleton and gives the app its persistence
 * operations for survey templates, sample frames and collected answers. getInstance must run
 * first, because it fills the static DAO fields and the raw SQLiteDatabase that every other method
 * uses. saveNewUserTemplateSurvey walks a downloaded survey tree from the top down. Each level is
 * saved before the next level is linked to it and saved. The delete methods walk the same tree,
 * removing children through the entity relation getters before their parents. The query helpers
 * return greenDAO lists, or for grouped counts read raw cursors over the extracted_sample_data
 * table.
 */
package com.pelmetro.chinaindex.questionnaire.utils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmetro.chinaindex.questionnaire.Constants;
import com.pelmetro.chinaindex.questionnaire.SampleApplicationContext;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.action.SamplesAction;
import com.pelmetro.chinaindex.questionnaire.events.entity.Answer;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredQuestion;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;
import com.pelmetro.chinaindex.questionnaire.events.entity.FloorCountData;
import com.pelmetro.chinaindex.questionnaire.events.entity.Logic;
import com.pelmetro.chinaindex.questionnaire.events.entity.LogicDimension;
import com.pelmetro.chinaindex.questionnaire.events.entity.LogicParameter;
import com.pelmetro.chinaindex.questionnaire.events.entity.MatrixIndex;
import com.pelmetro.chinaindex.questionnaire.events.entity.MatrixIndexOption;
import com.pelmetro.chinaindex.questionnaire.events.entity.MysteryStatus;
import com.pelmetro.chinaindex.questionnaire.events.entity.NestOption;
import com.pelmetro.chinaindex.questionnaire.events.entity.NestQuestion;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;
import com.pelmetro.chinaindex.questionnaire.events.entity.OptionsRelation;
import com.pelmetro.chinaindex.questionnaire.events.entity.Port;
import com.pelmetro.chinaindex.questionnaire.events.entity.PortQuestion;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.entity.RecommendText;
import com.pelmetro.chinaindex.questionnaire.events.entity.ResearchStatus;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDataDistribution;
import com.pelmetro.chinaindex.questionnaire.events.entity.SortingProblemNest;
import com.pelmetro.chinaindex.questionnaire.events.entity.Survey;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveysRole;
import com.pelmetro.chinaindex.questionnaire.events.entity.UserInfo;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.AnswerDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.AnsweredQuestionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.AnsweredSurveyDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.ExtractedSampleDataDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.LogicDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.LogicDimensionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.LogicParameterDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.MatrixIndexDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.MatrixIndexOptionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.MysteryStatusDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.NestOptionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.NestQuestionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.OptionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.OptionsRelationDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.PortDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.PortQuestionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.QuestionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.RecommendTextDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.ResearchStatusDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.SampleDataDistributionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.SortingProblemNestDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.SurveyInfoDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.SurveysRoleDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.UserInfoDao;
import com.pelmetro.chinaindex.questionnaire.utils.DecodeUtil;
import com.pelmetro.chinaindex.questionnaire.utils.SharedPrefUtils;

import datetime.util.StringUtil;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBUtil {
    /**
     * Created once by getInstance and never reset. The DAO fields below are static, so every
     * caller shares them, and they are only set after that first call.
     */
    private static DBUtil instance;

    /**
     * Session whose runInTx wraps the template save. It is read only from the instance that
     * getInstance creates.
     */
    private DaoSession mDaoSession;

    /**
     * Each static DAO here and below is assigned from mDaoSession in getInstance and nowhere else,
     * so a method reached before getInstance has run dereferences null.
     */
    private static AnswerDao mAnswerDao;

    private static PortQuestionDao mPortQuestionDao;

    private static AnsweredQuestionDao mAnsweredQuestionDao;

    private static AnsweredSurveyDao mAnsweredSurveyDao;

    private static ExtractedSampleDataDao mExtractedSampleDataDao;

    private static SampleDataDistributionDao mSampleDataDistributionDao;

    private static RecommendTextDao mRecommendTextDao;

    private static LogicDao mLogicDao;

    private static LogicParameterDao mLogicParameterDao;

    private static MatrixIndexDao mMatrixIndexDao;

    private static MatrixIndexOptionDao mMatrixIndexOptionDao;

    private static NestOptionDao mNestOptionDao;

    private static NestQuestionDao mNestQuestionDao;

    private static OptionDao mOptionDao;

    private static OptionsRelationDao mOptionsRelationDao;

    private static QuestionDao mQuestionDao;

    private static LogicDimensionDao mLogicDimensionDao;

    private static PortDao mPortDao;

    private static ResearchStatusDao mResearchStatusDao;

    private static MysteryStatusDao mMysteryStatusDao;

    private static SortingProblemNestDao mSortingProblemNestDao;

    private static UserInfoDao mUserInfoDao;

    private static SurveyInfoDao mSurveyInfoDao;

    private static SurveysRoleDao mSurveysRoleDao;

    private static final String TAG = "DBUtil";

    /**
     * Database behind the session. getPropertyNames, getFloorCount and
     * getNotHideExtractedSampleDatas query it directly with raw grouped-count SQL.
     */
    private static SQLiteDatabase mDatabase;

    /**
     * Application context kept from the first getInstance call. deleteSurveyRoleFromDB uses it to
     * read the current user id without taking a Context argument.
     */
    private static Context appContext;

    /**
     * Returns the shared instance, and on the first call only creates it and fills every DAO
     * field. Later calls ignore their context argument, so the session obtained first is kept for
     * the life of the process. The context is reduced to its application context before it is
     * stored, so an Activity passed here is not the object kept.
     */
    public static DBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DBUtil();
            if (appContext == null)
                appContext = context.getApplicationContext();
            // The session comes from SimpleAppLike, so this class works on the same session as any
            // other code that asks SimpleAppLike for it.
            instance.mDaoSession = SimpleAppLike.getDaoSession(context);
            mDatabase = instance.mDaoSession.getDatabase();
            mAnswerDao = instance.mDaoSession.getAnswerDao();
            mPortQuestionDao = instance.mDaoSession.getPortQuestionDao();
            mAnsweredQuestionDao = instance.mDaoSession.getAnsweredQuestionDao();
            mAnsweredSurveyDao = instance.mDaoSession.getAnsweredSurveyDao();
            mExtractedSampleDataDao = instance.mDaoSession.getExtractedSampleDataDao();
            mSampleDataDistributionDao = instance.mDaoSession.getSampleDataDistributionDao();
            mRecommendTextDao = instance.mDaoSession.getRecommendTextDao();
            mLogicDao = instance.mDaoSession.getLogicDao();
            mLogicParameterDao = instance.mDaoSession.getLogicParameterDao();
            mMatrixIndexDao = instance.mDaoSession.getMatrixIndexDao();
            mMatrixIndexOptionDao = instance.mDaoSession.getMatrixIndexOptionDao();
            mNestOptionDao = instance.mDaoSession.getNestOptionDao();
            mNestQuestionDao = instance.mDaoSession.getNestQuestionDao();
            mOptionDao = instance.mDaoSession.getOptionDao();
            mOptionsRelationDao = instance.mDaoSession.getOptionsRelationDao();
            mQuestionDao = instance.mDaoSession.getQuestionDao();
            mLogicDimensionDao = instance.mDaoSession.getLogicDimensionDao();
            mPortDao = instance.mDaoSession.getPortDao();
            mResearchStatusDao = instance.mDaoSession.getResearchStatusDao();
            mMysteryStatusDao = instance.mDaoSession.getMysteryStatusDao();
            mSortingProblemNestDao = instance.mDaoSession.getSortingProblemNestDao();
            mUserInfoDao = instance.mDaoSession.getUserInfoDao();
            mSurveyInfoDao = instance.mDaoSession.getSurveyInfoDao();
            mSurveysRoleDao = instance.mDaoSession.getSurveysRoleDao();
        }
        return instance;
    }

    /**
     * Null until getInstance has run.
     */
    public static SQLiteDatabase getmDatabase() {
        return mDatabase;
    }

    /**
     * Stores the current user and every downloaded survey tree. When no row has the user id from
     * shared preferences, the user row is built from preferences; otherwise the stored row is
     * reused. That row is written with insertOrReplace outside the transaction. The result reports
     * only that user write: it is true when the returned row id is positive, whatever happens to
     * the survey inserts in runInTx.
     */
    public boolean saveNewUserTemplateSurvey(Context context, final List<Survey> surveys) {
        // A one-element array, because the anonymous Runnable can only capture effectively final
        // locals. The run body writes element 0 when it finishes.
        final long[] endTime = {0};

        UserInfo userInfo = null;
        // Both branches key the user on the id in shared preferences, so a stored row and a newly
        // built one share that user id.
        boolean isNewUser = isNewUser(context);
        if (isNewUser) {
            userInfo = new UserInfo();
            userInfo.setUserid(SharedPrefUtils.getUserId(context));
            userInfo.setLoginid(SharedPrefUtils.getUserLoginId(context));
            userInfo.setMobile(SharedPrefUtils.getUserMobile(context));
            userInfo.setEmail(SharedPrefUtils.getUserEmail(context));
            userInfo.setCity(SharedPrefUtils.getUserCity(context));
            userInfo.setCompany(SharedPrefUtils.getUserCompany(context));
            userInfo.setPermissionstart(SharedPrefUtils.getUserPermissionStart(context));
            userInfo.setPermissionend(SharedPrefUtils.getUserPermissionEndTime(context));
            userInfo.setAddtime(SharedPrefUtils.getUserAddTime(context));
        } else {
            // isNewUser was false, so a matching row exists and this is not null. Reusing the
            // loaded row keeps its primary key, so insertOrReplace below rewrites that row instead
            // of adding another.
            userInfo = getCurrentUserFromDB(context);
        }
        final UserInfo userInfoFinal = userInfo;
        // Written before the transaction so that userInfoFinal has its row id when surveys and
        // roles are linked to it.
        final long index = mUserInfoDao.insertOrReplace(userInfo);

        // All template rows are written in one transaction. An exception thrown by any helper
        // rolls back the whole batch, while the user row written above stays.
        mDaoSession.runInTx(new Runnable() {
            @Override
            public void run() {

                // Accumulators. The helper methods append to these lists, and the saveAll calls
                // after each loop write the children gathered across all surveys.
                List<SurveysRole> surveysRoles = new ArrayList<>();
                List<SurveyInfo> surveyInfos = new ArrayList<>();
                List<Question> questions = new ArrayList<Question>();
                List<Question> logicQuestions = new ArrayList<Question>();
                List<PortQuestion> portQuestions = new ArrayList<PortQuestion>();
                List<LogicDimension> logicDimensions = new ArrayList<LogicDimension>();
                // The first pass links each survey's info and its roles to the user and gathers
                // them. This lets them be saved before any row that points at a survey info.
                for (Survey survey : surveys) {
                    SurveyInfo surveyInfo = survey.getInfo();
                    surveyInfo.setUserInfo(userInfoFinal);
                    surveyInfos.add(surveyInfo);
                    surveysRoles.addAll(surveyInfo.getSurveyRoles());
                }

                for (SurveysRole surveysRole : surveysRoles) {
                    surveysRole.setUserInfo(userInfoFinal);
                }

                // Survey infos are stored first, because the next loop makes them the parent of
                // ports, dimensions and questions.
                saveAll(mSurveyInfoDao, surveyInfos);
                saveAll(mSurveysRoleDao, surveysRoles);


                // Per survey, dimensions come first, since saveQuestions appends the dimension
                // questions that savaLogicDemision has just collected. Ports do not depend on
                // either.
                for (Survey survey : surveys) {
                    savaLogicDemision(survey, logicDimensions, logicQuestions);

                    savePort(survey, portQuestions);

                    saveQuestions(survey, logicQuestions, questions);

                }

                // Questions are saved together before the second loop, because the options, matrix
                // rows, sort items, logics, relations and recommend texts handled there are linked
                // to saved questions.
                saveAll(mQuestionDao, questions);

                // Nest questions, nest options and logic parameters can each belong to several
                // kinds of parent. They are collected across all questions and written once every
                // parent they point at has been saved.
                List<LogicParameter> logicParameters = new ArrayList<LogicParameter>();
                List<NestQuestion> nestQuestions = new ArrayList<NestQuestion>();
                List<NestOption> nestOptions = new ArrayList<NestOption>();
                for (Question question : questions) {

                    // The relation list decides the option path. saveOption does its work only for
                    // questions with no relations, and saveOptionRelation only for those with at
                    // least one, so each question takes exactly one of the two.
                    List<OptionsRelation> optionsRelations = question.getOptionsrelations();

                    saveOption(question, nestQuestions, nestOptions, optionsRelations);

                    saveMatrixQuestion(question, nestQuestions, nestOptions);

                    //排序题
                    saveSortQuestion(question, nestQuestions, nestOptions);

                    //logic
                    saveLogics(question, logicParameters);

                    //optionrelation
                    saveOptionRelation(question, nestQuestions, nestOptions, optionsRelations, logicParameters);

                    //RecommendText
                    saveRecommondText(question);

                }

                // Written after the loop, because their parents (logics, relations, questions,
                // options, matrix options, sort items) have all been saved by the helpers inside
                // it.
                saveAll(mLogicParameterDao, logicParameters);

                saveAll(mNestOptionDao, nestOptions);

                saveAll(mNestQuestionDao, nestQuestions);

                // Stamped only after every insert in the transaction body has run.
                endTime[0] = System.currentTimeMillis();
            }
        });
        // Reflects the user write only. A failure in the survey inserts throws out of runInTx
        // rather than changing this value.
        return index > 0;
    }

    /**
     * Links this survey's own questions to its info and appends them, then appends the whole
     * logicQuestions accumulator. Logic questions are not linked to a survey info here;
     * savaLogicDemision already linked them to their dimension.
     */
    private void saveQuestions(Survey survey, List<Question> logicQuestions, List<Question> questions) {
        List<Question> surveyQuestions = survey.getQuestions();

        for (Question question : surveyQuestions) {
            question.setSurveyInfo(survey.getInfo());
        }
        questions.addAll(surveyQuestions);
        questions.addAll(logicQuestions);
    }

    /**
     * URL-decodes each port name and saves the ports, then links their port questions to the
     * now-saved ports. The shared portQuestions list keeps entries from earlier surveys, so the
     * final saveAll writes the whole accumulated list, earlier surveys' entries included.
     */
    private void savePort(Survey survey, List<PortQuestion> portQuestions) {
        List<Port> ports = survey.getPorts();
        for (Port port : ports) {
            port.setSurveyInfo(survey.getInfo());
            try {
                // URLDecoder turns both "%20" and "+" into spaces and decodes other escapes; for
                // example "A%2BB+C" becomes "A+B C". UTF-8 is always available, so the catch only
                // satisfies the checked exception.
                port.setName(URLDecoder.decode(port.getName(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        saveAll(mPortDao, ports);
        for (Port port : ports) {
            List<PortQuestion> portquestions = port.getPortquestions();
            for (PortQuestion portQuestion : portquestions) {
                portQuestion.setPort(port);
            }
            portQuestions.addAll(portquestions);
        }
        saveAll(mPortQuestionDao, portQuestions);
    }

    /**
     * Links this survey's logic dimensions to its info and URL-decodes their item text, then saves
     * them together with the dimensions collected from earlier surveys. After that, each
     * dimension's questions are linked to it, passed through DecodeUtil.decodeUTF8 and added to
     * logicQuestions for saveQuestions.
     */
    private void savaLogicDemision(Survey survey, List<LogicDimension> logicDimensions1, List<Question> logicQuestions) {
        List<LogicDimension> logicDimensions = survey.getLogicDimensions();
        for (LogicDimension logicDimension : logicDimensions) {
            logicDimension.setSurveyInfo(survey.getInfo());
            try {
                logicDimension.setItem(URLDecoder.decode(logicDimension.getItem(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The parameter keeps the dimensions of earlier surveys, so the saveAll below writes those
        // again along with this survey's.
        logicDimensions1.addAll(logicDimensions);
        saveAll(mLogicDimensionDao, logicDimensions1);
        // Only this survey's dimensions: the questions of earlier surveys' dimensions are already
        // decoded and collected.
        for (LogicDimension logicDimension : logicDimensions) {
            List<Question> questions = logicDimension.getQuestions();
            for (Question question : questions) {
                // Linking happens after the saveAll above, so each dimension already has been
                // saved when its questions point at it.
                question.setLogicDimension(logicDimension);
            }
            DecodeUtil.decodeUTF8(questions);
            logicQuestions.addAll(questions);
        }

    }

    /**
     * Links the question's recommend texts to it and saves them right away, one insertOrReplace
     * per row. The question was saved before the loop that calls this.
     */
    private void saveRecommondText(Question question) {
        List<RecommendText> recommendTextList = question.getRecommendTexts();
        for (RecommendText recommendText : recommendTextList) {
            recommendText.setQuestion(question);
        }
        saveAll(mRecommendTextDao, recommendTextList);
    }

    /**
     * Saves the question's logics at once, then gathers two groups of logic parameters for the
     * caller's final save. One group is the parameters of each logic, linked to that logic; the
     * other hangs directly off the question and is linked through setMQuestion.
     */
    private void saveLogics(Question question, List<LogicParameter> logicParameters) {
        List<Logic> logics = question.getLogics();
        for (Logic logic : logics) {
            logic.setQuestion(question);
        }
        // Logics are stored before their parameters are linked to them. The parameters themselves
        // are only collected here.
        saveAll(mLogicDao, logics);
        for (Logic logic : logics) {
            List<LogicParameter> logicparameters = logic.getLogicparameters();
            for (LogicParameter logicParameter : logicparameters) {
                logicParameter.setLogic(logic);
            }
            logicParameters.addAll(logicparameters);
        }
        List<LogicParameter> questionlogicParameters = question.getLogicparameters();
        for (LogicParameter logicParameter : questionlogicParameters) {
            logicParameter.setMQuestion(question);
        }
        logicParameters.addAll(questionlogicParameters);
    }

    /**
     * Does work only for questions with at least one options relation. Each relation is saved, and
     * its options are linked to the relation rather than to the question and then saved. The
     * relation's logic parameters are gathered, and so are each option's nest options and typed
     * nest question, for the caller's final saves.
     */
    private void saveOptionRelation(Question question, List<NestQuestion> nestQuestions, List<NestOption> nestOptions, List<OptionsRelation> optionsRelations, List<LogicParameter> logicParameters) {
        if (optionsRelations != null && optionsRelations.size() != 0) {
            for (OptionsRelation optionsRelation : optionsRelations) {
                optionsRelation.setQuestion(question);
            }
            saveAll(mOptionsRelationDao, optionsRelations);

            for (OptionsRelation optionsRelation : optionsRelations) {
                List<Option> options = optionsRelation.getOptions();
                for (Option option : options) {
                    option.setOptionsRelation(optionsRelation);
                }
                saveAll(mOptionDao, options);

                List<LogicParameter> optionRelationParameters = optionsRelation.getLogicparameters();
                for (LogicParameter logicParameter : optionRelationParameters) {
                    logicParameter.setOptionsRelation(optionsRelation);
                }
                logicParameters.addAll(optionRelationParameters);
                // Runs after saveAll(mOptionDao, options), so the nest options and nest questions
                // are linked to options that are already stored.
                for (Option option : options) {
                    List<NestOption> nestoptions = option.getNestoptions();
                    if (nestoptions != null && nestoptions.size() != 0) {
                        for (NestOption nestOption : nestoptions) {
                            nestOption.setOption(option);
                        }
                        nestOptions.addAll(nestoptions);
                    }

                    NestQuestion nestQuestion = option.getNestQuestion();
                    if (nestQuestion != null) {
                        // A nest question whose type fails StringUtil.isNotEmpty is dropped: it is
                        // neither linked nor collected, so no row is written for it.
                        if (StringUtil.isNotEmpty(nestQuestion.getSquestiontype())) {
                            nestQuestion.setOption(option);
                            nestQuestions.add(nestQuestion);
                        }
                    }
                }
            }

        }
    }

    /**
     * Counterpart of saveOptionRelation for questions without relations, where options attach
     * directly to the question. When relations are null or empty, both helpers run but only this
     * one writes; when any relation exists, this method writes nothing.
     */
    private void saveOption(Question question, List<NestQuestion> nestQuestions, List<NestOption> nestOptions1, List<OptionsRelation> optionsRelations) {
        if (optionsRelations == null || optionsRelations.size() == 0) {
            List<Option> options = question.getOptions();
            for (Option option : options) {
                option.setQuestion(question);
            }
            saveAll(mOptionDao, options);

            for (Option option : options) {
                List<NestOption> nestoptions = option.getNestoptions();
                if (nestoptions != null && nestoptions.size() != 0) {
                    for (NestOption nestOption : nestoptions) {
                        nestOption.setOption(option);
                    }
                    nestOptions1.addAll(nestoptions);

                }

                NestQuestion nestQuestion = option.getNestQuestion();
                if (nestQuestion != null) {
                    if (StringUtil.isNotEmpty(nestQuestion.getSquestiontype())) {
                        nestQuestion.setOption(option);
                        nestQuestions.add(nestQuestion);
                    }
                }
            }
        }
    }

    /**
     * Saves the question's sort items, then collects their nest options and nest question. Unlike
     * the option and matrix paths, a sort item's nest question is kept without checking its type.
     */
    private void saveSortQuestion(Question question, List<NestQuestion> nestQuestions, List<NestOption> nestOptions) {
        List<SortingProblemNest> sortingProblemNestList = question.getSortingProblemNestList();
        for (SortingProblemNest sortingProblemNest : sortingProblemNestList) {
            sortingProblemNest.setQuestion(question);
        }
        saveAll(mSortingProblemNestDao, sortingProblemNestList);

        for (SortingProblemNest sortingProblemNest : sortingProblemNestList) {
            List<NestOption> nestoptions = sortingProblemNest.getNestoptions();
            if (nestoptions != null && nestoptions.size() != 0) {
                for (NestOption nestOption : nestoptions) {
                    nestOption.setSortingProblemNest(sortingProblemNest);
                }
                nestOptions.addAll(nestoptions);
            }

            NestQuestion nestQuestion = sortingProblemNest.getNestQuestion();
            if (nestQuestion != null) {
                nestQuestion.setSortingProblemNest(sortingProblemNest);
                nestQuestions.add(nestQuestion);
            }
        }
    }

    /**
     * Handles three levels. Matrix rows are linked to the question and saved. Their options are
     * gathered across all rows and saved in one call. Each saved matrix option then has its nest
     * options and typed nest question collected for the caller.
     */
    private void saveMatrixQuestion(Question question, List<NestQuestion> nestQuestions, List<NestOption> nestOptions) {
        List<MatrixIndex> matrixindexes = question.getMatrixindexes();
        for (MatrixIndex matrixIndex : matrixindexes) {
            matrixIndex.setQuestion(question);
        }
        saveAll(mMatrixIndexDao, matrixindexes);

        // Gathered across rows, so the options of every row go into a single saveAll after all
        // rows have been stored.
        List<MatrixIndexOption> matrixIndexOptions = new ArrayList<MatrixIndexOption>();
        for (MatrixIndex matrixIndex : matrixindexes) {
            List<MatrixIndexOption> MatrixIndexOptions = matrixIndex.getMatrixindexoptions();
            for (MatrixIndexOption matrixIndexOption : MatrixIndexOptions) {
                matrixIndexOption.setMatrixIndex(matrixIndex);
            }
            matrixIndexOptions.addAll(MatrixIndexOptions);
        }
        saveAll(mMatrixIndexOptionDao, matrixIndexOptions);

        for (MatrixIndexOption matrixIndexOption : matrixIndexOptions) {
            List<NestOption> nestoptions = matrixIndexOption.getNestoptions();
            if (nestoptions != null && nestoptions.size() != 0) {
                for (NestOption nestOption : nestoptions) {
                    nestOption.setMatrixIndexOption(matrixIndexOption);
                }
                nestOptions.addAll(nestoptions);
            }

            NestQuestion nestQuestion = matrixIndexOption.getNestQuestion();
            if (nestQuestion != null) {
                if (StringUtil.isNotEmpty(nestQuestion.getSquestiontype())) {
                    nestQuestion.setMatrixIndexOption(matrixIndexOption);
                    nestQuestions.add(nestQuestion);
                }
            }
        }
    }

    /**
     * Unlike saveAll, uses greenDAO's plain insert inside one transaction rather than
     * insertOrReplace.
     */
    public void saveExtractedSampleDatas(List<ExtractedSampleData> data) {
        mExtractedSampleDataDao.insertInTx(data);
    }

    /**
     * Writes each element with insertOrReplace, one statement per row, with no transaction of its
     * own; inside saveNewUserTemplateSurvey the outer runInTx groups them. A row whose key is set
     * replaces the stored row with that key. An empty list writes nothing, and a null list throws.
     */
    public void saveAll(AbstractDao dao, List list) {
        for (int i = 0; i < list.size(); i++) {
            dao.insertOrReplace(list.get(i));
        }
    }

    public void saveAllResearchStatus(List<ResearchStatus> list) {
        saveAll(mResearchStatusDao, list);
    }

    public void saveAllMysteryStatus(List<MysteryStatus> list) {
        saveAll(mMysteryStatusDao, list);
    }

    /**
     * Deduplicates by start value. The survey is stored only when no stored answered survey has
     * the same Dstart, across all users and surveys. A second call with the same Dstart is ignored
     * even if its other fields differ.
     */
    public void saveAnsweredSurvey(AnsweredSurvey answeredSurvey) {
        List<AnsweredSurvey> list = mAnsweredSurveyDao.queryBuilder().
                where(AnsweredSurveyDao.Properties.Dstart.eq(answeredSurvey.getDstart())).list();
        if (list.size() == 0) {
            mAnsweredSurveyDao.insertOrReplace(answeredSurvey);
        }
    }

    /**
     * Links and writes the answered question first, then links every answer to it and writes the
     * answers in one transaction. A null answer list saves only the question; an empty list runs
     * an empty transaction.
     */
    public void saveAnswers(AnsweredSurvey answeredSurvey, AnsweredQuestion answeredQuestion, List<Answer> answers) {
        answeredQuestion.setAnsweredSurvey(answeredSurvey);
        mAnsweredQuestionDao.insertOrReplace(answeredQuestion);
        if (answers != null) {
            for (Answer answer : answers) {
                answer.setAnsweredQuestion(answeredQuestion);
            }
            mAnswerDao.insertOrReplaceInTx(answers);
        }
    }

    public void saveAnsweredQuestion(AnsweredQuestion answeredQuestion) {
        mAnsweredQuestionDao.insertOrReplace(answeredQuestion);
    }

    /**
     * True when no stored user has the user id currently held in shared preferences.
     */
    public boolean isNewUser(Context context) {
        List<UserInfo> userInfos = mUserInfoDao.queryBuilder().where(UserInfoDao.Properties.Userid.eq(SharedPrefUtils.getUserId(context))).list();
        return userInfos.size() == 0;
    }

    /**
     * Returns the first stored user with the user id from preferences, or null when there is none.
     * Methods here that call getId() on the result need that user to be stored first.
     */
    public UserInfo getCurrentUserFromDB(Context context) {
        List<UserInfo> userInfos = mUserInfoDao.queryBuilder().where(UserInfoDao.Properties.Userid.eq(SharedPrefUtils.getUserId(context))).list();
        return userInfos.size() > 0 ? userInfos.get(0) : null;
    }

    public List<UserInfo> getUserInfos(String userId) {
        return mUserInfoDao.queryBuilder().where(UserInfoDao.Properties.Userid.eq(userId))
                .list();
    }

    /**
     * Returns the distinct property names among samples of the given survey info, using GROUP BY.
     * The column is asked for in upper case; the Android cursor finds column names ignoring case,
     * so this matches the lower-case name in the select.
     */
    public List<String> getPropertyNames(SurveyInfo surveyInfo) {
        List<String> propertyNames = new ArrayList<String>();
        Cursor cursor = mDatabase.rawQuery(
                "select propertyname from extracted_sample_data  where surveyinfo_id=" + surveyInfo.getId()
                        + " group by propertyname ", null);
        while (cursor.moveToNext()) {
            propertyNames.add(cursor
                    .getString(cursor.getColumnIndex("PROPERTYNAME")));
        }
        return propertyNames;
    }

    /**
     * Groups the survey info's samples that have the given property name by land and floor, and
     * returns one FloorCountData per group with its row count. stargetsample is not grouped, so
     * SQLite reports it from one row of the group. Example: four matching samples on floor "3" of
     * land "A" give one entry with count "4".
     */
    public List<FloorCountData> getFloorCount(SurveyInfo surveyInfo, String propertyname) {
        Long id = surveyInfo.getId();
        String sql = "select land,floornumber,stargetsample,count(floornumber) from extracted_sample_data  where surveyinfo_id=" + id
                + " and propertyname=? group by land, floornumber ";

        Cursor cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(propertyname)});

        Cursor cursor2 = mDatabase.rawQuery(
                "select land,floornumber,count(floornumber) from extracted_sample_data  where surveyinfo_id=" + id
                        + " and stargetsample=\"1\" and propertyname=? group by land,floornumber "
                , new String[]{String.valueOf(propertyname)});
        List<FloorCountData> floorCounts = new ArrayList<FloorCountData>();

        while (cursor.moveToNext()) {
            String floornumber = cursor
                    .getString(cursor.getColumnIndex("FLOORNUMBER"));
            String land = cursor.getString(cursor.getColumnIndex("LAND"));
            String stargetsample = cursor.getString(cursor
                    .getColumnIndex("STARGETSAMPLE"));
            // Looked up by the literal aggregate text, which is the column name SQLite gives an
            // unaliased count(floornumber).
            String floorCount = cursor.getString(cursor
                    .getColumnIndex("count(floornumber)"));
            FloorCountData data = new FloorCountData();
            data.setFloorNumber(floornumber);
            data.setLand(land);
            data.setFloorCount(floorCount);
            data.setTargetSample(stargetsample);
            floorCounts.add(data);
        }

        return floorCounts;
    }

    /**
     * Returns the target samples (stargetsample "1") at one property, floor and land of a survey
     * info, ordered by sample frame id.
     */
    public List<ExtractedSampleData> getParentExtractedSampleDatas(long surveyinfo_id, String propertyname,
                                                                   String floornumber, String land) {
        QueryBuilder<ExtractedSampleData> builder = mExtractedSampleDataDao
                .queryBuilder()
                .where(ExtractedSampleDataDao.Properties.Surveyinfo_id
                                .eq(surveyinfo_id),
                        ExtractedSampleDataDao.Properties.Propertyname
                                .eq(propertyname),
                        ExtractedSampleDataDao.Properties.Floornumber
                                .eq(floornumber),
                        ExtractedSampleDataDao.Properties.Land.eq(land)
                        , ExtractedSampleDataDao.Properties.Stargetsample.eq("1")
                )
                .orderAsc(
                        ExtractedSampleDataDao.Properties.Samplesframeid);
        return builder.list();
    }

    /**
     * Returns the non-target samples (stargetsample "0") of one survey info and property, ordered
     * by frame id. The floornumber and land arguments take no part in the filter.
     */
    public List<ExtractedSampleData> getChildExtractedSampleDatas(long surveyinfo_id, String propertyname,
                                                                  String floornumber, String land) {
        QueryBuilder<ExtractedSampleData> builder = mExtractedSampleDataDao
                .queryBuilder()
                .where(ExtractedSampleDataDao.Properties.Surveyinfo_id
                                .eq(surveyinfo_id),
                        ExtractedSampleDataDao.Properties.Propertyname
                                .eq(propertyname),
                        ExtractedSampleDataDao.Properties.Stargetsample.eq("0")
                )
                .orderAsc(
                        ExtractedSampleDataDao.Properties.Samplesframeid);
        return builder.list();
    }

    /**
     * Returns samples at one property, floor and land that have no sample id yet ("0") and that
     * either are tagged but not submitted or carry one of three research statuses. Those statuses
     * are looked up by fixed description on every call. A description with no row yields "", which
     * then matches only samples whose status is also "".
     */
    public List<ExtractedSampleData> getEnableSamples(long surveyinfo_id, String propertyname,
                                                      String floornumber, String land) {

        String refuseCode = getResearchStatusByDescription("\u65e0\u4eba\u5728\u5bb6");
        String researchedStatus = getResearchStatusByDescription("\u672a\u5f00\u59cb");
        String secondaryabout = getResearchStatusByDescription("\u518d\u6b21\u7ea6\u8bbf");
        QueryBuilder<ExtractedSampleData> builder = mExtractedSampleDataDao
                .queryBuilder();

        // greenDAO ANDs the top-level conditions: the sample id, the OR group, survey info,
        // property, land and floor must all hold.
        builder.where(ExtractedSampleDataDao.Properties.Sampleid.eq("0"),
                builder.or(
                        builder.and(ExtractedSampleDataDao.Properties.Tagvalue.eq("1"), ExtractedSampleDataDao.Properties.Submmittag.eq("0")),
                        builder.or(ExtractedSampleDataDao.Properties.Researchstatus.eq(researchedStatus),
                                ExtractedSampleDataDao.Properties.Researchstatus.eq(secondaryabout),
                                ExtractedSampleDataDao.Properties.Researchstatus.eq(refuseCode))),
                ExtractedSampleDataDao.Properties.Surveyinfo_id
                        .eq(surveyinfo_id),
                ExtractedSampleDataDao.Properties.Propertyname
                        .eq(propertyname),
                ExtractedSampleDataDao.Properties.Land.eq(land),
                ExtractedSampleDataDao.Properties.Floornumber
                        .eq(floornumber))
                .orderAsc(
                        ExtractedSampleDataDao.Properties.Samplesframeid);

        return builder.list();
    }

    /**
     * Looks up by row id given as text, and returns an empty list when no question has that id.
     */
    public List<Question> findSampleQuestion(String id) {
        return mQuestionDao.queryBuilder()
                .where(QuestionDao.Properties.Id.eq(id)).list();
    }

    /**
     * Children are the samples whose parent id equals the given sample id.
     */
    public List<ExtractedSampleData> findChildSample(String sampleId) {
        return mExtractedSampleDataDao.queryBuilder()
                .where(ExtractedSampleDataDao.Properties.Parentid.eq(sampleId))
                .list();
    }

    /**
     * The parent is found by frame id, not by parent id: it is a target sample whose own frame id
     * equals the argument and that is tagged but not yet submitted.
     */
    public List<ExtractedSampleData> findUnsubmmitTagParentSample(String sampleId) {
        return mExtractedSampleDataDao.queryBuilder()
                .where(ExtractedSampleDataDao.Properties.Stargetsample.eq("1"),
                        ExtractedSampleDataDao.Properties.Samplesframeid.eq(sampleId)
                        , ExtractedSampleDataDao.Properties.Tagvalue.eq("1"),
                        ExtractedSampleDataDao.Properties.Submmittag.eq("0")
                )
                .list();
    }

    /**
     * Returns the children of the given frame id that are tagged but not yet submitted.
     * resetSignTag and update use this to find the samples in a group that still carry an unsent
     * mark.
     */
    public List<ExtractedSampleData> findUnsubmmitTagChildSample(String sampleId) {
        return mExtractedSampleDataDao.queryBuilder()
                .where(ExtractedSampleDataDao.Properties.Parentid.eq(sampleId),
                        ExtractedSampleDataDao.Properties.Tagvalue.eq("1"),
                        ExtractedSampleDataDao.Properties.Submmittag.eq("0")

                )
                .list();
    }

    public List<AnsweredSurvey> getAnsweredSurveysFromDB(String surveyId, UserInfo userInfo) {
        return mAnsweredSurveyDao.queryBuilder()
                .where(AnsweredSurveyDao.Properties.Userinfo_id.eq(userInfo.getId()),
                        AnsweredSurveyDao.Properties.Surveyid.eq(surveyId)).list();
    }

    /**
     * Matches the server survey id within one user's templates, since the same survey may be
     * stored under several users. Returns null when there is no match.
     */
    public SurveyInfo getSurveyInfoById(String sid, UserInfo userInfo) {
        List<SurveyInfo> list = mSurveyInfoDao.queryBuilder()
                .where(SurveyInfoDao.Properties.Userinfo_id.eq(userInfo.getId()), SurveyInfoDao.Properties.Surveyid.eq(sid)).list();
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * Looks up by row id given as text, and returns null when no row has it.
     */
    public SurveyInfo getSurvey(String id) {
        List<SurveyInfo> list = mSurveyInfoDao.queryBuilder()
                .where(SurveyInfoDao.Properties.Id.eq(id)).list();
        return list.size() == 0 ? null : list.get(0);

    }

    /**
     * Returns the questions linked to the survey info itself, leaving out question type 101. On
     * the save path, logic dimension questions are linked to their dimension rather than to the
     * survey info, so the other overload reads them.
     */
    public List<Question> getQuestionsFromDB(SurveyInfo surveyInfo) {
        return mQuestionDao.queryBuilder()
                .where(QuestionDao.Properties.Surveyinfo_id.eq(surveyInfo.getId())
                        , QuestionDao.Properties.Iquestiontype.notEq(101)
                ).list();
    }

    /**
     * Applies the same type-101 filter as the survey overload, to questions saved under a logic
     * dimension.
     */
    public List<Question> getQuestionsFromDB(LogicDimension logicDimension) {
        return mQuestionDao.queryBuilder()
                .where(QuestionDao.Properties.LogicDimension_id.eq(logicDimension.getId())
                        , QuestionDao.Properties.Iquestiontype.notEq(101)
                ).list();
    }

    /**
     * Returns the nest questions hanging off one sort item. deleteQuestions uses it.
     */
    public List<NestQuestion> getNestQuestionList(SortingProblemNest sortingProblemNest) {
        return mNestQuestionDao.queryBuilder()
                .where(NestQuestionDao.Properties.Sortingproblemnest_id.eq(sortingProblemNest.getId())).list();

    }

    public List<NestQuestion> getNestquestionFromDB(Option option) {
        return mNestQuestionDao.queryBuilder()
                .where(NestQuestionDao.Properties.Option_id.eq(option.getId())).list();
    }

    public List<NestQuestion> getNestquestionFromDB(MatrixIndexOption matrixIndexOption) {
        return mNestQuestionDao.queryBuilder()
                .where(NestQuestionDao.Properties.Matrixindexoption_id.eq(matrixIndexOption.getId())).list();
    }

    /**
     * Reloads the stored row matching user, survey id and start value, taking the first match. At
     * least one match must exist; with none, get(0) throws IndexOutOfBoundsException.
     */
    public AnsweredSurvey getAnsweredSurveyFromDB(AnsweredSurvey answeredSurvey, UserInfo userInfo) {
        return mAnsweredSurveyDao.queryBuilder()
                .where(AnsweredSurveyDao.Properties.Userinfo_id.eq(userInfo.getId()),
                        AnsweredSurveyDao.Properties.Surveyid.eq(answeredSurvey.getSurveyid()),
                        AnsweredSurveyDao.Properties.Dstart.eq(answeredSurvey.getDstart())).list().get(0);
    }

    /**
     * Returns the first survey info with the answered survey's server id, for any user. Throws
     * when none is stored.
     */
    public SurveyInfo getSurvey(AnsweredSurvey answeredSurvey) {
        return mSurveyInfoDao.queryBuilder()
                .where(SurveyInfoDao.Properties.Surveyid.eq(answeredSurvey.getSurveyid())).list().get(0);
    }

    /**
     * Returns the sample linked to the answered survey, or null. updateSampleFrame relies on the
     * null to skip the sample reset.
     */
    public ExtractedSampleData getExtractedSampleDataFromDB(AnsweredSurvey answeredSurvey) {
        List<ExtractedSampleData> list = mExtractedSampleDataDao.queryBuilder()
                .where(ExtractedSampleDataDao.Properties.Answeredsurvey_id.eq(answeredSurvey.getId())).list();
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Returns the samples of a survey info that are linked to an answered survey. An empty result
     * comes back as null, not as an empty list.
     */
    public List<ExtractedSampleData> getAnsweredExtractedSampleData(SurveyInfo surveyInfo) {
        List<ExtractedSampleData> list = mExtractedSampleDataDao.queryBuilder()
                .where(ExtractedSampleDataDao.Properties.Surveyinfo_id.eq(surveyInfo.getId())
                        , ExtractedSampleDataDao.Properties.Answeredsurvey_id.isNotNull()).list();
        return list.size() > 0 ? list : null;
    }

    public List<AnsweredQuestion> getAnsweredQuestions(AnsweredSurvey answeredSurvey) {
        return mAnsweredQuestionDao.queryBuilder()
                .where(AnsweredQuestionDao.Properties.Answeredsurvey_id.eq(answeredSurvey.getId())).list();
    }

    /**
     * Returns the first question with the answered question's server id. Throws when none is
     * stored.
     */
    public Question getQuestionFromDB(AnsweredQuestion answeredQuestion) {
        return mQuestionDao.queryBuilder()
                .where(QuestionDao.Properties.Questionid.eq(answeredQuestion.getQuestionid())).list().get(0);
    }

    /**
     * A null answered question gives null, not an empty list.
     */
    public List<Answer> getAnswersFromDB(AnsweredQuestion answeredQuestion) {
        if (answeredQuestion == null) {
            return null;
        }
        return mAnswerDao.queryBuilder()
                .where(AnswerDao.Properties.Answeredquestion_id.eq(answeredQuestion.getId())).list();
    }

    /**
     * Returns the last of the survey's own questions in the order the query returns them, since no
     * orderBy is set, or null when there are none.
     */
    public Question findLastQuestion(SurveyInfo surveyInfo) {
        List<Question> questions = getQuestionsFromDB(surveyInfo);
        return questions.size() == 0 ? null : questions.get(questions.size() - 1);
    }

    /**
     * Returns the roles for one survey and user, matched by the survey's server id.
     */
    public List<SurveysRole> getSurveysRoleFromDB(SurveyInfo surveyInfo, UserInfo userInfo) {
        return mSurveysRoleDao.queryBuilder()
                .where(SurveysRoleDao.Properties.Userinfo_id.eq(userInfo.getId()),
                        SurveysRoleDao.Properties.Surveyid.eq(surveyInfo.getSurveyid())).list();
    }

    /**
     * Takes the question whose row id is one less. For a question with id 42 it returns the rows
     * with id 41, or an empty list if none is stored under that id.
     */
    public List<Question> getDescriptionQuestion(Question question) {
        long previousId = question.getId() - 1;
        return mQuestionDao.queryBuilder().where(QuestionDao.Properties.Id.eq(previousId)).list();
    }

    /**
     * Returns all templates stored for the user.
     */
    public List<SurveyInfo> getTemplateSurvey(UserInfo userInfo) {
        Long userinfo_id = userInfo.getId();
        return mSurveyInfoDao.queryBuilder().where(
                SurveyInfoDao.Properties.Userinfo_id.eq(userinfo_id)
        ).list();
    }

    /**
     * Deletes only survey info rows, in SQL, for one user and server survey id. Their questions,
     * ports, samples and roles stay, unlike in deleteTemplateSurvey. Entities already loaded
     * remain attached to the session.
     */
    public void deleteAllSurveyByUserInfoAndSurveyId(UserInfo userInfo, String surveyId) {
        Long userinfo_id = userInfo.getId();
        DeleteQuery<SurveyInfo> deleteQuery = mSurveyInfoDao.queryBuilder().where(
                SurveyInfoDao.Properties.Userinfo_id.eq(userinfo_id), SurveyInfoDao.Properties.Surveyid.eq(surveyId)
        ).buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Writes every column of an already stored survey info. A null argument is ignored.
     */
    public void updateSurveyByUserInfoAndSurveyId(SurveyInfo surveyInfo) {
        if (surveyInfo == null) {
            return;
        }
        mSurveyInfoDao.update(surveyInfo);
    }

    /**
     * A null argument is ignored; otherwise the row is rewritten from the entity as it stands.
     */
    public void updateSurveyGPSStatus(SurveyInfo surveyInfo) {
        if (surveyInfo == null) {
            return;
        }
        surveyInfo.setIsNeedGPS(surveyInfo.getIsNeedGPS());
        mSurveyInfoDao.update(surveyInfo);
    }

    /**
     * Pages are 1-based: pageIndex 3 with 10 per page skips 20 rows and returns up to 10. No order
     * is set, so the page contents follow the order the query returns.
     */
    public List<SurveyInfo> getTemplateSurveysByIndex(UserInfo userInfo, int pageIndex, int num_pre_page) {
        Long userinfo_id = userInfo.getId();
        return mSurveyInfoDao.queryBuilder().where(
                SurveyInfoDao.Properties.Userinfo_id.eq(userinfo_id)
        ).offset((pageIndex - 1) * (num_pre_page)).limit(num_pre_page).list();
    }

    public List<SurveyInfo> getAllTemplateSurveys(UserInfo userInfo) {
        Long userinfo_id = userInfo.getId();
        return mSurveyInfoDao.queryBuilder().where(
                SurveyInfoDao.Properties.Userinfo_id.eq(userinfo_id)
        ).list();
    }

    /**
     * Loads by the given info's row id, and returns null if that row is gone.
     */
    public SurveyInfo getTemplateSurvey(SurveyInfo surveyInfo) {
        return mSurveyInfoDao.load(surveyInfo.getId());

    }

    /**
     * Returns the user's answered surveys whose status is the unfinished constant.
     */
    public List<AnsweredSurvey> getUnfinishedSurvey(UserInfo userInfo) {

        return mAnsweredSurveyDao.queryBuilder()
                .where(AnsweredSurveyDao.Properties.Userinfo_id.eq(userInfo.getId()), AnsweredSurveyDao.Properties.Status.eq(Constants.UNFINISH))
                .orderDesc().list();
    }

    public List<AnsweredSurvey> getUnSummitSurvey(UserInfo userInfo) {
        return mAnsweredSurveyDao.queryBuilder()
                .where(AnsweredSurveyDao.Properties.Userinfo_id.eq(userInfo.getId()), AnsweredSurveyDao.Properties.Status.eq(Constants.UNSUMMIT)).list();
    }

    /**
     * Recounts the current user's submitted answered surveys for this answered survey's survey
     * info, and stores that count as the survey info's upload total. It goes through
     * SimpleAppLike.getDButil() rather than this instance, and needs the current user to be
     * stored.
     */
    public void updateUploadTotalCount(Context context, AnsweredSurvey answeredSurvey) {
        UserInfo userInfo = getCurrentUserFromDB(context);
        int uploadcount = SimpleAppLike.getDButil().getUploadAnswerSurvey(userInfo.getId() + "", answeredSurvey);
        SimpleAppLike.getDButil().updateSuveyInfo(answeredSurvey.getSurveyInfo(), uploadcount);
    }

    /**
     * Counts rather than increments: the total is recomputed each time from the rows with
     * submitted status. The user id is compared as text.
     */
    public int getUploadAnswerSurvey(String userInfoid, AnsweredSurvey answeredSurvey) {
        QueryBuilder<AnsweredSurvey> builder = mAnsweredSurveyDao.queryBuilder();
        builder.where(
                AnsweredSurveyDao.Properties.Surveyinfo_id.eq(answeredSurvey.getSurveyinfo_id()),
                AnsweredSurveyDao.Properties.Userinfo_id.eq(userInfoid),
                AnsweredSurveyDao.Properties.Status.eq(Constants.SUMMITED)
        );
        return builder.list().size();
    }

    /**
     * Resolves an id that may belong to a question, a matrix row or a nest sub-question to its
     * top-level question. A nest question match wins, then a matrix row, then a direct question
     * match. The nest branch goes through the sort item, so the first matching nest question must
     * belong to a sort item.
     */
    public Question getQuestion2Check(String iquestionid) {
        List<Question> questions = mQuestionDao.queryBuilder()
                .where(QuestionDao.Properties.Questionid.eq(iquestionid)).list();
        List<MatrixIndex> matrixIndexs = mMatrixIndexDao.queryBuilder()
                .where(MatrixIndexDao.Properties.Iid.eq(iquestionid)).list();
        List<NestQuestion> nestQuestions = mNestQuestionDao.queryBuilder()
                .where(NestQuestionDao.Properties.Subquestionid.eq(iquestionid)).list();
        if (nestQuestions.size() != 0) {
            return nestQuestions.get(0).getSortingProblemNest().getQuestion();
        }
        if (matrixIndexs.size() != 0) {
            return matrixIndexs.get(0).getQuestion();
        }
        return questions.size() == 0 ? null : questions.get(0);
    }

    /**
     * Returns the first option with that server option id, or null.
     */
    public Option getOptionByOptionId(String optionid) {
        List<Option> options = mOptionDao.queryBuilder()
                .where(OptionDao.Properties.Optionid.eq(optionid)).list();
        return options.size() == 0 ? null : options.get(0);
    }

    /**
     * Returns null instead of an empty list when the survey info has no dimensions.
     */
    public List<LogicDimension> getLogicDimensions(Long surveyId) {
        List<LogicDimension> logicDimensions = mLogicDimensionDao.queryBuilder()
                .where(LogicDimensionDao.Properties.Surveyinfo_id.eq(surveyId)).list();
        return logicDimensions.size() == 0 ? null : logicDimensions;
    }

    /**
     * Returns the first sample with that frame id, or null.
     */
    public ExtractedSampleData getExtractedSampleDataWithSampleId(String frameId) {
        List<ExtractedSampleData> datas = mExtractedSampleDataDao.queryBuilder()
                .where(ExtractedSampleDataDao.Properties.Samplesframeid.eq(frameId)).list();
        return datas.size() > 0 ? datas.get(0) : null;
    }

    /**
     * Returns null when the survey info has no ports.
     */
    public List<Port> findPortBySurveyInfoId(SurveyInfo surveyInfo) {
        List<Port> ports = mPortDao.queryBuilder()
                .where(PortDao.Properties.Surveyinfo_id.eq(surveyInfo.getId())).list();
        return ports.size() > 0 ? ports : null;
    }

    /**
     * A direct question lookup only; unlike getQuestion2Check, it does not resolve matrix rows or
     * nest questions.
     */
    public Question getQuestionsByIQuestionID(String questionID) {
        List<Question> list = mQuestionDao.queryBuilder()
                .where(QuestionDao.Properties.Questionid.eq(questionID)).list();
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Removes one template and what was saved under it: the survey's own questions and their
     * children, ports and port questions, dimension questions and dimensions, samples, sample
     * distributions, the survey info row, and the current user's roles for it. Answered surveys
     * are not touched. The steps run one after another without an enclosing transaction, so a
     * failure part way through leaves the earlier deletions in place.
     */
    public void deleteTemplateSurvey(SurveyInfo surveyInfo) {
        //删除题库
        List<Question> questions = mQuestionDao.queryBuilder().where(QuestionDao.Properties.Surveyinfo_id.eq(surveyInfo.getId())).list();
        // Children go first while the question entities are still in hand. The question rows
        // themselves are removed near the end.
        deleteQuestions(questions);

        //删除端口
        List<Port> portList = mPortDao.queryBuilder().where(PortDao.Properties.Surveyinfo_id.eq(surveyInfo.getId())).list();
        mPortDao.deleteInTx(portList);
        for (Port port : portList) {
            List<PortQuestion> portQuestions = port.getPortquestions();
            mPortQuestionDao.deleteInTx(portQuestions);

        }

        //删除因子题
        List<LogicDimension> logicDimensions = mLogicDimensionDao.queryBuilder().where(LogicDimensionDao.Properties.Surveyinfo_id.eq(surveyInfo.getId())).list();
        for (LogicDimension logicDimension : logicDimensions) {
            // Dimension questions are found through their dimension link, because the save path
            // linked them to the dimension and not to the survey info.
            List<Question> LogicQuestions = mQuestionDao.queryBuilder().where(QuestionDao.Properties.LogicDimension_id.eq(logicDimension.getId())).list();
            deleteQuestions(LogicQuestions);
            mQuestionDao.deleteInTx(LogicQuestions);
        }
        mLogicDimensionDao.deleteInTx(logicDimensions);

        //删除样本
        List<ExtractedSampleData> extractedSampleDatas = mExtractedSampleDataDao.queryBuilder()
                .where(ExtractedSampleDataDao.Properties.Surveyinfo_id.eq(surveyInfo.getId()))
                .list();
        mExtractedSampleDataDao.deleteInTx(extractedSampleDatas);
        List<SampleDataDistribution> sampleDataDistributions = mSampleDataDistributionDao.queryBuilder()
                .where(SampleDataDistributionDao.Properties.Surveyinfo_id.eq(surveyInfo.getId()))
                .list();
        mSampleDataDistributionDao.deleteInTx(sampleDataDistributions);
        // Deleted only now. The list was loaded at the start, and deleteQuestions has already
        // removed its children.
        mQuestionDao.deleteInTx(questions);

        mSurveyInfoDao.deleteByKey(surveyInfo.getId());

        // Runs after the survey info row is gone, using the in-memory entity's server id. The
        // current user must still be stored.
        deleteSurveyRoleFromDB(surveyInfo);
    }

    /**
     * Removes the children of each question in a fixed order: logic parameters and logics,
     * recommend texts, matrix rows with their options and nest rows, relations with their options,
     * nest rows and parameters, direct options with their nest rows, then sort items with theirs.
     * The question rows themselves are left for the caller to delete.
     */
    private void deleteQuestions(List<Question> questions) {
        for (Question question : questions) {

            List<LogicParameter> logicParameters = question.getLogicparameters();
            mLogicParameterDao.deleteInTx(logicParameters);
            List<Logic> logics = question.getLogics();
            for (Logic logic : logics) {
                List<LogicParameter> logicParameters1 = logic.getLogicparameters();
                mLogicParameterDao.deleteInTx(logicParameters1);
            }
            mLogicDao.deleteInTx(logics);

            // Resetting drops any cached list so the getter rereads the stored texts before they
            // are deleted.
            question.resetRecommendTexts();
            mRecommendTextDao.deleteInTx(question.getRecommendTexts());

            List<MatrixIndex> matrixIndices = question.getMatrixindexes();
            for (MatrixIndex matrixIndex : matrixIndices) {
                List<MatrixIndexOption> matrixIndexOptions = matrixIndex.getMatrixindexoptions();
                for (MatrixIndexOption matrixIndexOption : matrixIndexOptions) {
                    // The nest-option count gates both deletions below for this matrix option.
                    if (matrixIndexOption.getNestoptions().size() != 0) {
                        List<NestOption> nestOptions_mx = matrixIndexOption.getNestoptions();
                        mNestOptionDao.deleteInTx(nestOptions_mx);
                        // Saving keeps at most one nest question per matrix option, and none when
                        // it came without a type; whatever was kept is removed.
                        mNestQuestionDao.deleteInTx(getNestquestionFromDB(matrixIndexOption));
                    }

                }
                mMatrixIndexOptionDao.deleteInTx(matrixIndexOptions);
            }
            mMatrixIndexDao.deleteInTx(matrixIndices);

            List<OptionsRelation> optionsRelations = question.getOptionsrelations();
            for (OptionsRelation optionsRelation : optionsRelations) {
                List<Option> options_or = optionsRelation.getOptions();
                for (Option option : options_or) {
                    if (option.getNestoptions().size() != 0) {
                        List<NestOption> nestOptions_or = option.getNestoptions();
                        mNestOptionDao.deleteInTx(nestOptions_or);
                        // Saving keeps at most one nest question per option, and none when it came
                        // without a type; whatever was kept is removed.
                        mNestQuestionDao.deleteInTx(getNestquestionFromDB(option));
                    }
                }
                mOptionDao.deleteInTx(options_or);

                List<LogicParameter> logicParameters_or = optionsRelation.getLogicparameters();
                mLogicParameterDao.deleteInTx(logicParameters_or);
            }
            mOptionsRelationDao.deleteInTx(optionsRelations);

            List<Option> options = question.getOptions();
            for (Option option : options) {
                if (option.getNestoptions().size() != 0) {
                    List<NestOption> nestOptions_o = option.getNestoptions();
                    mNestOptionDao.deleteInTx(nestOptions_o);
                    // Same lookup as on the relation path, applied to options that hang directly
                    // on the question.
                    mNestQuestionDao.deleteInTx(getNestquestionFromDB(option));
                }
            }
            mOptionDao.deleteInTx(options);

            // The list starts empty on a loaded question, so it is reset to read the stored rows.
            question.resetSortingProblemNestList();
            List<SortingProblemNest> sortingProblemNests = question.getSortingProblemNestList();
            for (SortingProblemNest sortingProblemNest : sortingProblemNests) {
                if (sortingProblemNest.getNestoptions().size() != 0) {
                    List<NestOption> nestOptions_s = sortingProblemNest.getNestoptions();
                    mNestOptionDao.deleteInTx(nestOptions_s);
                    mNestQuestionDao.deleteInTx(getNestQuestionList(sortingProblemNest));
                }
            }
            mSortingProblemNestDao.deleteInTx(sortingProblemNests);
        }
    }

    /**
     * Matches by the survey's server id and by the current user's row id, which is read through
     * the application context kept by getInstance. If no current user is stored, getId() is called
     * on null and throws.
     */
    private void deleteSurveyRoleFromDB(SurveyInfo surveyInfo) {
        List<SurveysRole> surveysRoles = mSurveysRoleDao.queryBuilder().where(
                SurveysRoleDao.Properties.Surveyid.eq(surveyInfo.getSurveyid()),
                SurveysRoleDao.Properties.Userinfo_id.eq(getCurrentUserFromDB(appContext).getId())
        ).list();
        mSurveysRoleDao.deleteInTx(surveysRoles);
    }

    /**
     * Deletes the answers of each answered question, resets the linked sample and distribution
     * through updateSampleFrame, then removes the answered questions and the answered survey row.
     */
    public void deleteSingleAnsweredSurvey(AnsweredSurvey answeredSurvey) {
        List<AnsweredQuestion> answeredQuestions = mAnsweredQuestionDao.queryBuilder()
                .where(AnsweredQuestionDao.Properties.Answeredsurvey_id.eq(answeredSurvey.getId())).list();
        for (AnsweredQuestion answeredQuestion : answeredQuestions) {
            List<Answer> answers = answeredQuestion.getAnswers();
            mAnswerDao.deleteInTx(answers);
        }

        updateSampleFrame(answeredSurvey);
        mAnsweredQuestionDao.deleteInTx(answeredQuestions);
        mAnsweredSurveyDao.deleteByKey(answeredSurvey.getId());
    }

    /**
     * Detaches a distribution from its answered survey and sets its research status back to "0".
     */
    private void updateSampleDistribution(SampleDataDistribution sampleDataDistribution) {
        sampleDataDistribution.setAnsweredsurvey_id(null);
        sampleDataDistribution.setResearchStatus("0");
        mSampleDataDistributionDao.update(sampleDataDistribution);
    }

    /**
     * Applies the steps of deleteSingleAnsweredSurvey to each entry, with each step committed on
     * its own.
     */
    public void deleteMultipleAnsweredSurveys(List<AnsweredSurvey> answeredSurveys) {
        for (AnsweredSurvey answeredSurvey : answeredSurveys) {
            List<AnsweredQuestion> answeredQuestions = mAnsweredQuestionDao.queryBuilder()
                    .where(AnsweredQuestionDao.Properties.Answeredsurvey_id.eq(answeredSurvey.getId())).list();
            for (AnsweredQuestion answeredQuestion : answeredQuestions) {
                List<Answer> answers = answeredQuestion.getAnswers();
                mAnswerDao.deleteInTx(answers);
            }

            updateSampleFrame(answeredSurvey);
            mAnsweredQuestionDao.deleteInTx(answeredQuestions);
            mAnsweredSurveyDao.deleteByKey(answeredSurvey.getId());
        }
    }

    /**
     * Resets the sample linked to the answered survey unless its research status is "8", and
     * always resets a linked distribution. Either lookup may find nothing, in which case that part
     * is skipped.
     */
    private void updateSampleFrame(AnsweredSurvey answeredSurvey) {
        ExtractedSampleData extractedSampleData = getExtractedSampleDataFromDB(answeredSurvey);
        if (extractedSampleData != null && !extractedSampleData.getResearchstatus().equals("8")) {
            updateExtractedSampleData(extractedSampleData);
        }

        SampleDataDistribution sample = getSampleDistributionFromDB(answeredSurvey);
        if (sample != null) {
            updateSampleDistribution(sample);
        }
    }

    /**
     * Deletes the user's answered surveys whose status equals 2, together with their answers,
     * through deleteMultipleAnsweredSurveys.
     */
    public void deleteSummitedSurvey(String userId) {
        QueryBuilder<AnsweredSurvey> builder = mAnsweredSurveyDao.queryBuilder();
        builder.where(
                AnsweredSurveyDao.Properties.Userinfo_id.eq(userId),
                AnsweredSurveyDao.Properties.Status.eq(2)
        );
        deleteMultipleAnsweredSurveys(builder.list());
    }

    /**
     * Clears the answered survey link and sets research status, tag and next visit time back to
     * "0". The submit tag and sample id are left as they are.
     */
    public void updateExtractedSampleData(ExtractedSampleData extractedSampleData) {
        extractedSampleData.setAnsweredsurvey_id(null);
        extractedSampleData.setResearchstatus("0");
        extractedSampleData.setTagvalue("0");
        extractedSampleData.setNextvisittime("0");
        mExtractedSampleDataDao.update(extractedSampleData);
    }

    /**
     * Removes every answered question with the same server question id in this answered survey,
     * answers first, so that several rows saved for one question all go.
     */
    public void deleteAnsweredQuestion(AnsweredQuestion answeredQuestion, AnsweredSurvey answeredSurvey) {
        List<AnsweredQuestion> answeredQuestionList = mAnsweredQuestionDao.queryBuilder()
                .where(AnsweredQuestionDao.Properties.Questionid.eq(answeredQuestion.getQuestionid())
                        , AnsweredQuestionDao.Properties.Answeredsurvey_id.eq(answeredSurvey.getId()))
                .list();
        for (AnsweredQuestion answeredQuestion1 : answeredQuestionList) {
            deleteAnswerFromDB(answeredQuestion1);
        }
        mAnsweredQuestionDao.deleteInTx(answeredQuestionList);
    }

    public void deleteAnswerFromDB(AnsweredQuestion answeredQuestion) {
        List<Answer> answers = mAnswerDao.queryBuilder()
                .where(AnswerDao.Properties.Answeredquestion_id.eq(answeredQuestion.getId())).list();
        mAnswerDao.deleteInTx(answers);
    }

    public void deleteExtractedSampleDataBySurveyinfo_id(String surveyinfo_id) {
        List<ExtractedSampleData> list = mExtractedSampleDataDao.queryBuilder()
                .where(ExtractedSampleDataDao.Properties.Surveyinfo_id.eq(surveyinfo_id)).list();
        mExtractedSampleDataDao.deleteInTx(list);
    }

    public List<ResearchStatus> loadAllResearchStatus() {
        return mResearchStatusDao.loadAll();
    }

    public List<MysteryStatus> loadAllMysteryStatus() {
        return mMysteryStatusDao.loadAll();
    }

    /**
     * Loads by id, and returns null when the row has been deleted.
     */
    public AnsweredSurvey getAnsweredSurvey(AnsweredSurvey answeredSurvey) {
        return mAnsweredSurveyDao.load(answeredSurvey.getId());
    }

    /**
     * After a submit, clears the unsent marks of the whole parent-child group. A target sample is
     * hidden and its unsubmitted tagged children are cleared. For a child, its unsubmitted tagged
     * siblings are cleared, and the unsubmitted tagged parent, if any, is hidden and cleared. The
     * hide flag on a target sample itself is saved only by the caller's update.
     */
    private void resetSignTag(ExtractedSampleData extractedSampleData) {
        if (extractedSampleData.getStargetsample().equals("1")) {
            extractedSampleData.setHide("1");
            List<ExtractedSampleData> extractedSampleDatas = findUnsubmmitTagChildSample(extractedSampleData.getSamplesframeid());
            Iterator<ExtractedSampleData> iterator = extractedSampleDatas.iterator();
            while (iterator.hasNext()) {
                clearSignTag(iterator.next());
            }

        } else {
            List<ExtractedSampleData> extractedSampleDatas = findUnsubmmitTagChildSample(extractedSampleData.getParentid());
            Iterator<ExtractedSampleData> iterator = extractedSampleDatas.iterator();
            while (iterator.hasNext()) {
                clearSignTag(iterator.next());
            }
            List<ExtractedSampleData> parent = findUnsubmmitTagParentSample(extractedSampleData.getParentid());
            if (parent.size() != 0) {
                parent.get(0).setHide("1");
                clearSignTag(parent.get(0));
            }
        }

    }


    /**
     * Sets status and return id on the entity and rewrites its row. The entity must already be
     * stored.
     */
    public void updateStauts(AnsweredSurvey answeredSurvey, String status, String returnId) {
        answeredSurvey.setStatus(status);
        answeredSurvey.setReturnid(returnId);
        mAnsweredSurveyDao.update(answeredSurvey);
    }

    public void updateTag(AnsweredSurvey answeredSurvey, String tag) {
        answeredSurvey.setTag(tag);
        mAnsweredSurveyDao.update(answeredSurvey);
    }

    /**
     * Saves the entity as the caller left it, so whatever end time the caller set is written
     * together with all other fields.
     */
    public void updateEndTime(AnsweredSurvey answeredSurvey) {
        mAnsweredSurveyDao.update(answeredSurvey);
    }

    public void updateExtractTime(SurveyInfo surveyInfo, String extractedTime) {
        surveyInfo.setExtractedtime(extractedTime);
        mSurveyInfoDao.update(surveyInfo);
    }

    /**
     * Marks a sample as tagged, with a reason code and next visit time. clearSignTag and the
     * submit flow read these marks.
     */
    public void updateSignTag(String reasoncode, String callOutTime, ExtractedSampleData extractedSampleData) {
        extractedSampleData.setTagvalue("1");
        extractedSampleData.setResearchstatus(reasoncode);
        extractedSampleData.setNextvisittime(callOutTime);
        mExtractedSampleDataDao.update(extractedSampleData);
    }

    /**
     * Clears only a sample that is tagged and not yet submitted. Submitted or untagged samples are
     * left unchanged, so a second call on the same sample changes nothing.
     */
    public void clearSignTag(ExtractedSampleData extractedSampleData) {
        if (extractedSampleData.getTagvalue().equals("1") && extractedSampleData.getSubmmittag().equals("0")) {
            extractedSampleData.setTagvalue("0");
            extractedSampleData.setResearchstatus("0");
            extractedSampleData.setNextvisittime("0");
            mExtractedSampleDataDao.update(extractedSampleData);
        }
    }

    /**
     * Marks every sample as submitted, lets update() decide whether to hide it, then writes them
     * all in one transaction. update() changes only the entity in memory. Its query reads rows
     * still stored as unsubmitted in the database, since the new submit tags are written only at
     * the end.
     */
    public void submitResearchStatus(List<ExtractedSampleData> extractedSampleDatas) {
        for (ExtractedSampleData extractedSampleData : extractedSampleDatas) {
            extractedSampleData.setSubmmittag("1");
            update(extractedSampleData);
        }
        mExtractedSampleDataDao.updateInTx(extractedSampleDatas);
    }

    /**
     * Hides a sample in memory when it and its group all have an excluded status, as judged by
     * SamplesAction against three status codes looked up by fixed description. A target sample is
     * checked together with its unsubmitted tagged children. A child is checked with its siblings,
     * and only when an unsubmitted tagged parent exists, together with that parent.
     */
    private void update(ExtractedSampleData extractedSampleData) {

        // The status codes are looked up again for every sample, through the same singleton that
        // getInstance returns.
        String refuseCode = getInstance(SampleApplicationContext.context).getResearchStatusByDescription("\u65e0\u4eba\u5728\u5bb6");
        String researchedStatus = getInstance(SampleApplicationContext.context).getResearchStatusByDescription("\u672a\u5f00\u59cb");
        String secondaryabout = getInstance(SampleApplicationContext.context).getResearchStatusByDescription("\u518d\u6b21\u7ea6\u8bbf");

        if (extractedSampleData.getStargetsample().equals("1")) {
            boolean excludeStatus = SamplesAction.excludeStatus(extractedSampleData, refuseCode, researchedStatus, secondaryabout);
            boolean childShouldExclude = SamplesAction.allExcludeStatus(findUnsubmmitTagChildSample(extractedSampleData.getSamplesframeid()), refuseCode, researchedStatus, secondaryabout);
            if (excludeStatus & childShouldExclude) {
                extractedSampleData.setHide("1");
            }
        } else {
            boolean childShouldExclude = SamplesAction.allExcludeStatus(findUnsubmmitTagChildSample(extractedSampleData.getParentid()), refuseCode, researchedStatus, secondaryabout);
            List<ExtractedSampleData> parent = findUnsubmmitTagParentSample(extractedSampleData.getParentid());
            if (parent.size() != 0) {
                boolean parentShouldExclude = SamplesAction.excludeStatus(parent.get(0), refuseCode, researchedStatus, secondaryabout);
                if (parentShouldExclude & childShouldExclude) {
                    extractedSampleData.setHide("1");
                }
            }
        }
    }

    /**
     * Clears the group's unsent marks first, then stores the server sample id on this sample. The
     * update writes both that id and any hide flag that resetSignTag set.
     */
    public void updataSubmmitSurvey(String sampleid, ExtractedSampleData extractedSampleData) {
        resetSignTag(extractedSampleData);
        extractedSampleData.setSampleid(sampleid);
        mExtractedSampleDataDao.update(extractedSampleData);
    }

    /**
     * Links the sample to the answered survey by its row id, so the answered survey must already
     * be stored.
     */
    public void updateFrameId(AnsweredSurvey answeredSurvey, ExtractedSampleData extractedSampleData) {
        extractedSampleData.setAnsweredsurvey_id(answeredSurvey.getId());
        mExtractedSampleDataDao.update(extractedSampleData);
    }

    /**
     * Stores the count as text; for example, 5 becomes "5".
     */
    public void updateSuveyInfo(SurveyInfo surveyInfo, int uploadcount) {
        surveyInfo.setUploadtotal(String.valueOf(uploadcount));
        mSurveyInfoDao.update(surveyInfo);
    }

    public void saveSampleDataDistribution(List<SampleDataDistribution> entities) {
        saveAll(mSampleDataDistributionDao, entities);
    }

    public List<SampleDataDistribution> getDistributeData(SurveyInfo surveyInfo) {
        return mSampleDataDistributionDao.queryBuilder().where(
                SampleDataDistributionDao.Properties.Surveyinfo_id.eq(surveyInfo.getId())
        ).list();
    }

    /**
     * Returns the port questions of the first port with that name in the survey info. Throws when
     * no port matches.
     */
    public List<PortQuestion> getPortQuestionByPortName(String portName, String surveyInfoId) {
        List<Port> ports = mPortDao.queryBuilder().where(
                PortDao.Properties.Name.eq(portName),
                PortDao.Properties.Surveyinfo_id.eq(surveyInfoId)
        ).list();
        return ports.get(0).getPortquestions();
    }

    /**
     * Merges an incoming distribution into the stored one. When the incoming status is the revisit
     * status and its state is "1", the incoming object's status is set to "0" and its upload time
     * cleared, and the stored status is left as it was. Otherwise the stored status takes the
     * incoming one. In both cases the stored state takes the incoming state, and only the stored
     * row is written.
     */
    public void updateSampleDataDistribution(SampleDataDistribution storedDistribution, SampleDataDistribution incomingDistribution) {
        if (incomingDistribution.getResearchStatus().equals(Constants.MYSTERY_STATUS_REVISIT)
                && incomingDistribution.getState().equals("1")) {
            incomingDistribution.setResearchStatus("0");
            incomingDistribution.setUploadTime(null);
        } else {
            storedDistribution.setResearchStatus(incomingDistribution.getResearchStatus());
        }
        storedDistribution.setState(incomingDistribution.getState());
        mSampleDataDistributionDao.update(storedDistribution);
    }

    public void updateSampleDataDistribution(SampleDataDistribution sampleDataDistribution) {
        mSampleDataDistributionDao.update(sampleDataDistribution);
    }

    /**
     * Returns null both when the distribution has no answered survey id and when that id has no
     * row.
     */
    public AnsweredSurvey getAnsweredSurveysBySDD(SampleDataDistribution sampleDataDistribution) {
        if (sampleDataDistribution.getAnsweredsurvey_id() == null)
            return null;
        List<AnsweredSurvey> answeredSurveys = mAnsweredSurveyDao.queryBuilder().where(
                AnsweredSurveyDao.Properties.Id.eq(sampleDataDistribution.getAnsweredsurvey_id())
        ).list();
        return answeredSurveys.size() > 0 ? answeredSurveys.get(0) : null;
    }

    /**
     * Deletes only the first answer of the question with that image source; other answers with the
     * same source stay.
     */
    public void deletePictureAnswer(AnsweredQuestion answeredQuestion, String img_url) {
        List<Answer> answers = mAnswerDao.queryBuilder().where(
                AnswerDao.Properties.Answeredquestion_id.eq(answeredQuestion.getId()),
                AnswerDao.Properties.ImgSrc.eq(img_url)
        ).list();
        if (answers.size() != 0)
            mAnswerDao.deleteInTx(answers.get(0));
    }

    /**
     * Returns the first answered question for that server question id in this answered survey, or
     * null.
     */
    public AnsweredQuestion getAnsweredQuestion(String iquestionid, AnsweredSurvey answeredSurvey) {
        List<AnsweredQuestion> answeredQuestions = mAnsweredQuestionDao.queryBuilder().where(
                AnsweredQuestionDao.Properties.Questionid.eq(iquestionid),
                AnsweredQuestionDao.Properties.Answeredsurvey_id.eq(answeredSurvey.getId())
        ).list();
        return answeredQuestions.size() > 0 ? answeredQuestions.get(0) : null;
    }

    public void updatePictureUrl(Answer answer, String img_url) {
        answer.setImgPath(img_url);
        mAnswerDao.update(answer);
    }

    public List<Option> getOptionsByQuestion(Question question) {
        return mOptionDao.queryBuilder().where(OptionDao.Properties.Question_id.eq(question.getId())).list();
    }

    public void deleteAnswerSingleAnswer(Answer answer) {
        mAnswerDao.delete(answer);
    }

    public SampleDataDistribution getSampleDistributionFromDB(AnsweredSurvey answeredSurvey) {
        List<SampleDataDistribution> list = mSampleDataDistributionDao.queryBuilder()
                .where(SampleDataDistributionDao.Properties.Answeredsurvey_id.eq(answeredSurvey.getId())).list();
        return list.size() > 0 ? list.get(0) : null;
    }

    public void deleteOldSampleDataDistribution(List<SampleDataDistribution> list) {
        mSampleDataDistributionDao.deleteInTx(list);
    }

    /**
     * greenDAO's loadDeep loads the question together with its to-one relations in one joined
     * query.
     */
    public Question loadDeep(Long id) {
        return mQuestionDao.loadDeep(id);
    }

    public void updateSuveyInfo(SurveyInfo surveyInfo) {
        mSurveyInfoDao.update(surveyInfo);
    }

    /**
     * Maps a status code to its description, returning "" when no row has that value.
     */
    public String getResearchStatusByValue(String code) {
        List<ResearchStatus> list = mResearchStatusDao.queryBuilder().where(ResearchStatusDao.Properties.Value.eq(code)).list();
        return list.size() == 0 ? "" : list.get(0).getDescription();
    }

    /**
     * Reverse of getResearchStatusByValue. Callers compare the returned code with sample statuses,
     * so a missing description gives "".
     */
    public String getResearchStatusByDescription(String name) {
        List<ResearchStatus> list = mResearchStatusDao.queryBuilder().where(ResearchStatusDao.Properties.Description.eq(name)).list();
        return list.size() == 0 ? "" : list.get(0).getValue();
    }

    /**
     * Returns the user's answered surveys for one server survey id, leaving out submitted ones.
     */
    public List<AnsweredSurvey> getSurveysBySurveyId(String surveyid, UserInfo userInfo) {
        return mAnsweredSurveyDao.queryBuilder().where(
                AnsweredSurveyDao.Properties.Userinfo_id.eq(userInfo.getId())
                , AnsweredSurveyDao.Properties.Status.notEq(Constants.SUMMITED)
                , AnsweredSurveyDao.Properties.Surveyid.eq(surveyid)
        ).list();
    }

    /**
     * Returns the not yet submitted answered surveys of a survey info, or null when there are
     * none.
     */
    public List<AnsweredSurvey> getSurveysBySurveyInfo(SurveyInfo surveyInfo) {
        List<AnsweredSurvey> answeredSurveys = mAnsweredSurveyDao.queryBuilder().where(
                AnsweredSurveyDao.Properties.Surveyinfo_id.eq(surveyInfo.getId())
                , AnsweredSurveyDao.Properties.Status.notEq(Constants.SUMMITED)
        ).list();
        return answeredSurveys.size() == 0 ? null : answeredSurveys;
    }

    /**
     * Returns every answered survey of the survey info whatever its status, or null when there are
     * none.
     */
    public List<AnsweredSurvey> getAllSurveysBySurveyInfo(SurveyInfo surveyInfo) {
        List<AnsweredSurvey> answeredSurveys = mAnsweredSurveyDao.queryBuilder().where(
                AnsweredSurveyDao.Properties.Surveyinfo_id.eq(surveyInfo.getId())
        ).list();
        return answeredSurveys.size() == 0 ? null : answeredSurveys;
    }

    public void updataAnsweredSurveys(List<AnsweredSurvey> answeredSurveys) {
        mAnsweredSurveyDao.updateInTx(answeredSurveys);
    }

    public List<AnsweredSurvey> getAnsweredSurveyBySmsId(String smsid) {
        return mAnsweredSurveyDao.queryBuilder().where(AnsweredSurveyDao.Properties.Smsid.eq(smsid)).list();
    }

    /**
     * Removes from the caller's list, in place, each answered survey whose survey info row no
     * longer exists; the database is not changed. The id is turned into text for getSurvey, so a
     * null survey info id becomes "null", matches no row, and its answered survey is removed.
     */
    public void hideSurveysWhenSurveyInfoPause(List<AnsweredSurvey> answeredSurveys) {
        SurveyInfo surveyInfo = null;
        for (Iterator<AnsweredSurvey> iterator = answeredSurveys.iterator(); iterator.hasNext(); ) {
            AnsweredSurvey answeredSurvey = iterator.next();
            surveyInfo = getSurvey(answeredSurvey.getSurveyinfo_id() + "");
            if (surveyInfo == null) {
                iterator.remove();
                continue;
            }
        }
    }

    public SurveyInfo getSurveyBySurveyId(UserInfo userInfo, String surveyId) {
        List<SurveyInfo> surveyInfos = mSurveyInfoDao.queryBuilder().where(
                SurveyInfoDao.Properties.Surveyid.eq(surveyId),
                SurveyInfoDao.Properties.Userinfo_id.eq(userInfo.getId())
        ).list();
        return surveyInfos.size() == 0 ? null : surveyInfos.get(0);
    }

    /**
     * Replaces local roles with remote ones: the given local roles are deleted, then each remote
     * role is linked to the user and saved. The two steps run without a shared transaction.
     */
    public void updateSurveyRoles(UserInfo userInfoFinal, List<SurveysRole> localRoles, List<SurveysRole> remoteRoles) {
        mSurveysRoleDao.deleteInTx(localRoles);
        for (SurveysRole surveysRole : remoteRoles) {
            surveysRole.setUserInfo(userInfoFinal);
        }
        saveAll(mSurveysRoleDao, remoteRoles);
    }

    public void updateCurrentAnseredSurvey(AnsweredSurvey currentAnseredSurvey) {
        mAnsweredSurveyDao.update(currentAnseredSurvey);
    }

    /**
     * Counts the target samples at one property, floor and land that are not hidden, and returns
     * the count as text such as "3". COUNT always yields exactly one row, so the loop sets the
     * value once, and it is "0", not null, when nothing matches.
     */
    public String getNotHideExtractedSampleDatas(
            long surveyinfo_id, String propertyname,
            String floornumber, String land) {

        String sql = "select count(hide) from extracted_sample_data  where surveyinfo_id="
                + surveyinfo_id
                + " and propertyname=? and floornumber=? and land=? and stargetsample=\"1\" and hide=\"0\"";

        Cursor cursor = mDatabase.rawQuery(sql
                , new String[]{String.valueOf(propertyname), String.valueOf(floornumber), String.valueOf(land)});

        String sampleNum = null;
        while (cursor.moveToNext()) {
            sampleNum = cursor.getString(cursor
                    .getColumnIndex("count(hide)"));
        }
        return sampleNum;
    }
}
