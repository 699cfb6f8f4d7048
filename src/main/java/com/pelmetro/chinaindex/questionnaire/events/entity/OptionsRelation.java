package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.LogicParameterDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.OptionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.OptionsRelationDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.QuestionDao;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * 选项显隐关系: a set of options a question shows instead of its own options when every
 * parameter holds for the earlier answers.
 */
public class OptionsRelation implements Serializable {

    private Long id;
    private Long question_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient OptionsRelationDao myDao;

    private Question question;
    private Long question__resolvedKey;

    /**
     * Read from JSON with the relation, or loaded through Option.optionsrelation_id when
     * null.
     */
    @SerializedName("options")
    private List<Option> options;

    /**
     * Read from JSON with the relation, or loaded through LogicParameter.optionsrelation_id when
     * null.
     */
    @SerializedName("logicParameters")
    private List<LogicParameter> logicparameters;

    public OptionsRelation() {
    }

    public OptionsRelation(Long id) {
        this.id = id;
    }

    public OptionsRelation(Long id, Long question_id) {
        this.id = id;
        this.question_id = question_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getOptionsRelationDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
    public List<Option> getOptions() {
        if (options == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OptionDao targetDao = daoSession.getOptionDao();
            List<Option> optionsNew = targetDao._queryOptionsRelation_Options(id);
            synchronized (this) {
                if (options == null) {
                    options = optionsNew;
                }
            }
        }
        return options;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetOptions() {
        options = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<LogicParameter> getLogicparameters() {
        if (logicparameters == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LogicParameterDao targetDao = daoSession.getLogicParameterDao();
            List<LogicParameter> logicparametersNew = targetDao._queryOptionsRelation_Logicparameters(id);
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

}
