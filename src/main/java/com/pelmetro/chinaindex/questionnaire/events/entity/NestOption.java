/*
 * Stores a nested answer option as a greenDAO entity whose answer fields Gson can also fill from
 * keys such as iAnswerID, iScore and sOptionTitle. Three nullable foreign keys can link it to an
 * Option, a SortingProblemNest or a MatrixIndexOption. Each relation getter loads its entity
 * lazily through the attached DaoSession and caches it against the key it was loaded for.
 * __setDaoSession must be called with a live session before any relation getter or delete, update
 * or refresh, or those calls throw DaoException. copy gives a detached duplicate that carries only
 * the answer fields.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.NestOptionDao;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

public class NestOption implements Serializable {

    private Long id;

    private String addtime;

    @SerializedName("iSort")
    private String isort;

    private String openanswer;

    @SerializedName("iScore")
    private String score;

    @SerializedName("iAnswerID")
    private String suboptionid;

    @SerializedName("sOptionTitle")
    private String suboptiontitle;

    /**
     * Both flags are primitives, so they default to false when absent and can never be null.
     */
    private boolean ischecked;

    private boolean selected;

    /**
     * Foreign key to an Option, null when unlinked; assigning it directly through the setter makes
     * the next getOption reload, because the cached key then no longer matches.
     */
    private Long option_id;

    private Long sortingproblemnest_id;

    private Long matrixindexoption_id;

    private Option option;

    /**
     * Key that the cached option was loaded or set for; while it is null, getOption always queries
     * the DAO.
     */
    private Long option__resolvedKey;

    private SortingProblemNest sortingProblemNest;

    private Long sortingProblemNest__resolvedKey;

    private MatrixIndexOption matrixIndexOption;

    private Long matrixIndexOption__resolvedKey;

    /**
     * Transient, so Java serialization skips the session and DAO; a deserialized copy comes back
     * detached and must be reattached before lazy loads or active operations.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NestOptionDao myDao;

    /**
     * Sets every persisted column, including all three foreign keys; relations stay unresolved and
     * the session unset until __setDaoSession is called.
     */
    public NestOption(Long id, String addtime, String isort, String openanswer,
            String score, String suboptionid, String suboptiontitle,
            boolean ischecked, boolean selected, Long option_id,
            Long sortingproblemnest_id, Long matrixindexoption_id) {
        this.id = id;
        this.addtime = addtime;
        this.isort = isort;
        this.openanswer = openanswer;
        this.score = score;
        this.suboptionid = suboptionid;
        this.suboptiontitle = suboptiontitle;
        this.ischecked = ischecked;
        this.selected = selected;
        this.option_id = option_id;
        this.sortingproblemnest_id = sortingproblemnest_id;
        this.matrixindexoption_id = matrixindexoption_id;
    }

    public NestOption() {
    }

    /**
     * Builds an unsaved option with no id, score or foreign keys; the Boolean arguments are
     * unboxed into primitive fields, so passing null throws NullPointerException.
     */
    public NestOption(String suboptionid, String suboptiontitle, String isort, Boolean ischecked, Boolean selected, String addtime, String openanswer) {
        this.addtime = addtime;
        this.isort = isort;
        this.openanswer = openanswer;
        this.suboptionid = suboptionid;
        this.suboptiontitle = suboptiontitle;
        this.ischecked = ischecked;
        this.selected = selected;
    }

    /**
     * Copies only the fields the seven-argument constructor takes, so id, score, foreign keys,
     * cached relations and session are dropped: copying an option with score 5 and option_id 3
     * yields one whose getScore and getOption_id both return null.
     */
    public static NestOption copy(NestOption option) {
        return new NestOption(option.getSuboptionid(), option.getSuboptiontitle(), option.getIsort(), option.getIschecked(), option.getSelected(), option.getAddtime(), option.getOpenanswer());
    }

    public NestOption(Long id) {
        this.id = id;
    }

    /**
     * Passing null detaches the entity, clearing both the session used for relation loads and the
     * DAO used by delete, update and refresh.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getNestOptionDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAddtime() {
        return this.addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getIsort() {
        return this.isort;
    }

    public void setIsort(String isort) {
        this.isort = isort;
    }

    public String getOpenanswer() {
        return this.openanswer;
    }

    public void setOpenanswer(String openanswer) {
        this.openanswer = openanswer;
    }

    public String getScore() {
        return this.score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getSuboptionid() {
        return this.suboptionid;
    }

    public void setSuboptionid(String suboptionid) {
        this.suboptionid = suboptionid;
    }

    public String getSuboptiontitle() {
        return this.suboptiontitle;
    }

    public void setSuboptiontitle(String suboptiontitle) {
        this.suboptiontitle = suboptiontitle;
    }

    public boolean getIschecked() {
        return this.ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Long getOption_id() {
        return this.option_id;
    }

    public void setOption_id(Long option_id) {
        this.option_id = option_id;
    }

    public Long getSortingproblemnest_id() {
        return this.sortingproblemnest_id;
    }

    public void setSortingproblemnest_id(Long sortingproblemnest_id) {
        this.sortingproblemnest_id = sortingproblemnest_id;
    }

    public Long getMatrixindexoption_id() {
        return this.matrixindexoption_id;
    }

    public void setMatrixindexoption_id(Long matrixindexoption_id) {
        this.matrixindexoption_id = matrixindexoption_id;
    }

    /** To-one relationship, resolved on first access. */
    public Option getOption() {
        // Reads option_id once so the comparison, the load and the cached key all use the same
        // value.
        Long __key = this.option_id;
        // Reloads when nothing is cached or the key has changed: cached key 3 with option_id now 7
        // loads 7. With a null option_id the cached key stays null, so this branch runs on every
        // call.
        if (option__resolvedKey == null || !option__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock; only storing the result and its key together is
            // synchronized, so the object and its key always match.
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
            // Keeps the foreign key and cached key in step with the given object, so the next
            // getOption returns it without a query. An Option whose id is still null leaves both
            // keys null, so the next getOption queries again instead of returning it.
            option_id = option == null ? null : option.getId();
            option__resolvedKey = option_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public SortingProblemNest getSortingProblemNest() {
        Long __key = this.sortingproblemnest_id;
        // Same cache check as getOption: a changed or never-set sortingproblemnest_id forces a
        // fresh load from the SortingProblemNest DAO.
        if (sortingProblemNest__resolvedKey == null || !sortingProblemNest__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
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
            // Null clears the link; otherwise the nest's id becomes both the stored foreign key
            // and the cache key.
            sortingproblemnest_id = sortingProblemNest == null ? null : sortingProblemNest.getId();
            sortingProblemNest__resolvedKey = sortingproblemnest_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public MatrixIndexOption getMatrixIndexOption() {
        Long __key = this.matrixindexoption_id;
        // Same cache check as getOption, keyed on matrixindexoption_id and loaded from the
        // MatrixIndexOption DAO.
        if (matrixIndexOption__resolvedKey == null || !matrixIndexOption__resolvedKey.equals(__key)) {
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
            // Keeps matrixindexoption_id and the cache key in step with the assigned object, as
            // setOption does.
            matrixindexoption_id = matrixIndexOption == null ? null : matrixIndexOption.getId();
            matrixIndexOption__resolvedKey = matrixindexoption_id;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Removes this entity through the NestOption DAO; it needs a prior __setDaoSession with a
        // non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Writes the current field values back through the NestOption DAO; the same attachment
        // rule applies.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        // Overwrites this object's fields with the stored values through the DAO, which discards
        // unsaved changes.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.refresh(this);
    }

}
