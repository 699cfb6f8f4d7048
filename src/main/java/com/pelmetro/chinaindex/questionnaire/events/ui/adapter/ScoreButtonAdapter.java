/*
 * Shows a list of score buttons built from Score entries, each sized to a third of the screen
 * width and 45 dp high. Binding colours the label and background from score.isClick and hides the
 * button when score.visible is false. Taps are forwarded by position to the listener given to
 * setOnScoreButtonClickListener, which has to be set before any tap. Each position gets its own
 * view type, and the score area is hidden on the first item.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.Score;
import com.pelmetro.chinaindex.questionnaire.utils.DensityUtils;

import java.util.ArrayList;

public class ScoreButtonAdapter extends RecyclerView.Adapter<ScoreButtonAdapter.MyViewHolder> {
    private final LayoutInflater inflater;
    private final ArrayList<Score> mItemDatas;
    private final Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public void setOnScoreButtonClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private final int mWidth;

    public ScoreButtonAdapter(Context context, ArrayList<Score> scores) {
        this.mContext = context;
        this.mItemDatas = scores;
        inflater = LayoutInflater.from(context);
        // The screen width is read once here, and the cast means the context passed in must be an
        // Activity.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWidth = dm.widthPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_button_score, parent,false);
        // The width is a third of the screen in pixels, so three buttons fill one row; the 45 dp
        // height is converted to pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidth / 3, DensityUtils.dip2px(mContext, 45));
        view.setLayoutParams(lp);
        // The view type equals the position (see getItemViewType), so only the item at position 0
        // has its score area hidden.
        if(viewType == 0){
            view.findViewById(R.id.ll_score).setVisibility(View.GONE);
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Score score = mItemDatas.get(position);
        holder.tv_buttonName.setText(score.name);
        holder.tv_buttonName.setTextColor(score.isClick ? mContext.getResources().getColor(R.color.text_blue) : mContext.getResources().getColor(R.color.text_gray));
        holder.tv_score.setText(score.showScore);
        holder.ll_scorebutton.setBackgroundResource(score.isClick ? R.drawable.selector_duankou_buttons_pre : R.drawable.selector_duankou_buttons);
        holder.ll_scorebutton.setVisibility(score.visible ? View.VISIBLE : View.GONE);
        // The listener receives the position captured when this holder was bound.
        holder.ll_scorebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItemDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every item its own view type, so holders are never shared
        // between positions, and type 0 always means the first item.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_buttonName;
        private final TextView tv_score;
        private final LinearLayout ll_scorebutton;
        private final LinearLayout ll_score;

        public MyViewHolder(View view) {
            super(view);
            tv_buttonName = (TextView) view.findViewById(R.id.tv_buttonName);
            tv_score = (TextView) view.findViewById(R.id.tv_score);
            ll_scorebutton = (LinearLayout) view.findViewById(R.id.ll_scorebutton);
            ll_score = (LinearLayout) view.findViewById(R.id.ll_score);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
