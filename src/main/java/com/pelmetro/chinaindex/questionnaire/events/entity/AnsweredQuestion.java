/*
 * Stores one answered question as a greenDAO active entity. It links to two parents, the Question
 * it answers (through q_Id) and the AnsweredSurvey it belongs to (through answeredsurvey_id), and
 * to its child Answer rows. Each to-one parent is loaded lazily and cached with the key it was
 * loaded for. The child list is queried once through AnswerDao using this entity's id, then kept
 * until resetAnswers or setAnswerList replaces it. Loading a relation, and the delete, update and
 * refresh calls, need a DaoSession from __setDaoSession; without one they throw DaoException.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.pelmetro.chinaindex.questionnaire.events.entity.dao.AnswerDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.AnsweredQuestionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.AnsweredSurveyDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.QuestionDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

public class AnsweredQuestion implements Serializable{
    private transient DaoSession daoSession;

    private Long id;
    /**
     * A string column stored apart from q_Id; getQuestion resolves only through q_Id, and this
     * class does not keep the two in step.
     */
    private String questionid;
    /**
     * A primitive, so a new instance starts as false rather than null.
     */
    private boolean hasoptionrelation;
    private Long q_Id;
    private Long answeredsurvey_id;

    private Question question;
    private Long question__resolvedKey;

    private AnsweredSurvey answeredSurvey;
    private Long answeredSurvey__resolvedKey;

    /**
     * Cached child answers; null means not loaded, which getAnswers takes as the signal to query.
     */
    private List<Answer> answers;

    /** Used for active entity operations. */
    private transient AnsweredQuestionDao myDao;

    public AnsweredQuestion() {
    }

    public AnsweredQuestion(Long id) {
        this.id = id;
    }

    public AnsweredQuestion(Long id, String questionid, boolean hasoptionrelation, Long q_Id, Long answeredsurvey_id) {
        this.id = id;
        this.questionid = questionid;
        this.hasoptionrelation = hasoptionrelation;
        this.q_Id = q_Id;
        this.answeredsurvey_id = answeredsurvey_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getAnsweredQuestionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getQuestionid() {
        return questionid;
    }

    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }

    public boolean getHasoptionrelation() {
        return hasoptionrelation;
    }

    public void setHasoptionrelation(boolean hasoptionrelation) {
        this.hasoptionrelation = hasoptionrelation;
    }

    public Long getQ_Id() {
        return q_Id;
    }

    public void setQ_Id(Long q_Id) {
        this.q_Id = q_Id;
    }

    public Long getAnsweredsurvey_id() {
        return answeredsurvey_id;
    }

    public void setAnsweredsurvey_id(Long answeredsurvey_id) {
        this.answeredsurvey_id = answeredsurvey_id;
    }

    /** To-one relationship, resolved on first access. */
    public Question getQuestion() {
        Long __key = this.q_Id;
        // Same staleness check as the other to-one getters: load when no key is resolved yet or
        // q_Id has changed since the last load.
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
            // Passing a saved Question with id 9 sets q_Id to 9 and marks it resolved, so the next
            // getQuestion makes no load.
            q_Id = question == null ? null : question.getId();
            question__resolvedKey = q_Id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public AnsweredSurvey getAnsweredSurvey() {
        Long __key = this.answeredsurvey_id;
        // Loads when nothing is resolved or answeredsurvey_id has changed; with a null key every
        // call goes back to the session.
        if (answeredSurvey__resolvedKey == null || !answeredSurvey__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AnsweredSurveyDao targetDao = daoSession.getAnsweredSurveyDao();
            AnsweredSurvey answeredSurveyNew = targetDao.load(__key);
            synchronized (this) {
                answeredSurvey = answeredSurveyNew;
            	answeredSurvey__resolvedKey = __key;
            }
        }
        return answeredSurvey;
    }

    public void setAnsweredSurvey(AnsweredSurvey answeredSurvey) {
        synchronized (this) {
            this.answeredSurvey = answeredSurvey;
            answeredsurvey_id = answeredSurvey == null ? null : answeredSurvey.getId();
            answeredSurvey__resolvedKey = answeredsurvey_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Answer> getAnswers() {
        // An empty result is cached like any other list, so only null triggers a query; an Answer
        // inserted later is not seen until resetAnswers.
        if (answers == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AnswerDao targetDao = daoSession.getAnswerDao();
            // Children are matched on this entity's id, so it must be stored first to have an id
            // to match on.
            List<Answer> answersNew = targetDao._queryAnsweredQuestion_Answers(id);
            synchronized (this) {
                // Checked again under the lock: if another thread filled the list during the
                // query, that list is kept and this result is dropped.
                if(answers == null) {
                    answers = answersNew;
                }
            }
        }
        return answers;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAnswers() {
        // The next getAnswers queries again, so a session must be attached by then.
        answers = null;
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
     * Replaces the cached list in memory only, with no database write; getAnswers then returns it
     * as it is, and passing null makes the next getAnswers query again.
     */
    public void setAnswerList(List<Answer> answers) {
        this.answers = answers;
    }
}
