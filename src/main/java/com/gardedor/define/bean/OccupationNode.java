/*
 * Occupation tree node for in-memory use, holding a parent reference and a child list; the setters
 * link nothing automatically, so callers must set both directions themselves.
 */
package com.gardedor.define.bean;

import java.util.ArrayList;
import java.util.List;

public class OccupationNode extends SortableItem {

    //上级节点
    private OccupationNode upLevelProfessionnal;
    //下级节点
    private List<OccupationNode> downLevelOccupations = new ArrayList<>();

    /**
     * Starts as an empty list, not null.
     */
    public List<OccupationNode> getDownLevelOccupations() {
        return downLevelOccupations;
    }

    public OccupationNode getUpLevelProfessionnal() {
        return upLevelProfessionnal;
    }

    public void setDownLevelOccupations(List<OccupationNode> downLevelOccupations) {
        this.downLevelOccupations = downLevelOccupations;
    }

    public void setUpLevelProfessionnal(OccupationNode upLevelProfessionnal) {
        this.upLevelProfessionnal = upLevelProfessionnal;
    }
}
