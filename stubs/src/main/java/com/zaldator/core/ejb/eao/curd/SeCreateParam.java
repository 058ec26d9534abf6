// Stand-in for the ERP platform: the parameters of an entity create.
package com.zaldator.core.ejb.eao.curd;

public class SeCreateParam extends SeParam {

    public SeCreateParam(String moduleName) {
        super(moduleName);
    }
}
