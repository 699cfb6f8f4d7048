/*
 * Binds each extracted sample to a list row that shows a room label, either the answer and sign-in
 * buttons or a status text, and a tip icon. setData swaps in a whole new list and refreshes.
 * getView reuses a row holder, rewires its click handlers and resets every view from the item,
 * because rows are recycled. Tapping a row whose research status is not "0" swaps its buttons and
 * status text in place without touching the data. The two buttons pass the item to listeners given
 * through the setters.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.GotoSurveyActivityListener;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.ShowDialogListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EnableSampleAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 before setData; setData keeps the caller's list itself
     * rather than copying it.
     */
    private List<ExtractedSampleData> datas = new ArrayList<>();

    private ShowDialogListener showDialogListener; //签到对话框监听器

    private GotoSurveyActivityListener gotoSurveyActivityListener; //点击问卷按钮监听器

    private final LinkedHashMap<String,String> researchStatusMaps;

    public EnableSampleAdapter(LinkedHashMap<String,String> researchStatusMaps) {
        this.researchStatusMaps = researchStatusMaps;
    }

    public void setData(List<ExtractedSampleData> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public ExtractedSampleData getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder; //必须final，否则报错
        final ExtractedSampleData extractedSampleData = datas.get(position);
        // Only a fresh row inflates the layout and looks up its views; a recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.enable_sample_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.reLayout = (RelativeLayout) convertView.findViewById(R.id.reLayout);
            viewHolder.tvRoomNum = (TextView) convertView.findViewById(R.id.tvRoomNum);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.tvSign = (TextView) convertView.findViewById(R.id.tvSign);
            viewHolder.btnAnswer = (Button) convertView.findViewById(R.id.btnAnswer);
            viewHolder.btnSign = (Button) convertView.findViewById(R.id.btnSign);
            viewHolder.icon_tip = (ImageView) convertView.findViewById(R.id.icon_tip);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Handlers are set again on every bind so that a recycled row acts on its current position
        // and holder, not the one it was built for.
        viewHolder.reLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!datas.get(position).getResearchstatus().equals("0")){
                    // The answer button's visibility serves as the toggle state: if it is shown,
                    // hide both buttons and show the status text, otherwise the reverse.
                    boolean isVisible = viewHolder.btnAnswer.getVisibility() == View.VISIBLE;
                    viewHolder.btnAnswer.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                    viewHolder.btnSign.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                    viewHolder.tvSign.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                    if (datas.get(position).getResearchstatus().equals("7")){ //状态为7时随状态文字一起显示时间
                        viewHolder.tvTime.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });

        viewHolder.btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the current item to the dialog listener with null as the second argument.
                showDialogListener.showDialog(datas.get(position), null);
            }
        });

        viewHolder.btnAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               gotoSurveyActivityListener.gotoSurveyActivity(extractedSampleData);
            }
        });

        // The background is set before the visibility branch so it is already right whenever the
        // button is later shown, including through the row toggle.
        showBtnAnswerBack(extractedSampleData,viewHolder.btnAnswer);

        // Every visibility is set in both branches because a recycled row may carry state from
        // another item or an earlier toggle; status "0" shows the buttons, and any other status
        // shows its mapped text instead.
        if (datas.get(position).getResearchstatus().equals("0")) {
            viewHolder.btnAnswer.setVisibility(View.VISIBLE);
            viewHolder.btnSign.setVisibility(View.VISIBLE);
            viewHolder.tvSign.setVisibility(View.GONE);
            viewHolder.tvTime.setVisibility(View.GONE);
        } else {
            viewHolder.btnAnswer.setVisibility(View.GONE);
            viewHolder.btnSign.setVisibility(View.GONE);
            viewHolder.tvSign.setVisibility(View.VISIBLE);
            viewHolder.tvSign.setText(researchStatusMaps.get(datas.get(position).getResearchstatus()));
            if (datas.get(position).getResearchstatus().equals("7")){ //状态为7时显示下次回访时间
                viewHolder.tvTime.setVisibility(View.VISIBLE);
                viewHolder.tvTime.setText(datas.get(position).getNextvisittime());
            } else {
                viewHolder.tvTime.setVisibility(View.GONE);
            }
        }

        // Builds land-floor-unit-room(owner), dropping an empty land prefix or owner suffix; e.g.
        // land "A", floor "3", unit "2", room "101", owner "B" gives "A-3-2-101(B)", and with both
        // empty "3-2-101".
        String temName = "";
        if (datas.get(position).getOwnertype().equals("")){
            temName = "";
        }else {
            temName = "(" + datas.get(position).getOwnertype() + ")";
        }
        String temLand = "";
        if (datas.get(position).getLand().equals("")){
            temLand = "";
        }else {
            temLand = datas.get(position).getLand() + "-";
        }
        viewHolder.tvRoomNum.setText(temLand + datas.get(position).getFloornumber() + "-" +
                datas.get(position).getUnit() + "-" + datas.get(position).getRoomnumber() + temName);

        // Shown only when tagvalue is "1", the status is not "0" and submmittag is "0"; any other
        // mix hides it, which also clears it on a recycled row.
        viewHolder.icon_tip.setVisibility((datas.get(position).getTagvalue().equals("1")) &&
                                                  (!datas.get(position).getResearchstatus().equals("0")) &&
                                                  (datas.get(position).getSubmmittag().equals("0")) ?
                                                  View.VISIBLE : View.GONE);

        return convertView;
    }

    public void setShowDialogListener(ShowDialogListener showDialogListener) {
        this.showDialogListener = showDialogListener;
    }

    public void setGotoSurveyActivityListener(GotoSurveyActivityListener gotoSurveyActivityListener){
        this.gotoSurveyActivityListener = gotoSurveyActivityListener;
    }

    //按是否已有答卷设置答题按钮背景
    private void showBtnAnswerBack(ExtractedSampleData extractedSampleData,Button button){
        if(extractedSampleData.getAnsweredSurvey() != null){
            button.setBackgroundResource(R.drawable.btn_answer_again_selecter);
        } else {
            button.setBackgroundResource(R.drawable.btn_answer_selecter);
        }
    }

    /**
     * Kept in the row's tag so later binds skip the findViewById lookups.
     */
    private class ViewHolder {
        RelativeLayout reLayout;
        TextView tvRoomNum;
        TextView tvTime;
        TextView tvSign;
        Button btnAnswer;
        Button btnSign;
        ImageView icon_tip;
    }
}
