/*
 * Fetches every uploaded sample of a survey and shows them in an expandable list grouped by login
 * id, with every group expanded. onCreate reads the survey from the arguments, and
 * onActivityCreated starts the fetch once the views exist. In the success callback, groupItems
 * receives each login id once in first-seen order. uploadSampleMap then maps each id to its
 * samples sorted by their natural order. Both collections go to SampleQualityAdapter. An empty
 * sample list or any code other than "001" or "000" hides the list and shows the empty hint.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.entity.UploadSample;
import com.pelmetro.chinaindex.questionnaire.events.entity.UploadSamples;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.SampleQualityAdapter;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SampleQualityFragment extends BaseFragment {

    private static final String TAG = SampleQualityFragment.class.getSimpleName();

    public static final String VISITOR = "visitor";
    public static final String SAMPLE = "sampleId";

    private ExpandableListView expandableListView;

    /**
     * A LinkedHashMap keeps groups in insertion order, which matches the order of groupItems.
     */
    private HashMap<String, List<UploadSample>> uploadSampleMap = new LinkedHashMap<>();
    private List<String> groupItems = new ArrayList<>();

    private SurveyInfo mSurveyInfo;

    private int position;

    private ImageView ivEmptyHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mSurveyInfo = (SurveyInfo) bundle.getSerializable("Extra_Info");
        position = bundle.getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sample_quality_fragment_item, container, false);
        expandableListView = (ExpandableListView) view.findViewById(R.id.sampleMagageExpandList);
        ivEmptyHint = (ImageView) view.findViewById(R.id.ivEmptyHint);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getUploadSample(mSurveyInfo.getSurveyid());
    }

    public void getUploadSample(String surveyId){
        SimpleAppLike.getRepository().getAllSamples(getActivity(),surveyId,new Repository.Callback<UploadSamples>() {
            @Override
            public void success(UploadSamples uploadSamples) {
                Log.i(TAG,uploadSamples.toString());
                // On "001", only the error toast is shown; the list and hint keep their current
                // visibility.
                if (uploadSamples.getSuccess().equals("001")){
                    ToastUtil.showShort(getActivity(),uploadSamples.getError());
                }else if (uploadSamples.getSuccess().equals("000")){
                    if (uploadSamples.getUploadSamples().size() == 0)
                    {
                        setEmptyTip();
                    }else {
                        // Collects distinct login ids in first-seen order. For example, samples
                        // with ids a, b, a give groups [a, b].
                        for (UploadSample uploadSample : uploadSamples.getUploadSamples())
                        {
                            if (!groupItems.contains(uploadSample.getLoginId())){
                                groupItems.add(uploadSample.getLoginId());
                            }
                        }

                        // Each group scans the whole sample list and keeps the matching entries.
                        // In the example above, group a gets two samples and b gets one.
                        for (String loginId : groupItems)
                        {
                            List<UploadSample> uploadSamples1 = new ArrayList<UploadSample>();
                            for (UploadSample uploadSample : uploadSamples.getUploadSamples()){
                                if (uploadSample.getLoginId().equals(loginId))
                                {
                                    uploadSamples1.add(uploadSample);
                                }
                            }
                            // Collections.sort uses UploadSample's own comparison, so the order
                            // within a group follows its compareTo.
                            Collections.sort(uploadSamples1);
                            uploadSampleMap.put(loginId,uploadSamples1);
                        }

                        SampleQualityAdapter adapter = new SampleQualityAdapter(
                                getActivity(), uploadSampleMap, groupItems,mSurveyInfo);
                        expandableListView.setAdapter(adapter);
                        // Expands every group so that all samples are visible without tapping the
                        // headers.
                        for(int i = 0; i < adapter.getGroupCount();i++){
                            expandableListView.expandGroup(i); //展开组下面的子条目
                        }
                    }
                }else {
                    setEmptyTip();
                }
            }

            @Override
            public void failure(String message) {
                // The toast is shown only while the host activity exists and is not finishing,
                // because the callback may arrive after the screen has closed.
                if (SampleQualityFragment.this.getActivity() != null && !SampleQualityFragment.this.getActivity().isFinishing()) {
                    ToastUtil.showShort(getActivity(),message);
                }
            }
        });
    }

    /**
     * Hides the list and shows the hint image in its place.
     */
    private void setEmptyTip(){
        expandableListView.setVisibility(View.GONE);
        ivEmptyHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
