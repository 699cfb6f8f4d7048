/*
 * Callback that asks its implementer to show a dialog for one ExtractedSampleData together with
 * its list.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.activity;

import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;

import java.util.List;

public interface ShowDialogListener {
    void showDialog(ExtractedSampleData sampleData, List<ExtractedSampleData> sampleDatas);
}
