/*
 * Shows a grade question as a score seek bar and turns the bar's position into selected options.
 * initData reads the question's options and score type, picks the divisor that maps bar progress
 * to a score, restores the bar from an option already selected, and installs a listener that snaps
 * the bar and reselects an option when a drag ends. getChoicedOptions then hands the flagged
 * options to the base fragment's handleNext.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.fragment.question;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.ScoreSeekBar;
import com.pelmetro.chinaindex.questionnaire.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class GradeQuestionFragment extends ListQuestionBaseFragment {

    private ScoreSeekBar scoreBar;
    private TextView gradeTitle;
    private List<Option> gradeOptions;
    /**
     * Progress units per score step, set in initData: 20 for score type "5" and 10 for score type
     * "10", so progress divided by it gives the score.
     */
    private int divisor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Does not call the parent's initViews, so the inherited list view is never bound for this
     * fragment.
     */
    @Override
    protected void initViews(View view) {
        // getLayout returns the same fragment_question layout the list-based fragments use, so
        // this fragment shows its own grade block here.
        RelativeLayout relativeLayout = view.findViewById(R.id.grade_question_layout);
        relativeLayout.setVisibility(View.VISIBLE);
        scoreBar = view.findViewById(R.id.score_bar);
        // initData uses scoreBar, so it must run after the bar has been looked up.
        initData();
    }

    private void initData() {
        // getChoicedOptions later reads the selection flags on this same list.
        gradeOptions = mCQuestion.getOptions();
        if (mCQuestion.getScoretype().equals("5")) {
            // The scale the bar draws its score with.
            scoreBar.scoreType = 5;
            // Example: on the 5-point scale, progress 60 / 20 gives score 3; on the 10-point
            // scale, progress 70 / 10 gives score 7.
            divisor = 20;
        } else if (mCQuestion.getScoretype().equals("10")) {
            scoreBar.scoreType = 10;
            divisor = 10;
        }
        scoreBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                scoreBar.setDefaultAnswer("不知道");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps progress to a whole step first, so the division below gives an exact
                // score.
                if (mCQuestion.getScoretype().equals("5")) {
                    setFiveScale();
                } else if (mCQuestion.getScoretype().equals("10")) {
                    setTenScale();
                }
                // Clears every flag first, so a selection from an earlier drag does not linger.
                for (Option option : gradeOptions) {
                    option.setSelected(false);
                }
                for (Option option : gradeOptions) {
                    // Progress 0 gives score "0" on either scale, which selects the option scored
                    // "99" as well as any option scored "0".
                    if (String.valueOf(seekBar.getProgress() / divisor).equals("0") && option.getScore().equals("99")) {
                        option.setSelected(true);
                        option.setAddtime(DateUtil.getCurrentDate());
                    }
                    // Example: progress 80 on the 5-point scale gives 80 / 20 = 4 and selects the
                    // option whose score is "4", stamping it with the current time.
                    if (String.valueOf(seekBar.getProgress() / divisor).equals(option.getScore())) {
                        option.setSelected(true);
                        option.setAddtime(DateUtil.getCurrentDate());
                    }
                }
            }
        });
        // Restores an earlier answer. A selected "99" option puts the bar at 0. Any other selected
        // option puts it at score times divisor: score 3 on the 5-point scale gives progress 60.
        for (Option option : gradeOptions) {
            if (option.getSelected()) {
                if (option.getScore().equals("99")) {
                    scoreBar.setProgress(0);
                    scoreBar.setDefaultAnswer("不知道");
                } else {
                    scoreBar.setProgress(Integer.valueOf(option.getScore()) * divisor);
                }
            }
        }
    }

    /**
     * Rounds progress up to the next multiple of 20: 35 becomes 40, 81 becomes 100, and 0 stays 0.
     * Values above 100 match no branch and are left unchanged.
     */
    private void setFiveScale() {
        double progress = scoreBar.getProgress();

        if (progress == 0) {
            scoreBar.setProgress(0);
        } else if (0 < progress && progress <= 20) {
            scoreBar.setProgress(20);
        } else if (20 < progress && progress <= 40) {
            scoreBar.setProgress(40);
        } else if (40 < progress && progress <= 60) {
            scoreBar.setProgress(60);
        } else if (60 < progress && progress <= 80) {
            scoreBar.setProgress(80);
        } else if (80 < progress && progress <= 100) {
            scoreBar.setProgress(100);
        }
    }

    /**
     * Rounds down rather than up, unlike the 5-point scale: progress 47 becomes 40 and 9 becomes
     * 0.
     */
    private void setTenScale() {
        double progress = scoreBar.getProgress();
        scoreBar.setProgress((int) Math.floor(progress / 10) * 10);
    }

    @Override
    protected List<Option> getChoicedOptions() {
        // Builds the result from the option flags rather than from an adapter, so it is never
        // null; it is empty when nothing is selected.
        List<Option> result = new ArrayList<>();

        for (Option option : gradeOptions) {
            if (option.getSelected()) {
                result.add(option);
            }
        }
        return result;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_question;
    }
}
