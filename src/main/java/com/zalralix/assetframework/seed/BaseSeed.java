package com.zalralix.assetframework.seed;

/**
 * Parameter names handled by the asset framework seed tags.
 */
public abstract class BaseSeed extends com.zalralix.basic.seed.BaseSeed {
    /**
     * Values are the uppercase parameter names the tags receive.
     */
    protected final static String filter = "FILTER";
    protected final static String type = "TYPE";
    protected final static String id = "ID";
    protected final static String assets = "ASSETS";

    protected final static String site = "SITE";
    protected final static String acl = "ACL";
}
