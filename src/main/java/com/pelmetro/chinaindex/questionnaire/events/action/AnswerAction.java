/*
 * Keeps a survey's in-memory answer state and its database records in step, with every database
 * call going through the helper from SimpleAppLike.getDButil(). deleteOldAnsweres drops a
 * question's stored answers and can also drop every answered question after it.
 * buildNewSurveyDatas saves a new AnsweredQuestion and places it, through insertAnsweredQuestion,
 * in a list kept in ascending question number. buildAnswers packs chosen options into a Bundle,
 * initAnsweredOption marks a question's options from stored answers, and isSameAnswers compares a
 * stored answer set with a new one.
 */
package com.pelmetro.chinaindex.questionnaire.events.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.entity.Answer;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredQuestion;
import com.pelmetro.chinaindex.questionnaire.events.entity.MatrixIndex;
import com.pelmetro.chinaindex.questionnaire.events.entity.MatrixIndexOption;
import com.pelmetro.chinaindex.questionnaire.events.entity.NestOption;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.entity.SortingProblemNest;
import com.pelmetro.chinaindex.questionnaire.events.entity.WholeSurvey;
import com.pelmetro.chinaindex.questionnaire.utils.QuestionType;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题答案接口
 */

public class AnswerAction {

    /**
     * 清除答案及后续答案，并进行删除数据库操作
     */
    public static WholeSurvey deleteOldAnsweres(AnsweredQuestion answeredQuestion, Question currentQuestion, boolean isDeleteAll, WholeSurvey wholeSurvey) {
        // Only questions that already hold answers touch the answer table here; the later-question
        // clearing below runs whether or not this list is empty.
        List<Answer> answerList = answeredQuestion.getAnswers();
        //假如有之前的答案
        if (null != answerList && answerList.size() > 0) {
        	// For type "7" answers are loaded from the database and only those without an image
        	// source are deleted one by one, so image answers stay; every other type drops all its
        	// answers in one call.
        	if("7".equals(currentQuestion.getIquestiontype())){
        		 List<Answer>  answers = SimpleAppLike.getDButil().getAnswersFromDB(answeredQuestion);
   	           	 for (Answer a : answers) {
   	           		 if(a.getImgSrc() ==null){
   	           			SimpleAppLike.getDButil().deleteAnswerSingleAnswer(a);
   	           		 }
   	           	 }
        	}else{
        		SimpleAppLike.getDButil().deleteAnswerFromDB(answeredQuestion);
        	}
        }
        //假如后面全部清除
        if (isDeleteAll) {
            List<AnsweredQuestion> answeredQuestionList = wholeSurvey.getAnsweredQuestionList();
            // Works on a copy so entries can be removed while walking it; the survey only sees the
            // shortened list once it is set back.
            List<AnsweredQuestion> custumAnsweredQuestionList = new ArrayList<AnsweredQuestion>();
            custumAnsweredQuestionList.addAll(answeredQuestionList);
            // If answeredQuestion is not in the list, indexOf gives -1 and the loop below runs
            // down to index 0, clearing every entry.
            int questionIndex = custumAnsweredQuestionList.indexOf(answeredQuestion);
            // Walks from the last entry back to the one just after the current question, so each
            // remove(m) happens at the tail and leaves lower indices valid. Example: five entries
            // with the current one at index 1 removes indices 4, 3 and 2.
            for (int m = custumAnsweredQuestionList.size() - 1; m != questionIndex; m--) {
                AnsweredQuestion ansQuestion = custumAnsweredQuestionList.get(m);
                // Selection flags are reset only when the question has an options list; matrix
                // questions keep their selection in the matrix index options instead.
                if (ansQuestion.getQuestion().getOptions() != null) {
                    if (QuestionType.isMatrix(ansQuestion.getQuestion())) {
                        List<MatrixIndex> indexList = ansQuestion.getQuestion().getMatrixindexes();
                        for (MatrixIndex index : indexList) {
                            List<MatrixIndexOption> indexOptions = index.getMatrixindexoptions();
                            for (MatrixIndexOption indexOption : indexOptions) {
                                indexOption.setSelected(false);
                            }
                        }
                    } else {
                        List<Option> _options = ansQuestion.getQuestion().getOptions();
                        for (Option option : _options) {
                            option.setSelected(false);
                            // Plain options also lose any typed open answer; matrix index options
                            // only have their selection cleared.
                            option.setOpenanswer("");
                        }
                    }
                }
                // Each later question is deleted from the database as well as from the list, under
                // the survey's AnsweredSurvey.
                SimpleAppLike.getDButil().deleteAnsweredQuestion(ansQuestion, wholeSurvey.getAnsweredSurvey());
                custumAnsweredQuestionList.remove(m);
            }
            wholeSurvey.setAnsweredQuestionList(custumAnsweredQuestionList);
        }
        // The same WholeSurvey object is returned; only its answered question list may have been
        // replaced.
        return wholeSurvey;
    }

    public static List<AnsweredQuestion> buildNewSurveyDatas(Question question, List<AnsweredQuestion> answeredQuestionList) {
        AnsweredQuestion answeredQuestion = new AnsweredQuestion();
        answeredQuestion.setQuestionid(question.getQuestionid());
        answeredQuestion.setQuestion(question);
        // The new entry is saved before it is placed in the list, and it starts with no answers.
        SimpleAppLike.getDButil().saveAnsweredQuestion(answeredQuestion);
        // The caller must keep the returned list, since insertAnsweredQuestion may hand back a new
        // list rather than the one passed in.
        answeredQuestionList = insertAnsweredQuestion(answeredQuestion, answeredQuestionList);
        return answeredQuestionList;
    }

    /**
     * Places an answered question by its question number, treating the list as already sorted
     * ascending; every num is read with Integer.parseInt, so a non-numeric num throws
     * NumberFormatException.
     */
    public static List<AnsweredQuestion> insertAnsweredQuestion(AnsweredQuestion question, List<AnsweredQuestion> answeredQuestions) {
        // An empty list, and the case of a number above the last one, are changed in place and
        // returned; every other case builds a new list.
        if (answeredQuestions.size() == 0) {
            answeredQuestions.add(question);
            return answeredQuestions;
        }
        int q = Integer.parseInt(question.getQuestion().getNum());
        int index = 0;
        int firestNum = Integer.parseInt(answeredQuestions.get(0).getQuestion().getNum());
        if (q < firestNum) {
            index = 0;
        } else {
            int lastNum = Integer.parseInt(answeredQuestions.get(answeredQuestions.size() - 1).getQuestion().getNum());
            // A number equal to the last one is not appended; it falls through to the search and
            // is placed before that entry.
            if (q > lastNum) {
                answeredQuestions.add(question);
                return answeredQuestions;
            } else {
                // Scans adjacent pairs from the end toward the start, so the match found at the
                // lowest index wins. Example with nums [1,3,5]: q=4 matches pair (3,5) and gives
                // index 2, the result being [1,3,4,5]; q=3 first gives index 1 from q==3 and then
                // again from pair (1,3), so the new entry sits before the existing 3. With a
                // single entry and an equal number the loop does not run and index stays 0.
                for (int i = answeredQuestions.size() - 2; i > -1; i--) {
                    int _1 = Integer.parseInt(answeredQuestions.get(i).getQuestion().getNum());
                    int _2 = Integer.parseInt(answeredQuestions.get(i + 1).getQuestion().getNum());
                    if (q == _1) {
                        index = i;
                    }
                    if (q > _1 && q <= _2) {
                        index = i + 1;
                    }
                }
            }
        }
        // Builds a list one longer than the input: entries before index are copied, the new
        // question fills index, and the rest shift up by one.
        List<AnsweredQuestion> _answeredQuestions = new ArrayList<AnsweredQuestion>();
        for (int i = 0; i < answeredQuestions.size() + 1; i++) {
            if (i < index) {
                _answeredQuestions.add(i, answeredQuestions.get(i));
            }
            if (i == index) {
                _answeredQuestions.add(i, question);
            }
            if (i > index) {
                _answeredQuestions.add(i, answeredQuestions.get(i - 1));
            }
        }
        return _answeredQuestions;
    }

    /**
     * Turns each chosen option into an Answer and returns a Bundle holding the answers under
     * "answerlist" and the question under "questionlist".
     */
    public static Bundle buildAnswers(Question question, List<Option> _options) {

        List<Answer> answerList = new ArrayList<Answer>();
        for (Option o : _options) {
            Answer answer = new Answer();
            answer.setOptionid(o.getOptionid());
            // Only one of the matrix index id and the nest question id is copied: the matrix id
            // when present, otherwise the nest question id.
            if (o.getMatrixindexid() != null) {
                answer.setMatrixindexid(o.getMatrixindexid());
            } else if (o.getNestquestionid() != null) {
                answer.setNestquestionid(o.getNestquestionid());
            }
            answer.setParentoptionid(o.getParentoptionid());
            answer.setSort(o.getSort());
            answer.setAddtime(o.getAddtime());
            answer.setOpenanswer(o.getOpenanswer());
            answer.setScore(o.getScore());
            answer.setImgSrc(o.getImgSrc());
            answerList.add(answer);
        }
        // "answerlist" holds a single element, the whole answer list, so a reader takes element 0;
        // with no options that element is an empty list.
        ArrayList answers = new ArrayList();
        answers.add(answerList);
        ArrayList<Question> questions = new ArrayList<Question>();
        questions.add(question);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("answerlist", answers);
        bundle.putParcelableArrayList("questionlist", questions);
        return bundle;
    }

    /**
     * Only ever sets selected to true and never clears a flag, so options left selected from
     * earlier stay selected. The type checks read mAnsQuestion's question, while the flags are
     * written on the question passed in.
     */
    public static void initAnsweredOption(Question question, AnsweredQuestion mAnsQuestion) {
        for (Answer answer : mAnsQuestion.getAnswers()) {
            if (QuestionType.isMatrix(mAnsQuestion.getQuestion())) {
                List<MatrixIndex> indexList = question.getMatrixindexes();
                for (MatrixIndex index : indexList) {
                    List<MatrixIndexOption> indexOptions = index.getMatrixindexoptions();
                    for (MatrixIndexOption indexOption : indexOptions) {
                        // Matrix answers are matched on the index option's answer id, not its
                        // option id, and copy the score and add time.
                        if (answer.getOptionid().equals(indexOption.getAnswerid())) {
                            indexOption.setSelected(true);
                            indexOption.setScore(answer.getScore());
                            indexOption.setAddtime(answer.getAddtime());
                        }
                        // Nest options are checked for every answer whether or not the index
                        // option itself matched.
                        if (indexOption.getNestoptions() != null && !indexOption.getNestoptions().isEmpty()) {
                            setNestOptionSelected(indexOption.getNestoptions(), answer);
                        }
                    }
                }
            } else {
            	// Type "6" questions copy the answer's sort order onto the matched option instead
            	// of the score and open answer, and they find nest options through the question's
            	// SortingProblemNest list rather than through each option.
            	if(mAnsQuestion.getQuestion().getIquestiontype().equals(String.valueOf(6))){
            		List<Option> options = question.getOptions();
            		for(Option option:options){
	            		if (answer.getOptionid().equals(option.getOptionid())) {
	                        option.setSelected(true);
	                        option.setSort(answer.getSort());
	                        option.setAddtime(answer.getAddtime());
	                    }
            		}
            		List<SortingProblemNest> sortingProblemNestList=question.getSortingProblemNestList();
            		for(SortingProblemNest sortingProblemNest:sortingProblemNestList){
            			List<NestOption> nestOptions=sortingProblemNest.getNestoptions();
            			if (nestOptions != null) {
            				setNestOptionSelected(nestOptions, answer);
            			}
            		}
            		// The same list object is set back after its nest options have been marked.
            		question.setSortingProblemNestList(sortingProblemNestList);
            	}else{
	                List<Option> options = question.getOptions();
	                for (Option option : options) {
	                    // Other types copy the score, open answer and add time onto the matched
	                    // option.
	                    if (answer.getOptionid().equals(option.getOptionid())) {
	                        option.setSelected(true);
	                        option.setScore(answer.getScore());
	                        option.setOpenanswer(answer.getOpenanswer());
	                        option.setAddtime(answer.getAddtime());
	                    }
	                    if (option.getNestoptions() != null && !option.getNestoptions().isEmpty()) {
	                        setNestOptionSelected(option.getNestoptions(), answer);
	                    }
	                }
            	}
            }
        }
    }

    /**
     * A null or empty list is ignored; a match is found by comparing the answer's option id with
     * each nest option's sub option id.
     */
    private static void setNestOptionSelected(List<NestOption> nestoptions, Answer answer) {
        if (nestoptions != null && !nestoptions.isEmpty()) {
            for (NestOption o : nestoptions) {
                if (answer.getOptionid().equals(o.getSuboptionid())) {
                    o.setSelected(true);
                    o.setOpenanswer(answer.getOpenanswer());
                    o.setAddtime(answer.getAddtime());
                }
            }
        }
    }

    /**
     * Returns true when the new answers match the stored ones. If either list is null nothing is
     * compared and the result stays true.
     */
    public static boolean isSameAnswers(AnsweredQuestion ansQuestion, List<Answer> answers) {
        boolean isSame = true;
        List<Answer> _answers = ansQuestion.getAnswers();
        if (null != _answers && null != answers) {
            // A different count is the only full two-way test; the per-answer checks below run
            // only on lists of equal size.
            if (answers.size() != _answers.size()) {
                isSame = false;
            } else {
                if (!QuestionType.isMatrix(ansQuestion.getQuestion())) {
                    // Non-matrix questions need every stored answer to have a new answer with the
                    // same option id and the same open answer; TextUtils.equals treats two null
                    // texts as equal.
                    for (Answer _answer : _answers) {
                        boolean temp = false;
                        for (Answer answer : answers) {
                            if (_answer.getOptionid().equals(answer.getOptionid()) && TextUtils.equals(_answer.getOpenanswer(), answer.getOpenanswer())) {
                                temp = true;
                                break;
                            }
                        }
                        if (temp == false) {
                            isSame = false;
                            break;
                        }
                    }
                } else {
                    // Matrix questions count matching pairs instead: same option id, and for
                    // matrix grade questions the same score as well. Example: stored [A,B] and new
                    // [A,B] give 2 matches, equal to the size, so they are the same.
                    int sameNum = 0;
                    for (Answer answer : answers) {
                        for (Answer _answer : _answers) {
                            if (_answer.getOptionid().equals(answer.getOptionid())) {
                                if (QuestionType.isMatrixGrade(ansQuestion.getQuestion())) {
                                    if (_answer.getScore().equals(answer.getScore())) {
                                        sameNum++;
                                    }
                                } else {
                                    sameNum++;
                                }
                            }
                        }
                    }
                    if (sameNum != answers.size()) {
                        isSame = false;
                    }
                }
            }
        }
        return isSame;
    }
}
