/*
 * Shows each template's thumbnail and name and tracks one selected position, marking that row's
 * item view as selected when it is bound.
 */
package com.solvivo.library.imageshare;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 模板列表：显示模板缩略图和名称，标出当前选中的模板
 */
public class TemplateRecyclerAdapter extends BaseRecyclerAdapter<TemplateItemList.TemplateItem> {

    // 默认选中第一个模板，与 ImageShareActivity 默认的图片文件名（"_1.jpg"）一致
    private int selectedPosition = 0;

    public TemplateRecyclerAdapter(List<TemplateItemList.TemplateItem> data) {
        super(data);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.is_item_template;
    }

    @Override
    protected void bindData(ViewHolder holder, int position, TemplateItemList.TemplateItem item) {
        TextView tvName = holder.getView(R.id.tv_template_name);
        ImageView ivIcon = holder.getView(R.id.iv_template_icon);
        tvName.setText(item.name);
        // The default template drawable is shown while the thumbnail loads and also when loading
        // fails.
        Glide.with(holder.itemView.getContext()).load(item.icon).placeholder(R.drawable.is_ic_template)
                .error(R.drawable.is_ic_template).into(ivIcon);
        // Every row is set explicitly, selected or not, because a recycled view keeps the selected
        // state of its previous item.
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    protected void onItemClick(View view, int position) {
        selectedPosition = position;
        // Rebinds every row, so the old selection is cleared and the new one is marked before the
        // listener hears of the click.
        notifyDataSetChanged();
        super.onItemClick(view, position);
    }
}
