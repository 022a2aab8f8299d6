package example;

import com.fatwire.assetapi.def.AttributeDef;
import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.xcelerate.asset.AttributeDefImpl;

import java.util.Arrays;
import java.util.List;

/**
 * The asset manager an implementer would write for one asset type: its attributes are a title and
 * a body text.
 */
public class ExampleAssetManager extends AssetManager {
    @Override
    protected List<AttributeDef> getAttributesDefinitions(String subtype) {
        return Arrays.asList(new AttributeDefImpl("title", "string"), new AttributeDefImpl("body", "text"));
    }
}
