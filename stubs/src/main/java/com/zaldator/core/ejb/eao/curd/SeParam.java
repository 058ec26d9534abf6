// Stand-in for the ERP platform: what the entity CRUD calls share.
package com.zaldator.core.ejb.eao.curd;

public abstract class SeParam {
    private final String moduleName;
    private long entityId;

    protected SeParam(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }
}
