// Stand-in for the ERP platform: the parameters of an entity delete.
package com.zaldator.core.ejb.eao.curd;

public class SeDeleteParam extends SeParam {

    public SeDeleteParam(String moduleName) {
        super(moduleName);
    }
}
