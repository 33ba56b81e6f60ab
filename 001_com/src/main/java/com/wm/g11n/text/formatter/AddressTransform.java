package com.wm.g11n.text.formatter;

// inherit from the Transform class
public class AddressTransform  extends Transform {

    /**
     * Only "getTerritoryName" (any case) is handled; every other function name returns null.
     */
    public String getTransformedValue(String transformFunctionName, String inputValue) {
		String outputValue=null;

		if ("getTerritoryName".equalsIgnoreCase(transformFunctionName)){
			try {
				outputValue=getTerritoryName(inputValue);
			} catch(DAOException ex){
				outputValue=inputValue;
			}
		}
    return outputValue;
  }


    /**
     * Returns null when the to and from territories are equal, so the territory is left out of
     * same-country output.
     */
    private String getTerritoryName(String territoryCode)  throws DAOException {
		String territoryName=null;
		// If the country is a no Tranform, then we return a null
		// Otherwise, we look up the territory name and return that
		if (localeContext!=null && localeContext.getToTerritoryCode()!=null && localeContext.getToTerritoryCode().equals(localeContext.getFromTerritoryCode()))
			return null;
		// The name is looked up in the source language, not the target; localeContext must be
		// non-null here or this line throws.
		territoryName = dao.getTerritoryName(territoryCode,localeContext.getFromLanguageCode());
		return territoryName;
    }

}
