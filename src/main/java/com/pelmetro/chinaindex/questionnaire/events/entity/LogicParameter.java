/*
 * Holds one parameter of a logic rule. It is read from JSON through the iType, question and
 * selectAnswer keys and stored by greenDAO with three to-one links, to a Question, an
 * OptionsRelation and a Logic. Each link keeps a foreign key, a cached object and the key that
 * object was resolved for; a getter loads through the session's matching DAO only when these two
 * keys differ, and a setter updates all three under the object's lock. __setDaoSession must run
 * first for any getter that has to load, and for delete, update and refresh.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.LogicDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.LogicParameterDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.OptionsRelationDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.QuestionDao;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

public class LogicParameter implements Serializable {

    private Long id;
    @SerializedName("iType")
    private String itype;
    /**
     * This JSON string is separate from the mQuestion relation, which resolves through
     * question_id; setting one does not change the other.
     */
    @SerializedName("question")
    private String question;
    @SerializedName("selectAnswer")
    private String selectanswer;
    /**
     * The three foreign keys have no SerializedName, so Gson fills them only from JSON keys with
     * these exact names. Otherwise a setter or the full constructor has to supply them.
     */
    private Long question_id;
    private Long optionsrelation_id;
    private Long logic_id;

    private Logic logic;
    /**
     * Distinct from the question string field above; it is read and written through getMQuestion
     * and setMQuestion.
     */
    private Question mQuestion;
    private OptionsRelation optionsRelation;

    /**
     * Used to resolve relations
     */
    transient private DaoSession daoSession;

    /**
     * Resolved keys for the three links. Null means the matching link has not been loaded or set
     * yet, so its getter goes to the DAO.
     */
    private Long optionsRelation__resolvedKey;

    private Long mQuestion__resolvedKey;

    private Long logic__resolvedKey;

    /**
     * Used for active entity operations.
     */
    transient private LogicParameterDao myDao;


    public LogicParameter() {
    }

    public LogicParameter(Long id) {
        this.id = id;
    }

    /**
     * Takes only the scalar fields and the foreign keys; the cached relation objects stay null and
     * are resolved on the first getter call.
     */
    public LogicParameter(Long id, String itype, String question, String selectanswer, Long question_id, Long optionsrelation_id, Long logic_id) {
        this.id = id;
        this.itype = itype;
        this.question = question;
        this.selectanswer = selectanswer;
        this.question_id = question_id;
        this.optionsrelation_id = optionsrelation_id;
        this.logic_id = logic_id;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        // Keeps the session for relation loads and takes the LogicParameterDao from it for delete,
        // update and refresh. Passing null clears both fields.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getLogicParameterDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getItype() {
        return itype;
    }

    public void setItype(String itype) {
        this.itype = itype;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getSelectanswer() {
        return selectanswer;
    }

    public void setSelectanswer(String selectanswer) {
        this.selectanswer = selectanswer;
    }

    public Long getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(Long question_id) {
        this.question_id = question_id;
    }

    public Long getOptionsrelation_id() {
        return optionsrelation_id;
    }

    public void setOptionsrelation_id(Long optionsrelation_id) {
        this.optionsrelation_id = optionsrelation_id;
    }

    public Long getLogic_id() {
        return logic_id;
    }

    public void setLogic_id(Long logic_id) {
        this.logic_id = logic_id;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Question getMQuestion() {
        // For example, if question_id 4 was resolved and setQuestion_id(9) is then called, the key
        // check fails and row 9 is loaded. With question_id null, every call loads again because
        // the resolved key stays null.
        Long __key = this.question_id;
        if (mQuestion__resolvedKey == null || !mQuestion__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuestionDao targetDao = daoSession.getQuestionDao();
            // The load runs outside the lock; the object and its resolved key are then assigned
            // together inside it.
            Question mQuestionNew = targetDao.load(__key);
            synchronized (this) {
                mQuestion = mQuestionNew;
                mQuestion__resolvedKey = __key;
            }
        }
        return mQuestion;
    }

    /**
     * Takes question_id from the object's id and marks it as resolved, so the next getMQuestion
     * returns this object without a DAO load unless its id was null.
     */
    public void setMQuestion(Question mQuestion) {
        synchronized (this) {
            this.mQuestion = mQuestion;
            question_id = mQuestion == null ? null : mQuestion.getId();
            mQuestion__resolvedKey = question_id;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public OptionsRelation getOptionsRelation() {
        // Same lazy scheme as getMQuestion, keyed by optionsrelation_id and loaded through the
        // OptionsRelationDao.
        Long __key = this.optionsrelation_id;
        if (optionsRelation__resolvedKey == null || !optionsRelation__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OptionsRelationDao targetDao = daoSession.getOptionsRelationDao();
            OptionsRelation optionsRelationNew = targetDao.load(__key);
            synchronized (this) {
                optionsRelation = optionsRelationNew;
                optionsRelation__resolvedKey = __key;
            }
        }
        return optionsRelation;
    }

    public void setOptionsRelation(OptionsRelation optionsRelation) {
        synchronized (this) {
            this.optionsRelation = optionsRelation;
            optionsrelation_id = optionsRelation == null ? null : optionsRelation.getId();
            optionsRelation__resolvedKey = optionsrelation_id;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Logic getLogic() {
        // Same lazy scheme, keyed by logic_id and loaded through the LogicDao.
        Long __key = this.logic_id;
        if (logic__resolvedKey == null || !logic__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LogicDao targetDao = daoSession.getLogicDao();
            Logic logicNew = targetDao.load(__key);
            synchronized (this) {
                logic = logicNew;
                logic__resolvedKey = __key;
            }
        }
        return logic;
    }

    public void setLogic(Logic logic) {
        synchronized (this) {
            this.logic = logic;
            logic_id = logic == null ? null : logic.getId();
            logic__resolvedKey = logic_id;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Throws DaoException rather than a NullPointerException when no session is attached;
        // update and refresh below check the same way.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
