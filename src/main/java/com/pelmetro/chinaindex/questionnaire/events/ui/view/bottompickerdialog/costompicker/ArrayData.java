/*
 * One column of picker values; a null list becomes empty, while a given list is kept as it is, so
 * later changes to it show up in the column.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.view.bottompickerdialog.costompicker;

import java.util.ArrayList;
import java.util.List;

/**
 * CustomPickerDialog 的一列数据，每项以 toString() 显示
 */
public class ArrayData {

    private final List<String> data;

    public ArrayData(ArrayList<String> data) {
        this.data = data == null ? new ArrayList<String>() : data;
    }

    public List<String> getData() {
        return data;
    }
}
