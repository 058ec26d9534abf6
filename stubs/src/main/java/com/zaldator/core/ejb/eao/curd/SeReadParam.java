// Stand-in for the ERP platform: the parameters of an entity read.
package com.zaldator.core.ejb.eao.curd;

public class SeReadParam extends SeParam {

    public SeReadParam(String moduleName) {
        super(moduleName);
    }
}
