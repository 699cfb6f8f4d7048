package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.LogicDimensionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.QuestionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.SurveyInfoDao;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * 因子维度: a branch of a survey chosen by an answer or by the sample. When the answer to the
 * question dimension (type "1"), or the sample attribute named by dimension (type "2"), equals
 * item, the questions of this dimension are asked. item arrives URL-encoded.
 */
public class LogicDimension implements Serializable {

    private Long id;
    /**
     * 维度: a question id (type "1") or a sample attribute name such as sPropertyName (type "2")
     */
    @SerializedName("sDimension")
    private String dimension;
    /**
     * 取值: the option id or attribute value that selects this dimension
     */
    @SerializedName("sItem")
    private String item;
    /**
     * 类型 "1" 按题目, "2" 按样本
     */
    @SerializedName("iType")
    private String type;
    private Long surveyinfo_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient LogicDimensionDao myDao;

    private SurveyInfo surveyInfo;
    private Long surveyInfo__resolvedKey;

    /**
     * Read from JSON with the dimension, or loaded through Question.logicDimension_id when null.
     */
    @SerializedName("questions")
    private List<Question> questions;

    public LogicDimension() {
    }

    public LogicDimension(Long id) {
        this.id = id;
    }

    public LogicDimension(Long id, String dimension, String item, String type, Long surveyinfo_id) {
        this.id = id;
        this.dimension = dimension;
        this.item = item;
        this.type = type;
        this.surveyinfo_id = surveyinfo_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getLogicDimensionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getSurveyinfo_id() {
        return surveyinfo_id;
    }

    public void setSurveyinfo_id(Long surveyinfo_id) {
        this.surveyinfo_id = surveyinfo_id;
    }

    /** To-one relationship, resolved on first access. */
    public SurveyInfo getSurveyInfo() {
        Long __key = this.surveyinfo_id;
        if (surveyInfo__resolvedKey == null || !surveyInfo__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SurveyInfoDao targetDao = daoSession.getSurveyInfoDao();
            SurveyInfo surveyInfoNew = targetDao.load(__key);
            synchronized (this) {
                surveyInfo = surveyInfoNew;
                surveyInfo__resolvedKey = __key;
            }
        }
        return surveyInfo;
    }

    public void setSurveyInfo(SurveyInfo surveyInfo) {
        synchronized (this) {
            this.surveyInfo = surveyInfo;
            surveyinfo_id = surveyInfo == null ? null : surveyInfo.getId();
            surveyInfo__resolvedKey = surveyinfo_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Question> getQuestions() {
        if (questions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuestionDao targetDao = daoSession.getQuestionDao();
            List<Question> questionsNew = targetDao._queryLogicDimension_Questions(id);
            synchronized (this) {
                if (questions == null) {
                    questions = questionsNew;
                }
            }
        }
        return questions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetQuestions() {
        questions = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
