package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.LogicDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.LogicParameterDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.QuestionDao;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * 跳转逻辑 of a question. When its parameters hold for the answers (logictype "1": all of them,
 * "2": any one), skiptype decides what follows: "1" jump to the question skipto, "2" submit,
 * "3" end the survey.
 */
public class Logic implements Serializable {

    private Long id;
    /**
     * 逻辑类型 "1" 全部满足, "2" 任一满足
     */
    @SerializedName("iLogicType")
    private String logictype;
    /**
     * 跳转类型 "1" 跳题, "2" 提交, "3" 结束
     */
    @SerializedName("iSkipType")
    private String skiptype;
    /**
     * 跳转到的问题ID
     */
    @SerializedName("iSkipTo")
    private String skipto;
    private Long question_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient LogicDao myDao;

    private Question question;
    private Long question__resolvedKey;

    /**
     * Read from JSON with the logic, or loaded through LogicParameter.logic_id when null.
     */
    @SerializedName("logicParameters")
    private List<LogicParameter> logicparameters;

    public Logic() {
    }

    public Logic(Long id) {
        this.id = id;
    }

    public Logic(Long id, String logictype, String skiptype, String skipto, Long question_id) {
        this.id = id;
        this.logictype = logictype;
        this.skiptype = skiptype;
        this.skipto = skipto;
        this.question_id = question_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getLogicDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLogictype() {
        return logictype;
    }

    public void setLogictype(String logictype) {
        this.logictype = logictype;
    }

    public String getSkiptype() {
        return skiptype;
    }

    public void setSkiptype(String skiptype) {
        this.skiptype = skiptype;
    }

    public String getSkipto() {
        return skipto;
    }

    public void setSkipto(String skipto) {
        this.skipto = skipto;
    }

    public Long getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(Long question_id) {
        this.question_id = question_id;
    }

    /** To-one relationship, resolved on first access. */
    public Question getQuestion() {
        Long __key = this.question_id;
        if (question__resolvedKey == null || !question__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuestionDao targetDao = daoSession.getQuestionDao();
            Question questionNew = targetDao.load(__key);
            synchronized (this) {
                question = questionNew;
                question__resolvedKey = __key;
            }
        }
        return question;
    }

    public void setQuestion(Question question) {
        synchronized (this) {
            this.question = question;
            question_id = question == null ? null : question.getId();
            question__resolvedKey = question_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<LogicParameter> getLogicparameters() {
        if (logicparameters == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LogicParameterDao targetDao = daoSession.getLogicParameterDao();
            List<LogicParameter> logicparametersNew = targetDao._queryLogic_Logicparameters(id);
            synchronized (this) {
                if (logicparameters == null) {
                    logicparameters = logicparametersNew;
                }
            }
        }
        return logicparameters;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLogicparameters() {
        logicparameters = null;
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

    /**
     * Replacing the list means the getter returns it without querying. Nothing set here is
     * persisted.
     */
    public void setLogicparameters(List<LogicParameter> logicparameters) {
        this.logicparameters = logicparameters;
    }

}
