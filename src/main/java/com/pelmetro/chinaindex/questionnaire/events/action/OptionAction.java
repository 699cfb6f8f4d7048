/*
 * Validates and collects questionnaire answers, and runs the pop-up dialogs for nested
 * sub-questions attached to an option. checkValidity gates a required question. getChoicedOption,
 * getSoredOptions and getMatrixOption flatten the selected options into one answer list, with
 * setNestOption appending each option's selected nested answers right after it. handleSubOptions
 * and handleSortSubOptions open a dialog over the shared static SubOptionsAdapter and copy the
 * nested options into the static tmpSubOptions before showing it, so Cancel can restore them.
 * After that they mark the option chosen and notify NextQuestionListener. Each new dialog replaces
 * the snapshot taken for the previous one.
 */
package com.pelmetro.chinaindex.questionnaire.events.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.MatrixIndex;
import com.pelmetro.chinaindex.questionnaire.events.entity.MatrixIndexOption;
import com.pelmetro.chinaindex.questionnaire.events.entity.NestOption;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.entity.SortingProblemNest;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.CommonAdapter;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.OptionsNewAdpter;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.SortOptionsAdapter;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.SubOptionsAdapter;
import com.pelmetro.chinaindex.questionnaire.utils.DateUtil;
import com.pelmetro.chinaindex.questionnaire.utils.DialogUtil;
import com.pelmetro.chinaindex.questionnaire.utils.QuestionType;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;

import datetime.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so the class is used without an instance; the only state is the two
 * static fields shared by the dialog methods.
 */
public class OptionAction {

    /**
     * Returns true at once for a question that is not required or is a text question; a false
     * result means a tip toast was shown in every branch except a null option list.
     */
    public static boolean checkValidity(Context context, Question question, List<Option> options) {
        if (isRequiredQuestion(question)) {
            if(QuestionType.isText(question)){
                return true;
            }else if(QuestionType.isSort(question)){
                // Sort questions skip the per-option checks below and only need a non-empty list.
                if(options==null){
                    return false;
                }else{
                    if(options.size()<=0){
                        showTip(context);
                        return false;
                    }else{
                        return true;
                    }
                }
            }else if(QuestionType.isMatrix(question)){
                // Top-level answers are those with no parent option id, so nested answers appended
                // by setNestOption are not counted.
                List<Option> list = new ArrayList<>();
                for (Option option : options) {
                    if (option.getParentoptionid() == null) {
                        list.add(option);
                    }
                }

                // One top-level answer is needed per matrix row: with 3 matrix indexes and 2
                // top-level answers the tip shows and false is returned. A matrix that passes
                // still goes through the checks below.
                if (list.size() != question.getMatrixindexes().size()) {
                    showTip(context);
                    return false;
                }
            }


            if (options == null) {
                return false;
            }
            if (options.size() <= 0) {
                showTip(context);
                return false;
            }

            //全部必选才判断
            for (Option option : options) {
                //判断填空
                if (QuestionType.isOpen(question)) {
                    // The second test rejects whitespace-only answers, so "  " fails while " a "
                    // passes.
                    if (!TextUtils.isEmpty(option.getOpenanswer()) && !TextUtils.isEmpty(option.getOpenanswer().trim())) {
                        //已作答
                    } else {
                        showTip(context);
                        return false;
                    }
                    //判断填空选项
                } else {
                    // For choice questions, only options whose nested question is a required
                    // fill-in (type 5) are checked, and every nested entry must then carry an open
                    // answer.
                    if (isOpenOptionMust(option)) {//当前填空选项必填
                        List<NestOption> subOptions = option.getNestoptions();
                        for (NestOption subOption : subOptions) {
                            if (TextUtils.isEmpty(subOption.getOpenanswer())) {
                                showTip(context);
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }


    /**
     * Required means an exact, case-sensitive match with "true".
     */
    private static boolean isRequiredQuestion(Question question) {
        return question.getIsmust().equals("true");
    }

    /**
     * 判断填空批次的选项是否必填
     *
     * @param option
     * @return true 必填  false 非必填
     */
    private static boolean isOpenOptionMust(Option option) {
        // The type is compared as the string "5", so the nested question must store it in exactly
        // that form.
        return option.getNestQuestion() != null && option.getNestQuestion().getIquestiontype().equals(5 + "") &&
                option.getNestQuestion().getIsmust().equals("true");
    }

    /**
     * Shared tip used by checkValidity and by the required-sub-question path of the dialogs.
     */
    private static void showTip(Context context) {
        ToastUtil.showShort(context, "请作答...");
    }

    /**
     * Created once and reused by every sub-option dialog; each call replaces its data through
     * setData before showing.
     */
    private static SubOptionsAdapter mSubOptionAdapter;

    /**
     * Selection of the tapped option happens here, in the dialog buttons, not in the caller; an
     * option without nested entries returns at once with nothing changed.
     */
    public static void handleSubOptions(final Context context, Question question, final CommonAdapter mAdapter, final int position, boolean isSingle,final NextQuestionListener listener) {
        final Option option = mAdapter.getOption(position);
        final List<NestOption> subOptions = option.getNestoptions();
        if (subOptions.size() == 0) return;

        final boolean finalIsSingle;
        // Single-style question types (getType 1), or the caller's isSingle flag, make a confirmed
        // choice advance to the next question.
        if (getType(question) == 1 || isSingle) {
            finalIsSingle = true;
        } else {
            finalIsSingle = false;
        }
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_suboption, null);
        ListView listView = layout.findViewById(R.id.listView);
        if (mSubOptionAdapter == null) {
            mSubOptionAdapter = new SubOptionsAdapter();
        }
        listView.setAdapter(mSubOptionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nested question type "1" gives single choice inside the dialog and "2" gives
                // multiple choice; any other type leaves taps unhandled, which suits fill-in
                // entries typed in the rows.
                if (option.getNestQuestion().getIquestiontype().equals(1 + "")) {
                    mSubOptionAdapter.addSingleChoicedSubOption(position, option.getNestQuestion().getIsmust());
                } else if (option.getNestQuestion().getIquestiontype().equals(2 + "")) {
                    mSubOptionAdapter.addMultipleChoicedSubOption(position, option.getNestQuestion().getIsmust());
                }
            }
        });
        // The title is the HTML string from setQuestionTitle, so the dialog builder is expected to
        // render markup.
        final AlertDialog.Builder mBuilder = DialogUtil.dialogBuilder(context,
                setQuestionTitle(option.getNestQuestion().getSubquestiontitle(), option.getNestQuestion().getSquestiontype()),
                layout);
        mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Boolean.valueOf treats only "true", ignoring case, as required; anything else,
                // including null, counts as optional.
                if (!Boolean.valueOf(option.getNestQuestion().getIsmust())) {//当前子选项非必填
                    mAdapter.addChoicedOption(position);
                    option.setAddtime(DateUtil.getCurrentDate());
                    if (finalIsSingle) {
                        if (listener != null) {
                            listener.nextQuestion();
                        }
                    }
                } else {
                    // This test is always true here, because the outer else is reached only for a
                    // required nested question.
                    if (Boolean.valueOf(option.getNestQuestion().getIsmust())) {//如果必填未选择，点击确定不消失
                        if (mSubOptionAdapter.getChoicedOption().size() == 0) {
                            // With a required nested question and nothing chosen, the dialog stays
                            // open and the tip is shown, so the user cannot confirm an empty
                            // answer.
                            DialogUtil.unCloseDialog(dialog);
                            ToastUtil.showShort(context, "请作答...");
                        } else {
                            mAdapter.addChoicedOption(position);
                            option.setAddtime(DateUtil.getCurrentDate());
                            DialogUtil.closeDialog(dialog);
                            if (finalIsSingle) {
                                if (listener != null) {
                                    listener.nextQuestion();
                                }
                            }
                        }
                    }
                }
            }
        });

        // A Cancel button is added only for optional nested questions; a required one can only be
        // left through a successful confirm.
        if (!Boolean.valueOf(option.getNestQuestion().getIsmust())) {
            mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel still marks the parent option chosen, but puts back each nested
                    // entry's selection and open answer from the snapshot.
                    mAdapter.addChoicedOption(position);
                    option.setAddtime(DateUtil.getCurrentDate());

                    // The restore pairs entries by index, which relies on tmpSubOptions having
                    // been filled from this same subOptions list below.
                    for (int i = 0; i < subOptions.size(); i++) {
                        NestOption nestOption = subOptions.get(i);
                        NestOption tmp = tmpSubOptions.get(i);
                        nestOption.setSelected(tmp.getSelected());
                        nestOption.setOpenanswer(tmp.getOpenanswer());
                    }
                    if (finalIsSingle) {
                        if (listener != null) {
                            listener.nextQuestion();
                        }
                    }
                }
            });
        }
        // The snapshot is taken after the adapter gets its data and before the dialog shows, so it
        // holds the state from before any edits in this dialog.
        mSubOptionAdapter.setData(option.getNestQuestion(), subOptions);
        tmpSubOptions.clear();
        for (NestOption subOption : subOptions) {
            tmpSubOptions.add(NestOption.copy(subOption));
        }
        AlertDialog mDialog = mBuilder.create();
        // Back and outside taps are disabled, so the dialog can only close through its buttons.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        //软键盘自适应
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Refreshes the option list once the dialog closes, so new selections and
                // subtitles appear.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Snapshot copies of the nested options in the open dialog; cleared and refilled each time a
     * dialog opens.
     */
    private static List<NestOption> tmpSubOptions = new ArrayList<>();

    /**
     * Builds the HTML dialog title: title "Q" with type "T" gives <strong>Q</strong><font
     * color="#F5B961">[T]</font>.
     */
    private static String setQuestionTitle(String questionTitle, String chooseType) {
        StringBuilder builder = new StringBuilder();
        builder.append("<strong>");
        builder.append(questionTitle);
        builder.append("</strong>");

        builder.append("<font color=\"#F5B961\">");
        builder.append("[");
        builder.append(chooseType);
        builder.append("]");
        builder.append("</font>");
        return builder.toString();
    }

    /**
     * Turns each selected matrix cell into an Option that carries its row id (matrixindexid) and
     * the cell's answer id as the option id.
     */
    public static List<Option> getMatrixOption(List<MatrixIndex> matrixindexes) {
        List<Option> list = new ArrayList<>();
        for (MatrixIndex mIndex : matrixindexes) {
            for (MatrixIndexOption mOption : mIndex.getMatrixindexoptions()) {
                Option option = new Option();
                if (mOption.getSelected()) {
                    option.setId(mOption.getId());
                    option.setMatrixindexid(mIndex.getIid());
                    option.setSelected(mOption.getSelected());
                    option.setOptionid(mOption.getAnswerid());
                    option.setOptiontitle(mOption.getOptiontitle());
                    option.setScore(mOption.getScore());
                    option.setSort(mOption.getSort());
                    option.setAddtime(mOption.getAddtime());
                    option.setNestQuestion(mOption.getNestQuestion());
                    option.setNestoptions(mOption.getNestoptions());
                    list.add(option);
                }
                // setNestOption runs on the newly built Option, so a selected cell's chosen nested
                // answers follow it in the list, each with the cell's answer id as parent.
                setNestOption(option, list);
            }
        }
        return list;
    }

    //添加子批次选中的选项到list里面
    private static void setNestOption(Option option, List<Option> list) {
        if (option.getNestQuestion() != null) {
            for (NestOption subOption : option.getNestoptions()) {
                if (subOption.getSelected()) {
                    Option option2 = new Option();
                    option2.setNestquestionid(option.getNestQuestion().getSubquestionid());
                    option2.setOptionid(subOption.getSuboptionid());
                    option2.setOptiontitle(subOption.getSuboptiontitle());
                    option2.setOpenanswer(subOption.getOpenanswer());
                    option2.setAddtime(subOption.getAddtime());
                    option2.setSelected(subOption.getSelected());
                    option2.setParentoptionid(option.getOptionid());
                    option2.setScore(subOption.getScore());
                    // The nested sort value comes from getIsort, not from a field named sort.
                    option2.setSort(subOption.getIsort());
                    list.add(option2);
                }
            }
        }
    }

    /**
     * Nest entries are appended right after their selected option; those of an unselected option
     * are left out. The minimum counts only selected top-level options. A min of 0 disables that
     * check. Below the minimum, a toast is shown and null is returned.
     */
    public static List<Option> getChoicedOption(Context context, Question question, List<Option> optionList) {
        // parseInt throws NumberFormatException if answersmin is not a number.
        int min = Integer.parseInt(question.getAnswersmin());
        List<Option> list = new ArrayList<>();
        for (Option option : optionList) {
            if (option.getSelected()) {
                list.add(option);
                setNestOption(option, list);
            }
        }
        // Example: min 2 with one option selected shows "最少选择2个" and returns null.
        if (min != 0 && getParentSoredOptions(optionList).size() < min) {
            ToastUtil.showShort(context, "最少选择" + min + "个");
            return null;
        }
        return list;
    }

    /**
     * Returns the selected top-level options followed by the selected entries of every sorting
     * nest, or null after a toast when a required question has the wrong count.
     */
    public static List<Option> getSoredOptions(Context context, Question question, List<Option> optionList, List<SortingProblemNest> nest) {
        // Both limits are parsed even for optional questions, so both must be numeric strings.
        int max = Integer.parseInt(question.getAnswersmax());
        int min = Integer.parseInt(question.getAnswersmin());

        List<Option> list = new ArrayList<>();
        for (Option option : optionList) {
            if (option.getSelected()) {
                list.add(option);
            }
        }

        //取出子批次
        if (nest != null) {
            for (SortingProblemNest nestOption : nest) {
                for (NestOption option : nestOption.getNestoptions()) {
                    if (option.getSelected()) {
                        Option option2 = new Option();
                        // Unlike setNestOption, these nested answers get no parent option id; they
                        // are tied only through the nested question id.
                        option2.setNestquestionid(nestOption.getNestQuestion().getSubquestionid());
                        option2.setOptionid(option.getSuboptionid());
                        option2.setOptiontitle(option.getSuboptiontitle());
                        option2.setOpenanswer(option.getOpenanswer());
                        option2.setAddtime(option.getAddtime());
                        option2.setSelected(option.getSelected());
                        option2.setScore(option.getScore());
                        option2.setSort(option.getIsort());
                        list.add(option2);
                    }
                }
            }
        }

        // Optional questions skip every count check and return whatever was collected.
        if(question.getIsmust().equals("true")) {
            if (max != 0) {
                // With an option relation, the required count is the smaller of max and
                // optionrelationsize: max 5 with size 3 needs exactly 3 sorted, max 2 with size 3
                // needs exactly 2.
                if (question.getHasoptionrelation()) {
                    if (max > question.getOptionrelationsize()) {
                        if (getParentSoredOptions(optionList).size() != question.getOptionrelationsize()) {
                            ToastUtil.showShort(context, "需要排序" + question.getOptionrelationsize() + "个，还有选项没有排序！");
                            return null;
                        }
                    } else {
                        if (getParentSoredOptions(optionList).size() != max) {
                            ToastUtil.showShort(context, "需要排序" + max + "个，还有选项没有排序！");
                            return null;
                        }
                    }
                } else {
                    if (getParentSoredOptions(optionList).size() != max) {
                        ToastUtil.showShort(context, "需要排序" + max + "个，还有选项没有排序！");
                        return null;
                    }
                }
            } else {
                // A max of 0 means every option of the question must be sorted.
                if (getParentSoredOptions(optionList).size() != question.getOptions().size()) {
                    ToastUtil.showShort(context, "需要排序" + question.getOptions().size() + "个，还有选项没有排序！");
                    return null;
                }
            }
            // Runs after the exact-count checks, so it only fires when min is larger than the
            // count those checks accepted.
            if (min != 0 && getParentSoredOptions(optionList).size() < min) {
                ToastUtil.showShort(context, "最少选择" + min + "个");
                return null;
            }
        }
        return list;
    }

    /**
     * Counts only entries from the list passed in, so nested answers added to other lists are
     * never counted.
     */
    public static List<Option> getParentSoredOptions(List<Option> optionList) {
        List<Option> list = new ArrayList<>();
        for (Option option : optionList) {
            if (option.getSelected()) {
                list.add(option);
            }
        }
        return list;
    }

    /**
     * isChange false means a tap on an item; true means the item was moved while sorting. The nest
     * is found by its sortnumber, a 1-based rank string, and the dialog opens only when one
     * matches.
     */
    public static void handleSortSubOptions(final Context context, final SortOptionsAdapter mAdapter, final int position,final boolean isChange, List<SortingProblemNest> subOptions, final NextQuestionListener listener){
        List<NestOption> subOption = null;
        SortingProblemNest tmp = null;
        if(!isChange){//没有调换位置
            // Tapping an item that is already checked unchecks it, clears all adapter data and
            // advances, with no dialog.
            if(mAdapter.isChecked(position)) {//该位置已选中，则取消选中并清空数据
                mAdapter.setChecked(position,false);
                mAdapter.clearAllData();
                if(listener!=null){
                    listener.nextQuestion();
                }
                return;
            }
            //根据选项的位置匹配子批次
            for (SortingProblemNest nestOption : subOptions) {
                // The rank compared is getDividePosition()+1 as a string; the loop has no break,
                // so the last matching nest wins.
                if(String.valueOf(mAdapter.getDividePosition() + 1).equals(nestOption.getSortnumber())){
                    subOption = nestOption.getNestoptions();
                    tmp = nestOption;
                }
            }
            //判断当前选项有没有子批次
            if(tmp==null){
                mAdapter.setChecked(position,!mAdapter.isChecked(position));//切换选择状态
                if(listener!=null){
                    listener.nextQuestion();
                }
                return;
            }
        }else{
            for (SortingProblemNest nestOption : subOptions) {
                // After a move the rank is position+1, so position 2 looks for sortnumber "3".
                if(nestOption.getSortnumber().equals(String.valueOf(position+1))){
                    subOption = nestOption.getNestoptions();
                    tmp = nestOption;
                }
            }
            //判断当前选项有没有子批次
            if(tmp==null){
                if(listener!=null){
                    listener.nextQuestion();
                }
                return;
            }
        }

        final SortingProblemNest sortingAllOptions = tmp;
        final List<NestOption> sortingSubOptions = subOption;
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_suboption, null);
        ListView listView = layout.findViewById(R.id.listView);
        if(mSubOptionAdapter==null){
            mSubOptionAdapter = new SubOptionsAdapter();
        }
        listView.setAdapter(mSubOptionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (sortingAllOptions.getNestQuestion().getIquestiontype().equals(1 + "")) {
                    mSubOptionAdapter.addSingleChoicedSubOption(position, sortingAllOptions.getNestQuestion().getIsmust());
                } else if (sortingAllOptions.getNestQuestion().getIquestiontype().equals(2 + "")) {
                    mSubOptionAdapter.addMultipleChoicedSubOption(position, sortingAllOptions.getNestQuestion().getIsmust());
                }
            }
        });
        final AlertDialog.Builder mBuilder = DialogUtil.dialogBuilder(context,
                setQuestionTitle(sortingAllOptions.getNestQuestion().getSubquestiontitle(), sortingAllOptions.getNestQuestion().getSquestiontype()),
                layout);
        mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Check state is toggled only for taps; after a move the item keeps its state and
                // only the nested answers change.
                if (!Boolean.valueOf(sortingAllOptions.getNestQuestion().getIsmust())) {
                    if (!isChange) {
                        mAdapter.setChecked(position,!mAdapter.isChecked(position));
                    }
                    if(listener!=null){
                        listener.nextQuestion();
                    }
                } else {
                    if (Boolean.valueOf(sortingAllOptions.getNestQuestion().getIsmust())) {//如果必填未选择，点击确定不消失
                        // Same rule as handleSubOptions: a required nested question with nothing
                        // chosen keeps the dialog open.
                        if (mSubOptionAdapter.getChoicedOption().size() == 0) {
                            DialogUtil.unCloseDialog(dialog);
                            ToastUtil.showShort(context, "请作答...");
                        } else {
                            if(!isChange) {
                                mAdapter.setChecked(position, !mAdapter.isChecked(position));
                            }
                            DialogUtil.closeDialog(dialog);
                            if(listener!=null){
                                listener.nextQuestion();
                            }
                        }
                    }
                }
            }
        });
        if (!Boolean.valueOf(sortingAllOptions.getNestQuestion().getIsmust())) {
            mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel toggles the check like Confirm does, but first restores the nested
                    // answers from the snapshot; it always advances, with no single-choice test.
                    if (!isChange) {
                        mAdapter.setChecked(position,!mAdapter.isChecked(position));
                    }

                    for (int i = 0; i < sortingSubOptions.size(); i++) {
                        NestOption nestOption = sortingSubOptions.get(i);
                        NestOption tmp = tmpSubOptions.get(i);
                        nestOption.setSelected(tmp.getSelected());
                        nestOption.setOpenanswer(tmp.getOpenanswer());
                    }
                    if (listener != null) {
                        listener.nextQuestion();
                    }
                }
            });
        }
        // As in handleSubOptions, the snapshot must be taken before the dialog shows so Cancel can
        // undo edits made in it.
        mSubOptionAdapter.setData(sortingAllOptions.getNestQuestion(), sortingSubOptions);
        tmpSubOptions.clear();
        for (NestOption subOption2 : sortingSubOptions) {
            tmpSubOptions.add(NestOption.copy(subOption2));
        }
        AlertDialog mDialog = mBuilder.create();
        DialogUtil.setDialogTitle(context,mDialog);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        //软键盘自适应
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Type 1 covers single, mark, true/false, mystery mark and matrix questions, 5 is open
     * fill-in, and every other type is 2, treated as multiple choice.
     */
    public static int getType(Question question) {
        if (QuestionType.isSingle(question) || QuestionType.isMark(question)||QuestionType.isTrueOrFalse(question)||QuestionType.isMysteryMark(question)
            ||QuestionType.isMatrix(question)) {
            return 1;
        } else if (QuestionType.isOpen(question)) {
            return 5;
        }
        return 2;
    }

    /**
     * Applies a tap on one option to the list in place and stamps the option's add time; the
     * caller refreshes the view.
     */
    public static void addChoicedOption(Context mContext, Question question, List<Option> list, int position, OptionsNewAdpter.TextChangedListener textChangedListener) {
        int type = getType(question);
        if (type == 1) {//单选，先清除其它选项的值
            clearOtherOptions(list, position);
        }
        Option option = list.get(position);
        // Type 1 and 5 always select; type 2 toggles, so an already selected multiple-choice
        // option becomes unselected.
        option.setSelected(type != 2 || !option.getSelected());
        //填空子选项默认全选
        if (option.getNestQuestion() != null && Integer.valueOf(option.getNestQuestion().getIquestiontype()) == 5) {
            for (NestOption subOption : option.getNestoptions()) {
                subOption.setSelected(true);
            }
            if (textChangedListener != null) {//手动更新总数
                textChangedListener.textChanged(getChoicedOption(mContext, question, list));
            }
        }
        option.setAddtime(DateUtil.getCurrentDate());
    }

    //清除除了选择之外的其它选择
    public static void clearOtherOptions(List<Option> list, int markPosition) {
        // Compares by option id, so every option sharing the tapped option's id, including itself,
        // keeps its data.
        for (Option option : list) {
            if (!option.getOptionid().equals(list.get(markPosition).getOptionid())) {
                clearSelectedData(option);
            }
        }
    }

    /**
     * Resets the selection, the open answer and every nested entry's selection and answer on the
     * option.
     */
    public static void clearSelectedData(Option option) {
        option.setSelected(false);
        option.setOpenanswer("");
        if (option.getNestQuestion() != null) {
            for (NestOption subOption : option.getNestoptions()) {
                subOption.setSelected(false);
                subOption.setOpenanswer("");
            }
        }
    }

    /**
     * @param option
     * @return 构建子选项的title
     */
    public static String getSubTitle(Option option) {
        // Builds a suffix such as "\n(A、x)": nested title "A" and answer "x" give "、A、x", and the
        // leading "、" is then replaced by "\n(".
        StringBuilder content = new StringBuilder();
        if (option.getSelected()) {
            List<NestOption> subOptions = option.getNestoptions();
            if (subOptions != null && !subOptions.isEmpty()) {
                for (NestOption nestOption : subOptions) {
                    if (nestOption.getSelected()) {
                        // Empty nested titles are skipped, so a fill-in entry contributes only its
                        // typed answer.
                        if (!nestOption.getSuboptiontitle().equals("")) {
                            content.append("、" + nestOption.getSuboptiontitle());
                        }
                        if (StringUtil.isNotEmpty(nestOption.getOpenanswer())) {
                            content.append("、" + nestOption.getOpenanswer());
                        }
                    }
                }
                if (content.length() > 0) {
                    content.replace(0, 1, "\n(");
                    content.append(")");
                }
            }
        }
        // Empty when the option is unselected, has no nested entries or none of them adds text.
        return content.toString();
    }

    //返回矩阵子选项的title
    public static String getSubTitle(MatrixIndexOption option) {
        // Same construction as the Option overload, applied to a matrix cell's nested entries.
        StringBuilder content = new StringBuilder();
        if (option.getSelected()) {
            List<NestOption> subOptions = option.getNestoptions();
            if (subOptions != null && !subOptions.isEmpty()) {
                for (NestOption nestOption : subOptions) {
                    if (nestOption.getSelected()) {
                        if (!nestOption.getSuboptiontitle().equals("")) {
                            content.append("、" + nestOption.getSuboptiontitle());
                        }
                        if (StringUtil.isNotEmpty(nestOption.getOpenanswer())) {
                            content.append("、" + nestOption.getOpenanswer());
                        }
                    }
                }
                if (content.length() > 0) {
                    content.replace(0, 1, "\n(");
                    content.append(")");
                }
            }
        }
        return content.toString();
    }

    /**
     * Called once a choice or its dialog is settled, so the caller can move on; both dialog
     * methods skip it when it is null.
     */
    public interface NextQuestionListener {
        void nextQuestion();
    }

}
