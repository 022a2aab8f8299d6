/*
 * Stand-in for the host's asset layer (the content server can't be had here): a search builder.
 */
package com.zalralix.xcelerate.asset;

public class SearchObject {
}
