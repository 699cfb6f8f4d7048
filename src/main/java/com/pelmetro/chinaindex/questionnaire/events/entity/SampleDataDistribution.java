/*
 * Holds one delivered sample record that Gson fills from JSON, using the keys named in the
 * annotations, and that greenDAO (de.greenrobot.dao) stores in a database table. It also has two
 * to-one links, to SurveyInfo and AnsweredSurvey, which are loaded from the database on first
 * access and cached. Relation loading and delete/update/refresh all go through the session or DAO
 * that __setDaoSession attaches. Before that call, or after it is given null, those methods throw
 * DaoException. compareTo orders records by their addTime text, newest first.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.SampleDataDistributionDao;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 样本配送实体类
 *
 */
public class SampleDataDistribution implements Serializable, Comparable<SampleDataDistribution> {
    /**
     * A boxed Long, so it can be null, as it is after the no-argument constructor.
     */
    private Long id;
    private String uploadTime;
    /**
     * Every mapped field is a String, whatever its JSON type, because Gson's String adapter reads
     * JSON numbers and booleans as their text; no numeric parsing or range checking happens in
     * this class.
     */
    @SerializedName("iSamplesFrameID")
    private String samplesFrameID;
    @SerializedName("iSampleID")
    private String sampleID;
    @SerializedName("iSurveyID")
    private String surveyID;
    @SerializedName("sRegion")
    private String region;
    @SerializedName("sPropertyName")
    private String propertyName;
    @SerializedName("sAddress")
    private String address;
    @SerializedName("sCity")
    private String city;
    @SerializedName("sCompanyName")
    private String companyName;
    @SerializedName("sPhone")
    private String phone;
    @SerializedName("fBuildArea")
    private String buildArea;
    @SerializedName("sPropertyType")
    private String propertyType;
    @SerializedName("fAvgPrice")
    private String avgPrice;
    @SerializedName("sMainHouseType")
    private String mainHouseType;
    @SerializedName("fMainHouseArea")
    private String mainHouseArea;
    @SerializedName("fHouseTypeTotalPrice")
    private String houseTypeTotalPrice;
    @SerializedName("sIsHaveShowRoom")
    private String isHaveShowRoom;
    @SerializedName("sGroupGuid")
    private String groupGuid;
    @SerializedName("sRemark")
    private String remark;
    @SerializedName("sRemark2")
    private String remark2;
    /**
     * compareTo parses this value with the pattern yyyy-MM-dd HH:mm:ss; a null value or one in
     * another format is treated as the latest time.
     */
    @SerializedName("dAddTime")
    private String addTime;//订单的改版时间
    @SerializedName("iResearchStatus")
    private String researchStatus;
    @SerializedName("sNote")
    private String note;
    @SerializedName("iState")
    private String state;


    /**
     * Foreign key that getSurveyInfo loads by; setSurveyInfo rewrites it from the object's id so
     * the two stay in step.
     */
    private Long surveyinfo_id;
    private Long answeredsurvey_id;
    /**
     * Cached related object, valid only while surveyInfo__resolvedKey equals surveyinfo_id.
     */
    private SurveyInfo surveyInfo;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SampleDataDistributionDao myDao;

    /**
     * Cached related object, valid only while answeredSurvey__resolvedKey equals
     * answeredsurvey_id.
     */
    private AnsweredSurvey answeredSurvey;

    /**
     * Key that surveyInfo was last loaded or set for. Null means unresolved, so a null
     * surveyinfo_id is never treated as resolved and goes to the DAO on every get.
     */
    private Long surveyInfo__resolvedKey;

    /**
     * Key that answeredSurvey was last loaded or set for; it uses the same null rule as
     * surveyInfo__resolvedKey.
     */
    private Long answeredSurvey__resolvedKey;

    public SampleDataDistribution() {
    }

    public SampleDataDistribution(Long id) {
        this.id = id;
    }

    /**
     * Arguments are stored as given, in this exact parameter order, with no conversion. daoSession
     * stays null, so relation getters and delete/update/refresh throw until __setDaoSession runs.
     */
    public SampleDataDistribution(
            Long id,
            String uploadTime,
            String samplesFrameID,
            String sampleID,
            String surveyID,
            String region,
            String propertyName,
            String address,
            String city,
            String companyName,
            String phone,
            String buildArea,
            String propertyType,
            String avgPrice,
            String mainHouseType,
            String mainHouseArea,
            String houseTypeTotalPrice,
            String isHaveShowRoom,
            String groupGuid,
            String remark,
            String remark2,
            String addTime,
            String researchStatus,
            String note,
            String state,
            Long surveyinfo_id,
            Long answeredsurvey_id) {
        this.id = id;
        this.uploadTime = uploadTime;
        this.samplesFrameID = samplesFrameID;
        this.sampleID = sampleID;
        this.surveyID = surveyID;
        this.region = region;
        this.propertyName = propertyName;
        this.address = address;
        this.city = city;
        this.companyName = companyName;
        this.phone = phone;
        this.buildArea = buildArea;
        this.propertyType = propertyType;
        this.avgPrice = avgPrice;
        this.mainHouseType = mainHouseType;
        this.mainHouseArea = mainHouseArea;
        this.houseTypeTotalPrice = houseTypeTotalPrice;
        this.isHaveShowRoom = isHaveShowRoom;
        this.groupGuid = groupGuid;
        this.remark = remark;
        this.remark2 = remark2;
        this.addTime = addTime;
        this.researchStatus = researchStatus;
        this.note = note;
        this.state = state;
        this.surveyinfo_id = surveyinfo_id;
        this.answeredsurvey_id = answeredsurvey_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null too, and delete/update/refresh then
        // throw.
        myDao = daoSession != null ? daoSession.getSampleDataDistributionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getSamplesFrameID() {
        return samplesFrameID;
    }

    public void setSamplesFrameID(String samplesFrameID) {
        this.samplesFrameID = samplesFrameID;
    }

    public String getSampleID() {
        return sampleID;
    }

    public void setSampleID(String sampleID) {
        this.sampleID = sampleID;
    }

    public String getSurveyID() {
        return surveyID;
    }

    public void setSurveyID(String surveyID) {
        this.surveyID = surveyID;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBuildArea() {
        return buildArea;
    }

    public void setBuildArea(String buildArea) {
        this.buildArea = buildArea;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getAvgPrice() {
        return avgPrice;
    }

    public void setAvgPrice(String avgPrice) {
        this.avgPrice = avgPrice;
    }

    public String getMainHouseType() {
        return mainHouseType;
    }

    public void setMainHouseType(String mainHouseType) {
        this.mainHouseType = mainHouseType;
    }

    public String getMainHouseArea() {
        return mainHouseArea;
    }

    public void setMainHouseArea(String mainHouseArea) {
        this.mainHouseArea = mainHouseArea;
    }

    public String getHouseTypeTotalPrice() {
        return houseTypeTotalPrice;
    }

    public void setHouseTypeTotalPrice(String houseTypeTotalPrice) {
        this.houseTypeTotalPrice = houseTypeTotalPrice;
    }

    public String getIsHaveShowRoom() {
        return isHaveShowRoom;
    }

    public void setIsHaveShowRoom(String isHaveShowRoom) {
        this.isHaveShowRoom = isHaveShowRoom;
    }

    public String getGroupGuid() {
        return groupGuid;
    }

    public void setGroupGuid(String groupGuid) {
        this.groupGuid = groupGuid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark2() {
        return remark2;
    }

    public void setRemark2(String remark2) {
        this.remark2 = remark2;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getResearchStatus() {
        return researchStatus;
    }

    public void setResearchStatus(String researchStatus) {
        this.researchStatus = researchStatus;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Long getSurveyinfo_id() {
        return surveyinfo_id;
    }

    /**
     * This does not clear the cached surveyInfo. The next getSurveyInfo sees that the key differs
     * from surveyInfo__resolvedKey and reloads.
     */
    public void setSurveyinfo_id(Long surveyinfo_id) {
        this.surveyinfo_id = surveyinfo_id;
    }

    public Long getAnsweredsurvey_id() {
        return answeredsurvey_id;
    }

    /**
     * As with setSurveyinfo_id, the cached answeredSurvey is replaced on the next
     * getAnsweredSurvey, not here.
     */
    public void setAnsweredsurvey_id(Long answeredsurvey_id) {
        this.answeredsurvey_id = answeredsurvey_id;
    }

    /** To-one relationship, resolved on first access. */
    public SurveyInfo getSurveyInfo() {
        // The key is read once, so the check and the load use the same value even if the field
        // changes meanwhile.
        Long __key = this.surveyinfo_id;
        // The link is reloaded if it was never resolved or the key has changed. For example, if it
        // was resolved for 5 and the key is now 7, it reloads; if the key is still 5, the cached
        // object is returned.
        if (surveyInfo__resolvedKey == null
                || !surveyInfo__resolvedKey.equals(__key)) {
            // The session is copied to a local, so a concurrent __setDaoSession cannot swap it
            // between the null check and the load.
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock, so two threads may both load. Only the paired write
            // of object and key is synchronized, so they are published together.
            SurveyInfo surveyInfoNew = daoSession.getSurveyInfoDao().load(__key);
            synchronized (this) {
                surveyInfo = surveyInfoNew;
            	surveyInfo__resolvedKey = __key;
            }
        }
        return surveyInfo;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setSurveyInfo(SurveyInfo surveyInfo) {
        synchronized (this) {
            this.surveyInfo = surveyInfo;
            // The key comes from the object's getId. If the object has a null id, the resolved key
            // is null too, so the next getSurveyInfo reloads by a null key and replaces the object
            // set here.
            surveyinfo_id = surveyInfo == null ? null : surveyInfo.getId();
            surveyInfo__resolvedKey = surveyinfo_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public AnsweredSurvey getAnsweredSurvey() {
        // Works the same way as getSurveyInfo, using answeredsurvey_id and the AnsweredSurvey DAO.
        Long __key = this.answeredsurvey_id;
        if (answeredSurvey__resolvedKey == null
                || !answeredSurvey__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AnsweredSurvey answeredSurveyNew = daoSession.getAnsweredSurveyDao().load(__key);
            synchronized (this) {
                answeredSurvey = answeredSurveyNew;
            	answeredSurvey__resolvedKey = __key;
            }
        }
        return answeredSurvey;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setAnsweredSurvey(AnsweredSurvey answeredSurvey) {
        synchronized (this) {
            this.answeredSurvey = answeredSurvey;
            // As in setSurveyInfo, an object whose id is null leaves the link unresolved, so the
            // next getAnsweredSurvey reloads it.
            answeredsurvey_id = answeredSurvey == null ? null : answeredSurvey.getId();
            answeredSurvey__resolvedKey = answeredsurvey_id;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // delete, update and refresh each need myDao, which exists only after __setDaoSession with
        // a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // The DAO locates the row by this entity's key.
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // The DAO writes every current field value of this entity back to its row.
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // The DAO overwrites this entity's fields with the values stored in its row.
        myDao.refresh(this);
    }

    @Override
    public int compareTo(SampleDataDistribution o) {
        // 按添加时间倒序排列，较新的排在前面
        // A time that is missing or not in the pattern counts as the latest, so it sorts first.
        Date time = new Date(Long.MAX_VALUE), anotherTime = new Date(Long.MAX_VALUE);
        // A new formatter is made on each call. SimpleDateFormat keeps mutable state, so sharing
        // one across threads would need locking.
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            // A null addTime makes parse throw, which the catch handles. Parsing is lenient by
            // default, so month 13 rolls into the next year, and text after the pattern is
            // ignored.
            time = sim.parse(getAddTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            anotherTime = sim.parse(o.getAddTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: if this record is at 10:00:00 and the other at 11:00:00, time is before
        // anotherTime, so the result is 1 and this record sorts after. Two unparseable values both
        // stay at Long.MAX_VALUE and compare equal.
        if (time.before(anotherTime)) {
            return 1;
        } else if (time.after(anotherTime)) {
            return -1;
        } else
            return 0;
    }
}
