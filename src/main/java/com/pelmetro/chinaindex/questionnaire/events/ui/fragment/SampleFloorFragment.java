/*
 * Shows a grid of buildings for one survey and property, each cell labelled with its land and
 * floor number and with the sample count that the database returns for it. onCreateView reads the
 * survey, property name and building list from the arguments. hasMainSamples then queries the
 * database once per building and stores the result in mainSampleMap by list index. The adapter is
 * installed only when at least one building has parent extracted samples; otherwise the empty hint
 * is shown. Cells without such samples are grayed, and tapping a cell opens the sample list for
 * that building, with the grid redrawn on return.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.fragment;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.FloorCountData;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SampleFloorListActivity;
import com.pelmetro.chinaindex.questionnaire.utils.L;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SampleFloorFragment extends BaseFragment {

    private static final String TAG = SampleFloorFragment.class.getSimpleName();

    public static final String SURVEY_INFO = "surveyInfo";
    public static final String FLOOR_NUMBER = "floorNumber";
    public static final String PROPERTY_NAME = "propertyName";
    public static final String CITY = "city";
    public static final String LAND = "land";
    /**
     * Request code passed when opening SampleFloorListActivity. onActivityResult does not check it
     * and refreshes the grid for any result.
     */
    private static final int REQUEST_SAMPLE_LIST = 100;

    /**
     * Building list from the arguments. Its indices are both the grid positions and the keys of
     * mainSampleMap, so the two must stay aligned.
     */
    List<FloorCountData> floorCountDatas;

    private SurveyInfo mSurveyInfo;

    private String propertyName;

    private GridViewAdapter grideAdapter;

    private ColorMatrixColorFilter grayColorFilter;

    private GridView mGridView;

    private ImageView ivEmptyHint;

    /**
     * Filled in list order by hasMainSamples and read by getView for each position, so every
     * position in floorCountDatas needs an entry before the grid draws.
     */
    private LinkedHashMap<Integer, Boolean> mainSampleMap = new LinkedHashMap<>(); // 记录各个楼栋（楼层）是否有主样本，没有主样本的条目会变灰

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 返回后刷新界面
        super.onActivityResult(requestCode, resultCode, data);
        // Redrawing reruns getView, so each cell's count is queried again. mainSampleMap is not
        // recomputed here, so the gray state keeps the values from onCreateView.
        grideAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sample_fragment_item, container,
                false);
        Bundle bundle = getArguments();
        // The survey and property name arrive under the public key constants. The building list is
        // read under the literal key "floorCountDatas".
        mSurveyInfo = (SurveyInfo) bundle.getSerializable(SURVEY_INFO);
        propertyName = bundle.getString(PROPERTY_NAME);
        floorCountDatas = (ArrayList<FloorCountData>) bundle
                .getSerializable("floorCountDatas");
        mGridView = (GridView) view.findViewById(R.id.gridView);

        ivEmptyHint = (ImageView) view.findViewById(R.id.ivEmptyHint);

        // Must come after mGridView and ivEmptyHint are found, because it either sets the grid
        // adapter or shows the hint.
        hasMainSamples(); //判断有没有显示界面
        return view;
    }


    private void hasMainSamples(){

        // 遍历楼列表，通过查询数据库确定楼栋是否有主样本
        boolean hasMainSample = true;
        for (int i = 0;i < floorCountDatas.size();i++) {
            String landValue = floorCountDatas.get(i).getLand().equals("") ? "" : floorCountDatas.get(i).getLand();
            // Only the size of the parent extracted sample list is used; zero means the building
            // counts as having no main sample.
            int resultSize = DBUtil.getInstance(getActivity()).getParentExtractedSampleDatas(mSurveyInfo.getId().longValue(), propertyName, floorCountDatas.get(i).getFloorNumber(), landValue).size();

            hasMainSample = resultSize == 0 ? false : true;

            mainSampleMap.put(i, hasMainSample);
        }

        // Reset so that the loop below computes "any building has a main sample"; after the first
        // loop the flag holds only the last building's result.
        hasMainSample = false;

        for(Integer key : mainSampleMap.keySet()){
            if(mainSampleMap.get(key)){
                hasMainSample = true;   //只要有一个为true
                break;
            }
        }

        // When no building qualifies, neither the adapter nor the click listener is set, so the
        // grid stays empty and only the hint shows.
        if(hasMainSample){
            grideAdapter = new GridViewAdapter();
            mGridView.setAdapter(grideAdapter);
            mGridView.setOnItemClickListener(new MyGridItemClickListener());
        }else{
            ivEmptyHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ColorMatrix cmMatrix = new ColorMatrix();
        cmMatrix.setSaturation(0);
        // Saturation 0 turns every color into its gray equivalent. getView applies this filter to
        // cells whose building has no main sample, and it runs after onCreateView has set the
        // adapter.
        grayColorFilter = new ColorMatrixColorFilter(cmMatrix);

    }

    /**
     * Draws one cell per building. getItem and getItemId return placeholders, so the click
     * listener reads floorCountDatas directly by position.
     */
    private class GridViewAdapter extends BaseAdapter {

        /**
         * Chooses which of the two icon patterns the current row of four uses.
         */
        private boolean isOdd;

        /**
         * Position of the first cell in the current row of four. The icon choice compares each
         * position against it.
         */
        private int basePosition;

        @Override
        public int getCount() {
            return floorCountDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new cell inflates grid_item and caches its child views in a ViewHolder tag. A
            // recycled cell reuses that holder and skips the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.floorRl = (RelativeLayout) convertView.findViewById(R.id.floorRl);
                viewHolder.count = (TextView) convertView.findViewById(R.id.count);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Both fields change only when a position divisible by 4 is drawn; other positions use
            // the values left by the most recent such call. Even rows (position / 4 even) get
            // icons 01, 02, 03, 01 and odd rows get 02, 01, 02, 03. For example, position 5 is in
            // row 1 (odd) with base 4, so 5 = base + 1 gives icon 01.
            if (position % 4 == 0) {     //处理图片
                basePosition = position;
                if ((position / 4) % 2 == 0) {
                    isOdd = false;
                } else {
                    isOdd = true;
                }
            }
            if (isOdd) {
                if (position == basePosition) {
                    viewHolder.imageView.setImageResource(R.mipmap.icon_buildlist_02);
                } else if (position == basePosition + 1) {
                    viewHolder.imageView.setImageResource(R.mipmap.icon_buildlist_01);
                } else if (position == basePosition + 2) {
                    viewHolder.imageView.setImageResource(R.mipmap.icon_buildlist_02);
                } else if (position == basePosition + 3) {
                    viewHolder.imageView.setImageResource(R.mipmap.icon_buildlist_03);
                }
            } else {
                if (position == basePosition) {
                    viewHolder.imageView
                            .setImageResource(R.mipmap.icon_buildlist_01);
                } else if (position == basePosition + 1) {
                    viewHolder.imageView
                            .setImageResource(R.mipmap.icon_buildlist_02);
                } else if (position == basePosition + 2) {
                    viewHolder.imageView
                            .setImageResource(R.mipmap.icon_buildlist_03);
                } else if (position == basePosition + 3) {
                    viewHolder.imageView
                            .setImageResource(R.mipmap.icon_buildlist_01);
                }
            }

            L.i(TAG,position+"");
            // The label adds the suffix "号楼" only when the floor number lacks it and prefixes a
            // non-empty land with a dash. For example, land "A" and floor "3" give "A-3号楼", and an
            // empty land with floor "3号楼" gives "3号楼".
            boolean contains = floorCountDatas.get(position).getFloorNumber().contains("号楼");
            String floorNumber = floorCountDatas.get(position).getFloorNumber();
            String land = floorCountDatas.get(position).getLand().equals("") ? "" :floorCountDatas.get(position).getLand();

            //查询楼栋已抽取到的样本数量
            String count = DBUtil.getInstance(getContext()).getNotHideExtractedSampleDatas(mSurveyInfo.getId(), propertyName, floorNumber, land);
            String landName = land.equals("")?"":land + "-";
            viewHolder.textView.setText(landName + ( contains ? floorCountDatas.get(position).getFloorNumber() : floorCountDatas.get(position).getFloorNumber() + "号楼"));
            viewHolder.count.setText(count);

            // The else branch clears the filter because a recycled view may still carry the gray
            // filter from the position it showed before.
            if (!mainSampleMap.get(position)){ //当相应的位置没有主样本时变灰
                viewHolder.imageView.setColorFilter(grayColorFilter);
            }else {
                viewHolder.imageView.setColorFilter(null);
            }

            return convertView;
        }

        private class ViewHolder{

            public RelativeLayout floorRl;
            public TextView count;
            public ImageView imageView;
            public TextView textView;

        }
    }

    private class MyGridItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                final int position, long id) {
            // Passes the tapped building's floor number and land, plus the property name and
            // survey, to the list screen under this class's key constants.
            Intent intent = new Intent(getActivity(),
                    SampleFloorListActivity.class);
            intent.putExtra(FLOOR_NUMBER, floorCountDatas.get(position)
                    .getFloorNumber());
            intent.putExtra(LAND, floorCountDatas.get(position)
                    .getLand());
            intent.putExtra(PROPERTY_NAME, propertyName);
            intent.putExtra(SURVEY_INFO, mSurveyInfo);
            // Starting for a result makes onActivityResult run on return, which redraws the cell
            // counts.
            startActivityForResult(intent, REQUEST_SAMPLE_LIST);
        }

    }
}
