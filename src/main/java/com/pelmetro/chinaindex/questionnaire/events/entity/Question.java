package com.pelmetro.chinaindex.questionnaire.events.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.QuestionDao;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row entity that is also filled from JSON through Gson field names. Numeric values such as num,
 * page and answer counts are kept as strings.
 */
public class Question implements Serializable, Parcelable, Comparable<Question> {

  private Long id;
  /**
   * 最大答案数
   */
  @SerializedName("iAnswersMax")
  private String answersmax;
  /**
   * 最小答案数
   */
  @SerializedName("iAnswersMin")
  private String answersmin;
  /**
   * 矩阵问题上的行数量？
   */
  @SerializedName("iHorizontalCount")
  private String horizontalcount;
  /**
   * 问题图标
   */
  @SerializedName("iQuestionType")
  private String iquestiontype;
  /**
   * 是否设置配额
   */
  @SerializedName("isSetQuota")
  private String issetquota;
  /**
   * 是否必答
   */
  @SerializedName("bIsMust")
  private String ismust;
  /**
   * 当前题目逻辑数量
   */
  @SerializedName("iLogicCount")
  private String logiccount;
  /**
   * 题目序号
   */
  @SerializedName("QNum")
  private String num;
  /**
   * 当前题目是在若干页面中的第几页
   */
  @SerializedName("iPage")
  private String page;
  /**
   * 所有页面的数量
   */
  @SerializedName("iPageCount")
  private String pagecount;
  /**
   * 问题ID
   */
  @SerializedName("iID")
  private String questionid;
  /**
   * 问题类型
   */
  @SerializedName("sQuestionType")
  private String squestiontype;
  /**
   * 分数类型
   */
  @SerializedName("iScoreType")
  private String scoretype;
  /**
   * 问题起始顺序
   */
  @SerializedName("iSort")
  private String sort;
  /**
   * 问题分类
   */
  @SerializedName("iSortType")
  private String sorttype;
  /**
   * 题面
   */
  @SerializedName("sTitle")
  private String title;
  /**
   * 题目描述
   */
  @SerializedName("sDescribe")
  private String describe;
  //图片文量文件的上传个数
  @SerializedName("iAllowFileUploadCount")
  private String allowFileUploadCount;
  //是否含有回显题
  private boolean hasoptionrelation;
  //回显题个数
  private Integer optionrelationsize;
  /**
   * Used to resolve relations
   */
  private transient DaoSession daoSession;
  /**
   * Used for active entity operations.
   */
  private transient QuestionDao myDao;
  /**
   * The foreign key is stored separately from the cached object. The __resolvedKey field records
   * which key the cached object was loaded for.
   */
  private Long surveyinfo_id;
  private SurveyInfo surveyInfo;
  private Long surveyInfo__resolvedKey;

  private Long logicDimension_id;
  private LogicDimension logicDimension;
  private Long logicDimension__resolvedKey;
  /**
   * To-many relationship, resolved on first access (and after reset). Changes to to-many relations
   * are not persisted, make changes to the target entity.
   */
  @SerializedName("optionsRelation")
  private List<OptionsRelation> optionsrelations;
  /**
   * Read from JSON but also loadable through the DAO. It starts as an empty list rather than null.
   */
  @SerializedName("sortingProblemNest")
  private List<SortingProblemNest> sortingProblemNestList = new ArrayList<>();
  @SerializedName("recommendTexts")
  private List<RecommendText> recommendTexts = new ArrayList<>();
  /**
   * To-many relationship, resolved on first access (and after reset). Changes to to-many relations
   * are not persisted, make changes to the target entity.
   */
  @SerializedName("indexs")
  private List<MatrixIndex> matrixindexes;
  @SerializedName("logics")
  private List<Logic> logics;
  @SerializedName("options")
  private List<Option> options;
  @SerializedName("logicParameters")
  private List<LogicParameter> logicparameters;

  public Question() {
  }

  public Question(Long id) {
    this.id = id;
  }

  /**
   * Sets only scalar columns and foreign keys. To-many lists keep their initial values, so most
   * resolve lazily on first access.
   */
  public Question(Long id, String answersmax, String answersmin, String horizontalcount,
      String iquestiontype, String issetquota, String ismust, String logiccount, String num,
      String page, String pagecount, String questionid, String squestiontype, String scoretype,
      String sort, String sorttype, String title, String describe, String allowFileUploadCount,
      boolean hasoptionrelation, Integer optionrelationsize, Long surveyinfo_id,
      Long logicDimension_id) {
    this.id = id;
    this.answersmax = answersmax;
    this.answersmin = answersmin;
    this.horizontalcount = horizontalcount;
    this.iquestiontype = iquestiontype;
    this.issetquota = issetquota;
    this.ismust = ismust;
    this.logiccount = logiccount;
    this.num = num;
    this.page = page;
    this.pagecount = pagecount;
    this.questionid = questionid;
    this.squestiontype = squestiontype;
    this.scoretype = scoretype;
    this.sort = sort;
    this.sorttype = sorttype;
    this.title = title;
    this.describe = describe;
    this.allowFileUploadCount = allowFileUploadCount;
    this.hasoptionrelation = hasoptionrelation;
    this.optionrelationsize = optionrelationsize;
    this.surveyinfo_id = surveyinfo_id;
    this.logicDimension_id = logicDimension_id;
  }

  /** called by internal mechanisms, do not call yourself. */
  public void __setDaoSession(DaoSession daoSession) {
    this.daoSession = daoSession;
    // A null session detaches the entity by clearing myDao as well.
    myDao = daoSession != null ? daoSession.getQuestionDao() : null;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getAnswersmax() {
    return answersmax;
  }

  public void setAnswersmax(String answersmax) {
    this.answersmax = answersmax;
  }

  public String getAnswersmin() {
    return answersmin;
  }

  public void setAnswersmin(String answersmin) {
    this.answersmin = answersmin;
  }

  public String getHorizontalcount() {
    return horizontalcount;
  }

  public void setHorizontalcount(String horizontalcount) {
    this.horizontalcount = horizontalcount;
  }

  public String getIquestiontype() {
    return iquestiontype;
  }

  public void setIquestiontype(String iquestiontype) {
    this.iquestiontype = iquestiontype;
  }

  public String getIssetquota() {
    return issetquota;
  }

  public void setIssetquota(String issetquota) {
    this.issetquota = issetquota;
  }

  public String getIsmust() {
    return ismust;
  }

  public void setIsmust(String ismust) {
    this.ismust = ismust;
  }

  public String getLogiccount() {
    return logiccount;
  }

  public void setLogiccount(String logiccount) {
    this.logiccount = logiccount;
  }

  public String getNum() {
    return num;
  }

  public void setNum(String num) {
    this.num = num;
  }

  public String getPage() {
    return page;
  }

  public void setPage(String page) {
    this.page = page;
  }

  public String getPagecount() {
    return pagecount;
  }

  public void setPagecount(String pagecount) {
    this.pagecount = pagecount;
  }

  public String getQuestionid() {
    return questionid;
  }

  public void setQuestionid(String questionid) {
    this.questionid = questionid;
  }

  public String getSquestiontype() {
    return squestiontype;
  }

  public void setSquestiontype(String squestiontype) {
    this.squestiontype = squestiontype;
  }

  public String getScoretype() {
    return scoretype;
  }

  public void setScoretype(String scoretype) {
    this.scoretype = scoretype;
  }

  public String getSort() {
    return sort;
  }

  public void setSort(String sort) {
    this.sort = sort;
  }

  public String getSorttype() {
    return sorttype;
  }

  public void setSorttype(String sorttype) {
    this.sorttype = sorttype;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDescribe() {
    return describe;
  }

  public void setDescribe(String describe) {
    this.describe = describe;
  }

  public String getAllowFileUploadCount() {
    return allowFileUploadCount;
  }

  public void setAllowFileUploadCount(String allowFileUploadCount) {
    this.allowFileUploadCount = allowFileUploadCount;
  }

  public boolean getHasoptionrelation() {
    return hasoptionrelation;
  }

  public void setHasoptionrelation(boolean hasoptionrelation) {
    this.hasoptionrelation = hasoptionrelation;
  }

  public Integer getOptionrelationsize() {
    return optionrelationsize;
  }

  public void setOptionrelationsize(Integer optionrelationsize) {
    this.optionrelationsize = optionrelationsize;
  }

  public Long getSurveyinfo_id() {
    return surveyinfo_id;
  }

  public void setSurveyinfo_id(Long surveyinfo_id) {
    this.surveyinfo_id = surveyinfo_id;
  }

  public Long getLogicDimension_id() {
    return logicDimension_id;
  }

  public void setLogicDimension_id(Long logicDimension_id) {
    this.logicDimension_id = logicDimension_id;
  }

  /** To-one relationship, resolved on first access. */
  public SurveyInfo getSurveyInfo() {
    Long __key = this.surveyinfo_id;
    // Reloads whenever the foreign key has changed since the last load, so calling
    // setSurveyinfo_id makes the next access fetch the matching row.
    if (surveyInfo__resolvedKey == null || !surveyInfo__resolvedKey.equals(__key)) {
      if (daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      // The load runs outside the lock. Only the pair of assignments below is guarded, so the
      // cached object and its resolved key are always updated together.
      SurveyInfo surveyInfoNew = daoSession.getSurveyInfoDao().load(__key);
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
      // Keeps the foreign key and the resolved key equal to the object's id, so the getter returns
      // this object without loading it again.
      surveyinfo_id = surveyInfo == null ? null : surveyInfo.getId();
      surveyInfo__resolvedKey = surveyinfo_id;
    }
  }

  /** To-one relationship, resolved on first access. */
  public LogicDimension getLogicDimension() {
    Long __key = this.logicDimension_id;
    // Same lazy rule as getSurveyInfo: reloads when logicDimension_id differs from the key used
    // for the last load.
    if (logicDimension__resolvedKey == null || !logicDimension__resolvedKey.equals(__key)) {
      if (daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      LogicDimension logicDimensionNew = daoSession.getLogicDimensionDao().load(__key);
      synchronized (this) {
        logicDimension = logicDimensionNew;
        logicDimension__resolvedKey = __key;
      }
    }
    return logicDimension;
  }

  public void setLogicDimension(LogicDimension logicDimension) {
    synchronized (this) {
      this.logicDimension = logicDimension;
      // Keeps the foreign key and the resolved key in step, so the getter will not reload.
      logicDimension_id = logicDimension == null ? null : logicDimension.getId();
      logicDimension__resolvedKey = logicDimension_id;
    }
  }

  /**
   * To-many relationship, resolved on first access (and after reset). Changes to to-many relations
   * are not persisted, make changes to the target entity.
   */
  public List<OptionsRelation> getOptionsrelations() {
    // Queries by this entity's id on first access. The result is cached until reset or replaced by
    // the setter.
    if (optionsrelations == null) {
      if (daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      List<OptionsRelation> optionsrelationsNew =
          daoSession.getOptionsRelationDao()._queryQuestion_Optionsrelations(id);
      synchronized (this) {
        // Checked again under the lock so a list stored by another thread first is kept, and this
        // query result is dropped.
        if (optionsrelations == null) {
          optionsrelations = optionsrelationsNew;
        }
      }
    }
    return optionsrelations;
  }

  /** Resets a to-many relationship, making the next get call to query for a fresh result. */
  public synchronized void resetOptionsrelations() {
    optionsrelations = null;
  }

  public List<SortingProblemNest> getSortingProblemNestList() {
    // This list is initialized to an empty list, so unlike the other to-many getters it never
    // queries until resetSortingProblemNestList sets it to null.
    if (sortingProblemNestList == null) {
      if (daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      List<SortingProblemNest> sortingProblemNestNew =
          daoSession.getSortingProblemNestDao()._queryQuestion_SortingProblemNestList(id);
      synchronized (this) {
        if(sortingProblemNestList == null) {
          sortingProblemNestList = sortingProblemNestNew;
        }
      }
    }
    return sortingProblemNestList;
  }

  public synchronized void resetSortingProblemNestList() {
    sortingProblemNestList = null;
  }

  /**
   * To-many relationship, resolved on first access (and after reset). Changes to to-many relations
   * are not persisted, make changes to the target entity.
   */
  public List<MatrixIndex> getMatrixindexes() {
    if (matrixindexes == null) {
      if (daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      List<MatrixIndex> matrixindexesNew =
          daoSession.getMatrixIndexDao()._queryQuestion_Matrixindexes(id);
      synchronized (this) {
        if (matrixindexes == null) {
          matrixindexes = matrixindexesNew;
        }
      }
    }
    return matrixindexes;
  }

  public synchronized void resetMatrixindexes() {
    matrixindexes = null;
  }

  /**
   * To-many relationship, resolved on first access (and after reset). Changes to to-many relations
   * are not persisted, make changes to the target entity.
   */
  public List<Logic> getLogics() {
    if (logics == null) {
      if (daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      List<Logic> logicsNew = daoSession.getLogicDao()._queryQuestion_Logics(id);
      synchronized (this) {
        if (logics == null) {
          logics = logicsNew;
        }
      }
    }
    return logics;
  }

  /** Resets a to-many relationship, making the next get call to query for a fresh result. */
  public synchronized void resetLogics() {
    logics = null;
  }

  /**
   * To-many relationship, resolved on first access (and after reset). Changes to to-many relations
   * are not persisted, make changes to the target entity.
   */
  public List<Option> getOptions() {
    if (options == null) {
      if (daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      List<Option> optionsNew = daoSession.getOptionDao()._queryQuestion_Options(id);
      synchronized (this) {
        if (options == null) {
          options = optionsNew;
        }
      }
    }
    return options;
  }

  /** Resets a to-many relationship, making the next get call to query for a fresh result. */
  public synchronized void resetOptions() {
    options = null;
  }

  /**
   * To-many relationship, resolved on first access (and after reset). Changes to to-many relations
   * are not persisted, make changes to the target entity.
   */
  public List<LogicParameter> getLogicparameters() {
    if(logicparameters == null) {
      if(daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      List<LogicParameter> logicparametersNew =
          daoSession.getLogicParameterDao()._queryQuestion_Logicparameters(id);
      synchronized (this) {
        if(logicparameters == null) {
          logicparameters = logicparametersNew;
        }
      }
    }
    return logicparameters;
  }

  /** Resets a to-many relationship, making the next get call to query for a fresh result. */
  public synchronized void resetLogicparameters() {
    logicparameters = null;
  }

  public List<RecommendText> getRecommendTexts() {
    // This list is initialized to an empty list, so it is only loaded from the database after
    // resetRecommendTexts has set it to null.
    if(recommendTexts == null) {
      if(daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      List<RecommendText> recommendTextsNew =
          daoSession.getRecommendTextDao()._queryQuestion_RecommendTexts(id);
      synchronized (this) {
        if(recommendTexts == null) {
          recommendTexts = recommendTextsNew;
        }
      }
    }
    return recommendTexts;
  }

  /** Resets a to-many relationship, making the next get call to query for a fresh result. */
  public synchronized void resetRecommendTexts() {
    recommendTexts = null;
  }

  /** Convenient call for AbstractDao#delete(Object). Entity must attached to an entity context. */
  public void delete() {
    // Requires the entity to be attached through __setDaoSession. Otherwise it throws DaoException
    // and no database call is made.
    if (myDao == null) {
      throw new DaoException("Entity is detached from DAO context");
    }
    myDao.delete(this);
  }

  /** Convenient call for AbstractDao#update(Object). Entity must attached to an entity context. */
  public void update() {
    if (myDao == null) {
      throw new DaoException("Entity is detached from DAO context");
    }
    myDao.update(this);
  }

  /** Convenient call for AbstractDao#refresh(Object). Entity must attached to an entity context. */
  public void refresh() {
    if (myDao == null) {
      throw new DaoException("Entity is detached from DAO context");
    }
    myDao.refresh(this);
  }

  /**
   * Replacing the list means the getter returns it without querying. Passing null makes the next
   * get query again. Nothing set here is persisted.
   */
  public void setLogicparameters(List<LogicParameter> logicparameters) {
    this.logicparameters = logicparameters;
  }

  public void setLogics(List<Logic> logics) {
    this.logics = logics;
  }

  public void setMatrixindexes(List<MatrixIndex> matrixindexes) {
    this.matrixindexes = matrixindexes;
  }

  public void setSortingProblemNestList(List<SortingProblemNest> sortingProblemNestList) {
    this.sortingProblemNestList = sortingProblemNestList;
  }

  public void setOptions(List<Option> options) {
    this.options = options;
  }

  public void setOptionsrelations(List<OptionsRelation> optionsrelations) {
    this.optionsrelations = optionsrelations;
  }

  /**
   * Compares this object to the specified object to determine their relative order.
   *
   * @param another the object to compare to this instance.
   * @return a negative integer, zero, or a positive integer as this object is less than, equal to,
   * or greater than the specified object.
   * @throws ClassCastException if the specified object's type prevents it from being compared to
   *                            this instance.
   */
  @Override public int compareTo(Question another) {
    // Orders questions by num read as an integer, so "9" sorts before "10", unlike string order.
    // Num must hold a decimal integer on both sides; null or non-numeric text makes
    // Integer.valueOf throw NumberFormatException.
    if (Integer.valueOf(this.getNum()) < Integer.valueOf(another.getNum())) {
      return -1;
    } else if (Integer.valueOf(this.getNum()).equals(Integer.valueOf(another.getNum()))) {
      return 0;
    } else {
      return 1;
    }
  }

  /**
   * Identity rests on questionid alone, ignoring id and every other field. Only pass another
   * Question with a non-null questionid. Ordering uses num instead, so two questions with the same
   * num compare as 0 without being equal.
   */
  @Override public boolean equals(Object o) {
    Question targetObj = (Question) o;
    return this.questionid.equals(targetObj.questionid);
  }

  /**
   * Built from the same field as equals so hash-based collections stay consistent. It requires
   * questionid to be non-null.
   */
  @Override public int hashCode() {
    return this.questionid.hashCode();
  }

  /**
   * Bundles carry questions in-process ("questionlist"); a parcelled copy is the serialized form,
   * child lists included, detached from the session.
   */
  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeSerializable(this);
  }

  public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
    @Override public Question createFromParcel(Parcel source) {
      return (Question) source.readSerializable();
    }

    @Override public Question[] newArray(int size) {
      return new Question[size];
    }
  };
}
