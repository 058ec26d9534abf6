// Stand-in for the ERP platform: which write an entity check runs on.
package com.zaldator.core.ejb.checker.base;

public enum CheckType {
    SAVE, DELETE
}
