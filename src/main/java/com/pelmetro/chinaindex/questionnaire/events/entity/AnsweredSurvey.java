/*
 * Stores one answered survey as a greenDAO active entity. It holds timing, status and upload
 * flags, recording and GPS values as columns, plus foreign keys to a UserInfo and a SurveyInfo. It
 * also holds a lazily loaded list of its AnsweredQuestion rows, queried by this entity's id.
 * Loading a relation, and the delete, update and refresh calls, go through the DaoSession set by
 * __setDaoSession and throw DaoException without it. compareTo orders surveys by their dend
 * string, parsed as yyyy-MM-dd HH:mm:ss, so a sorted list puts the latest-ending survey first.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.pelmetro.chinaindex.questionnaire.events.entity.dao.AnsweredQuestionDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.AnsweredSurveyDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoSession;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.SurveyInfoDao;
import com.pelmetro.chinaindex.questionnaire.events.entity.dao.UserInfoDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The ordering reads only dend, so two surveys with equal end times compare as 0 whatever their
 * other fields hold.
 */
public class AnsweredSurvey implements Serializable, Comparable<AnsweredSurvey> {

	private Long id;
	private String collectendtime;
	/**
	 * Transient, so it is lost on serialization and every relation getter throws until a session
	 * is attached again.
	 */
	private transient DaoSession daoSession;

	private String dstart;
	private String smsid;
	private String status;
	private String surveyid;
	private String tag;
	/**
	 * The boolean flags are primitives and start as false on a new instance.
	 */
	private boolean selected;
	/**
	 * End time read by compareTo; a value that does not parse with the pattern counts as the
	 * latest time.
	 */
	private String dend;
	private boolean uploaderror;
	private boolean uploading;
	private String recordingurl;
	private String recordingSecond;
	private String returnid;
	private String sampleFrameId;
	private String sampleName;
	private String gpsX;
	private String gpsY;
	/**
	 * Foreign key that getUserInfo checks against userInfo__resolvedKey to decide whether to load
	 * again.
	 */
	private Long userinfo_id;
	private Long surveyinfo_id;
	private ExtractedSampleData extractedSampleData;
	private SampleDataDistribution sampleDataDistribution;

	private UserInfo userInfo;
	private Long userInfo__resolvedKey;

	private SurveyInfo surveyInfo;
	private Long surveyInfo__resolvedKey;

	/**
	 * Cached child rows; null means not loaded yet.
	 */
	private List<AnsweredQuestion> answerquestions;

	/** Used for active entity operations. */
	private transient AnsweredSurveyDao myDao;

	public AnsweredSurvey() {
	}

	public AnsweredSurvey(Long id) {
		this.id = id;
	}

	/**
	 * Takes every column in order, ending with the two foreign keys. extractedSampleData and
	 * sampleDataDistribution are not parameters, so they stay null, and the session is unset, so
	 * the entity starts detached.
	 */
	public AnsweredSurvey(Long id, String collectendtime, String dstart,
			String smsid, String status, String surveyid, String tag,
			boolean selected, String dend, boolean uploaderror,
			boolean uploading, String recordingurl, String recordingSecond,
			String returnid, String sampleFrameId, String sampleName,
			String gpsX, String gpsY, Long userinfo_id, Long surveyinfo_id) {
		this.id = id;
		this.collectendtime = collectendtime;
		this.dstart = dstart;
		this.smsid = smsid;
		this.status = status;
		this.surveyid = surveyid;
		this.tag = tag;
		this.selected = selected;
		this.dend = dend;
		this.uploaderror = uploaderror;
		this.uploading = uploading;
		this.recordingurl = recordingurl;
		this.recordingSecond = recordingSecond;
		this.returnid = returnid;
		this.sampleFrameId = sampleFrameId;
		this.sampleName = sampleName;
		this.gpsX = gpsX;
		this.gpsY = gpsY;
		this.userinfo_id = userinfo_id;
		this.surveyinfo_id = surveyinfo_id;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// A null session also clears myDao, so the active operations throw afterwards.
		myDao = daoSession != null ? daoSession.getAnsweredSurveyDao() : null;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCollectendtime() {
		return collectendtime;
	}

	public void setCollectendtime(String collectendtime) {
		this.collectendtime = collectendtime;
	}

	public String getDstart() {
		return dstart;
	}

	public void setDstart(String dstart) {
		this.dstart = dstart;
	}

	public String getSmsid() {
		return smsid;
	}

	public void setSmsid(String smsid) {
		this.smsid = smsid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSurveyid() {
		return surveyid;
	}

	public void setSurveyid(String surveyid) {
		this.surveyid = surveyid;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getDend() {
		return dend;
	}

	public void setDend(String dend) {
		this.dend = dend;
	}

	public boolean getUploaderror() {
		return uploaderror;
	}

	public void setUploaderror(boolean uploaderror) {
		this.uploaderror = uploaderror;
	}

	public boolean getUploading() {
		return uploading;
	}

	public void setUploading(boolean uploading) {
		this.uploading = uploading;
	}

	public String getRecordingurl() {
		return recordingurl;
	}

	public void setRecordingurl(String recordingurl) {
		this.recordingurl = recordingurl;
	}

	public String getRecordingSecond() {
		return recordingSecond;
	}

	public void setRecordingSecond(String recordingSecond) {
		this.recordingSecond = recordingSecond;
	}

	public String getReturnid() {
		return returnid;
	}

	public void setReturnid(String returnid) {
		this.returnid = returnid;
	}

	public String getSampleFrameId() {
		return sampleFrameId;
	}

	public void setSampleFrameId(String sampleFrameId) {
		this.sampleFrameId = sampleFrameId;
	}

	public String getSampleName() {
		return sampleName;
	}

	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}

	public String getGpsX() {
		return gpsX;
	}

	public void setGpsX(String gpsX) {
		this.gpsX = gpsX;
	}

	public String getGpsY() {
		return gpsY;
	}

	public void setGpsY(String gpsY) {
		this.gpsY = gpsY;
	}

	public Long getUserinfo_id() {
		return userinfo_id;
	}

	public void setUserinfo_id(Long userinfo_id) {
		this.userinfo_id = userinfo_id;
	}

	public Long getSurveyinfo_id() {
		return surveyinfo_id;
	}

	public void setSurveyinfo_id(Long surveyinfo_id) {
		this.surveyinfo_id = surveyinfo_id;
	}

	/** To-one relationship, resolved on first access. */
	public UserInfo getUserInfo() {
		Long __key = this.userinfo_id;
		// Loads when nothing has been resolved or userinfo_id has changed since; a null key leaves
		// the resolved key null, so each such call returns to the session.
		if (userInfo__resolvedKey == null
				|| !userInfo__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			UserInfoDao targetDao = daoSession.getUserInfoDao();
			UserInfo userInfoNew = targetDao.load(__key);
			// The load happens outside the lock; the cached object and its key are then written
			// together.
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
			// Passing a saved UserInfo with id 3 sets the key to 3 and marks it resolved; a null
			// user, or one with a null id, clears the key.
			userinfo_id = userInfo == null ? null : userInfo.getId();
			userInfo__resolvedKey = userinfo_id;
		}
	}

	/** To-one relationship, resolved on first access. */
	public SurveyInfo getSurveyInfo() {
		Long __key = this.surveyinfo_id;
		// Same rule as getUserInfo, applied to surveyinfo_id.
		if (surveyInfo__resolvedKey == null
				|| !surveyInfo__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			SurveyInfoDao targetDao = daoSession.getSurveyInfoDao();
			SurveyInfo surveyInfoNew = targetDao.load(__key);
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
			// The key comes from the given object's id and is marked resolved, so no load follows
			// unless the id was null.
			surveyinfo_id = surveyInfo == null ? null : surveyInfo.getId();
			surveyInfo__resolvedKey = surveyinfo_id;
		}
	}

	/**
	 * To-many relationship, resolved on first access (and after reset). Changes
	 * to to-many relations are not persisted, make changes to the target
	 * entity.
	 */
	public List<AnsweredQuestion> getAnswerquestions() {
		// Only null triggers a query; an empty list is cached and returned as it is until
		// resetAnswerquestions.
		if (answerquestions == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			AnsweredQuestionDao targetDao = daoSession.getAnsweredQuestionDao();
			// Rows are matched on this survey's id, so the survey must be stored first to have an
			// id to match on.
			List<AnsweredQuestion> answerquestionsNew = targetDao
					._queryAnsweredSurvey_Answerquestions(id);
			synchronized (this) {
				// Checked again under the lock so that a list filled by another thread during the
				// query is kept.
				if (answerquestions == null) {
					answerquestions = answerquestionsNew;
				}
			}
		}
		return answerquestions;
	}

	/**
	 * Resets a to-many relationship, making the next get call to query for a
	 * fresh result.
	 */
	public synchronized void resetAnswerquestions() {
		// Makes the next getAnswerquestions query again; a session must be attached at that point.
		answerquestions = null;
	}

	/**
	 * Convenient call for {@link AbstractDao#delete(Object)}. Entity must
	 * attached to an entity context.
	 */
	public void delete() {
		// Each active operation needs the DAO set by __setDaoSession.
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}

	/**
	 * Convenient call for {@link AbstractDao#update(Object)}. Entity must
	 * attached to an entity context.
	 */
	public void update() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}

	/**
	 * Convenient call for {@link AbstractDao#refresh(Object)}. Entity must
	 * attached to an entity context.
	 */
	public void refresh() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.refresh(this);
	}

	@Override
	public int compareTo(AnsweredSurvey another) {
		// 根据问卷的结束时间排序，结束时间较晚的排在前面
		if (another.getDend() == null) {
			// If neither survey has an end time they compare equal; if only the other lacks one,
			// this survey returns 1 and sorts after it.
			return getDend() == null ? 0 : 1;
		}
		// An end time that is missing or does not match the pattern counts as the latest, so such
		// a survey sorts first, as one with no end time does above.
		Date currentEndDate = new Date(Long.MAX_VALUE);
		Date anotherEndDate = new Date(Long.MAX_VALUE);
		// A formatter is built on every call, so no SimpleDateFormat instance, a class that is not
		// thread-safe, is shared between comparisons.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		try {
			// Any exception is printed and swallowed, which leaves this survey's default in place.
			currentEndDate = simpleDateFormat.parse(getDend());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The early return above means the other dend is not null here. If only this parse
			// fails, the other survey counts as the latest, so this one returns 1 and sorts after
			// it; if both fail, the result is 0.
			anotherEndDate = simpleDateFormat.parse(another.getDend());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An earlier end returns 1 and so sorts later. A survey ending at 18:30 comes before one
		// ending at 09:00 on the same day. Equal ends return 0.
		if (currentEndDate.before(anotherEndDate)) {
			return 1;
		} else if (currentEndDate.after(anotherEndDate)) {
			return -1;
		} else {
			return 0;
		}
	}

}
