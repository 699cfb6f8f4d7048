/*
 * Holds one survey's metadata as received from JSON, with Gson mapping the server's keys onto the
 * fields, and persists it through a greenDAO session. Once __setDaoSession attaches a session, the
 * user link and the lists of answered surveys, extracted samples, sample distributions, ports,
 * logic dimensions and questions load lazily on first get and stay cached until the matching reset
 * call. delete, update and refresh go through the session's SurveyInfo DAO. Relation getters and
 * persistence calls made while detached throw DaoException. compareTo orders surveys newest
 * addtime first, and equals compares the descriptive string fields while ignoring the key, the
 * flags and the relations.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import android.util.Log;

import com.pelmetro.chinaindex.questionnaire.events.entity.dao.AnsweredSurveyDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.ExtractedSampleDataDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.LogicDimensionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.PortDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.QuestionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.SampleDataDistributionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.SurveyInfoDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.UserInfoDao;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Counts, survey type, recording status and isNeedGPS are all kept as strings, so code that
 * computes with them must parse them first. Fields without a SerializedName (id, extractedtime,
 * uploadtotal, pauseOrEnd and userinfo_id) are matched by Gson under their own field names.
 */
public class SurveyInfo implements Serializable,Comparable<SurveyInfo> {

    /**
     * 问卷id
     */
    private Long id;
    /**
     * 添加日期
     */
    @SerializedName("dAddTime")
    private String addtime;
    /**
     * 收集结束日期
     */
    @SerializedName("dCollectEndTime")
    private String collectendtime;
    /**
     * 收集开始日期
     */
    @SerializedName("dCollectStartTime")
    private String collectstarttime;
    /**
     * 总共需要收回的答卷
     */
    @SerializedName("iCollectTotalCount")
    private String collecttotalcount;
    /**
     * 公司名称
     */
    @SerializedName("sCompanyName")
    private String companyname;
    /**
     * 当前已完成的答卷数量
     */
    @SerializedName("iCompleteCount")
    private String completecount;
    /**
     * 描述
     */
    @SerializedName("sDescription")
    private String description;
    /**
     * 结束
     */
    @SerializedName("sEndContent")
    private String endcontent;
    /**
     * 被抽取的天数
     */
    private String extractedtime = "";
    /**
     * 是否有抽样框
     */
    @SerializedName("bIsHaveSamplesFrame")
    private String ishavesamplesframe;
    /**
     * 发布日期
     */
    @SerializedName("dPublishTime")
    private String publishtime;
    /**
     * 样本框类型
     */
    @SerializedName("iSamplesFrameType")
    private String samplesframetype;
    /**
     * 问卷开始词
     */
    @SerializedName("sStartContent")
    private String startcontent;

    /**
     * 问卷id
     */
    @SerializedName("iID")
    private String surveyid;
    /**
     * 问卷json的url
     */
    @SerializedName("surveyJsonUrl")
    private String surveyjsonurl;
    /**
     * 问卷的标题
     */
    @SerializedName("sTitle")
    private String title;
    /**
     * 总数
     */
    @SerializedName("iTotalCount")
    private String totalcount;
    /**
     * 当前已上传的数目
     */
    private String uploadtotal;
    /**
     * 问卷暂停或结束
     */
    private Boolean pauseOrEnd = false;

    /**
     * 用户名
     */
    @SerializedName("sUserName")
    private String username;

    /**
     * 问卷的类型
     */
    @SerializedName("iSurveyType")
    private String surveyType;
    /**
     * 录音状态
     */
    @SerializedName("iSoundRecordingStatus")
    private String soundRecordingStatus;

    /**
     * 排序方式
     */
    @SerializedName("iMatrixScoringSortType")
    private String matrixScoringSortType;
    /**
     * 是否需要GPS定位
     */
    @SerializedName("isNeedGPS")
    private String isNeedGPS="0";

    /**
     * Foreign key of the owning UserInfo row. getUserInfo reloads whenever this differs from
     * userInfo__resolvedKey, so changing it through setUserinfo_id makes the next get query again.
     */
    private Long userinfo_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SurveyInfoDao myDao;

    /**
     * Cached result of getUserInfo, valid only for the key held in userInfo__resolvedKey.
     */
    private UserInfo userInfo;
    /**
     * Key the cached userInfo was loaded for. Null means nothing is resolved yet, and it stays
     * null while userinfo_id itself is null.
     */
    private Long userInfo__resolvedKey;

    /**
     * Lazily loaded caches for the to-many relations: null means not yet queried or reset, and a
     * non-null list is returned as-is by later gets without touching the database.
     */
    private List<AnsweredSurvey> answeredSurveys;
    private List<ExtractedSampleData> extractedsampledatas;
    private List<SampleDataDistribution> sampleDataDistributions;
    private List<Port> ports;
    private List<LogicDimension> logicDimensions;
    private List<Question> questions;
    /**
     * No DAO query backs this list and no reset clears it. It holds whatever setSurveyRoles last
     * stored, and is null until then.
     */
    private List<SurveysRole> surveyRoles;

    /**
     * Field initializers give extractedtime an empty string, pauseOrEnd false and isNeedGPS the
     * string 0. Gson builds objects through this no-arg constructor, so keys missing from the JSON
     * keep these defaults; the instance starts detached.
     */
    public SurveyInfo() {
    }

    public SurveyInfo(Long id) {
        this.id = id;
    }

    /**
     * Fills every column at once. Unlike the no-arg path, it overwrites the defaults of
     * extractedtime, pauseOrEnd and isNeedGPS with whatever is passed, null included, and it
     * leaves surveyRoles and all cached relations unset.
     */
    public SurveyInfo(Long id, String addtime, String collectendtime, String collectstarttime, String collecttotalcount, String companyname, String completecount, String description, String endcontent, String extractedtime, String ishavesamplesframe, String publishtime, String samplesframetype, String startcontent, String surveyid, String surveyjsonurl, String title, String totalcount,String uploadtotal,Boolean pauseOrEnd,String username,String surveyType,String soundRecordingStatus,String matrixScoringSortType,String isNeedGPS,Long userinfo_id) {
        this.id = id;
        this.addtime = addtime;
        this.collectendtime = collectendtime;
        this.collectstarttime = collectstarttime;
        this.collecttotalcount = collecttotalcount;
        this.companyname = companyname;
        this.completecount = completecount;
        this.description = description;
        this.endcontent = endcontent;
        this.extractedtime = extractedtime;
        this.ishavesamplesframe = ishavesamplesframe;
        this.publishtime = publishtime;
        this.samplesframetype = samplesframetype;
        this.startcontent = startcontent;
        this.surveyid = surveyid;
        this.surveyjsonurl = surveyjsonurl;
        this.title = title;
        this.totalcount = totalcount;
        this.uploadtotal = uploadtotal;
        this.pauseOrEnd = pauseOrEnd;
        this.username = username;
        this.surveyType = surveyType;
        this.soundRecordingStatus = soundRecordingStatus;
        this.matrixScoringSortType = matrixScoringSortType;
        this.isNeedGPS = isNeedGPS;
        this.userinfo_id = userinfo_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // myDao is derived from the same session, so relation loading and delete, update and
        // refresh always share one context. Both fields are transient, so an instance restored by
        // Java serialization comes back detached and needs this call again.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getSurveyInfoDao() : null;
    }

    /**
     * Database primary key, distinct from surveyid. It is the key used by the to-many queries and
     * by delete, update and refresh.
     */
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

    public String getCollectendtime() {
        return collectendtime;
    }

    public void setCollectendtime(String collectendtime) {
        this.collectendtime = collectendtime;
    }

    public String getCollectstarttime() {
        return collectstarttime;
    }

    public void setCollectstarttime(String collectstarttime) {
        this.collectstarttime = collectstarttime;
    }

    public String getCollecttotalcount() {
        return collecttotalcount;
    }

    public void setCollecttotalcount(String collecttotalcount) {
        this.collecttotalcount = collecttotalcount;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getCompletecount() {
        return completecount;
    }

    public void setCompletecount(String completecount) {
        this.completecount = completecount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEndcontent() {
        return endcontent;
    }

    public void setEndcontent(String endcontent) {
        this.endcontent = endcontent;
    }

    public String getExtractedtime() {
        return extractedtime;
    }

    public void setExtractedtime(String extractedtime) {
        this.extractedtime = extractedtime;
    }

    public String getIshavesamplesframe() {
        return ishavesamplesframe;
    }

    public void setIshavesamplesframe(String ishavesamplesframe) {
        this.ishavesamplesframe = ishavesamplesframe;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public String getSamplesframetype() {
        return samplesframetype;
    }

    public void setSamplesframetype(String samplesframetype) {
        this.samplesframetype = samplesframetype;
    }

    public String getStartcontent() {
        return startcontent;
    }

    public void setStartcontent(String startcontent) {
        this.startcontent = startcontent;
    }

    /**
     * Server-side survey id read from the JSON key iID. It is kept as a string and is not the
     * database key.
     */
    public String getSurveyid() {
        return surveyid;
    }

    public void setSurveyid(String surveyid) {
        this.surveyid = surveyid;
    }

    public String getSurveyjsonurl() {
        return surveyjsonurl;
    }

    public void setSurveyjsonurl(String surveyjsonurl) {
        this.surveyjsonurl = surveyjsonurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(String totalcount) {
        this.totalcount = totalcount;
    }

    public String getUploadtotal() {
        return uploadtotal;
    }

    public void setUploadtotal(String uploadtotal) {
        this.uploadtotal = uploadtotal;
    }

    public Boolean getPauseOrEnd() {
        return pauseOrEnd;
    }

    public void setPauseOrEnd(Boolean pauseOrEnd) {
        this.pauseOrEnd = pauseOrEnd;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSurveyType() {
        return surveyType;
    }

    public void setSurveyType(String surveyType) {
        this.surveyType = surveyType;
    }

    public String getSoundRecordingStatus() {
        return soundRecordingStatus;
    }

    public void setSoundRecordingStatus(String soundRecordingStatus) {
        this.soundRecordingStatus = soundRecordingStatus;
    }

    public String getMatrixScoringSortType() {
        return matrixScoringSortType;
    }

    public void setMatrixScoringSortType(String matrixScoringSortType) {
        this.matrixScoringSortType = matrixScoringSortType;
    }

    public String getIsNeedGPS() {
        return isNeedGPS;
    }

    public void setIsNeedGPS(String isNeedGPS) {
        this.isNeedGPS = isNeedGPS;
    }

    public Long getUserinfo_id() {
        return userinfo_id;
    }

    public void setUserinfo_id(Long userinfo_id) {
        this.userinfo_id = userinfo_id;
    }

    /** To-one relationship, resolved on first access. */
    public UserInfo getUserInfo() {
        // The key is read once, so the comparison, the load and the stored resolved key all use
        // the same value.
        Long __key = this.userinfo_id;
        // Reload when nothing is resolved or the key has changed. For example, a resolved key of 5
        // with userinfo_id now 7 triggers a load of 7. A null userinfo_id keeps the resolved key
        // null, so every call queries again.
        if (userInfo__resolvedKey == null || !userInfo__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserInfoDao targetDao = daoSession.getUserInfoDao();
            // The load runs outside the lock, so two threads can both query. The lock only keeps
            // the object and its key paired, and the last writer wins.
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
            // The key is derived from the given user, so userinfo_id always matches the stored
            // object. A null user, or one with no id yet, leaves the key null.
            userinfo_id = userInfo == null ? null : userInfo.getId();
            // Marking this key as resolved lets the next getUserInfo return this object without a
            // query.
            userInfo__resolvedKey = userinfo_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<AnsweredSurvey> getAnsweredSurveys() {
        if (answeredSurveys == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AnsweredSurveyDao targetDao = daoSession.getAnsweredSurveyDao();
            // The query is keyed on the database id, not on surveyid, so the rows found depend on
            // which id this entity holds.
            List<AnsweredSurvey> answeredSurveysNew = targetDao._querySurveyInfo_AnsweredSurveys(id);
            synchronized (this) {
                // Re-check under the lock: if another thread stored a list first, that list is
                // kept and this result is dropped, so all callers share one list instance.
                if(answeredSurveys == null) {
                    answeredSurveys = answeredSurveysNew;
                }
            }
        }
        return answeredSurveys;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAnsweredSurveys() {
        // Only clears the cache. The database and any list already handed out are left untouched.
        answeredSurveys = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ExtractedSampleData> getExtractedsampledatas() {
        if (extractedsampledatas == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ExtractedSampleDataDao targetDao = daoSession.getExtractedSampleDataDao();
            // Same lazy pattern as getAnsweredSurveys: one query by the database id, then a locked
            // re-check before caching.
            List<ExtractedSampleData> extractedsampledatasNew = targetDao._querySurveyInfo_Extractedsampledatas(id);
            synchronized (this) {
                if(extractedsampledatas == null) {
                    extractedsampledatas = extractedsampledatasNew;
                }
            }
        }
        return extractedsampledatas;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetExtractedsampledatas() {
        // After this, the next getExtractedsampledatas queries again and returns a new list.
        extractedsampledatas = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<SampleDataDistribution> getSampleDataDistributions() {
        if (sampleDataDistributions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SampleDataDistributionDao targetDao = daoSession.getSampleDataDistributionDao();
            // Same lazy pattern, with the distributions looked up by the database id.
            List<SampleDataDistribution> sampleDataDistributionsNew = targetDao._querySurveyInfo_SampleDataDistributions(id);
            synchronized (this) {
                if(sampleDataDistributions == null) {
                    sampleDataDistributions = sampleDataDistributionsNew;
                }
            }
        }
        return sampleDataDistributions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSampleDataDistributions() {
        sampleDataDistributions = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Port> getPorts() {
        if (ports == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PortDao targetDao = daoSession.getPortDao();
            // Same lazy pattern, with the ports looked up by the database id.
            List<Port> portsNew = targetDao._querySurveyInfo_Ports(id);
            synchronized (this) {
                if(ports == null) {
                    ports = portsNew;
                }
            }
        }
        return ports;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPorts() {
        ports = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<LogicDimension> getLogicDimensions() {
        if (logicDimensions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LogicDimensionDao targetDao = daoSession.getLogicDimensionDao();
            // Same lazy pattern, with the logic dimensions looked up by the database id.
            List<LogicDimension> logicDimensionsNew = targetDao._querySurveyInfo_LogicDimensions(id);
            synchronized (this) {
                if(logicDimensions == null) {
                    logicDimensions = logicDimensionsNew;
                }
            }
        }
        return logicDimensions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLogicDimensions() {
        logicDimensions = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Question> getQuestions() {
        if (questions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuestionDao targetDao = daoSession.getQuestionDao();
            // Same lazy pattern, with the questions looked up by the database id.
            List<Question> questionsNew = targetDao._querySurveyInfo_Questions(id);
            synchronized (this) {
                if(questions == null) {
                    questions = questionsNew;
                }
            }
        }
        return questions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetQuestions() {
        // After this, the next getQuestions queries again, so question rows changed elsewhere
        // become visible.
        questions = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only through __setDaoSession. An entity that was never attached throws here
        // instead of skipping the delete.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // update writes the current field values back under the database id, so that id must be
        // set.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        // refresh overwrites this object's fields with the stored row. The cached relation lists
        // are separate fields and are not cleared by this call.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    // KEEP METHODS 
    @Override
    public int compareTo(SurveyInfo another) {
        // A null argument makes this survey compare greater, returning 1, without parsing either
        // addtime.
        if(another==null){
            return 1;
        }else{
            // An addtime that is missing or not in the pattern counts as the latest, so it sorts
            // first. Equal addtimes return 0.
            Date anotherAddTime= new Date(Long.MAX_VALUE);
            Date thisAddTime= new Date(Long.MAX_VALUE);
            // A new formatter is built on each call. The pattern needs a full date and time with
            // seconds, so an addtime that does not begin in that form fails to parse and keeps the
            // far-future default.
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            try {
                // Any exception, including one caused by a null addtime, is caught here. Only a
                // stack trace is printed, and the comparison goes on with the default.
                thisAddTime=simpleDateFormat.parse(this.getAddtime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                anotherAddTime= simpleDateFormat.parse(another.getAddtime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The later time sorts first. If this survey's time is one hour earlier than the
            // other's, the result is 1 and it moves after; one hour later gives -1. Two unparsable
            // addtimes both hold Long.MAX_VALUE and return 0.
            if(thisAddTime.before(anotherAddTime)){
                return 1;
            }else if(thisAddTime.after(anotherAddTime)){
                return -1;
            }else{
                return 0;
            }

        }
    }

    /**
     * Checks fields one by one and stops at the first mismatch. Each check is null-aware: two
     * nulls match, and null against a value does not. id, userinfo_id, extractedtime,
     * ishavesamplesframe, pauseOrEnd, surveyType, soundRecordingStatus, matrixScoringSortType,
     * isNeedGPS and all relations are ignored, so surveys that differ only there compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used instead of instanceof, so an instance of a subclass never equals a
        // plain SurveyInfo.
        if (o == null || getClass() != o.getClass()) return false;

        SurveyInfo that = (SurveyInfo) o;

        if (addtime != null ? !addtime.equals(that.addtime) : that.addtime != null) {
            // Each mismatch logs the field name and this object's value (not the other's) at info
            // level under the tag SurveyInfo, then returns false.
            Log.i("SurveyInfo","addtime\u4e0d\u76f8\ufffd?-----"+this.addtime);
            return false;
        }

        if (collectendtime != null ? !collectendtime.equals(that.collectendtime) : that.collectendtime != null) {
            Log.i("SurveyInfo","collectendtime\u4e0d\u76f8\ufffd?-----"+this.collectendtime);
            return false;
        }

        if (collectstarttime != null ? !collectstarttime.equals(that.collectstarttime) : that.collectstarttime != null) {
            Log.i("SurveyInfo","collectstarttime\u4e0d\u76f8\ufffd?-----"+this.collectstarttime);
            return false;
        }

        if (collecttotalcount != null ? !collecttotalcount.equals(that.collecttotalcount) : that.collecttotalcount != null) {
            Log.i("SurveyInfo","collecttotalcount\u4e0d\u76f8\ufffd?-----"+this.collecttotalcount);
            return false;
        }


        if (companyname != null ? !companyname.equals(that.companyname) : that.companyname != null) {
            Log.i("SurveyInfo","companyname\u4e0d\u76f8\ufffd?-----"+this.companyname);
            return false;
        }
        if (completecount != null ? !completecount.equals(that.completecount) : that.completecount != null) {
            Log.i("SurveyInfo","completecount\u4e0d\u76f8\ufffd?-----"+this.completecount);
            return false;
        }

        if (description != null ? !description.equals(that.description) : that.description != null) {
            Log.i("SurveyInfo","description\u4e0d\u76f8\ufffd?-----"+this.description);
            return false;
        }

        if (endcontent != null ? !endcontent.equals(that.endcontent) : that.endcontent != null) {
            Log.i("SurveyInfo","endcontent\u4e0d\u76f8\ufffd?-----"+this.endcontent);
            return false;
        }
        if (publishtime != null ? !publishtime.equals(that.publishtime) : that.publishtime != null) {
            Log.i("SurveyInfo","publishtime\u4e0d\u76f8\ufffd?-----"+this.publishtime);
            return false;
        }
        if (samplesframetype != null ? !samplesframetype.equals(that.samplesframetype) : that.samplesframetype != null) {
            Log.i("SurveyInfo","samplesframetype\u4e0d\u76f8\ufffd?-----"+this.samplesframetype);
            return false;
        }

        if (startcontent != null ? !startcontent.equals(that.startcontent) : that.startcontent != null) {
            Log.i("SurveyInfo","startcontent\u4e0d\u76f8\ufffd?-----"+this.startcontent);
            return false;
        }

        if (surveyid != null ? !surveyid.equals(that.surveyid) : that.surveyid != null) {
            Log.i("SurveyInfo","surveyid\u4e0d\u76f8\ufffd?-----"+this.surveyid);
            return false;
        }

        if (surveyjsonurl != null ? !surveyjsonurl.equals(that.surveyjsonurl) : that.surveyjsonurl != null) {
            Log.i("SurveyInfo","surveyjsonurl\u4e0d\u76f8\ufffd?-----"+this.surveyjsonurl);
            return false;
        }

        if (title != null ? !title.equals(that.title) : that.title != null) {
            Log.i("SurveyInfo","title\u4e0d\u76f8\ufffd?-----"+this.title);
            return false;
        }

        if (totalcount != null ? !totalcount.equals(that.totalcount) : that.totalcount != null) {
            Log.i("SurveyInfo","totalcount\u4e0d\u76f8\ufffd?-----"+this.totalcount);
            return false;
        }

        if (uploadtotal != null ? !uploadtotal.equals(that.uploadtotal) : that.uploadtotal != null) {
            Log.i("SurveyInfo","uploadtotal\u4e0d\u76f8\ufffd?-----"+this.uploadtotal);
            return false;
        }


        if (username != null ? !username.equals(that.username) : that.username != null) {
            Log.i("SurveyInfo","username\u4e0d\u76f8\ufffd?-----"+this.username);
            return false;
        }

        return true;
    }

    /**
     * The caller's list is stored as given and is what getSurveyRoles returns. Nothing here
     * persists it.
     */
    public void setSurveyRoles(List<SurveysRole> surveyRoles) {
        this.surveyRoles= surveyRoles;
    }

    public List<SurveysRole> getSurveyRoles(){
        return surveyRoles;
    }

    // KEEP METHODS END

}
