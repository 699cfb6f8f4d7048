/*
 * Holds one answer choice of an ordinary question. It is filled either from JSON through Gson,
 * whose @SerializedName keys map server names such as iAnswerID and sOptionTitle onto fields, or
 * from the database by greenDAO's OptionDao through the full constructor. After the DAO framework
 * calls __setDaoSession, the entity can lazily load its owning Question and OptionsRelation by
 * their foreign-key ids and its nested options by its own id. It can also delete, update or
 * refresh itself through myDao. Options sort by the numeric value of their sort string, and every
 * lazy getter and active operation throws DaoException when no session is attached.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.NestOptionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.OptionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.OptionsRelationDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.QuestionDao;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * 普通题的选项实体
 */
public class Option implements Serializable,Comparable<Option> {
    /**
     * Database primary key; getNestoptions queries nested options by this value, so it must be set
     * before that list is first loaded from the database.
     */
    private Long id;
    private String imgSrc;//选项图片地址
    private String addtime;//选项添加时间
    @SerializedName("isSetQuota")
    private String issetquota;//是否配额设置
    private String matrixindexid;//选项绑定的矩阵索引编号
    private String nestquestionid;//选项绑定的嵌套题题目编号
    private String openanswer;//是否为开放式选项
    @SerializedName("iAnswerID")
    private String optionid;//选项编号
    @SerializedName("sOptionTitle")
    private String optiontitle;//选项标题
    private String parentoptionid;//父选项编号
    @SerializedName("iScore")
    private String score;//选项得分
    @SerializedName("iSort")
    private String sort="0";//选项排序
    @SerializedName("bIsLock")
    private String islock;//选项是否锁定（排他、互斥）
    private boolean selected;//选项是否选中

    @SerializedName("nestOptions")
    private List<NestOption> nestoptions;//选项绑定的嵌套题选项
    @SerializedName("nestQuestion")
    private NestQuestion nestQuestion;
    private Long question_id;
    private Question question;
    private Long optionsrelation_id;
    private OptionsRelation optionsRelation;
    /**
     * Id that the cached question was loaded for; getQuestion reloads whenever this differs from
     * question_id, so changing question_id through setQuestion_id invalidates the cache on the
     * next call.
     */
    private Long question__resolvedKey;
    /**
     * Same role as question__resolvedKey, but for optionsRelation against optionsrelation_id.
     */
    private Long optionsRelation__resolvedKey;
    /** Used for active entity operations. */
    private transient OptionDao myDao;

    public Option() {
    }

    public Option(Long id) {
        this.id = id;
    }

    /**
     * Takes every persisted column in order; it leaves the relation caches and nestoptions
     * untouched, so relations resolve lazily once a session is attached.
     */
    public Option(Long id, String imgSrc, String addtime, String issetquota, String matrixindexid, String nestquestionid, String openanswer, String optionid, String optiontitle,
            String parentoptionid, String score, String sort, String islock, boolean selected,Long question_id,Long optionsrelation_id) {
        this.id = id;
        this.imgSrc = imgSrc;
        this.addtime = addtime;
        this.issetquota = issetquota;
        this.matrixindexid = matrixindexid;
        this.nestquestionid = nestquestionid;
        this.openanswer = openanswer;
        this.optionid = optionid;
        this.optiontitle = optiontitle;
        this.parentoptionid = parentoptionid;
        this.score = score;
        this.sort = sort;
        this.islock = islock;
        this.selected = selected;
        this.question_id=question_id;
        this.optionsrelation_id=optionsrelation_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Both session fields are transient, so an Option that went through Java serialization
        // comes back without a session and must be reattached before the lazy getters or delete,
        // update or refresh are used.
        this.daoSession = daoSession;
        // A null session detaches the entity: myDao becomes null and the active operations throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getOptionDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getIssetquota() {
        return issetquota;
    }

    public void setIssetquota(String issetquota) {
        this.issetquota = issetquota;
    }

    public String getMatrixindexid() {
        return matrixindexid;
    }

    public void setMatrixindexid(String matrixindexid) {
        this.matrixindexid = matrixindexid;
    }

    public String getNestquestionid() {
        return nestquestionid;
    }

    public void setNestquestionid(String nestquestionid) {
        this.nestquestionid = nestquestionid;
    }

    public String getOpenanswer() {
        return openanswer;
    }

    public void setOpenanswer(String openanswer) {
        this.openanswer = openanswer;
    }

    public String getOptionid() {
        return optionid;
    }

    public void setOptionid(String optionid) {
        this.optionid = optionid;
    }

    public String getOptiontitle() {
        return optiontitle;
    }

    public void setOptiontitle(String optiontitle) {
        this.optiontitle = optiontitle;
    }

    public String getParentoptionid() {
        return parentoptionid;
    }

    public void setParentoptionid(String parentoptionid) {
        this.parentoptionid = parentoptionid;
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

    public String getIslock() {
        return islock;
    }

    public void setIslock(String islock) {
        this.islock = islock;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public Long getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(Long question_id) {
        this.question_id = question_id;
    }
    public Long getOptionsrelation_id() {
        return optionsrelation_id;
    }

    public void setOptionsrelation_id(Long optionsrelation_id) {
        this.optionsrelation_id = optionsrelation_id;
    }

    /**
     * Session used by the lazy relation getters; transient, so it is not written out with the
     * entity.
     */
    private transient DaoSession daoSession;

    /** To-one relationship, resolved on first access. */
    public Question getQuestion() {
        // The key is read once, and the cache counts as valid only when it was resolved for this
        // exact key; while the resolved key is null, as before the first access, every call
        // queries again.
        Long __key = this.question_id;
        if (question__resolvedKey == null || !question__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuestionDao targetDao = daoSession.getQuestionDao();
            Question questionNew = targetDao.load(__key);
            // The load runs outside the lock, and only the pair of cache fields is written under
            // it, so other threads see a matching question and key.
            synchronized (this) {
                question = questionNew;
                question__resolvedKey = __key;
            }
        }
        return question;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setQuestion(Question question) {
        synchronized (this) {
            this.question = question;
            // Setting a question also rewrites the foreign key and marks it resolved, so the next
            // getQuestion returns this object without a query; passing null clears the key, and
            // the next get then queries again because the resolved key is null.
            question_id = question == null ? null : question.getId();
            question__resolvedKey = question_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public OptionsRelation getOptionsRelation() {
        Long __key = this.optionsrelation_id;
        // Same cache check as getQuestion, keyed on optionsrelation_id.
        if (optionsRelation__resolvedKey == null
                || !optionsRelation__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OptionsRelationDao targetDao = daoSession.getOptionsRelationDao();
            OptionsRelation optionsRelationNew = targetDao.load(__key);
            synchronized (this) {
                optionsRelation = optionsRelationNew;
                optionsRelation__resolvedKey = __key;
            }
        }
        return optionsRelation;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setOptionsRelation(OptionsRelation optionsRelation) {
        synchronized (this) {
            this.optionsRelation = optionsRelation;
            // Mirrors setQuestion: the foreign key and the resolved key both follow the given
            // relation's id, or become null.
            optionsrelation_id = optionsRelation == null ? null : optionsRelation.getId();
            optionsRelation__resolvedKey = optionsrelation_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<NestOption> getNestoptions() {
        // Unlike the to-one getters, this list stays cached until resetNestoptions or
        // setNestoptions replaces it, even if the id changes.
        if (nestoptions == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NestOptionDao targetDao = daoSession.getNestOptionDao();
            List<NestOption> nestoptionsNew = targetDao._queryOption_Nestoptions(id);
            synchronized (this) {
                // Checked again under the lock, so if another thread stored a list in the
                // meantime, that list wins and this query result is dropped.
                if (nestoptions == null) {
                    nestoptions = nestoptionsNew;
                }
            }
        }
        return nestoptions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetNestoptions() {
        // The next getNestoptions call queries the database again, so a session must be attached
        // by then.
        nestoptions = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Active operations go through myDao, which exists only after __setDaoSession was given a
        // non-null session.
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

    @Override
    public int compareTo(Option another) {
        // Orders ascending by the sort strings parsed as ints; for example, "2" against "10" gives
        // -1, where string comparison would put "10" first. A null or non-numeric sort throws
        // NumberFormatException, and equal values return 0, so a stable sort such as
        // Collections.sort keeps their input order.
        if(Integer.valueOf(this.sort)<Integer.valueOf(another.sort)){
            return -1;
        }else if(Integer.valueOf(this.sort)>Integer.valueOf(another.sort)){
            return 1;
        }

        return 0;
    }

    public NestQuestion getNestQuestion() {
        return nestQuestion;
    }

    public void setNestQuestion(NestQuestion nestQuestion) {
        this.nestQuestion = nestQuestion;
    }

    /**
     * Replaces the cached nested options directly; getNestoptions then returns this list, and
     * passing null makes the next get query the database.
     */
    public void setNestoptions(List<NestOption> nestoptions) {
        this.nestoptions = nestoptions;
    }
}
