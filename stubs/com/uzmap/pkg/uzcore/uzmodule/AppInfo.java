// Stand-in for the app engine's app description (com.uzmap): the feature params of config.xml,
// <feature name="easeChat"><param name="chatPort" value="..."/></feature>.
package com.uzmap.pkg.uzcore.uzmodule;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class AppInfo {
    private final Map<String, String> mValues = new HashMap<>();

    /** Reads every feature's params from a config.xml file. */
    public static AppInfo fromConfig(File configXml) throws Exception {
        AppInfo info = new AppInfo();
        NodeList features = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(configXml).getElementsByTagName("feature");
        for (int i = 0; i < features.getLength(); i++) {
            Element feature = (Element) features.item(i);
            NodeList params = feature.getElementsByTagName("param");
            for (int j = 0; j < params.getLength(); j++) {
                Element param = (Element) params.item(j);
                info.put(feature.getAttribute("name"), param.getAttribute("name"), param.getAttribute("value"));
            }
        }
        return info;
    }

    public AppInfo put(String feature, String param, String value) {
        mValues.put(feature + "/" + param, value);
        return this;
    }

    /** null when the feature or the param is absent. */
    public String getFeatureValue(String feature, String param) {
        return mValues.get(feature + "/" + param);
    }
}
