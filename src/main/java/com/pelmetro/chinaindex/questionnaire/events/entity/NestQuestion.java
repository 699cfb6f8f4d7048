/*
 * Stores a nested sub-question as a greenDAO entity whose columns Gson also fills from keys such
 * as iID, sTitle, bIsMust and iAnswersMin. All of these values, including limits and type codes,
 * are kept as strings. Like NestOption, three nullable foreign keys can link it to a
 * SortingProblemNest, an Option or a MatrixIndexOption. Each relation getter loads its entity
 * lazily from the attached DaoSession and caches it against the key used. __setDaoSession must
 * come before relation getters and before delete, update or refresh, which otherwise throw
 * DaoException.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.NestQuestionDao;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

public class NestQuestion implements Serializable {

    private Long id;

    /**
     * Answer limits arrive as strings; nothing here parses them, checks that they are numeric or
     * checks that the minimum does not exceed the maximum.
     */
    @SerializedName("iAnswersMax")
    private String answersmax;

    @SerializedName("iAnswersMin")
    private String answersmin;

    @SerializedName("iHorizontalCount")
    private String horizontalcount;

    @SerializedName("iQuestionType")
    private String iquestiontype;

    /**
     * The must-answer flag is kept as the raw string from bIsMust, so how it is read as true or
     * false is left to callers.
     */
    @SerializedName("bIsMust")
    private String ismust;

    @SerializedName("sQuestionType")
    private String squestiontype;

    @SerializedName("iSortType")
    private String sorttype;

    /**
     * Question identifier read from the iID key; it is a separate value from id.
     */
    @SerializedName("iID")
    private String subquestionid;

    @SerializedName("sTitle")
    private String subquestiontitle;

    /**
     * Foreign key to a parent SortingProblemNest, null when unlinked; it sits alongside option_id
     * and matrixindexoption_id and is not checked against them.
     */
    private Long sortingproblemnest_id;

    private Long option_id;

    private Long matrixindexoption_id;

    private SortingProblemNest sortingProblemNest;

    /**
     * Key that the cached sortingProblemNest was loaded or set for; while it is null, the getter
     * queries the DAO.
     */
    private Long sortingProblemNest__resolvedKey;

    private Option option;

    private Long option__resolvedKey;

    private MatrixIndexOption matrixIndexOption;

    private Long matrixIndexOption__resolvedKey;

    /**
     * Transient, so a serialized and restored question comes back detached and must be given a
     * session again before lazy loads or DAO operations.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NestQuestionDao myDao;

    /**
     * Sets every persisted column, including the three foreign keys; cached relations and the
     * session start empty.
     */
    public NestQuestion(Long id, String answersmax, String answersmin, String horizontalcount, String iquestiontype, String ismust, String squestiontype, String sorttype,
            String subquestionid, String subquestiontitle, Long sortingproblemnest_id, Long option_id, Long matrixindexoption_id) {
        this.id = id;
        this.answersmax = answersmax;
        this.answersmin = answersmin;
        this.horizontalcount = horizontalcount;
        this.iquestiontype = iquestiontype;
        this.ismust = ismust;
        this.squestiontype = squestiontype;
        this.sorttype = sorttype;
        this.subquestionid = subquestionid;
        this.subquestiontitle = subquestiontitle;
        this.sortingproblemnest_id = sortingproblemnest_id;
        this.option_id = option_id;
        this.matrixindexoption_id = matrixindexoption_id;
    }

    public NestQuestion() {
    }

    /**
     * Only the id is set; every other column and key stays null until a setter or refresh fills
     * it.
     */
    public NestQuestion(Long id) {
        this.id = id;
    }

    /**
     * Null detaches the entity, clearing the session and the NestQuestion DAO together.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getNestQuestionDao() : null;
    }
    
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAnswersmax() {
        return this.answersmax;
    }

    public void setAnswersmax(String answersmax) {
        this.answersmax = answersmax;
    }

    public String getAnswersmin() {
        return this.answersmin;
    }

    public void setAnswersmin(String answersmin) {
        this.answersmin = answersmin;
    }

    public String getHorizontalcount() {
        return this.horizontalcount;
    }

    public void setHorizontalcount(String horizontalcount) {
        this.horizontalcount = horizontalcount;
    }

    public String getIquestiontype() {
        return this.iquestiontype;
    }

    public void setIquestiontype(String iquestiontype) {
        this.iquestiontype = iquestiontype;
    }

    public String getIsmust() {
        return this.ismust;
    }

    public void setIsmust(String ismust) {
        this.ismust = ismust;
    }

    public String getSquestiontype() {
        return this.squestiontype;
    }

    public void setSquestiontype(String squestiontype) {
        this.squestiontype = squestiontype;
    }

    public String getSorttype() {
        return this.sorttype;
    }

    public void setSorttype(String sorttype) {
        this.sorttype = sorttype;
    }

    public String getSubquestionid() {
        return this.subquestionid;
    }

    public void setSubquestionid(String subquestionid) {
        this.subquestionid = subquestionid;
    }

    public String getSubquestiontitle() {
        return this.subquestiontitle;
    }

    public void setSubquestiontitle(String subquestiontitle) {
        this.subquestiontitle = subquestiontitle;
    }

    public Long getSortingproblemnest_id() {
        return this.sortingproblemnest_id;
    }

    public void setSortingproblemnest_id(Long sortingproblemnest_id) {
        this.sortingproblemnest_id = sortingproblemnest_id;
    }

    public Long getOption_id() {
        return this.option_id;
    }

    public void setOption_id(Long option_id) {
        this.option_id = option_id;
    }

    public Long getMatrixindexoption_id() {
        return this.matrixindexoption_id;
    }

    public void setMatrixindexoption_id(Long matrixindexoption_id) {
        this.matrixindexoption_id = matrixindexoption_id;
    }

    /** To-one relationship, resolved on first access. */
    public SortingProblemNest getSortingProblemNest() {
        Long __key = this.sortingproblemnest_id;
        // Reloads when nothing is cached or sortingproblemnest_id has changed since the last load:
        // cached key 4 with the field now 9 loads 9. A null field leaves the cache key null, so
        // each call queries again.
        if (sortingProblemNest__resolvedKey == null
                || !sortingProblemNest__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock; only storing the result with its key is
            // synchronized, so the pair stays consistent.
            SortingProblemNest sortingProblemNestNew = daoSession.getSortingProblemNestDao().load(__key);
            synchronized (this) {
                sortingProblemNest = sortingProblemNestNew;
                sortingProblemNest__resolvedKey = __key;
            }
        }
        return sortingProblemNest;
    }

    public void setSortingProblemNest(SortingProblemNest sortingProblemNest) {
        synchronized (this) {
            this.sortingProblemNest = sortingProblemNest;
            // Null clears the link; otherwise the nest's id becomes both the foreign key and the
            // cache key, so the next getter returns this object without a query.
            sortingproblemnest_id = sortingProblemNest == null ? null : sortingProblemNest.getId();
            sortingProblemNest__resolvedKey = sortingproblemnest_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Option getOption() {
        Long __key = this.option_id;
        // Same cache check as getSortingProblemNest, keyed on option_id.
        if (option__resolvedKey == null || !option__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load happens before the lock, as in the other relation getters.
            Option optionNew = daoSession.getOptionDao().load(__key);
            synchronized (this) {
                option = optionNew;
                option__resolvedKey = __key;
            }
        }
        return option;
    }

    public void setOption(Option option) {
        synchronized (this) {
            this.option = option;
            // An Option whose id is still null leaves both keys null, so the next getOption
            // queries again instead of returning the object set here.
            option_id = option == null ? null : option.getId();
            option__resolvedKey = option_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public MatrixIndexOption getMatrixIndexOption() {
        Long __key = this.matrixindexoption_id;
        // Same cache check, keyed on matrixindexoption_id and loaded from the MatrixIndexOption
        // DAO.
        if (matrixIndexOption__resolvedKey == null
                || !matrixIndexOption__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MatrixIndexOption matrixIndexOptionNew = daoSession.getMatrixIndexOptionDao().load(__key);
            synchronized (this) {
                matrixIndexOption = matrixIndexOptionNew;
                matrixIndexOption__resolvedKey = __key;
            }
        }
        return matrixIndexOption;
    }

    public void setMatrixIndexOption(MatrixIndexOption matrixIndexOption) {
        synchronized (this) {
            this.matrixIndexOption = matrixIndexOption;
            // Keeps matrixindexoption_id and the cache key in step with the assigned object.
            matrixindexoption_id = matrixIndexOption == null ? null : matrixIndexOption.getId();
            matrixIndexOption__resolvedKey = matrixindexoption_id;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Deletes this entity through the NestQuestion DAO; this needs a prior __setDaoSession
        // with a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Writes the current field values through the DAO; it has the same attachment requirement
        // as delete.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        // Reloads this object's columns from the stored row, which discards unsaved changes.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public String toString() {
        // Reads the cached relation fields directly rather than calling the getters, so printing
        // never triggers a load or throws on a detached entity. The matrix index option key and
        // object are not included.
        return "NestQuestion{" +
                "id=" + id +
                ", answersmax='" + answersmax + '\'' +
                ", answersmin='" + answersmin + '\'' +
                ", horizontalcount='" + horizontalcount + '\'' +
                ", iquestiontype='" + iquestiontype + '\'' +
                ", ismust='" + ismust + '\'' +
                ", squestiontype='" + squestiontype + '\'' +
                ", sorttype='" + sorttype + '\'' +
                ", subquestionid='" + subquestionid + '\'' +
                ", subquestiontitle='" + subquestiontitle + '\'' +
                ", sortingproblemnest_id=" + sortingproblemnest_id +
                ", option_id=" + option_id +
                ", sortingProblemNest=" + sortingProblemNest +
                ", option=" + option +
                '}';
    }
}
