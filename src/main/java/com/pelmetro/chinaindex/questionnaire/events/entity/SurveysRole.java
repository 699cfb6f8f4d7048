/*
 * Holds one role attached to a survey, with Gson reading roleid, rolename and surveyid from JSON
 * keys, and persists it through a greenDAO session attached by __setDaoSession. The user link
 * loads lazily and is cached against the key it was loaded for. delete, update and refresh go
 * through the session's SurveysRole DAO and throw DaoException when detached. Roles are ordered by
 * the numeric value of surveyid, while equality and hashing both use rolename together with
 * surveyid.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.SurveysRoleDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.UserInfoDao;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

public class SurveysRole implements Serializable,Comparable<SurveysRole> {

    private Long id;
    /**
     * roleID
     */
    @SerializedName("IRoleID")
    private String roleid;
    /**
     * 角色名
     */
    @SerializedName("sRoleName")
    private String rolename;
    /**
     * 问卷id
     */
    @SerializedName("iSurveyID")
    private String surveyid;
    /**
     * Foreign key to UserInfo. getUserInfo reloads whenever this differs from
     * userInfo__resolvedKey.
     */
    private Long userinfo_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SurveysRoleDao myDao;

    private UserInfo userInfo;
    private Long userInfo__resolvedKey;


    public SurveysRole() {
    }

    public SurveysRole(Long id) {
        this.id = id;
    }

    public SurveysRole(Long id, String roleid, String rolename, String surveyid, Long userinfo_id) {
        this.id = id;
        this.roleid = roleid;
        this.rolename = rolename;
        this.surveyid = surveyid;
        this.userinfo_id = userinfo_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getSurveysRoleDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getSurveyid() {
        return surveyid;
    }

    public void setSurveyid(String surveyid) {
        this.surveyid = surveyid;
    }

    public Long getUserinfo_id() {
        return userinfo_id;
    }

    public void setUserinfo_id(Long userinfo_id) {
        this.userinfo_id = userinfo_id;
    }

    /** To-one relationship, resolved on first access. */
    public UserInfo getUserInfo() {
        Long __key = this.userinfo_id;
        // Reloads when nothing is resolved or userinfo_id has changed since the last load. A null
        // userinfo_id keeps the resolved key null, so every call queries again.
        if (userInfo__resolvedKey == null || !userInfo__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserInfoDao targetDao = daoSession.getUserInfoDao();
            UserInfo userInfoNew = targetDao.load(__key);
            synchronized (this) {
                userInfo = userInfoNew;
                userInfo__resolvedKey = __key;
            }
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        synchronized (this) {
            this.userInfo = userInfo;
            userinfo_id = userInfo == null ? null : userInfo.getId();
            // Marks the given user as resolved, so the next get returns it without a query.
            userInfo__resolvedKey = userinfo_id;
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

    // KEEP METHODS here

    @Override
    public int compareTo(SurveysRole another) {
        // Both surveyids must be non-null numeric strings within int range. Comparing as numbers
        // puts 9 before 10, where string order would put 10 first.
        if(Integer.valueOf(getSurveyid())<Integer.valueOf(another.getSurveyid())){
            return -1;
        }else if(Integer.valueOf(getSurveyid()).equals(Integer.valueOf(another.getSurveyid()))){
            return 0;
        }else{
            return 1;
        }
    }

    @Override
    public boolean equals(Object o) {
       // Assumes o is a non-null SurveysRole and that both objects have rolename and surveyid set.
       // id, roleid and the user link do not affect equality.
       return getRolename().equals(((SurveysRole)o).getRolename())&&
               getSurveyid().equals(((SurveysRole) o).getSurveyid());
    }

    /**
     * Built from the same fields as equals, so equal roles share a bucket in hash-based
     * collections.
     */
    @Override
    public int hashCode() {
        // Requires non-null rolename and surveyid, just as equals does.
        return 31 * getRolename().hashCode() + getSurveyid().hashCode();
    }

    // KEEP METHODS END

}
