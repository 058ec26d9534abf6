// Stand-in for the ERP platform: the entity a load or create gives.
package com.zaldator.core.share.message;

import com.zaldator.core.share.entity.SqlEntity;

public class EntityResult {
    private final SqlEntity entity;

    public EntityResult(SqlEntity entity) {
        this.entity = entity;
    }

    public SqlEntity getEntity() {
        return entity;
    }
}
