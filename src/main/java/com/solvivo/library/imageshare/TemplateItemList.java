/*
 * Plain data shape of a template list: public fields with no logic.
 */
package com.solvivo.library.imageshare;

import java.util.List;

/**
 * 模板地址返回的模板列表（JSON 的键即字段名）：{"result":[{"name":..,"icon":..}]}
 */
public class TemplateItemList {

    public List<TemplateItem> result;

    public static class TemplateItem {
        public String name;//模板名称
        public String icon;//模板缩略图地址
    }
}
