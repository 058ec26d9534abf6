// Stand-in for the ERP platform: when an entity check runs.
package com.zaldator.core.ejb.checker.base;

public enum CheckRange {
    BEFORE, AFTER
}
