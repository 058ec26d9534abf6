// Stand-in for the ERP platform: base of an app's data fix.
package com.zaldator.core.share.handler;

public abstract class DataFixAdapter implements DataFix {

    @Override
    public RangeType getRange() {
        return RangeType.After_Db_StruFix;
    }
}
