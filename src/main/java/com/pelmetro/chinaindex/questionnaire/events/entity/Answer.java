/*
 * Holds one stored answer row as a greenDAO active entity: its scalar columns, all kept as
 * strings, plus the foreign key answeredquestion_id that points to its parent AnsweredQuestion.
 * __setDaoSession attaches a DaoSession. After that, the entity can load its parent lazily and can
 * delete, update or refresh itself through its own AnswerDao. Without a session those calls throw
 * DaoException. The loaded parent is cached together with the key it was loaded for, so a changed
 * key field makes the next getAnsweredQuestion call load again. The session fields are transient,
 * so a deserialized instance stays detached until a session is set again.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.pelmetro.chinaindex.questionnaire.events.entity.dao.AnswerDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.AnsweredQuestionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

public class Answer implements Serializable{
    /**
     * Used to reach the AnsweredQuestionDao when the parent is loaded; as a transient field it is
     * dropped on serialization.
     */
    private transient DaoSession daoSession;


    private Long id;
    private String imgSrc;
    private String imgPath;
    private String addtime;
    private String matrixindexid;
    private String nestquestionid;
    private String openanswer;
    private String optionid;
    private String parentoptionid;
    private String score;
    private String sort;
    /**
     * Foreign key to the parent; getAnsweredQuestion compares it with
     * answeredQuestion__resolvedKey to decide whether the cached parent is stale.
     */
    private Long answeredquestion_id;

    private AnsweredQuestion answeredQuestion;
    /**
     * The key that the cached answeredQuestion was loaded or set for; null means nothing counts as
     * resolved yet.
     */
    private Long answeredQuestion__resolvedKey;


    /** Used for active entity operations. */
    private transient AnswerDao myDao;

    public Answer() {
    }

    public Answer(Long id) {
        this.id = id;
    }

    /**
     * Takes every column in order, ending with the foreign key, and leaves the session unset, so
     * the new entity starts detached.
     */
    public Answer(Long id, String imgSrc, String imgPath, String addtime, String matrixindexid, String nestquestionid, String openanswer, String optionid, String parentoptionid, String score, String sort, Long answeredquestion_id) {
        this.id = id;
        this.imgSrc = imgSrc;
        this.imgPath = imgPath;
        this.addtime = addtime;
        this.matrixindexid = matrixindexid;
        this.nestquestionid = nestquestionid;
        this.openanswer = openanswer;
        this.optionid = optionid;
        this.parentoptionid = parentoptionid;
        this.score = score;
        this.sort = sort;
        this.answeredquestion_id = answeredquestion_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which makes delete, update and refresh throw until a
        // session is attached again.
        myDao = daoSession != null ? daoSession.getAnswerDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getMatrixindexid() {
        return matrixindexid;
    }

    public void setMatrixindexid(String matrixindexid) {
        this.matrixindexid = matrixindexid;
    }

    public String getNestquestionid() {
        return nestquestionid;
    }

    public void setNestquestionid(String nestquestionid) {
        this.nestquestionid = nestquestionid;
    }

    public String getOpenanswer() {
        return openanswer;
    }

    public void setOpenanswer(String openanswer) {
        this.openanswer = openanswer;
    }

    public String getOptionid() {
        return optionid;
    }

    public void setOptionid(String optionid) {
        this.optionid = optionid;
    }

    public String getParentoptionid() {
        return parentoptionid;
    }

    public void setParentoptionid(String parentoptionid) {
        this.parentoptionid = parentoptionid;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public Long getAnsweredquestion_id() {
        return answeredquestion_id;
    }

    public void setAnsweredquestion_id(Long answeredquestion_id) {
        this.answeredquestion_id = answeredquestion_id;
    }

    /** To-one relationship, resolved on first access. */
    public AnsweredQuestion getAnsweredQuestion() {
        Long __key = this.answeredquestion_id;
        // Loads only when nothing has been resolved or the foreign key has changed since. Example:
        // the parent was resolved for key 5 and setAnsweredquestion_id(7) was called, so this call
        // loads 7. A null key stores a null resolved key, so every call with a null key goes back
        // to the session.
        if (answeredQuestion__resolvedKey == null || !answeredQuestion__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AnsweredQuestionDao targetDao = daoSession.getAnsweredQuestionDao();
            AnsweredQuestion answeredQuestionNew = targetDao.load(__key);
            // The load runs outside the lock; only the cached object and its key are written
            // together, under the entity's lock.
            synchronized (this) {
                answeredQuestion = answeredQuestionNew;
            	answeredQuestion__resolvedKey = __key;
            }
        }
        return answeredQuestion;
    }

    public void setAnsweredQuestion(AnsweredQuestion answeredQuestion) {
        synchronized (this) {
            this.answeredQuestion = answeredQuestion;
            // The key follows the given object's id. If the object has id 4, the next get returns
            // it without a load. A null object or an unsaved one with a null id clears the key, so
            // the next get goes to the session.
            answeredquestion_id = answeredQuestion == null ? null : answeredQuestion.getId();
            answeredQuestion__resolvedKey = answeredquestion_id;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Each active operation needs the DAO set by __setDaoSession.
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
