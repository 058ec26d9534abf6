// Stand-in for the ERP platform: the parameters of an entity save.
package com.zaldator.core.ejb.eao.curd;

import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.share.entity.SqlEntity;

public class SeSaveParam extends SeParam {
    private SqlEntity sqlEntity;
    private JSONObject jsonParam;

    public SeSaveParam(String moduleName) {
        super(moduleName);
    }

    public SqlEntity getSqlEntity() {
        return sqlEntity;
    }

    public void setSqlEntity(SqlEntity sqlEntity) {
        this.sqlEntity = sqlEntity;
    }

    public JSONObject getJsonParam() {
        return jsonParam;
    }

    public void setJsonParam(JSONObject jsonParam) {
        this.jsonParam = jsonParam;
    }
}
