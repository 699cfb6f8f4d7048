package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.widget.BaseAdapter;

import com.pelmetro.chinaindex.questionnaire.events.entity.Option;

/**
 * 选项列表适配器的基类：OptionAction 通过它取某行的选项并记录选择
 */
public abstract class CommonAdapter extends BaseAdapter {

    /**
     * 第 position 行对应的选项
     */
    public abstract Option getOption(int position);

    /**
     * 选中第 position 行的选项并刷新列表
     */
    public abstract void addChoicedOption(int position);
}
