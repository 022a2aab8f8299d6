/*
 * Stand-in for the host's asset layer (the content server can't be had here): an attribute definition by name and type.
 */
package com.zalralix.xcelerate.asset;

import com.fatwire.assetapi.def.AttributeDef;

public class AttributeDefImpl implements AttributeDef, Cloneable {
    private final String name;
    private final String type;

    public AttributeDefImpl(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Object clone() {
        return new AttributeDefImpl(name, type);
    }
}
