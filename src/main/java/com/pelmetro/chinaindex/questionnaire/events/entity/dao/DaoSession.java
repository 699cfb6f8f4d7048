/*
 * Builds one greenDAO session over an open SQLiteDatabase that gives access to 24 entity DAOs. The
 * constructor runs three passes in order: it clones and scopes each DaoConfig taken from the
 * caller's map, then builds each DAO from its scoped config, then registers each DAO under its
 * entity class. Each DAO also keeps a reference to this session. The DaoConfig fields are kept
 * alongside the DAOs so clear() can empty every identity scope in one call. The getters hand out
 * the same DAO instances for the session's whole life.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds a matched pair of final fields per entity: the DAO and the DaoConfig it was built from. A
 * new entity needs a DAO field, a config field, one step in each constructor pass, a clear() line
 * and a getter, or it will be missing from part of the session.
 */
public class DaoSession extends AbstractDaoSession {

	/**
	 * Each DAO is created once in the constructor and never replaced. Every caller of a getter
	 * therefore shares the same instance and the same identity scope.
	 */
	private final UserInfoDao userInfoDao;
	private final SurveyInfoDao surveyInfoDao;
	private final SurveysRoleDao surveysRoleDao;
	private final AnsweredSurveyDao answeredSurveyDao;
	private final ExtractedSampleDataDao extractedSampleDataDao;
	private final SampleDataDistributionDao sampleDataDistributionDao;
	private final PortDao portDao;
	private final PortQuestionDao portQuestionDao;
	private final LogicDimensionDao logicDimensionDao;
	private final QuestionDao questionDao;
	private final AnsweredQuestionDao answeredQuestionDao;
	private final AnswerDao answerDao;
	private final OptionsRelationDao optionsRelationDao;
	private final SortingProblemNestDao sortingProblemNestDao;
	private final MatrixIndexDao matrixIndexDao;
	private final LogicDao logicDao;
	private final OptionDao optionDao;
	private final MatrixIndexOptionDao matrixIndexOptionDao;
	private final LogicParameterDao logicParameterDao;
	private final RecommendTextDao recommendTextDao;
	private final NestQuestionDao nestQuestionDao;
	private final NestOptionDao nestOptionDao;
	private final ResearchStatusDao researchStatusDao;
	private final MysteryStatusDao mysteryStatusDao;
	/**
	 * These configs are this session's own clones, not the shared entries in the constructor's
	 * map. Keeping them is what lets clear() reach each identity scope.
	 */
	private final DaoConfig userInfoDaoConfig;
	private final DaoConfig surveyInfoDaoConfig;
	private final DaoConfig surveysRoleDaoConfig;
	private final DaoConfig answeredSurveyDaoConfig;
	private final DaoConfig extractedSampleDataDaoConfig;
	private final DaoConfig sampleDataDistributionDaoConfig;
	private final DaoConfig portDaoConfig;
	private final DaoConfig portQuestionDaoConfig;
	private final DaoConfig logicDimensionDaoConfig;
	private final DaoConfig questionDaoConfig;
	private final DaoConfig answeredQuestionDaoConfig;
	private final DaoConfig answerDaoConfig;
	private final DaoConfig optionsRelationDaoConfig;
	private final DaoConfig sortingProblemNestDaoConfig;
	private final DaoConfig matrixIndexDaoConfig;
	private final DaoConfig logicDaoConfig;
	private final DaoConfig optionDaoConfig;
	private final DaoConfig matrixIndexOptionDaoConfig;
	private final DaoConfig logicParameterDaoConfig;
	private final DaoConfig recommendTextDaoConfig;
	private final DaoConfig nestQuestionDaoConfig;
	private final DaoConfig nestOptionDaoConfig;
	private final DaoConfig researchStatusDaoConfig;
	private final DaoConfig mysteryStatusDaoConfig;

	/**
	 * The map must hold a DaoConfig for each of the 24 DAO classes used below. A missing entry
	 * makes map.get return null, and the chained clone() then throws a NullPointerException before
	 * the session exists. The identityscopetype is applied to every config alike, so all DAOs in
	 * one session share the same caching policy.
	 */
	public DaoSession(
			SQLiteDatabase sqlitedatabase,
			IdentityScopeType identityscopetype,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map) {
		// The base session keeps the database and the entity-class-to-DAO registry that
		// registerDao fills in below. It has to be set up before any DAO receives this.
		super(sqlitedatabase);
		// Cloning before initIdentityScope means the scope is set on a separate object. The entry
		// in the caller's map is left without this session's scope, so several sessions built from
		// the same map do not share cached entities.
		userInfoDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.UserInfoDao.class)
				.clone();
		// This pass must finish before the matching DAO is constructed, because a greenDAO DAO
		// reads its identity scope from the config in its constructor. If the two steps were
		// swapped, the DAO would start without this session's scope.
		userInfoDaoConfig.initIdentityScope(identityscopetype);
		surveyInfoDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.SurveyInfoDao.class)
				.clone();
		surveyInfoDaoConfig.initIdentityScope(identityscopetype);
		surveysRoleDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.SurveysRoleDao.class)
				.clone();
		surveysRoleDaoConfig.initIdentityScope(identityscopetype);
		answeredSurveyDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.AnsweredSurveyDao.class)
				.clone();
		answeredSurveyDaoConfig.initIdentityScope(identityscopetype);
		extractedSampleDataDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.ExtractedSampleDataDao.class)
				.clone();
		extractedSampleDataDaoConfig.initIdentityScope(identityscopetype);
		sampleDataDistributionDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.SampleDataDistributionDao.class)
				.clone();
		sampleDataDistributionDaoConfig.initIdentityScope(identityscopetype);
		portDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.PortDao.class)
				.clone();
		portDaoConfig.initIdentityScope(identityscopetype);
		portQuestionDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.PortQuestionDao.class)
				.clone();
		portQuestionDaoConfig.initIdentityScope(identityscopetype);
		logicDimensionDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.LogicDimensionDao.class)
				.clone();
		logicDimensionDaoConfig.initIdentityScope(identityscopetype);
		questionDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.QuestionDao.class)
				.clone();
		questionDaoConfig.initIdentityScope(identityscopetype);
		answeredQuestionDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.AnsweredQuestionDao.class)
				.clone();
		answeredQuestionDaoConfig.initIdentityScope(identityscopetype);
		answerDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.AnswerDao.class)
				.clone();
		answerDaoConfig.initIdentityScope(identityscopetype);
		optionsRelationDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.OptionsRelationDao.class)
				.clone();
		optionsRelationDaoConfig.initIdentityScope(identityscopetype);
		sortingProblemNestDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.SortingProblemNestDao.class)
				.clone();
		sortingProblemNestDaoConfig.initIdentityScope(identityscopetype);
		matrixIndexDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.MatrixIndexDao.class)
				.clone();
		matrixIndexDaoConfig.initIdentityScope(identityscopetype);
		logicDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.LogicDao.class)
				.clone();
		logicDaoConfig.initIdentityScope(identityscopetype);
		optionDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.OptionDao.class)
				.clone();
		optionDaoConfig.initIdentityScope(identityscopetype);
		matrixIndexOptionDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.MatrixIndexOptionDao.class)
				.clone();
		matrixIndexOptionDaoConfig.initIdentityScope(identityscopetype);
		logicParameterDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.LogicParameterDao.class)
				.clone();
		logicParameterDaoConfig.initIdentityScope(identityscopetype);
		recommendTextDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.RecommendTextDao.class)
				.clone();
		recommendTextDaoConfig.initIdentityScope(identityscopetype);
		nestQuestionDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.NestQuestionDao.class)
				.clone();
		nestQuestionDaoConfig.initIdentityScope(identityscopetype);
		nestOptionDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.NestOptionDao.class)
				.clone();
		nestOptionDaoConfig.initIdentityScope(identityscopetype);
		researchStatusDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.ResearchStatusDao.class)
				.clone();
		researchStatusDaoConfig.initIdentityScope(identityscopetype);
		// Last of the 24 clone-and-scope steps. The DAO construction pass that follows depends on
		// every config above having been scoped.
		mysteryStatusDaoConfig = map.get(com.pelmetro.chinaindex.questionnaire.events.entity.dao.MysteryStatusDao.class)
				.clone();
		mysteryStatusDaoConfig.initIdentityScope(identityscopetype);
		// Each DAO is given its scoped config plus this session. Passing the session lets
		// generated entity code reach sibling DAOs, for example to resolve related rows, through
		// the session's getters.
		userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
		surveyInfoDao = new SurveyInfoDao(surveyInfoDaoConfig, this);
		surveysRoleDao = new SurveysRoleDao(surveysRoleDaoConfig, this);
		answeredSurveyDao = new AnsweredSurveyDao(answeredSurveyDaoConfig,
				this);
		extractedSampleDataDao = new ExtractedSampleDataDao(
				extractedSampleDataDaoConfig, this);
		sampleDataDistributionDao = new SampleDataDistributionDao(
				sampleDataDistributionDaoConfig, this);
		portDao = new PortDao(portDaoConfig, this);
		portQuestionDao = new PortQuestionDao(portQuestionDaoConfig, this);
		logicDimensionDao = new LogicDimensionDao(logicDimensionDaoConfig, this);
		questionDao = new QuestionDao(questionDaoConfig, this);
		answeredQuestionDao = new AnsweredQuestionDao(answeredQuestionDaoConfig, this);
		answerDao = new AnswerDao(answerDaoConfig, this);
		optionsRelationDao = new OptionsRelationDao(optionsRelationDaoConfig,
				this);
		sortingProblemNestDao = new SortingProblemNestDao(
				sortingProblemNestDaoConfig, this);
		matrixIndexDao = new MatrixIndexDao(matrixIndexDaoConfig, this);
		logicDao = new LogicDao(logicDaoConfig, this);
		optionDao = new OptionDao(optionDaoConfig, this);
		matrixIndexOptionDao = new MatrixIndexOptionDao(
				matrixIndexOptionDaoConfig, this);
		logicParameterDao = new LogicParameterDao(logicParameterDaoConfig, this);
		recommendTextDao = new RecommendTextDao(recommendTextDaoConfig, this);
		nestQuestionDao = new NestQuestionDao(nestQuestionDaoConfig, this);
		nestOptionDao = new NestOptionDao(nestOptionDaoConfig, this);
		researchStatusDao = new ResearchStatusDao(researchStatusDaoConfig, this);
		mysteryStatusDao = new MysteryStatusDao(mysteryStatusDaoConfig, this);
		// Registration keys each DAO by its entity class. The base session's generic calls, such
		// as insert or load for a UserInfo object, look up UserInfo.class in this registry and
		// delegate to userInfoDao. An entity class that is not registered here cannot be used
		// through those generic calls.
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.UserInfo.class,
						userInfoDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo.class,
						surveyInfoDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.SurveysRole.class,
						surveysRoleDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey.class,
						answeredSurveyDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData.class,
						extractedSampleDataDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.SampleDataDistribution.class,
						sampleDataDistributionDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.Port.class,
						portDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.PortQuestion.class,
						portQuestionDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.LogicDimension.class,
						logicDimensionDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.Question.class,
						questionDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredQuestion.class,
						answeredQuestionDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.Answer.class,
						answerDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.OptionsRelation.class,
						optionsRelationDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.SortingProblemNest.class,
						sortingProblemNestDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.MatrixIndex.class,
						matrixIndexDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.Logic.class,
						logicDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.Option.class,
						optionDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.MatrixIndexOption.class,
						matrixIndexOptionDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.LogicParameter.class,
						logicParameterDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.RecommendText.class,
						recommendTextDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.NestQuestion.class,
						nestQuestionDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.NestOption.class,
						nestOptionDao);
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.ResearchStatus.class,
						researchStatusDao);
		// Final registration. Only after this does the registry cover all 24 entity classes.
		registerDao(com.pelmetro.chinaindex.questionnaire.events.entity.MysteryStatus.class,
						mysteryStatusDao);
	}

	/**
	 * Empties the cached entities of every DAO in this session, using the config fields kept for
	 * that purpose. For example, with a session scope, loading the UserInfo with key 5 twice
	 * returns the same object. After clear(), the next load reads the row from the database again
	 * and builds a new object. Rows in the database are not touched.
	 */
	public void clear() {
		// The scope is reached through the session's cloned config. That clone is the same object
		// the DAO read its scope from, so clearing it here also clears the DAO's cache.
		userInfoDaoConfig.getIdentityScope().clear();
		surveyInfoDaoConfig.getIdentityScope().clear();
		surveysRoleDaoConfig.getIdentityScope().clear();
		answeredSurveyDaoConfig.getIdentityScope().clear();
		extractedSampleDataDaoConfig.getIdentityScope().clear();
		sampleDataDistributionDaoConfig.getIdentityScope().clear();
		portDaoConfig.getIdentityScope().clear();
		portQuestionDaoConfig.getIdentityScope().clear();
		logicDimensionDaoConfig.getIdentityScope().clear();
		questionDaoConfig.getIdentityScope().clear();
		answeredQuestionDaoConfig.getIdentityScope().clear();
		answerDaoConfig.getIdentityScope().clear();
		optionsRelationDaoConfig.getIdentityScope().clear();
		sortingProblemNestDaoConfig.getIdentityScope().clear();
		matrixIndexDaoConfig.getIdentityScope().clear();
		logicDaoConfig.getIdentityScope().clear();
		optionDaoConfig.getIdentityScope().clear();
		matrixIndexOptionDaoConfig.getIdentityScope().clear();
		logicParameterDaoConfig.getIdentityScope().clear();
		recommendTextDaoConfig.getIdentityScope().clear();
		nestQuestionDaoConfig.getIdentityScope().clear();
		nestOptionDaoConfig.getIdentityScope().clear();
		researchStatusDaoConfig.getIdentityScope().clear();
		mysteryStatusDaoConfig.getIdentityScope().clear();
	}

	/**
	 * Returns the instance built in the constructor, not a new DAO. Entities loaded through it
	 * share this session's UserInfo identity scope.
	 */
	public UserInfoDao getUserInfoDao() {
		return userInfoDao;
	}

	public SurveyInfoDao getSurveyInfoDao() {
		return surveyInfoDao;
	}

	public SurveysRoleDao getSurveysRoleDao() {
		return surveysRoleDao;
	}

	public AnsweredSurveyDao getAnsweredSurveyDao() {
		return answeredSurveyDao;
	}

	public ExtractedSampleDataDao getExtractedSampleDataDao() {
		return extractedSampleDataDao;
	}

	public SampleDataDistributionDao getSampleDataDistributionDao() {
		return sampleDataDistributionDao;
	}

	public PortDao getPortDao() {
		return portDao;
	}

	public PortQuestionDao getPortQuestionDao() {
		return portQuestionDao;
	}

	public LogicDimensionDao getLogicDimensionDao() {
		return logicDimensionDao;
	}

	/**
	 * Like every getter here, this is a plain field read with no lookup. The result is the same
	 * for the whole life of the session.
	 */
	public QuestionDao getQuestionDao() {
		return questionDao;
	}

	/**
	 * Returns the DAO that was registered under the AnsweredQuestion entity class. Calling it
	 * directly or going through the session's generic calls reaches the same object.
	 */
	public AnsweredQuestionDao getAnsweredQuestionDao() { return answeredQuestionDao; }

	public AnswerDao getAnswerDao() {
		return answerDao;
	}

	public OptionsRelationDao getOptionsRelationDao() {
		return optionsRelationDao;
	}

	public SortingProblemNestDao getSortingProblemNestDao() {
		return sortingProblemNestDao;
	}

	public MatrixIndexDao getMatrixIndexDao() {
		return matrixIndexDao;
	}

	public LogicDao getLogicDao() {
		return logicDao;
	}

	public OptionDao getOptionDao() {
		return optionDao;
	}

	public MatrixIndexOptionDao getMatrixIndexOptionDao() {
		return matrixIndexOptionDao;
	}

	public LogicParameterDao getLogicParameterDao() {
		return logicParameterDao;
	}

	public RecommendTextDao getRecommendTextDao() {
		return recommendTextDao;
	}

	public NestQuestionDao getNestQuestionDao() {
		return nestQuestionDao;
	}

	public NestOptionDao getNestOptionDao() {
		return nestOptionDao;
	}

	public ResearchStatusDao getResearchStatusDao() {
		return researchStatusDao;
	}

	/**
	 * Last of the 24 getters, each paired with one registerDao call and one clear() line above.
	 * Adding an entity means adding a getter here as well.
	 */
	public MysteryStatusDao getMysteryStatusDao() {
		return mysteryStatusDao;
	}
}
