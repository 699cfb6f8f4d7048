/*
 * Models one option of a matrix index. It arrives from JSON with nested NestQuestion and
 * NestOption data and is stored by greenDAO with a to-one link to its MatrixIndex. That link
 * caches the loaded object together with its resolved key and goes to the DAO only when
 * matrixindex_id differs from that key. The nestoptions list is a to-many relation: a list Gson
 * already filled is returned as it is, otherwise NestOptions are queried by this option's id, and
 * resetNestoptions clears the list to force a fresh query. __setDaoSession must run before any
 * load and before delete, update or refresh.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.MatrixIndexDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.MatrixIndexOptionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.NestOptionDao;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

public class MatrixIndexOption implements Serializable {

    private Long id;
    /**
     * addtime and selected have no SerializedName, so Gson matches them only by these exact field
     * names; selected is a primitive boolean and so defaults to false.
     */
    private String addtime;
    @SerializedName("iAnswerID")
    private String answerid;
    @SerializedName("sOptionTitle")
    private String optiontitle;
    @SerializedName("iScore")
    private String score;
    @SerializedName("iSort")
    private String sort;
    private boolean selected;
    private Long matrixindex_id;

    /**
     * No constructor takes it and no DAO call reaches it here, so it holds only what Gson or
     * setNestQuestion put in.
     */
    @SerializedName("nestQuestion")
    private NestQuestion nestQuestion;
    /**
     * Filled directly by Gson from the nestOptions key. When the key is absent it stays null, and
     * getNestoptions then loads the list from the database by this option's id.
     */
    @SerializedName("nestOptions")
    private List<NestOption> nestoptions;
    private MatrixIndex matrixIndex;

    /**
     * Used to resolve relations
     */
    transient private DaoSession daoSession;

    private Long matrixIndex__resolvedKey;

    /**
     * Used for active entity operations.
     */
    transient private MatrixIndexOptionDao myDao;

    public MatrixIndexOption() {
    }

    public MatrixIndexOption(Long id) {
        this.id = id;
    }

    /**
     * Sets the scalar fields and the foreign key; nestQuestion, nestoptions and matrixIndex stay
     * null until they are loaded or set.
     */
    public MatrixIndexOption(Long id, String addtime, String answerid, String optiontitle, String score, String sort, boolean selected, Long matrixindex_id) {
        this.id = id;
        this.addtime = addtime;
        this.answerid = answerid;
        this.optiontitle = optiontitle;
        this.score = score;
        this.sort = sort;
        this.selected = selected;
        this.matrixindex_id = matrixindex_id;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMatrixIndexOptionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getAnswerid() {
        return answerid;
    }

    public void setAnswerid(String answerid) {
        this.answerid = answerid;
    }

    public String getOptiontitle() {
        return optiontitle;
    }

    public void setOptiontitle(String optiontitle) {
        this.optiontitle = optiontitle;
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

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Long getMatrixindex_id() {
        return matrixindex_id;
    }

    public void setMatrixindex_id(Long matrixindex_id) {
        this.matrixindex_id = matrixindex_id;
    }

    /** To-one relationship, resolved on first access. */
    public MatrixIndex getMatrixIndex() {
        // Same to-one scheme as in the other entities. For example, if key 2 was resolved and
        // matrixindex_id is then changed to 6, the next call loads row 6. A null matrixindex_id
        // causes a reload on every call.
        Long __key = this.matrixindex_id;
        if (matrixIndex__resolvedKey == null || !matrixIndex__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MatrixIndexDao targetDao = daoSession.getMatrixIndexDao();
            MatrixIndex matrixIndexNew = targetDao.load(__key);
            synchronized (this) {
                matrixIndex = matrixIndexNew;
                matrixIndex__resolvedKey = __key;
            }
        }
        return matrixIndex;
    }

    /**
     * Takes matrixindex_id from the object's id, or null for a null object, and marks it as
     * resolved in one locked step.
     */
    public void setMatrixIndex(MatrixIndex matrixIndex) {
        synchronized (this) {
            this.matrixIndex = matrixIndex;
            matrixindex_id = matrixIndex == null ? null : matrixIndex.getId();
            matrixIndex__resolvedKey = matrixindex_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<NestOption> getNestoptions() {
        // A non-null list, whether it came from Gson or from an earlier query, is returned without
        // touching the session. Only a null list needs the session and runs the query.
        if (nestoptions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NestOptionDao targetDao = daoSession.getNestOptionDao();
            // Queries NestOptions whose link points at this option's id; the query runs outside
            // the lock.
            List<NestOption> nestoptionsNew = targetDao._queryMatrixIndexOption_Nestoptions(id);
            synchronized (this) {
                // Checked again under the lock so that, when two threads load at the same time,
                // the first stored list is kept and the later result is dropped.
                if(nestoptions == null) {
                    nestoptions = nestoptionsNew;
                }
            }
        }
        return nestoptions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    synchronized public void resetNestoptions() {
        nestoptions = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Throws DaoException when no session is attached; update and refresh below make the same
        // check before calling the entity's DAO.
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

    public NestQuestion getNestQuestion() {
        return nestQuestion;
    }

    public void setNestQuestion(NestQuestion nestQuestion) {
        this.nestQuestion = nestQuestion;
    }
}
