package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.PortDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.PortQuestionDao;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * One question of a Port, named by the question's server id (Question.questionid, JSON "iID").
 */
public class PortQuestion implements Serializable {

    private Long id;
    /**
     * 问题ID
     */
    @SerializedName("iQuestionID")
    private String iQuestionID;
    private Long port_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PortQuestionDao myDao;

    private Port port;
    private Long port__resolvedKey;

    public PortQuestion() {
    }

    public PortQuestion(Long id) {
        this.id = id;
    }

    public PortQuestion(Long id, String iQuestionID, Long port_id) {
        this.id = id;
        this.iQuestionID = iQuestionID;
        this.port_id = port_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPortQuestionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIQuestionID() {
        return iQuestionID;
    }

    public void setIQuestionID(String iQuestionID) {
        this.iQuestionID = iQuestionID;
    }

    public Long getPort_id() {
        return port_id;
    }

    public void setPort_id(Long port_id) {
        this.port_id = port_id;
    }

    /** To-one relationship, resolved on first access. */
    public Port getPort() {
        Long __key = this.port_id;
        if (port__resolvedKey == null || !port__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PortDao targetDao = daoSession.getPortDao();
            Port portNew = targetDao.load(__key);
            synchronized (this) {
                port = portNew;
                port__resolvedKey = __key;
            }
        }
        return port;
    }

    public void setPort(Port port) {
        synchronized (this) {
            this.port = port;
            port_id = port == null ? null : port.getId();
            port__resolvedKey = port_id;
        }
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
