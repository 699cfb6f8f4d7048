package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.MatrixIndexDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.MatrixIndexOptionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.QuestionDao;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * 矩阵指标: one row of a matrix question (types 50/51). It has its own server id (iid), which
 * answers and charts use as the question id, and its own options.
 */
public class MatrixIndex implements Serializable {

    private Long id;
    /**
     * 指标ID
     */
    @SerializedName("iID")
    private String iid;
    /**
     * 指标序号
     */
    @SerializedName("QNum")
    private String qnum;
    /**
     * 指标题面
     */
    @SerializedName("sTitle")
    private String title;
    /**
     * 问题类型
     */
    @SerializedName("sQuestionType")
    private String squestiontype;
    private Long question_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MatrixIndexDao myDao;

    private Question question;
    private Long question__resolvedKey;

    /**
     * Read from JSON with the index, or loaded through MatrixIndexOption.matrixindex_id when null.
     */
    @SerializedName("options")
    private List<MatrixIndexOption> matrixindexoptions;

    public MatrixIndex() {
    }

    public MatrixIndex(Long id) {
        this.id = id;
    }

    public MatrixIndex(Long id, String iid, String qnum, String title, String squestiontype, Long question_id) {
        this.id = id;
        this.iid = iid;
        this.qnum = qnum;
        this.title = title;
        this.squestiontype = squestiontype;
        this.question_id = question_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMatrixIndexDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public String getQnum() {
        return qnum;
    }

    public void setQnum(String qnum) {
        this.qnum = qnum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSquestiontype() {
        return squestiontype;
    }

    public void setSquestiontype(String squestiontype) {
        this.squestiontype = squestiontype;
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
    public List<MatrixIndexOption> getMatrixindexoptions() {
        if (matrixindexoptions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MatrixIndexOptionDao targetDao = daoSession.getMatrixIndexOptionDao();
            List<MatrixIndexOption> matrixindexoptionsNew = targetDao._queryMatrixIndex_Matrixindexoptions(id);
            synchronized (this) {
                if (matrixindexoptions == null) {
                    matrixindexoptions = matrixindexoptionsNew;
                }
            }
        }
        return matrixindexoptions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMatrixindexoptions() {
        matrixindexoptions = null;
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
