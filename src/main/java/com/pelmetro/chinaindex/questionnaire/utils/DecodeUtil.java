/*
 * Walks each question's tree and replaces every display title with its URL-decoded form in place.
 * decodeUTF8 visits the question itself, its options, option relations, sorting nests and matrix
 * rows; options and matrix options also carry a nested question and a nested option list, handled
 * by the two nest helpers. Each child-list access has its own DaoException handler, so a layer
 * that cannot be read is skipped while the others are still decoded. All text goes through decode,
 * which leaves null and invalid input unchanged.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import com.pelmetro.chinaindex.questionnaire.events.entity.MatrixIndex;
import com.pelmetro.chinaindex.questionnaire.events.entity.MatrixIndexOption;
import com.pelmetro.chinaindex.questionnaire.events.entity.NestOption;
import com.pelmetro.chinaindex.questionnaire.events.entity.NestQuestion;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;
import com.pelmetro.chinaindex.questionnaire.events.entity.OptionsRelation;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.entity.SortingProblemNest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import de.greenrobot.dao.DaoException;

/**
 * 问卷 JSON 里的显示文字是 URL 编码的 UTF-8，这里就地解码：题目的标题和描述、选项标题、嵌套题标题、嵌套选项标题、
 * 矩阵行标题和矩阵选项标题（包括选项关联和排序嵌套下的）。
 * 刚解析出来、还没入库的实体，JSON 里没有的子列表取不到（DaoException），视为没有这一层。
 */
public class DecodeUtil {

    public static void decodeUTF8(List<Question> questions) {
        // A null list means nothing to decode.
        if (questions == null) {
            return;
        }
        for (Question question : questions) {
            question.setTitle(decode(question.getTitle()));
            question.setDescribe(decode(question.getDescribe()));
            // Options are decoded in their own try, so a missing option list does not keep
            // relations, nests or matrix rows from being decoded.
            try {
                decodeOptions(question.getOptions());
            } catch (DaoException e) {
                // 没有选项
            }
            // Two levels: the outer handler covers reading the relation list, the inner one each
            // relation's option list, so one relation without options does not stop the rest.
            try {
                List<OptionsRelation> relations = question.getOptionsrelations();
                if (relations != null) {
                    for (OptionsRelation relation : relations) {
                        try {
                            decodeOptions(relation.getOptions());
                        } catch (DaoException e) {
                            // 没有选项
                        }
                    }
                }
            } catch (DaoException e) {
                // 没有选项关联
            }
            try {
                List<SortingProblemNest> nests = question.getSortingProblemNestList();
                if (nests != null) {
                    for (SortingProblemNest nest : nests) {
                        // Only the subquestion title of the nest's question is decoded here; its
                        // nested options follow.
                        decodeNestQuestion(nest.getNestQuestion());
                        try {
                            decodeNestOptions(nest.getNestoptions());
                        } catch (DaoException e) {
                            // 没有嵌套选项
                        }
                    }
                }
            } catch (DaoException e) {
                // 没有排序嵌套
            }
            try {
                List<MatrixIndex> matrixIndexes = question.getMatrixindexes();
                if (matrixIndexes != null) {
                    for (MatrixIndex matrixIndex : matrixIndexes) {
                        // The row title is decoded before its options, so a row whose option list
                        // cannot be read still keeps its decoded title.
                        matrixIndex.setTitle(decode(matrixIndex.getTitle()));
                        try {
                            decodeMatrixIndexOptions(matrixIndex.getMatrixindexoptions());
                        } catch (DaoException e) {
                            // 没有矩阵选项
                        }
                    }
                }
            } catch (DaoException e) {
                // 没有矩阵行
            }
        }
    }

    /**
     * Used for plain options and relation options; each option also has its nested question and
     * nested options decoded.
     */
    private static void decodeOptions(List<Option> options) {
        if (options == null) {
            return;
        }
        for (Option option : options) {
            option.setOptiontitle(decode(option.getOptiontitle()));
            decodeNestQuestion(option.getNestQuestion());
            try {
                decodeNestOptions(option.getNestoptions());
            } catch (DaoException e) {
                // 没有嵌套选项
            }
        }
    }

    /**
     * Same steps as decodeOptions, applied to matrix option entities.
     */
    private static void decodeMatrixIndexOptions(List<MatrixIndexOption> options) {
        if (options == null) {
            return;
        }
        for (MatrixIndexOption option : options) {
            option.setOptiontitle(decode(option.getOptiontitle()));
            decodeNestQuestion(option.getNestQuestion());
            try {
                decodeNestOptions(option.getNestoptions());
            } catch (DaoException e) {
                // 没有嵌套选项
            }
        }
    }

    /**
     * A missing nested question is skipped.
     */
    private static void decodeNestQuestion(NestQuestion nestQuestion) {
        if (nestQuestion != null) {
            nestQuestion.setSubquestiontitle(decode(nestQuestion.getSubquestiontitle()));
        }
    }

    private static void decodeNestOptions(List<NestOption> nestOptions) {
        if (nestOptions == null) {
            return;
        }
        for (NestOption nestOption : nestOptions) {
            nestOption.setSuboptiontitle(decode(nestOption.getSuboptiontitle()));
        }
    }

    /**
     * 不是合法的 URL 编码（例如已经解码过、含单独的 %）时原样返回
     */
    private static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // URLDecoder turns + into a space and %XX sequences into UTF-8 bytes, e.g. "a%20b" and
            // "a+b" both give "a b".
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed sequence such as "50%" throws IllegalArgumentException and the text is
            // kept; UTF-8 is always supported, so the other exception is only caught to satisfy
            // the checked signature.
            return text;
        }
    }
}
