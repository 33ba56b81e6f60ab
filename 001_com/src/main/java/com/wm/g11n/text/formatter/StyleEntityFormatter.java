package com.wm.g11n.text.formatter;

import com.wm.g11n.util.wmResourceBundleLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Receives the style entity object as well as the
 * locale context (e.g., the reference language, the
 * localized language, the reference territory, and the
 * localized territory) and returns a vector containing
 * the formatted result.
 */
public class StyleEntityFormatter {
	
	// default setting
	private DefaultSetting _defaultSetting; 

	// data access object
	protected DataAccessObject _dao;   
	
  	// Locale Resources
    private static ResourceBundle rs =
        wmResourceBundleLoader.getBundle("com.wm.g11n.resources.FormatterResourceBundle", Locale.getDefault());

    // style entity parameters
    private String _styleCode;
    private String _styleFormatCode;
    private StyleFormatLocaleContext _localeContext;
    private String _lineBreak;
    private String _spaceReplace;

    /**
     * Every setting is left empty, so formatting falls back to the XML data access object, a new
     * locale context and the default style taken from the data access object.
     */
    public StyleEntityFormatter() {
    	this(null, null, null, null, null, null);
    }

    /**
     * A null dao or locale context is replaced here, but the style codes, line break and space
     * replacement stay null, and null has a meaning for each of them later.
     */
    public StyleEntityFormatter(DataAccessObject dao,
                                String lineBreak,
                                String spaceReplace,
                                String styleCode,
                                String styleFormatCode,
                                StyleFormatLocaleContext localeContext) {

        // The stored dao is never null after construction, but setDataAccessObject can still set
        // it to null later.
        _dao = (dao != null) ? dao : new XmlDataAccessObject();
        _styleCode = styleCode;
        _styleFormatCode = styleFormatCode;
        _lineBreak = lineBreak;
        _spaceReplace = spaceReplace;
        // This context object is kept and filled in by formatData with reference, to and from
        // codes, so the values resolved on one call carry over to later calls.
        _localeContext = (localeContext != null) ?
            localeContext : new StyleFormatLocaleContext();
    }

    /**
     * Determine a "variation" object associated with the format layout.
     * Each variation object has condition. Select a variation object
     * satisfied with the given condition.
     * A variation object without a condition is selected as is.
     *
     * @param entity a style entity object
     * @param formatLayouts a vector of variation objects
     * @param styleCode a style code
     * @param styleFormatCode a style format code
     * @param localeContext a locale context
     * @param dao a data access object
     * @exception a FormatterException is thrown
     * @return a format layout object associated with a "variation" object satisfied with the given condition
     * @see Selection
     */
    private FormatLayout determineVariation(StyleEntity entity,
                                            Vector formatLayouts,
                                            String styleCode,
                                            String styleFormatCode,
                                            StyleFormatLocaleContext localeContext,
                                            DataAccessObject dao)
                                            throws FormatterException {

        // The layouts are tried in order, and the first one that has no condition or whose
        // Selection returns true is used.
        int size = formatLayouts.size();
        boolean isSelected = false;
        String selectionName = "";
        String parameter = "";
        Selection selectObj = null;
        FormatLayout formatLayoutObj = null;
        String selCond;
        String errMsg;

        for (int i = 0; i < size; i++) {
            formatLayoutObj = (FormatLayout)formatLayouts.elementAt(i);
            // determine selection condition
            selCond = formatLayoutObj.getSelectionCondition();
            // A layout with a null or empty condition is chosen at once, so any layout after it in
            // the vector is never tried.
            if (selCond == null || selCond.length() <= 0) {
            	// no select condition
            	return formatLayoutObj;
            }
            // The condition has the form "className#parameter", and everything after the first '#'
            // is handed to the Selection class unchanged.
            selectionName = selCond.substring(0, selCond.indexOf("#"));
            parameter = selCond.substring(selCond.indexOf("#") + 1);

            // only when selection name is specified
            if (selectionName != null
                && selectionName.length() > 0
                && parameter != null
                && parameter.length() > 0) {

                // use reflection object
                selectObj = null;
                Class selClass = null;
                Constructor constructor = null;
                Object[] initArgs = null;
                try {
                    // The selection class is loaded by name and must have a public no-argument
                    // constructor and implement Selection.
                    selClass = Class.forName(selectionName);
                    constructor = selClass.getConstructor(new Class[] { });
                    // A null argument array counts as no arguments when calling the no-argument
                    // constructor.
                    selectObj = (Selection) constructor.newInstance(initArgs);
                    selectObj.setStyleDataAccessObject(dao);
                    selectObj.setStyleEntity(entity);
                    selectObj.setStyleFormatLocaleContext(localeContext);
                    // The Selection instance sees the same dao, entity and locale context that the
                    // formatter uses.
                    isSelected = selectObj.getSelectionCondition(parameter);
                }
                catch (InstantiationException e) {
                    // Each reflection failure is rethrown as a FormatterException carrying only
                    // the message text, so the original exception type is lost.
                    throw new FormatterException(e.getMessage());
                }
                catch (IllegalAccessException e) {
                    throw new FormatterException(e.getMessage());
                }
                catch (ClassNotFoundException e) {
                    throw new FormatterException(e.getMessage());
                }
                catch (SecurityException e) {
                    throw new FormatterException(e.getMessage());
                }
                catch (NoSuchMethodException e) {
                    throw new FormatterException(e.getMessage());
                }
                catch (IllegalArgumentException e) {
                    throw new FormatterException(e.getMessage());
                }
                catch (InvocationTargetException e) {
                    throw new FormatterException(e.getMessage());
    	        }
            }

            if (isSelected) {
            	// return when "select" object returns true
            	return formatLayoutObj;
            }
        }
        // This point is reached only when no layout was chosen, including when the vector is
        // empty.
        errMsg = rs.getString("NO_VAL_SELECTED_ERR");
        throw new FormatterException(errMsg);
    }


    /**
     * Format the data.
     * The formatting result are contatenated into one String
     * @param dao a data access object
     * @param entity a style entity object
     * @param lineBreak a string to be used for line breaks
     * @param spaceReplace a string that is used to replace spaces
     * @param styleCode a style code
     * @param styleFormatCode a style format code
     * @param localeContext a locale context
     * @exception a FormatterException is thrown
     * @return a String object containing formatted data
     * @see #formatData
     */
    private String inlineFormatData(DataAccessObject dao,
                                    StyleEntity entity,
                                    String lineBreak,
                                    String spaceReplace,
                                    String styleCode,
                                    String styleFormatCode,
                                    StyleFormatLocaleContext localeContext)
                                    throws FormatterException {
        /* format data*/
        Vector formatResults =
            formatData(dao, entity, lineBreak, spaceReplace, styleCode, styleFormatCode, localeContext);
        if (formatResults == null) {
            return "";
        }
        // The lines from formatData are joined into one string, with lineBreak placed only between
        // lines.
        StringBuffer resultBuf = new StringBuffer();

        /* concat vector */
        int size = formatResults.size();
        String nextLine = lineBreak;
        // With a null lineBreak the lines are joined with nothing between them. For example, "A"
        // and "B" become "AB", and with "\n" they become "A\nB".
        if (nextLine == null) {
            // do not use line break
            for (int i = 0; i < size; i++) {
                resultBuf.append((String)formatResults.elementAt(i));
            }
        }
        else {
            for (int i = 0; i < size; i++) {
                // No separator goes before the first line, so the result never starts or ends with
                // lineBreak.
                if (i > 0) {
                    resultBuf.append(lineBreak).append((String)formatResults.elementAt(i));
                }
                else { // if first line
                    resultBuf.append((String)formatResults.elementAt(i));
                }
            }
        }
        return resultBuf.toString();
    }

    /**
     * Build the formatted lines from the attributes of the format layout.
     * A new line is started whenever the line number of an attribute grows,
     * preceded by the requested number of blank lines.
     * @return the formatting result
     */

    private Vector formatResult(StyleEntity entity,
                                Vector styleEntityAttributes,
                                FormatLayout formatLayout,
                                String lineBreak,
                                String spaceReplace,
                                StyleFormatLocaleContext localeContext,
                                DataAccessObject dao)
                                throws FormatterException {

        // Line numbers are compared against this value, so attributes on line 1 or lower never
        // start a new line.
        int lineNum = 1;
        // This counts each line and blank line added to the result.
        int blankLineCnt = 0;
        int size = 0;
        String tmpAttrValue = "";
        String resultStr = "";
        // When spaceReplace is null, each blank line is stored as a single space.
        String spaceValue = " ";


        FormatLayoutAttribute tempAttr = null;


        /* get each format data */
        Vector formatLayoutAttributes = formatLayout.getFormatLayoutAttributes();
        Vector resultValue = new Vector();

        /****************************************************/
        /* For each format layout Attributes                */
        /****************************************************/
        size = formatLayoutAttributes.size();

        // The attributes are walked from the last element to the first, and lineNum only ever
        // increases while doing so.
        for (int i = size-1; i >= 0; i--) {

            tempAttr = (FormatLayoutAttribute)formatLayoutAttributes.elementAt(i);

	    /***************************************************/
	    /* Line Number had been changed.                   */
	    /* 1. Make the next line; resultStr to empty string*/
	    /***************************************************/

	    if (tempAttr.getLineNumber() > lineNum) { // is the next line begins?
                // An empty current line is not added to the result, but the blank lines requested
                // before the new line are still added.
                if ( resultStr != null && resultStr.length() > 0) {
                    blankLineCnt++;
                    resultValue.addElement(resultStr);
                    resultStr = "" ;
                } // end of if
                int linesBefore = tempAttr.getBlankLinesBefore();
                if (linesBefore > 0) {
                    // A layout value of 2 adds two blank entries before the new line starts.
                    for (int j = 0; j < linesBefore; j++) {
                        blankLineCnt++;
                        if (spaceReplace != null) {
                            resultValue.addElement(spaceReplace);
                        }
                        else {
                            resultValue.addElement(spaceValue);
                        }
                    } // end of for j
                } // end of if linesBefore
                // Any later attribute with a line number no greater than this one is added to the
                // same line.
                lineNum = tempAttr.getLineNumber();
            } // end of if	lineNumber...

            /***************************************************/
            /* Append the formatted attribute value with its   */
            /* delimiters to the current line                  */
            /***************************************************/

            if ((tmpAttrValue = getFormattedEntityValue(entity,
                                                        tempAttr,
                                                        localeContext, dao)) != null) {

                // Only the spaces inside the delimiters are replaced. The attribute value keeps
                // its own spaces.
                if (spaceReplace != null) {
                    // the user wants to replace the space in the delimiters
                    resultStr = resultStr
                                + replaceWord(tempAttr.getDelimiterBefore(),
                                              " ",
                                              spaceReplace)
                                + tmpAttrValue
                                + replaceWord(tempAttr.getDelimiterAfter(),
                                              " ",
                                              spaceReplace);
                }
                else {
                    // Attributes whose value is null add nothing, not even their delimiters.
                    resultStr = resultStr
                                + tempAttr.getDelimiterBefore()
                                + tmpAttrValue
                                + tempAttr.getDelimiterAfter();
                }
            } // end of if tmpAttrValue
        } // end of i for
        /***************************************************/
        /* End of Line                                     */
        /* 1. check whether there are something in the string*/
        /****************************************************/
        if ( resultStr != null && resultStr.length() > 0) { // last line is not empty
            blankLineCnt++;
            // Only the last line is trimmed. Lines added earlier keep their leading and trailing
            // delimiter spaces.
            resultValue.addElement(resultStr.trim());
        }// end of if resultStr

        return resultValue;
    }


    /**
     * Format the data.
     * The formatting unit is determined by line # and blank line conditions
     *  The formatting result are not contatenated into one stirng
     * @param dao a data access object
     * @param entity a style entity object
     * @param lineBreak a string to be used for line breaks
     * @param spaceReplace a string that is used to replace spaces
     * @param styleCode a style code
     * @param styleFormatCode a style format code
     * @param localeContext a locale context
     * @exception a FormatterException is thrown
     * @return a vector containing formatted data
     * @see #formatResult
     */


    private Vector formatData(DataAccessObject dao,
                              StyleEntity entity,
                              String lineBreak,
                              String spaceReplace,
                              String styleCode,
                              String styleFormatCode,
                              StyleFormatLocaleContext localeContext)
                              throws FormatterException {

        DefaultSetting dfaultSetting = null;
        String formatStyleCode = null;
        Vector formatLayouts = null;
        Vector styleEntityAttributes = null;

	    /* if the style entity is null or empty, throw an exception */
        String errMsg = "";
        // The entity must have at least one value. Otherwise a FormatterException is thrown before
        // any lookups are made.
        if (entity == null || (entity._entityValueTable).size() == 0) {
            errMsg = rs.getString("NO_STYLE_ENT_ERR");
            throw new FormatterException(errMsg);
        }
		/* if dao is null, use default xml dao */
		if (dao == null) {
		    // This null dao is replaced only for this call, and the instance field is not changed.
		    dao = new XmlDataAccessObject();
	    }
        if (localeContext == null) {
            localeContext = new StyleFormatLocaleContext();
        }

        // get reference territory and language from locale context
        String _refTerritory = localeContext.getRefTerritoryCode();
        // A missing reference territory or language is filled in from the default setting for the
        // entity's type.
        String _refLang = localeContext.getRefLanguageCode();

        /************ reference territory/language ***********/

        if (_refTerritory == null || _refTerritory.length() <= 0) {
            // if no localeContext reference territory is specified
            try {
                // The default setting is loaded at most once per call and shared by every fallback
                // below.
                dfaultSetting = dao.getDefaultSetting(entity.getStyleEntityType());
                localeContext.setRefTerritoryCode(dfaultSetting.getReferenceTerr());
            }
            catch (DAOException e) {
                throw new FormatterException(e.getMessage());
            }
        }

        if (_refLang == null || _refLang.length() <= 0) {
            // no reference language specified
            try {
                // The setting may already have been loaded by the territory fallback above.
                if (dfaultSetting == null) {
                    dfaultSetting = dao.getDefaultSetting(entity.getStyleEntityType());
                }
                localeContext.setRefLanguageCode(dfaultSetting.getReferenceLang());
            }
            catch (DAOException e) {
                throw new FormatterException(e.getMessage());
            }
        }

        /************ to territory/language ***********/

        // if target territory/language is not set, use the reference ones
        if (localeContext.getToTerritoryCode() == null) {
            // Target and source codes are copied from the reference codes only when they are null.
            // Empty strings are kept as they are.
            localeContext.setToTerritoryCode(localeContext.getRefTerritoryCode());
        }
        if (localeContext.getToLanguageCode() == null) {
            localeContext.setToLanguageCode(localeContext.getRefLanguageCode());
        }

        /************ from territory/language ***********/
        // if source territory/language is not set, use the reference ones
        if (localeContext.getFromTerritoryCode() == null) {
            localeContext.setFromTerritoryCode(localeContext.getRefTerritoryCode());
        }
        if (localeContext.getFromLanguageCode() == null) {
            localeContext.setFromLanguageCode(localeContext.getRefLanguageCode());
        }

        /************ style format code ***********/
        // if a format style code is not specified, search it using style code
        // from the stylecode
        // if a format style code is not specified, look for default style code

        if (styleFormatCode == null || styleFormatCode.length() <= 0) {
            // get the format style code from the style code
            if (styleCode == null || styleCode.length() <= 0) {
                // if no style code is specified, set it to default style
                try {
                    if (dfaultSetting == null) {
                        // The default style code is used only when neither a format code nor a
                        // style code was given.
                        dfaultSetting = dao.getDefaultSetting(entity.getStyleEntityType());
                    }
                    styleCode = dfaultSetting.getDefaultStyle();
                }
                catch (DAOException e) {
                    throw new FormatterException(e.getMessage());
                }
            }

            // find format style code from the style code
            if (styleCode == null || styleCode.length() <= 0) {
                // This check is reached when the default setting also has no style code.
                errMsg = rs.getString("NO_STYLE_CODE_ERR");
                throw new FormatterException(errMsg);
            }

            try {
                // The format code is looked up by style code together with the target language and
                // territory.
                formatStyleCode = dao.getStyleFormatCode(styleCode,
                                                         localeContext.getToLanguageCode(),
                                                         localeContext.getToTerritoryCode());

                styleFormatCode = formatStyleCode;
            }
            catch (DAOException e) {
	            throw new FormatterException(e.getMessage());
	        }
        }


        /* if a formatting style code is specified */
        if (styleFormatCode != null && styleFormatCode.length() > 0) {
            try {
                // A null result means the format code is not known. An empty vector instead fails
                // later in determineVariation.
                formatLayouts = dao.getFormatLayouts(styleFormatCode);
            }
            catch (DAOException e) {
                throw new FormatterException(e.getMessage());
            }

            // if no formatlayout is found for the format style code
            if (formatLayouts == null) {
                // The code that was not found is appended to the localized message.
                errMsg = rs.getString("INVALID_STYLE_FMT_CODE_ERR") + styleFormatCode;
                throw new FormatterException(errMsg);
            }


            /* get variation object which satisfy the condition */
            FormatLayout formatLayout = determineVariation(entity,
                                                           formatLayouts,
                                                           styleCode,
                                                           styleFormatCode,
                                                           localeContext,
                                                           dao);

            try {
                // The attribute list is read here but is passed to formatResult, which does not
                // use it.
                styleEntityAttributes = dao.getStyleEntityAttributes(entity.getStyleEntityType());
            }
            catch (DAOException e) {
                throw new FormatterException(e.getMessage());
            }
            // formatData returns null only when no format code could be resolved, for example when
            // the dao returns an empty one.
            return formatResult(entity,
                                styleEntityAttributes,
                                formatLayout,
                                lineBreak,
                                spaceReplace,
                                localeContext,
                                dao);
        }

        else {
            // if no formatting style code is specified return null
            return null;
        }
    }


   /**
    * Using a selected style entity, get the corresponding data and procces
    * the data. Transform function could be applied if the data has to be
    * processed
    *
    * @param entity a style entity object
    * @param tmpAttribute a format layout attribute
    * @param localeContext a locale context
    * @param dao a data access object
    * @exception a FormatterException is thrown
    * @return a formatted data
    * @see Transform
    */
	private String getFormattedEntityValue(StyleEntity entity,
	                                       FormatLayoutAttribute tmpAttribute,
                                           StyleFormatLocaleContext localeContext,
                                           DataAccessObject dao)
                                           throws FormatterException {

        String functionName = "";
        String parameter = "";
        Transform tranObj = null;
        String transformFunction;
        String upperCaseFlag;
        String firstInitialFlag;
        String resultStr;

        // Transform, upper case and first initial are applied in that order.
        transformFunction = tmpAttribute.getTransformFunction();
        upperCaseFlag = tmpAttribute.getUpperCaseFlag();
        firstInitialFlag = tmpAttribute.getUseInitialFlag();


        /* get data from value table */

        resultStr = (String)entity.getEntityValue(tmpAttribute.getAttributeCode());

        // no style entity attribute defined in the style entity table
        if (resultStr == null) {
            // A null return tells formatResult to skip this attribute and its delimiters.
            return null;
        }


        if (transformFunction != null && transformFunction.length() > 0) {
           /* use transfer function */

           functionName = transformFunction.substring(0, transformFunction.indexOf("#"));
           // The transform has the form "className#parameter". The class needs a public
           // no-argument constructor and must implement Transform.
           parameter = transformFunction.substring(transformFunction.indexOf("#") + 1);

            // only when transfer function name is specified
            if (functionName != null
                && functionName.length() > 0
                && parameter != null
                && parameter.length() > 0) {

                // use reflection object
                tranObj = null;
                Class tranClass = null;
                Constructor constructor = null;
                Object[] initArgs = null;
                try {
                    tranClass = Class.forName(functionName);
                    constructor = tranClass.getConstructor(new Class[] { });
                    tranObj = (Transform) constructor.newInstance(initArgs);
                    tranObj.setStyleDataAccessObject(dao);
                    tranObj.setStyleEntity(entity);
                    tranObj.setStyleFormatLocaleContext(localeContext);
                    // The transformed value replaces the raw value and may be null.
                    resultStr = tranObj.getTransformedValue(parameter, resultStr);
                }
                catch (InstantiationException e) {
                    throw new FormatterException(e.getMessage());
                }
                catch (IllegalAccessException e) {
                    throw new FormatterException(e.getMessage());
                }
                catch (ClassNotFoundException e) {
                    throw new FormatterException(e.getMessage());
                }
                catch (SecurityException e) {
                    throw new FormatterException(e.getMessage());
                }
                catch (NoSuchMethodException e) {
                    throw new FormatterException(e.getMessage());
                }
                catch (IllegalArgumentException e) {
                    throw new FormatterException(e.getMessage());
                }
                catch (InvocationTargetException e) {
                    throw new FormatterException(e.getMessage());
                }
            }
        } // end of transform Function

		/* upper case */
		if ("Y".equalsIgnoreCase(upperCaseFlag)) {
			if (resultStr != null) {
				// Upper casing uses the JVM's default locale.
				resultStr = resultStr.toUpperCase();
			}
		}
		/* use only first initial */
		if ("Y".equalsIgnoreCase(firstInitialFlag)) {
			if (resultStr != null && resultStr.length() > 0) {
			    // keep only the first character
				resultStr = resultStr.substring(0, 1);
			}
		}

        return resultStr;
    }

    /**
     * Transform a specific word
     *
     * @param originalString an original string
     * @param findPattern a pattern to find
     * @paran replacingPattern a pattern to replace the found pattern
     * @exception a FormatterException is thrown
     * @return a changed string
     */


	private static String replaceWord(String originalString,
	                                  String findPatern,
	                                  String replacingPattern)
	                                  throws FormatterException {

		if (findPatern.equals("")) {
			String errMsg = rs.getString("NO_FIND_PATRN_CTNT_ERR");
		}
		String patternedStr = findPatern;
		int startIndex = 0;
		int pointIndex = 0;
		StringBuffer stringBuffer = new StringBuffer();
		// The search goes from left to right and does not overlap matches. For example, replacing
		// " " with "_" turns ", " into ",_".
		while((pointIndex = originalString.indexOf(patternedStr, startIndex)) >= 0) {
		    stringBuffer.append(originalString.substring(startIndex, pointIndex));
			stringBuffer.append(replacingPattern);
			// Searching goes on after the replaced text, so a replacement that contains the
			// pattern is not replaced again.
			startIndex = pointIndex + patternedStr.length();
		} // end of while
		stringBuffer.append(originalString.substring(startIndex));

		return stringBuffer.toString();
	}

    /**
     * Format data using a style entity object
     *
     * @param entity a style entity object
     * @return a formatted result vector
     * @exception a FormatterException is thrown
     * @see #formatData
     */
    public Vector getFormattedResult(StyleEntity entity)
             throws FormatterException {

        // A null entity is rejected here, while formatData also rejects an entity that has no
        // values.
        if (entity == null) {
            String errMsg = rs.getString("NO_STYLE_ENT_ERR");
            throw new FormatterException(errMsg);
        }
        // The instance settings are used, and the instance locale context is changed by the call.
        return formatData(_dao,
                          entity,
                          _lineBreak,
                          _spaceReplace,
                          _styleCode,
                          _styleFormatCode,
                          _localeContext);
    }


    /**
     * Format data using a style entity object
     *
     * @param entity a style entity object
     * @return a formatted result string
     * @exception a FormatterException is thrown
     * @see #inlineFormatData
     */
    public String getFormattedResultInline(StyleEntity entity)
                                           throws FormatterException {

        // The result is the same as getFormattedResult but joined into one string using the line
        // break.
        if (entity == null) {
            String errMsg = rs.getString("NO_STYLE_ENT_ERR");
            throw new FormatterException(errMsg);
        }
        return inlineFormatData(_dao,
                                entity,
                                _lineBreak,
                                _spaceReplace,
                                _styleCode,
                                _styleFormatCode,
                                _localeContext);
    }


    /**
    * Get the default setting object
    * @return a default setting object
    */
    public DefaultSetting getDefaultSetting() {
        // This value is set only through setDefaultSetting and is never used by the formatting
        // calls.
        return _defaultSetting;
    }


    /**
    * Get LocaleContext object for the style entity
    * @return StyleFormatLocaleContext
    */
    public StyleFormatLocaleContext getLocaleContext() {
        return _localeContext;
    }

    /**
     * Set a data access object
     *
     * @param dao a data access object
     */
    public void setDataAccessObject(DataAccessObject dao) {
        _dao = dao;
    }

    /**
     * Set a style code
     *
     * @param styleCode a style code
     */
    public void setStyleCode(String styleCode) {
        _styleCode = styleCode;
    }


    /**
     * Set a style format code
     *
     * @param styleFormatCode a style format code
     */
    public void setStyleFormatCode(String styleFormatCode) {
        _styleFormatCode = styleFormatCode;
    }

    /**
     * Set a line break string
     *
     * @param lineBreak a line break string
     */
    public void setLineBreak(String lineBreak) {
        _lineBreak = lineBreak;
    }

    /**
     * Set a spce replace string
     *
     * @param spaceReplace a spce replace string
     */
    public void setSpaceReplace(String spaceReplace) {
        _spaceReplace = spaceReplace;
    }

    /**
     * Set a locale context
     *
     * @param localeContext a locale context
     */
    public void setLocaleContext(StyleFormatLocaleContext localeContext) {
        _localeContext = localeContext;
    }

    /**
     * Set a default setting object
     *
     * @param defaultSetting a default setting object
     */
    public void setDefaultSetting(DefaultSetting defaultSetting) {
        _defaultSetting = defaultSetting;
    }


    /**
     * Get the data access object
     *
     * @return a data access object
     */
    public DataAccessObject getDataAccessObject() {
        return _dao;
    }

    /**
     * Get a style code
     *
     * @return a style code
     */
    public String getStyleCode() {
        return _styleCode;
    }

    /**
     * Get a reference style format code
     *
     * @return a reference style format code
     */
    public String getStyleFormatCode() {
        return _styleFormatCode;
    }

    /**
     * Get a reference line break string
     *
     * @return a reference line break string
     */
    public String getLineBreak() {
        return _lineBreak;
    }


    /**
     * Get a reference spce replace string
     *
     * @return spaceReplace a spce replace string
     */
    public String getSpaceReplace() {
        return _spaceReplace;
    }

    /**
     * Get the source language code
     *
     * @return a source language code
     */
    public String getToLanguageCode() {
        // Each getter or setter of a locale code creates an empty context on demand, because
        // setLocaleContext may have set it to null.
        if (_localeContext == null) {
            // create a locale context
            setLocaleContext(new StyleFormatLocaleContext());
        }
        return _localeContext.getToLanguageCode();
    }

    /**
     * Set the source language code
     *
     * @param languageCode a source language code
     */
    public void setToLanguageCode(String languageCode) {
        if (_localeContext == null) {
            // create a locale context
            setLocaleContext(new StyleFormatLocaleContext());
        }
        _localeContext.setToLanguageCode(languageCode);
    }

    /**
     * Get the reference language code before transformation
     *
     * @return a reference langauge code
     */
    public String getFromLanguageCode() {
        if (_localeContext == null) {
            // create a locale context
            setLocaleContext(new StyleFormatLocaleContext());
        }
        return _localeContext.getFromLanguageCode();
    }

    /**
     * Set the reference language code before transformation
     *
     * @param languageCode a reference language code
     */
    public void setFromLanguageCode(String languageCode) {
        if (_localeContext == null) {
            // create a locale context
            setLocaleContext(new StyleFormatLocaleContext());
        }
        _localeContext.setFromLanguageCode(languageCode);
    }

    /**
     * Get the source territory code
     *
     * @return a source territory code
     */
    public String getToTerritoryCode() {
        if (_localeContext == null) {
            // create a locale context
            setLocaleContext(new StyleFormatLocaleContext());
        }
        return _localeContext.getToTerritoryCode();
    }

    /**
     * Set the source territory code
     *
     * @param territoryCode a source territory code
     */
    public void setToTerritoryCode(String territoryCode) {
        if (_localeContext == null) {
            // create a locale context
            setLocaleContext(new StyleFormatLocaleContext());
        }
        _localeContext.setToTerritoryCode(territoryCode);
    }

    /**
     * Get the reference territory code before transformation
     *
     * @return a reference territory code
     */
    public String getFromTerritoryCode() {
        if (_localeContext == null) {
            // create a locale context
            setLocaleContext(new StyleFormatLocaleContext());
        }
        return _localeContext.getFromTerritoryCode();
    }

    /**
     * Set the reference territory code before transformation
     *
     * @param territoryCode a reference territory code
     */
    public void setFromTerritoryCode(String territoryCode) {
        if (_localeContext == null) {
            // create a locale context
            setLocaleContext(new StyleFormatLocaleContext());
        }
        _localeContext.setFromTerritoryCode(territoryCode);
    }

    /**
     * Get the reference language code
     *
     * @return a reference language code
     */
    public String getRefLanguageCode() {
        if (_localeContext == null) {
            // create a locale context
            setLocaleContext(new StyleFormatLocaleContext());
        }
        return _localeContext.getRefLanguageCode();
    }

    /**
     * Set the reference language code
     *
     * @param languageCode a reference language code
     */
    public void setRefLanguageCode(String languageCode) {
        if (_localeContext == null) {
            // create a locale context
            setLocaleContext(new StyleFormatLocaleContext());
        }
        _localeContext.setRefLanguageCode(languageCode);
    }

    /**
     * Get the reference territory code
     *
     * @return a reference territory code
     */
    public String getRefTerritoryCode() {
        if (_localeContext == null) {
            // create a locale context
            setLocaleContext(new StyleFormatLocaleContext());
        }
        return _localeContext.getRefTerritoryCode();
    }

    /**
     * Set the reference territory code
     *
     * @param territoryCode a reference territory code
     */
    public void setRefTerritoryCode(String territoryCode) {
        if (_localeContext == null) {
            // create a locale context
            setLocaleContext(new StyleFormatLocaleContext());
        }
        _localeContext.setRefTerritoryCode(territoryCode);
    }
}
