/*
 * Renders each question of the list as a row and turns the user's taps and typing into whole new
 * answers. Every bind reads the stored answers through getAnsweredQuestion, which loads the sample
 * distribution's answered survey once and keeps it. From those answers it builds option rows or
 * text fields and, for picture questions, a grid whose first cell starts the picker. Choice and
 * text changes go through answerChanged, which hands them to the listener and then rebinds every
 * row, so the rows show what is stored again. Picture picking is split in two: pickPictures
 * records mCQuestion before starting the picker, and the host reads it back with getCQuestion()
 * when the result arrives, while deletions go straight to the database after a confirmation
 * dialog.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.Answer;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredQuestion;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDataDistribution;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.MyGridView;
import com.pelmetro.chinaindex.questionnaire.utils.DateUtil;
import com.pelmetro.chinaindex.questionnaire.utils.QuestionType;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;
import com.pelmetro.chinaindex.questionnaire.utils.photoView.ImagePagerActivity;
import com.pelmetro.chinaindex.questionnaire.utils.photoView.PhotoPickerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions of one tab of the mystery questionnaire, all answered in place. Every row shows the
 * question with its current answers read from the database (through the sample distribution's
 * answered survey): choice questions as option rows (one choice for single, mark, right/wrong and
 * scored questions, several for multiple choice), open questions as text fields, and picture
 * questions (type 8, or a scored question that allows uploads) as a grid of their pictures after
 * an "add" cell. A change is handed to OnOptionClickListener with the question and its whole new
 * choice; pictures are added through PhotoPickerActivity, whose result the host activity receives
 * and applies to getCQuestion().
 */
public class QuestionDetailListAdapter extends RecyclerView.Adapter<QuestionDetailListAdapter.ViewHolder> {

    /**
     * Request code that pickPictures passes to startActivityForResult; the host activity's result
     * handling has to match on this code.
     */
    public static final int REQUEST_PICK_PICTURE = 0x300;

    /**
     * This class calls it only from answerChanged, always with isPictureSelect and isAppend false;
     * picture answers reach the host through the picker result instead.
     */
    public interface OnOptionClickListener {
        /**
         * @param options         the question's whole answer after the change
         * @param isPictureSelect the options are pictures
         * @param isAppend        the pictures are added to the stored ones rather than replacing them
         */
        void onOptionClick(Question question, List<Option> options, boolean isPictureSelect, boolean isAppend);
    }

    /**
     * The context given to the constructor, cast to Activity; it starts the picker and viewer,
     * owns the dialogs and creates the option views.
     */
    private final Activity mActivity;
    private final SampleDataDistribution mSampleDataDistribution;
    private final DBUtil mDBUtil;
    /**
     * Bound to the main looper, so posted answer saves run on the UI thread after the current
     * focus callback has returned.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Never null, because setData swaps a null argument for an empty list. The caller's list is
     * kept as given, so changes made to it outside only show after a setData or notify call.
     */
    private List<Question> mQuestions = new ArrayList<>();
    private OnOptionClickListener mOnOptionClickListener;

    /**
     * The picture question whose pictures are being picked.
     */
    private Question mCQuestion;

    /**
     * The sample distribution's answered survey, kept once it exists.
     */
    private AnsweredSurvey mAnsweredSurvey;

    /**
     * The context has to be an Activity because it is cast to one; any other Context throws
     * ClassCastException here.
     */
    public QuestionDetailListAdapter(SurveyInfo surveyInfo, Context context, SampleDataDistribution sampleDataDistribution) {
        this.mActivity = (Activity) context;
        this.mSampleDataDistribution = sampleDataDistribution;
        this.mDBUtil = DBUtil.getInstance(context);
    }

    /**
     * Replaces the whole list and rebinds every row.
     */
    public void setData(List<Question> questions) {
        mQuestions = questions == null ? new ArrayList<Question>() : questions;
        notifyDataSetChanged();
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.mOnOptionClickListener = listener;
    }

    /**
     * Null until the first pick, then the question of the latest pickPictures call; a second pick
     * started before the first result arrives replaces it.
     */
    public Question getCQuestion() {
        return mCQuestion;
    }

    @Override
    public int getItemCount() {
        return mQuestions.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the row gets the RecyclerView's layout params while
        // the RecyclerView itself adds it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Question question = mQuestions.get(position);
        // Read from the database on every bind, so a rebind after answerChanged or a deletion
        // shows whatever is stored at that moment.
        List<Answer> answers = getAnswers(question);

        // Comparing from the literal side keeps a null flag from throwing, and only the exact text
        // "true" marks the question as required; a required Q3 titled "Price" shows as
        // "*Q3.Price".
        String must = "true".equals(question.getIsmust()) ? "*" : "";
        holder.tvTitle.setText(must + "Q" + question.getNum() + "." + question.getTitle());
        holder.tvDescribe.setVisibility(TextUtils.isEmpty(question.getDescribe()) ? View.GONE : View.VISIBLE);
        holder.tvDescribe.setText(question.getDescribe());

        // Rows are recycled, so the previous question's option views are removed before new ones
        // are added; without this they would pile up.
        holder.llOptions.removeAllViews();
        // Open is tested before the choice types, and a question that is neither gets no option
        // rows, only its title, its description and possibly the grid.
        if (QuestionType.isOpen(question)) {
            bindOpenOptions(holder.llOptions, question, answers);
        } else if (isChoice(question)) {
            bindChoiceOptions(holder.llOptions, question, answers);
        }

        if (QuestionType.isPicture(question) || QuestionType.isMysteryMarkPicture(question)) {
            // Captured by both grid listeners below, so it is only as fresh as this bind; the
            // rebind after an add or a delete captures a new list.
            final ArrayList<String> paths = getPicturePaths(answers);
            holder.gvPictures.setVisibility(View.VISIBLE);
            holder.gvPictures.setAdapter(new HorizontalListViewAdapter(mActivity, question, mSampleDataDistribution));
            holder.gvPictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Cell 0 is the add cell, so picture cells are shifted by one: tapping cell 3
                    // opens the viewer at index 2, which is the third path.
                    if (position == 0) {
                        pickPictures(question, paths);
                    } else {
                        Intent intent = new Intent(mActivity, ImagePagerActivity.class);
                        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, paths);
                        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position - 1);
                        mActivity.startActivity(intent);
                    }
                }
            });
            holder.gvPictures.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning false leaves a long press on the add cell unconsumed; only picture
                    // cells offer deletion.
                    if (position == 0) {
                        return false;
                    }
                    // The same shift by one maps the cell to its path before the deletion dialog
                    // opens.
                    deletePicture(question, paths.get(position - 1));
                    return true;
                }
            });
        } else {
            holder.gvPictures.setVisibility(View.GONE);
            // Drops the grid adapter that a recycled row may still hold from an earlier picture
            // question.
            holder.gvPictures.setAdapter(null);
        }
    }

    /**
     * Single, multiple, mark, right/wrong and scored questions are answered by choosing options.
     */
    private boolean isChoice(Question question) {
        return QuestionType.isSingle(question) || QuestionType.isMultiple(question) || QuestionType.isMark(question)
                || QuestionType.isTrueOrFalse(question) || QuestionType.isMysteryMark(question);
    }

    /**
     * Builds one button per option, checked from the stored answers. The chosen set is worked out
     * once per bind, and each click builds a fresh list from it instead of changing it, so the
     * row's real state comes from the rebind that answerChanged triggers.
     */
    private void bindChoiceOptions(LinearLayout llOptions, final Question question, List<Answer> answers) {
        final boolean multiple = QuestionType.isMultiple(question);
        final List<Option> options = question.getOptions();
        final List<Option> chosen = new ArrayList<>();
        for (Option option : options) {
            if (isChosen(option, answers)) {
                chosen.add(option);
            }
        }
        for (final Option option : options) {
            // Check boxes for multiple choice, radio buttons for every other choice type.
            CompoundButton button = multiple ? new CheckBox(mActivity) : new RadioButton(mActivity);
            button.setText(option.getOptiontitle());
            button.setChecked(chosen.contains(option));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Multiple choice toggles the tapped option within the stored set: with {A, C}
                    // stored, tapping B sends [A, B, C] and tapping C sends [A]. Other types send
                    // just the tapped option, even when it is already chosen.
                    List<Option> newChoice = new ArrayList<>();
                    if (multiple) {
                        // The options' own order is kept.
                        for (Option o : options) {
                            if (o == option ? !chosen.contains(o) : chosen.contains(o)) {
                                newChoice.add(o);
                            }
                        }
                    } else {
                        newChoice.add(option);
                    }
                    // Every option of the new answer gets the current time, including options that
                    // were already chosen.
                    for (Option o : newChoice) {
                        o.setAddtime(DateUtil.getCurrentDate());
                    }
                    answerChanged(question, newChoice);
                }
            });
            llOptions.addView(button, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * One text field per option; the text is saved when the field loses focus.
     */
    private void bindOpenOptions(LinearLayout llOptions, final Question question, List<Answer> answers) {
        final List<Option> options = question.getOptions();
        for (final Option option : options) {
            // Stored text for this option: answers that carry an image are skipped, and because
            // the loop does not stop at the first match, the last matching answer wins.
            String stored = "";
            if (answers != null) {
                for (Answer answer : answers) {
                    if (answer.getImgSrc() == null && option.getOptionid().equals(answer.getOptionid())
                            && answer.getOpenanswer() != null) {
                        stored = answer.getOpenanswer();
                    }
                }
            }
            // A label appears only when there are several fields to tell apart and the option has
            // a title.
            if (options.size() > 1 && !TextUtils.isEmpty(option.getOptiontitle())) {
                TextView label = new TextView(mActivity);
                label.setText(option.getOptiontitle());
                llOptions.addView(label);
            }
            final EditText editText = new EditText(mActivity);
            editText.setHint("请输入");
            editText.setText(stored);
            // Text at bind time; losing focus without changing it saves nothing.
            final String before = stored;
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    String text = editText.getText().toString();
                    // Gaining focus is ignored; only losing focus with changed text saves.
                    if (hasFocus || text.equals(before)) {
                        return;
                    }
                    // The text is kept on the Option object itself, and the new answer is built
                    // from those values, not from the stored answers read at bind. Options with
                    // empty text are left out, so clearing a field drops it: options holding "a"
                    // and "" send only the first.
                    option.setOpenanswer(text);
                    final List<Option> newAnswer = new ArrayList<>();
                    for (Option o : options) {
                        if (!TextUtils.isEmpty(o.getOpenanswer())) {
                            o.setAddtime(DateUtil.getCurrentDate());
                            newAnswer.add(o);
                        }
                    }
                    // The field also loses focus when the list rebinds its rows, so the list is
                    // not changed from inside this callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The list was assembled when focus was lost; the post only delays the
                            // call.
                            answerChanged(question, newAnswer);
                        }
                    });
                }
            });
            llOptions.addView(editText, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Every choice and text change of this class ends here. The listener is called before the
     * rebind so that, if it stores the answer before returning, the rebind reads the new one; with
     * no listener the rows simply redraw what is already stored.
     */
    private void answerChanged(Question question, List<Option> options) {
        if (mOnOptionClickListener != null) {
            mOnOptionClickListener.onOptionClick(question, options, false, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Opens the picker. For a picture question the stored pictures go along and come back with
     * the new one, since its answer is replaced as a whole; a scored question keeps its stored
     * pictures when answered again, so only the new one comes back.
     */
    private void pickPictures(Question question, ArrayList<String> paths) {
        // Recorded before the picker starts, because the result comes back to the host activity
        // and getCQuestion() is how the host finds the question.
        mCQuestion = question;
        Intent intent = new Intent(mActivity, PhotoPickerActivity.class);
        if (QuestionType.isPicture(question)) {
            intent.putStringArrayListExtra(PhotoPickerActivity.EXTRA_SELECTED, paths);
        }
        mActivity.startActivityForResult(intent, REQUEST_PICK_PICTURE);
    }

    /**
     * Deletes nothing until the user confirms. A question with no stored answered row has nothing
     * to delete, but the list is rebound either way.
     */
    private void deletePicture(final Question question, final String path) {
        new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("删除这张图片？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnsweredQuestion answeredQuestion = getAnsweredQuestion(question);
                        if (answeredQuestion != null) {
                            mDBUtil.deletePictureAnswer(answeredQuestion, path);
                        }
                        notifyDataSetChanged();
                    }
                }).show();
    }

    private AnsweredQuestion getAnsweredQuestion(Question question) {
        // The answered survey is looked up lazily and kept once found. While it does not exist,
        // the lookup is repeated on every call instead of the absence being cached, and once kept
        // it is never looked up again.
        if (mAnsweredSurvey == null) {
            mAnsweredSurvey = mDBUtil.getAnsweredSurveysBySDD(mSampleDataDistribution);
            if (mAnsweredSurvey == null) {
                return null;
            }
        }
        return mDBUtil.getAnsweredQuestion(question.getQuestionid(), mAnsweredSurvey);
    }

    /**
     * The question's stored answers, or null while it has none.
     */
    private List<Answer> getAnswers(Question question) {
        return mDBUtil.getAnswersFromDB(getAnsweredQuestion(question));
    }

    /**
     * Returns false when there are no answers at all; answers that carry an image never count, and
     * an option without an id is never chosen.
     */
    private static boolean isChosen(Option option, List<Answer> answers) {
        if (answers == null) {
            return false;
        }
        for (Answer answer : answers) {
            if (answer.getImgSrc() == null && option.getOptionid() != null
                    && option.getOptionid().equals(answer.getOptionid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The pictures in the order HorizontalListViewAdapter shows them: the local file, or the
     * uploaded address when there is none.
     */
    private static ArrayList<String> getPicturePaths(List<Answer> answers) {
        // Each answer contributes at most one entry: its image source if that is set, otherwise
        // its image path; answers with neither are skipped.
        ArrayList<String> paths = new ArrayList<>();
        if (answers != null) {
            for (Answer answer : answers) {
                if (answer.getImgSrc() != null) {
                    paths.add(answer.getImgSrc());
                } else if (answer.getImgPath() != null) {
                    paths.add(answer.getImgPath());
                }
            }
        }
        return paths;
    }

    /**
     * Looks each child view up once per inflated row, so every bind reuses them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvDescribe;
        final LinearLayout llOptions;
        final MyGridView gvPictures;

        ViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tv_question_title);
            tvDescribe = (TextView) view.findViewById(R.id.tv_question_describe);
            llOptions = (LinearLayout) view.findViewById(R.id.ll_question_options);
            gvPictures = (MyGridView) view.findViewById(R.id.gv_question_pictures);
        }
    }
}
