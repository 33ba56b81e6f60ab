/*
 * Stores one fixed initialisation string for a ranged normalizer, plus an entry saying the
 * resources here are not for translation.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * String table for normalization defaults that do not
 * belong in any one method.
 */
public class NormalizerDefaultsNXL extends ListResourceBundle {
    /**
     * The value is decimal integers joined by "|", strictly increasing from 168 to 65520 with a
     * trailing separator, so every number fits in a 16-bit char. Because this is an instance
     * field, each bundle instance builds its own table.
     */
    private Object[][] contents = {
        {"ranged_normalizer_init_string",
         "168|170|175|177|180|183|184|186|306|309|319|322|329|331|383|385|452|462|497|501|728|735|890|892|900|902|976|980|981|984|1008|1015|1415|1417|1653|1658|3635|3637|3763|3765|3804|3807|3959|3963|7834|7836|8125|8130|8190|8192|8194|8204|8215|8217|8228|8232|8243|8249|8252|8256|8264|8267|8360|8362|8448|8472|8473|8479|8481|8483|8484|8486|8488|8490|8492|8507|8544|8577|8748|8754|9332|9399|11935|11937|12019|12021|12032|12247|12342|12348|12443|12446|12593|12688|12800|12830|12832|12869|12992|13005|13144|13170|13280|13312|54272|54433|54434|54436|54437|54440|54441|54540|54541|54600|54602|54949|54952|55243|55246|55297|64256|64264|64275|64281|64288|64299|64335|64435|64467|64831|64848|64913|64914|64969|65008|65021|65072|65094|65097|65105|65136|65278|65377|65472|65474|65481|65482|65489|65490|65497|65498|65502|65512|65520|" },
    
        {"do_not_translate","Do not translate the resources in this file." }              
    };

    public Object[][] getContents() {
        return contents;
    }
}
