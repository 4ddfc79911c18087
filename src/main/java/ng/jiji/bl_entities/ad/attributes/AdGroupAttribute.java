/*
 * Extends an ad attribute with a list of ordered key/value maps, one map per child row; the copy
 * constructor builds its own list and maps so the copy can be edited independently.
 */
package ng.jiji.bl_entities.ad.attributes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AdGroupAttribute extends AdAttribute {

    public AdGroupAttribute(String name, String value, String dataType, List<LinkedHashMap<String, String>> childValues){
        super(name, value, dataType);
        this.childValues = childValues;
    }

    public AdGroupAttribute(AdGroupAttribute grAttr) {
        super(grAttr);
        // Each map is rebuilt with the same insertion order, so changing a row in the copy leaves
        // the source untouched; the strings themselves are shared.
        childValues = new ArrayList<>(grAttr.childValues.size());
        for (LinkedHashMap<String, String> map : grAttr.childValues) {
            childValues.add(new LinkedHashMap<>(map));
        }
    }

    private List<LinkedHashMap<String, String>> childValues;

    public List<LinkedHashMap<String, String>> getChildValues(){
        return childValues;
    }
}
