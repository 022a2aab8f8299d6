/*
 * Selects the inherited asset type manager's install method up front; setACL supplies its ACL
 * parameter.
 */
package com.zalralix.assetframework.jsp.atm;

import com.zalralix.assetframework.seed.AssetTypeManager;

public class Install extends AssetTypeManager {
    public Install() {
        setMethod(install);
    }

    public void setACL(String strACL) {
        jspParams.setValString("ACL", strACL);
    }
}
