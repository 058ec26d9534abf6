// Stand-in for the ERP platform: a lookup about to run; its source is the StParameter.
package com.zaldator.web;

public class LookupDecorateEvent {
    private final Object source;

    public LookupDecorateEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
