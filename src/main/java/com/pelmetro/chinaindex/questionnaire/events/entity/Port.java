package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.PortDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.PortQuestionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.SurveyInfoDao;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * 环节: a named group of a survey's questions, shown as one score tab of a mystery-shopper survey.
 * The name arrives URL-encoded and is stored decoded. The questions are listed by id in
 * portquestions.
 */
public class Port implements Serializable {

    private Long id;
    /**
     * 环节名称
     */
    @SerializedName("sName")
    private String name;
    private Long surveyinfo_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PortDao myDao;

    private SurveyInfo surveyInfo;
    private Long surveyInfo__resolvedKey;

    /**
     * Read from JSON with the port, or loaded through PortQuestion.port_id when null.
     */
    @SerializedName("portQuestions")
    private List<PortQuestion> portquestions;

    public Port() {
    }

    public Port(Long id) {
        this.id = id;
    }

    public Port(Long id, String name, Long surveyinfo_id) {
        this.id = id;
        this.name = name;
        this.surveyinfo_id = surveyinfo_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPortDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
    public List<PortQuestion> getPortquestions() {
        if (portquestions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PortQuestionDao targetDao = daoSession.getPortQuestionDao();
            List<PortQuestion> portquestionsNew = targetDao._queryPort_Portquestions(id);
            synchronized (this) {
                if (portquestions == null) {
                    portquestions = portquestionsNew;
                }
            }
        }
        return portquestions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPortquestions() {
        portquestions = null;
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
