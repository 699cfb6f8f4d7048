package com.pelmetro.chinaindex.questionnaire.events.ui.activity;

import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;

/**
 * Callback of the answer button of a sample row: opens the questionnaire for that sample.
 */
public interface GotoSurveyActivityListener {
    void gotoSurveyActivity(ExtractedSampleData sampleData);
}
