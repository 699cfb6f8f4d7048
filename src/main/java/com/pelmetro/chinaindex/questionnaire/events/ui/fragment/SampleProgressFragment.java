/*
 * Loads sample-management progress for one survey through the app repository and shows it as a
 * list, plus total, completed and remaining counts. onCreate reads the SurveyInfo from the
 * arguments, and onCreateView finds the views. onActivityCreated then calls getData, so the
 * callbacks always find the views already bound. The summary panel is made visible only when a
 * response with progress rows arrives; a failure or an empty result shows the empty hint instead.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.entity.ProgressDatas;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.ProgressAdapter;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;

public class SampleProgressFragment extends BaseFragment{

    private SurveyInfo mSurveyInfo;

    private RelativeLayout relativeLayout;

    private ListView lvProgress;

    private ImageView ivEmptyHint;

    private TextView tvTotalCount;

    private TextView tvExecuteCount;

    private TextView tvRemainCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The survey is expected under the key "Extra_Info". Its survey id is the only value
        // getData sends to the repository.
        mSurveyInfo = (SurveyInfo) bundle.getSerializable("Extra_Info");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sample_progress_fragment_item, container, false);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        lvProgress = (ListView) view.findViewById(R.id.lvProgress);
        ivEmptyHint = (ImageView) view.findViewById(R.id.ivEmptyHint);

        tvTotalCount = (TextView) view.findViewById(R.id.totalCount);
        tvExecuteCount = (TextView) view.findViewById(R.id.executeCount);
        tvRemainCount = (TextView) view.findViewById(R.id.remainCount);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetching here, after onCreateView, ensures that the callback's view fields are set.
        getData();
    }


    private void getData(){
        SimpleAppLike.getRepository().getSampleManagement(getActivity(), mSurveyInfo.getSurveyid(), new Repository.Callback<ProgressDatas>() {
            @Override
            public void success(ProgressDatas datas) {
                // On the code "001", the server's error text is shown as a toast and the views are
                // left unchanged.
                if (datas.getSuccess().equals("001")){
                    ToastUtil.showShort(getActivity(),datas.getError());
                    return;
                }
                // On the code "000" with no rows in progressData2, only the empty hint is shown.
                if (datas.getSuccess().equals("000")
                        && (null == datas || datas.getProgressDatas().getProgressData2().size() == 0)){
                    ivEmptyHint.setVisibility(View.VISIBLE);
                    return;
                }

                //有数据隐藏提示文字
                ivEmptyHint.setVisibility(View.GONE);

                relativeLayout.setVisibility(View.VISIBLE);

                // The adapter receives the whole response together with the survey and builds the
                // list rows from it.
                lvProgress.setAdapter(new ProgressAdapter(getActivity(),mSurveyInfo,datas));

                // The three summary lines all come from the first element of progressData1.
                tvTotalCount.setText("样本总量："+datas.getProgressDatas().getProgressData1().get(0).getTotalCount());
                tvExecuteCount.setText("执行总量："+datas.getProgressDatas().getProgressData1().get(0).getCompleteCount());
                tvRemainCount.setText("剩余："+datas.getProgressDatas().getProgressData1().get(0).getUnfinishCount());
            }

            @Override
            public void failure(String message) {
                // On a network or repository failure, the empty hint and the message are shown and
                // the list is not touched.
                ivEmptyHint.setVisibility(View.VISIBLE);
                ToastUtil.showShort(getActivity(),message);
            }
        });
    }
}
