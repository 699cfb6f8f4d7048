package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.NestOptionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.QuestionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.SortingProblemNestDao;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * 排序嵌套题: the nested question asked for one rank of a sort question. sortnumber is the rank
 * ("1" for the first place) it belongs to.
 */
public class SortingProblemNest implements Serializable {

    private Long id;
    /**
     * 排序名次
     */
    @SerializedName("iSortNumber")
    private String sortnumber;
    private Long question_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SortingProblemNestDao myDao;

    private Question question;
    private Long question__resolvedKey;

    /**
     * Read from JSON with the nest, or loaded through NestOption.sortingproblemnest_id when null.
     */
    @SerializedName("nestOptions")
    private List<NestOption> nestoptions;

    /**
     * Not a column. It comes from JSON and is stored as a NestQuestion row pointing back through
     * sortingproblemnest_id; after a load it stays null until setNestQuestion fills it.
     */
    @SerializedName("nestQuestion")
    private NestQuestion nestQuestion;

    public SortingProblemNest() {
    }

    public SortingProblemNest(Long id) {
        this.id = id;
    }

    public SortingProblemNest(Long id, String sortnumber, Long question_id) {
        this.id = id;
        this.sortnumber = sortnumber;
        this.question_id = question_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getSortingProblemNestDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSortnumber() {
        return sortnumber;
    }

    public void setSortnumber(String sortnumber) {
        this.sortnumber = sortnumber;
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
    public List<NestOption> getNestoptions() {
        if (nestoptions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NestOptionDao targetDao = daoSession.getNestOptionDao();
            List<NestOption> nestoptionsNew = targetDao._querySortingProblemNest_Nestoptions(id);
            synchronized (this) {
                if (nestoptions == null) {
                    nestoptions = nestoptionsNew;
                }
            }
        }
        return nestoptions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetNestoptions() {
        nestoptions = null;
    }

    public NestQuestion getNestQuestion() {
        return nestQuestion;
    }

    public void setNestQuestion(NestQuestion nestQuestion) {
        this.nestQuestion = nestQuestion;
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
