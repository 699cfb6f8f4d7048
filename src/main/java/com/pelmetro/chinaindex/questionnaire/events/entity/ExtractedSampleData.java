/*
 * Models one sample record that is parsed from JSON through the Gson SerializedName keys on most
 * fields and is also stored as a greenDAO entity with two to-one links, to SurveyInfo and to
 * AnsweredSurvey. The DAO layer must call __setDaoSession before the lazy relation getters can
 * load anything, and before delete, update or refresh can run; without a session these throw
 * DaoException. Each link pairs a foreign-key field with a cached object and the key that object
 * was resolved for, so a getter goes to the DAO only when the foreign key has moved. The childrens
 * list nests further records of the same type taken from JSON and is not reached through the DAO
 * here.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.pelmetro.chinaindex.questionnaire.Constants;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.AnsweredSurveyDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.ExtractedSampleDataDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.SurveyInfoDao;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

public class ExtractedSampleData implements Serializable {

    /**
     * Local primary key; unlike the server fields below it has no SerializedName, so Gson fills it
     * only from a JSON key named exactly id.
     */
    private Long id;
    /**
     * Each SerializedName gives the JSON key that Gson reads into the field below it. All of these
     * server values are kept as strings, including IDs, times and status, so no numeric or date
     * parsing happens when a record is read.
     */
    @SerializedName("iSamplesFrameID")
    private String samplesframeid;
    @SerializedName("iSampleID")
    private String sampleid;
    @SerializedName("iSurveyID")
    private String surveyid;
    @SerializedName("sRegion")
    private String region;
    @SerializedName("sCity")
    private String city;
    @SerializedName("sPropertyName")
    private String propertyname;
    @SerializedName("sPropertyType")
    private String propertytype;
    @SerializedName("sLand")
    private String land;
    @SerializedName("sFloorNumber")
    private String floornumber;
    @SerializedName("sUnit")
    private String unit;
    @SerializedName("sRoomNumber")
    private String roomnumber;
    @SerializedName("sCompanyName")
    private String companyname;
    @SerializedName("sDepartment")
    private String department;
    @SerializedName("sEmail")
    private String email;
    @SerializedName("sName")
    private String name;
    @SerializedName("sOwnerType")
    private String ownertype;
    @SerializedName("sPhone")
    private String phone;
    @SerializedName("sPhone2")
    private String phone2;
    @SerializedName("dDeliveryTime")
    private String deliverytime;
    @SerializedName("sAgentProperty")
    private String agentproperty;
    @SerializedName("sDecorationStandard")
    private String decorationstandard;
    @SerializedName("sLiveType")
    private String livetype;
    @SerializedName("sConsultant")
    private String consultant;
    @SerializedName("sRemark")
    private String remark;
    @SerializedName("sRemark2")
    private String remark2;
    @SerializedName("iResearchStatus")
    private String researchstatus;
    @SerializedName("dNextVisitTime")
    private String nextvisittime;
    @SerializedName("dAddTime")
    private String addtime;
    @SerializedName("isTargetSample")
    private String stargetsample;
    @SerializedName("iParentID")
    private String parentid;
    /**
     * hide, submmittag and tagvalue have no SerializedName, so Gson matches them only by these
     * exact field names. They are among the values the full constructor takes.
     */
    private String hide;
    /**
     * Starts at Constants.DEFAULT_SUBMMIT_TAG, and tagvalue starts at Constants.DEFAULT_TAG_VALUE,
     * whenever the no-arg or id-only constructor is used. Gson builds objects through the no-arg
     * constructor, so these defaults remain when the JSON lacks the key. The full constructor
     * replaces both with its arguments, null included.
     */
    private String submmittag = Constants.DEFAULT_SUBMMIT_TAG;
    private String tagvalue = Constants.DEFAULT_TAG_VALUE;


    /**
     * Nested records of this same type from the JSON childrens key, so one sample can carry a tree
     * of samples. No constructor sets it, so it stays null until Gson or setChildrens fills it;
     * its getter does no lazy loading.
     */
    @SerializedName("childrens")
    private List<ExtractedSampleData> childrens;


    /**
     * Used to resolve relations
     */
    transient private DaoSession daoSession;
    /**
     * Foreign key for the SurveyInfo link. getSurveyInfo compares it with surveyInfo__resolvedKey
     * to decide whether the cached surveyInfo is stale.
     */
    private Long surveyinfo_id;


    private SurveyInfo surveyInfo;
    /**
     * Key that the cached surveyInfo was loaded or set for. Null means nothing has been resolved
     * yet, so the next getSurveyInfo call goes to the DAO.
     */
    private Long surveyInfo__resolvedKey;

    /**
     * Foreign key, cached object and resolved key for the AnsweredSurvey link, following the same
     * rules as the SurveyInfo fields above.
     */
    private Long answeredsurvey_id;


    private AnsweredSurvey answeredSurvey;
    private Long answeredSurvey__resolvedKey;

    /**
     * Used for active entity operations.
     */
    transient private ExtractedSampleDataDao myDao;


    public ExtractedSampleData() {
    }

    public ExtractedSampleData(Long id) {
        this.id = id;
    }

    /**
     * Sets every scalar field and both foreign keys in one call: id, the thirty server strings,
     * then hide, submmittag, tagvalue, surveyinfo_id and answeredsurvey_id. Because most of the
     * parameters are Strings, passing two of them in swapped order still compiles, so callers must
     * keep this exact order. childrens and the cached relation objects stay null, so the relations
     * resolve lazily on first access.
     */
    public ExtractedSampleData(Long id, String samplesframeid, String sampleid, String surveyid, String region, String city, String propertyname, String propertytype, String land, String floornumber, String unit, String roomnumber, String companyname, String department, String email, String name, String ownertype, String phone, String phone2, String deliverytime, String agentproperty, String decorationstandard, String livetype, String consultant, String remark, String remark2, String researchstatus, String nextvisittime, String addtime, String stargetsample, String parentid, String hide, String submmittag, String tagvalue, Long surveyinfo_id, Long answeredsurvey_id) {
        this.id = id;
        this.samplesframeid = samplesframeid;
        this.sampleid = sampleid;
        this.surveyid = surveyid;
        this.region = region;
        this.city = city;
        this.propertyname = propertyname;
        this.propertytype = propertytype;
        this.land = land;
        this.floornumber = floornumber;
        this.unit = unit;
        this.roomnumber = roomnumber;
        this.companyname = companyname;
        this.department = department;
        this.email = email;
        this.name = name;
        this.ownertype = ownertype;
        this.phone = phone;
        this.phone2 = phone2;
        this.deliverytime = deliverytime;
        this.agentproperty = agentproperty;
        this.decorationstandard = decorationstandard;
        this.livetype = livetype;
        this.consultant = consultant;
        this.remark = remark;
        this.remark2 = remark2;
        this.researchstatus = researchstatus;
        this.nextvisittime = nextvisittime;
        this.addtime = addtime;
        this.stargetsample = stargetsample;
        this.parentid = parentid;
        this.hide = hide;
        this.submmittag = submmittag;
        this.tagvalue = tagvalue;
        this.surveyinfo_id = surveyinfo_id;
        this.answeredsurvey_id = answeredsurvey_id;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        // Keeps the session for loading relations and takes the entity's own
        // ExtractedSampleDataDao from it into myDao. Passing null clears both fields. After that,
        // a relation getter that needs to load and the delete, update and refresh methods all
        // throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getExtractedSampleDataDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSamplesframeid() {
        return samplesframeid;
    }

    public void setSamplesframeid(String samplesframeid) {
        this.samplesframeid = samplesframeid;
    }

    public String getSampleid() {
        return sampleid;
    }

    public void setSampleid(String sampleid) {
        this.sampleid = sampleid;
    }

    public String getSurveyid() {
        return surveyid;
    }

    public void setSurveyid(String surveyid) {
        this.surveyid = surveyid;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPropertyname() {
        return propertyname;
    }

    public void setPropertyname(String propertyname) {
        this.propertyname = propertyname;
    }

    public String getPropertytype() {
        return propertytype;
    }

    public void setPropertytype(String propertytype) {
        this.propertytype = propertytype;
    }

    public String getLand() {
        return land;
    }

    public void setLand(String land) {
        this.land = land;
    }

    public String getFloornumber() {
        return floornumber;
    }

    public void setFloornumber(String floornumber) {
        this.floornumber = floornumber;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getRoomnumber() {
        return roomnumber;
    }

    public void setRoomnumber(String roomnumber) {
        this.roomnumber = roomnumber;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnertype() {
        return ownertype;
    }

    public void setOwnertype(String ownertype) {
        this.ownertype = ownertype;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public String getDeliverytime() {
        return deliverytime;
    }

    public void setDeliverytime(String deliverytime) {
        this.deliverytime = deliverytime;
    }

    public String getAgentproperty() {
        return agentproperty;
    }

    public void setAgentproperty(String agentproperty) {
        this.agentproperty = agentproperty;
    }

    public String getDecorationstandard() {
        return decorationstandard;
    }

    public void setDecorationstandard(String decorationstandard) {
        this.decorationstandard = decorationstandard;
    }

    public String getLivetype() {
        return livetype;
    }

    public void setLivetype(String livetype) {
        this.livetype = livetype;
    }

    public String getConsultant() {
        return consultant;
    }

    public void setConsultant(String consultant) {
        this.consultant = consultant;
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

    public String getResearchstatus() {
        return researchstatus;
    }

    public void setResearchstatus(String researchstatus) {
        this.researchstatus = researchstatus;
    }

    public String getNextvisittime() {
        return nextvisittime;
    }

    public void setNextvisittime(String nextvisittime) {
        this.nextvisittime = nextvisittime;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getStargetsample() {
        return stargetsample;
    }

    public void setStargetsample(String stargetsample) {
        this.stargetsample = stargetsample;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getHide() {
        return hide;
    }

    public void setHide(String hide) {
        this.hide = hide;
    }

    public String getSubmmittag() {
        return submmittag;
    }

    public void setSubmmittag(String submmittag) {
        this.submmittag = submmittag;
    }

    public String getTagvalue() {
        return tagvalue;
    }

    public void setTagvalue(String tagvalue) {
        this.tagvalue = tagvalue;
    }

    public Long getSurveyinfo_id() {
        return surveyinfo_id;
    }

    public void setSurveyinfo_id(Long surveyinfo_id) {
        this.surveyinfo_id = surveyinfo_id;
    }

    public Long getAnsweredsurvey_id() {
        return answeredsurvey_id;
    }

    public void setAnsweredsurvey_id(Long answeredsurvey_id) {
        this.answeredsurvey_id = answeredsurvey_id;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public SurveyInfo getSurveyInfo() {
        // Reads the foreign key once into __key, so the comparison, the load and the recorded
        // resolved key all use the same value even if surveyinfo_id is changed meanwhile.
        Long __key = this.surveyinfo_id;
        // A load is needed when nothing has been resolved yet or the foreign key has moved. For
        // example, if key 3 was resolved and setSurveyinfo_id(5) is then called, the next call
        // loads row 5. A cached match returns without touching daoSession, so it still works after
        // the entity is detached. When surveyinfo_id is null the resolved key stays null, so every
        // call goes to the DAO again.
        if (surveyInfo__resolvedKey == null || !surveyInfo__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SurveyInfoDao targetDao = daoSession.getSurveyInfoDao();
            // The load runs outside the lock; only the two assignments below are synchronized, so
            // the object and its resolved key are stored together.
            SurveyInfo surveyInfoNew = targetDao.load(__key);
            synchronized (this) {
                surveyInfo = surveyInfoNew;
                surveyInfo__resolvedKey = __key;
            }
        }
        return surveyInfo;
    }

    /**
     * Sets the object, takes the foreign key from its id and marks that key as resolved in one
     * locked step, so the next get needs no DAO load. For example, an object with id 7 sets both
     * surveyinfo_id and the resolved key to 7. An object whose id is still null leaves the
     * resolved key null, so the next getSurveyInfo call replaces it with whatever the DAO loads
     * for a null key.
     */
    public void setSurveyInfo(SurveyInfo surveyInfo) {
        synchronized (this) {
            this.surveyInfo = surveyInfo;
            surveyinfo_id = surveyInfo == null ? null : surveyInfo.getId();
            surveyInfo__resolvedKey = surveyinfo_id;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public AnsweredSurvey getAnsweredSurvey() {
        // Same lazy scheme as getSurveyInfo, keyed by answeredsurvey_id and loaded through the
        // AnsweredSurveyDao.
        Long __key = this.answeredsurvey_id;
        if (answeredSurvey__resolvedKey == null || !answeredSurvey__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AnsweredSurveyDao targetDao = daoSession.getAnsweredSurveyDao();
            AnsweredSurvey answeredSurveyNew = targetDao.load(__key);
            synchronized (this) {
                answeredSurvey = answeredSurveyNew;
                answeredSurvey__resolvedKey = __key;
            }
        }
        return answeredSurvey;
    }

    /**
     * Mirrors setSurveyInfo: answeredsurvey_id follows the object's id, or becomes null for a null
     * object, and is marked as resolved.
     */
    public void setAnsweredSurvey(AnsweredSurvey answeredSurvey) {
        synchronized (this) {
            this.answeredSurvey = answeredSurvey;
            answeredsurvey_id = answeredSurvey == null ? null : answeredSurvey.getId();
            answeredSurvey__resolvedKey = answeredsurvey_id;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Fails with DaoException rather than a NullPointerException when no session was ever
        // attached or it was cleared. update and refresh below make the same check before handing
        // this object to the entity's DAO.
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
        // greenDAO's refresh reloads this object's fields from the database by its key,
        // overwriting any changes that have not been saved.
        myDao.refresh(this);
    }

    public List<ExtractedSampleData> getChildrens() {
        return childrens;
    }

    public void setChildrens(List<ExtractedSampleData> childrens) {
        this.childrens = childrens;
    }
}
