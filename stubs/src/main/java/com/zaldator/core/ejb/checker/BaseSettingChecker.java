// Stand-in for the ERP platform: base of a setting module's checker; init gets the loaded record.
package com.zaldator.core.ejb.checker;

import com.zaldator.core.share.entity.SqlEntity;

public abstract class BaseSettingChecker {

    public void init(SqlEntity entity) {
    }
}
