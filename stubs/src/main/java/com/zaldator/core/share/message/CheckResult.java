// Stand-in for the ERP platform: the messages of a save or delete.
package com.zaldator.core.share.message;

import java.util.ArrayList;
import java.util.List;

public class CheckResult {
    private final List<CheckMsg> msgs = new ArrayList<>();
    private long entityId;

    public List<CheckMsg> getMsgs() {
        return msgs;
    }

    public boolean isPass() {
        return msgs.stream().allMatch(CheckMsg::isPass);
    }

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }
}
