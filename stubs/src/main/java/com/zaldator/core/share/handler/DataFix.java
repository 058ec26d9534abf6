// Stand-in for the ERP platform: a data fix an app runs at start-up.
package com.zaldator.core.share.handler;

public interface DataFix {

    enum RangeType {
        Before_Db_StruFix, After_Db_StruFix
    }

    RangeType getRange();

    int run();
}
