/*
 * Prepares sample lists for display. insertTagsWithConditions marks which target samples are
 * hidden, using their sample ids and research statuses looked up through DBUtil. groupSamples then
 * buckets samples under their group and drops hidden groups. The status helpers compare a sample's
 * research status against three statuses looked up by description. groupSamples reuses one static
 * map, so each call replaces what an earlier call returned.
 */
package com.pelmetro.chinaindex.questionnaire.events.action;

import android.content.Context;

import com.pelmetro.chinaindex.questionnaire.SampleApplicationContext;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SampleFloorListActivity;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import datetime.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class SamplesAction {
    
    private static final String TAG = SampleFloorListActivity.class.getSimpleName();
    
    /**
     * Shared result of groupSamples; it is cleared on each call, so every caller holds the same
     * instance, whose contents change with the next call.
     */
    private static LinkedHashMap<ExtractedSampleData, List<ExtractedSampleData>> sampleMaps = new LinkedHashMap<>();
    public SamplesAction(){}
    
    /**
     * 标注样本状态显示表中配置需要隐藏的数据
     */
    public static List<ExtractedSampleData> insertTagsWithConditions(List<ExtractedSampleData> samples, Context activity) {
        // Resolved once per call and passed to each status check.
        String nobodyHomeStatus = DBUtil.getInstance(activity).getResearchStatusByDescription("无人在家");
        String notStartedStatus = DBUtil.getInstance(activity).getResearchStatusByDescription("未开始");
        String revisitStatus = DBUtil.getInstance(activity).getResearchStatusByDescription("再次约访");
        for(ExtractedSampleData sample : samples){
            if(sample.getStargetsample().equals("1")){
                sample.setHide("0");
                if(!sample.getSampleid().equals("0") || (sample.getSampleid().equals("0") && hasAnySampleId(sample.getChildrens()))){
                    sample.setHide("1");
                }
                // A sample is also hidden when it and every child have a listed status other than
                // the three looked up above. With no children allExcludeStatus is true, so the sample's
                // own status decides.
                if(excludeStatus(sample ,nobodyHomeStatus ,notStartedStatus ,revisitStatus) && allExcludeStatus(sample.getChildrens() ,nobodyHomeStatus ,notStartedStatus ,revisitStatus)){
                    sample.setHide("1");
                }
            }
        }
        return samples;
    }


    /**
     * True when any sample's id differs from "0"; false for an empty list.
     */
    public static boolean hasAnySampleId(List<ExtractedSampleData> samples){
        boolean ret = false;
        for(ExtractedSampleData sample : samples){
            if(!sample.getSampleid().equals("0")){
                ret = true;
            }
        }
        return ret;
    }


    /**
     * True when every sample passes excludeStatus; an empty list also gives true, since 0 equals
     * 0.
     */
    public static boolean allExcludeStatus(List<ExtractedSampleData> samples ,String nobodyHomeStatus ,String notStartedStatus ,String revisitStatus){
        boolean ret = false;
        int i = 0;
        for(ExtractedSampleData sample : samples){
            if(excludeStatus(sample ,nobodyHomeStatus ,notStartedStatus ,revisitStatus)){
                i++;
            }
        }
        return i == samples.size() ? true : ret;
    }

    /**
     * True only for a status that has a description in the database and matches none of the three
     * given statuses; a status with no description found gives false.
     */
    public static boolean excludeStatus(ExtractedSampleData sample ,String nobodyHomeStatus ,String notStartedStatus ,String revisitStatus){
        String status = sample.getResearchstatus();
        if (StringUtil.isNotEmpty(DBUtil.getInstance(SampleApplicationContext.context).getResearchStatusByValue(status))) {
            return !status.equals(nobodyHomeStatus) && !status.equals(notStartedStatus) && !status.equals(revisitStatus);
        }
        return false;
    }

    /**
     * 按分组归集样本，隐藏的分组从列表中移除
     */
    public static LinkedHashMap<ExtractedSampleData, List<ExtractedSampleData>>
    groupSamples(List<ExtractedSampleData> groups, List<ExtractedSampleData> samples) {
    	sampleMaps.clear();
        for (Iterator<ExtractedSampleData> groupIterator = groups.iterator(); groupIterator.hasNext(); ) {
            ExtractedSampleData g = groupIterator.next();
            List<ExtractedSampleData> chlidrens = new ArrayList<>();
            for (ExtractedSampleData s : samples) {
                if (s.getParentid().equals(g.getSamplesframeid())) {
                    chlidrens.add(s);
                }
            }
            if(g.getHide() != null && g.getHide().equals("1")){
                groupIterator.remove();
                continue;
            }
            sampleMaps.put(g, chlidrens);
        }
        return sampleMaps;
    }

}
