/*
 * Plain mutable holder, with no database or session link, for the string fields of one answer as
 * they are uploaded; every value, the sort and the ids included, is a String.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

/**
 * The accessor names follow the fields as they stand, so iAnswers is read by getiAnswers and set
 * by setiAnswers.
 */
public class AnswerData {

	/** 上传的选项的结果 **/
	private String iAnswers;

	/** 上传问题的id **/
	private String iQuestionID;
	
	/** 上传的备注 **/
	private String sAnswersNote;
	
	/** 上传的排序 **/
	private String iSort;
	
	/** 上传的问卷时间 **/
	private String dAddTime;
	
	/** 上传的当前题目的父级选项的id **/
	private String iParentID;
	
	/** 图片路径 **/
	private String sImgSrc;
	
	public String getsImgSrc() {
		return sImgSrc;
	}

	public void setsImgSrc(String sImgSrc) {
		this.sImgSrc = sImgSrc;
	}

	public String getiAnswers() {
		return iAnswers;
	}

	public void setiAnswers(String iAnswers) {
		this.iAnswers = iAnswers;
	}

	public String getiQuestionID() {
		return iQuestionID;
	}

	public void setiQuestionID(String iQuestionID) {
		this.iQuestionID = iQuestionID;
	}

	public String getsAnswersNote() {
		return sAnswersNote;
	}

	public void setsAnswersNote(String sAnswersNote) {
		this.sAnswersNote = sAnswersNote;
	}

	public String getiSort() {
		return iSort;
	}

	public void setiSort(String iSort) {
		this.iSort = iSort;
	}

	public String getdAddTime() {
		return dAddTime;
	}

	public void setdAddTime(String dAddTime) {
		this.dAddTime = dAddTime;
	}

	public String getiParentID() {
		return iParentID;
	}

	public void setiParentID(String iParentID) {
		this.iParentID = iParentID;
	}

}
