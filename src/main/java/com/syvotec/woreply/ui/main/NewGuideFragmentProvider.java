/*
 * Maps guide step names to onboarding fragments and to a numeric step id. getGuideMap fills a
 * static map, shared by all instances, with ids 1 to 4 mapped to the Guides names in declaration
 * order. findGuideId searches that map by value, and createGuideFragment pairs the id it finds
 * with the fragment class for the step. getGuideMap has to run before createGuideFragment, since
 * the lookup reads the static map directly.
 */
package com.syvotec.woreply.ui.main;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.ui.guide.GuideBatteryFragment;
import com.syvotec.woreply.ui.guide.GuidePermFragment;
import com.syvotec.woreply.ui.guide.GuideProtectFragment;
import com.syvotec.woreply.ui.guide.GuideServiceFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import base.GuideBaseFragment;
import ui.sub.SubFragment;

public class NewGuideFragmentProvider {
    public enum Guides {
        battery,
        perm,
        service,
        protect;
    }

    private static Map guideMap;

    /**
     * Does a linear search over the map values and returns the key of the matching entry. For
     * example, "service" gives 3, while an empty name or a name not in the map gives 1.
     */
    private int findGuideId(String strGuide){
        if (StringUtils.isEmpty(strGuide)){
            return 1;
        } else {
            for(Iterator it = guideMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                if (strGuide.equals(entry.getValue())){
                    return (Integer) entry.getKey();
                }
            }
        }
        return 1;
    }

    public SubFragment createGuideFragment(String step) {
        // The id is the step's own id, not that of a later step: "perm" gives 2. An unknown step
        // gives 1 and falls through to the battery fragment below.
        int nextId = findGuideId(step);
        if(step.equals(Guides.battery.toString())){
            return GuideBaseFragment.newInstance(GuideBatteryFragment.class, nextId);
        } else if(step.equals(Guides.perm.toString())){
            return GuideBaseFragment.newInstance(GuidePermFragment.class, nextId);
        } else if(step.equals(Guides.service.toString())){
            return GuideBaseFragment.newInstance(GuideServiceFragment.class, nextId);
        } else if(step.equals(Guides.protect.toString())){
            // Only the protect step is created with the flag set to true.
            return GuideBaseFragment.newInstanceWithFlag(GuideProtectFragment.class, nextId, true);
        } else {
            return GuideBaseFragment.newInstance(GuideBatteryFragment.class, nextId);
        }
    }

    public Map getGuideMap(){
        // The map is built on the first call and reused afterwards. Its keys are boxed Integers,
        // which is what findGuideId casts them back to.
        if (guideMap == null){
            guideMap = new HashMap();
            guideMap.put(1, Guides.battery.toString());
            guideMap.put(2, Guides.perm.toString());
            guideMap.put(3, Guides.service.toString());
            guideMap.put(4, Guides.protect.toString());
        }
        return guideMap;
    }
}
