/*
 * Looks up formatter settings by parsing XML resources on the class path with SAX. Each lookup
 * builds a reader for its key and parses an optional custom data file first, then the bundled seed
 * file. A reader signals a match by throwing a FoundException wrapped in a SAXException, which
 * stops the parse early and lets the caller collect the result. Default settings, format layouts,
 * entity attributes and resolved format codes are stored in inherited static Hashtables so later
 * calls skip the parse, and clean() discards them. Every lookup on one instance shares a single
 * lazily created SAXParser.
 */
package com.wm.g11n.text.formatter;

import com.wm.g11n.util.iContext;
import com.wm.g11n.util.iso3166;
import com.wm.g11n.util.wmResourceBundleLoader;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class represents the default XML implementation of DataAccessObject class
 * It leverages SAX API for reading and parsing the XML files 
 *
 */
public class XmlDataAccessObject extends DataAccessObject  {
    
    /**
     * Class-loader resource prefix with no leading slash; the seed file names below are built from
     * it.
     */
    private static String path = "com/wm/g11n/text/formatter/resources/";
    
    private static String DEFAULT_SETTING_SEED_FILE_NAME = path + "DefaultSetting.xml";
    private static String ENT_ATTR_MAP_FILE_NAME = path + "EntityAttributeMap.xml" ;
    private static String FMT_CODE_LOCALE_MAP_SEED_FILE_NAME = path + "FormatCodeLocaleMap.xml";
    private static String FMT_LAYOUT_LIST_SEED_FILE_NAME = path + "FormatLayoutList.xml";
    /**
     * Has no path prefix; it is appended to _customFilePath, so the custom file is only read when
     * that directory is set.
     */
    private static String CUSTOM_FORMAT_DATA_FILE_NAME = "CustomFormatData.xml";
    
    /**
     * Loaded once in the default locale when the class is initialised; its messages become the
     * start of every DAOException text thrown here.
     */
    private static ResourceBundle rs  = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.FormatterResourceBundle", Locale.getDefault()); // one instance per JVM
    
    /**
     * Stays null unless the system property is set, and null disables every custom-data pass.
     */
    private String _customFilePath = null;

    private SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

    /**
     * Created on first use by getSAXParser and then reused by every parse on this instance.
     */
    private SAXParser m_saxParser = null;

    public XmlDataAccessObject () {

        // The value is joined directly to CUSTOM_FORMAT_DATA_FILE_NAME as a class-loader resource
        // name, so it must end with a separator, e.g. "custom/" gives
        // "custom/CustomFormatData.xml".
        String seedDir = System.getProperty("com.wm.g11n.text.formatter.seedDataDir");
        if (seedDir != null) {
            _customFilePath = seedDir;
        }
    }

    /**
     * Builds the parser only once; a configuration failure leaves m_saxParser null, so the next
     * call tries again.
     */
    private SAXParser getSAXParser() throws DAOException {

        if ( m_saxParser != null) {
            return m_saxParser;
        }

        try {
            m_saxParser =  saxParserFactory.newSAXParser();

        } catch(ParserConfigurationException pce) {
            throw (new DAOException (rs.getString("PARSER_CONFIG_ERR") + pce.getMessage()));
        } catch(SAXException se) {
            throw (new DAOException (rs.getString("SAX_ERR") + se.getMessage()));
        }

        return m_saxParser;
    }

    
    /**
     * Parses the whole seed file and then the custom file into one reader, and caches the result
     * per type, so later calls return the same object.
     */
    public DefaultSetting getDefaultSetting (String type) throws DAOException {
        InputSource inpSource = null;

        SAXParser saxParser = getSAXParser();
        
        // The parser is obtained before this check, so a parser failure is reported ahead of a
        // null type.
        if (type == null) {
            throw (new DAOException (rs.getString("ENT_TYPE_NOT_SPEC_ERR")));
        }
        
        //type should not be null
        DefaultSetting defaultSetting = (DefaultSetting)_defaultSettingTable.get (type);
        if (defaultSetting != null) { return defaultSetting; }    
        
        // The same reader parses both files, so it sees the custom file after the seed data; this
        // ordering is how the custom file takes priority.
        DefaultSettingReader dsReader = new DefaultSettingReader (type);
        InputStream is= null;
        // Any failure here, including a parse error, becomes a DAOException; this loader does not
        // use the early-stop FoundException.
        try {
            is = this.getClass().getClassLoader().getResourceAsStream(DEFAULT_SETTING_SEED_FILE_NAME);
            inpSource = new InputSource(is);
            saxParser.parse (inpSource, dsReader);
        } catch (Exception e) {
            throw new DAOException (rs.getString("FILE_READ_PARSE_ERR") + e.getMessage());  
        }

        //Now read the priority data (if any)
        if (_customFilePath != null) {
            try {
                is= this.getClass().getClassLoader().getResourceAsStream(_customFilePath + CUSTOM_FORMAT_DATA_FILE_NAME);
                inpSource = new InputSource(is);
                saxParser.parse (inpSource, dsReader);
            } catch (Exception e) {
                throw new DAOException (rs.getString("FILE_READ_PARSE_ERR") + e.getMessage());  
            }
        }
                    
        // A value is copied only when the reader produced one, so settings missing from both files
        // keep whatever DefaultSetting starts with.
        DefaultSetting ds = new DefaultSetting ();
        String refLang = dsReader.getDefaultRefLang ();
        String refTerr = dsReader.getDefaultRefTerr ();
        String styleCode = dsReader.getDefaultStyle ();

        if (refLang != null) { ds.setReferenceLang (refLang); }
        if (refTerr != null) { ds.setReferenceTerr (refTerr); }
        if (styleCode != null) { ds.setDefaultStyle (styleCode); }        
        
        _defaultSettingTable.put (type, ds); //Cache this reference !!!!
        return ds;
    }

    /**
     * Returns the cached list when present; otherwise it searches the custom file, then the seed
     * file. It caches only a list that a reader actually found.
     */
    public Vector getFormatLayouts (String styleCode) throws DAOException {
        if (styleCode == null) {
            throw (new DAOException(rs.getString("INVALID_STYLE_FMT_CODE_ERR")));
        }
        Vector fmtVarList = (Vector)_formatLayoutTable.get (styleCode); 
        InputSource inpSource = null;
        
        
        SAXParser saxParser = getSAXParser();

        if (fmtVarList != null) {
            return fmtVarList;
        }
        
        // One reader is shared by both passes, so any state gathered while reading the custom file
        // is still present when the seed file is read.
        FormatLayoutListReader fmtLayReader = new FormatLayoutListReader (styleCode);
		InputStream is= null;
        
        //Now read the custom data, if any            
            if (_customFilePath != null) {
                
                // A SAXException that does not wrap FoundException is ignored in this pass, so a
                // miss or a parse problem in the custom file falls through to the seed file.
                try {
					is= this.getClass().getClassLoader().getResourceAsStream(_customFilePath + CUSTOM_FORMAT_DATA_FILE_NAME);
                    inpSource = new InputSource(is);
                    saxParser.parse (inpSource, fmtLayReader);
                } catch (SAXException e) {
                    Exception foundExcep = e.getException ();
                    if (foundExcep instanceof FoundException) {

                        //The reader throws FoundException once the requested
                        //data is found, to stop parsing early

                        fmtVarList = fmtLayReader.getFormatLayoutVariations (); //short-circuit parsing
                        _formatLayoutTable.put (styleCode, fmtVarList);
                        return fmtVarList;
                    }
                    
                } catch (Exception e) {
                    throw new DAOException (rs.getString("FILE_READ_ERR") + e.getMessage());  
                }
            }
            
            //Now read the seed data
            try {
				is= this.getClass().getClassLoader().getResourceAsStream(FMT_LAYOUT_LIST_SEED_FILE_NAME);
                inpSource = new InputSource(is);
                
                // When the parse completes without a FoundException, the style code was not found;
                // fmtVarList stays null and is returned uncached, so the next call parses again.
                saxParser.parse(inpSource, fmtLayReader);
                
            } catch (SAXException e) {
                Exception foundExcep = e.getException ();
                if (foundExcep instanceof FoundException) {

                    //The reader throws FoundException once the requested
                    //data is found, to stop parsing early

                    fmtVarList = fmtLayReader.getFormatLayoutVariations (); //short-circuit parsing
                    _formatLayoutTable.put (styleCode, fmtVarList);
                    return fmtVarList;
                }

                throw new DAOException (rs.getString("FILE_PARSE_ERR") + e.getMessage());  
                
            } catch (Exception e) {
                throw new DAOException (rs.getString("FILE_READ_ERR") + e.getMessage());  
            }
        return fmtVarList;
        
    }

    /**
     * Resolves one style/language/country combination with no caching; the caller does the
     * caching. A null return means neither file matched, which the caller uses to drive its
     * fallbacks.
     */
    private String getStyleFormatCodeHelper (String styleCode, String language, String country) throws DAOException {
    
        if (styleCode == null) {
            // A null styleCode is rejected before any parsing is done.
            throw (new DAOException("INVALID_STYLE_CODE_ERR"));
        }
        FormatCodeLocaleMapReader fmtCodeLocaleReader = new FormatCodeLocaleMapReader (styleCode, language, country);
        SAXParser saxParser = getSAXParser();
        InputSource inpSource = null;
        String fmtCode = null;
		InputStream is= null;
        
        //Now read the custom data, if any            
            if (_customFilePath != null) {                      
                try {
                    is= this.getClass().getClassLoader().getResourceAsStream(_customFilePath + CUSTOM_FORMAT_DATA_FILE_NAME);
                    inpSource = new InputSource(is);
                    saxParser.parse (inpSource, fmtCodeLocaleReader);
                } catch (SAXException e) {

                    Exception foundExcep = e.getException ();
                    if (foundExcep instanceof FoundException) {

                        //We found our data, now short circuit the parsing process.
                        fmtCode = fmtCodeLocaleReader.getFormatCodeLocale (); //short-circuit parsing
                        return fmtCode;
                    }

                } catch (Exception e) {
                    throw new DAOException (rs.getString("FILE_READ_ERR") + e.getMessage());  
                }
            }

            //Now read the seed data

            try {
                is= this.getClass().getClassLoader().getResourceAsStream(FMT_CODE_LOCALE_MAP_SEED_FILE_NAME);
                inpSource = new InputSource(is);
                saxParser.parse (inpSource, fmtCodeLocaleReader);
            } catch (SAXException e) {

                Exception foundExcep = e.getException ();
                // Only a match ends this pass with a value; a normal end of the document leaves
                // fmtCode null.
                if (foundExcep instanceof FoundException) {

                    //We found our data, now short circuit the parsing process.
                    fmtCode = fmtCodeLocaleReader.getFormatCodeLocale (); //short-circuit parsing
                } else {
                	throw new DAOException (rs.getString("FILE_PARSE_ERR") + e.getMessage());  
				}
            } catch (Exception e) {
                throw new DAOException (rs.getString("FILE_READ_ERR") + e.getMessage());  
            }
            return fmtCode;
    }
    
    /**
     * Reuses the format-layout reader keyed by a format code rather than a style code, and reads
     * the style from it after a match. The result is not cached, so every call parses.
     */
    public String getStyle (String styleFormatCode) throws DAOException {
        if (styleFormatCode == null) {
            throw (new DAOException (rs.getString("INVALID_STYLE_FMT_CODE_ERR")));
        }
        FormatLayoutListReader fmtLayoutReader = new FormatLayoutListReader (styleFormatCode);
        SAXParser saxParser = getSAXParser();
        InputSource inpSource = null;
        String style = null;
		InputStream is=null;
        
        //Now read the custom data, if any            
        if (_customFilePath != null) {                      
            try {
                // Unlike getDefaultSetting, a non-match SAXException from the custom file is
                // swallowed here and the seed file decides the answer.
                is= this.getClass().getClassLoader().getResourceAsStream(_customFilePath + CUSTOM_FORMAT_DATA_FILE_NAME);
                inpSource = new InputSource(is);
                saxParser.parse (inpSource, fmtLayoutReader);
            } catch (SAXException e) {

                Exception foundExcep = e.getException ();
                if (foundExcep instanceof FoundException) {

                    //We found our data, now short circuit the parsing process.
                    style = fmtLayoutReader.getStyle (); //short-circuit parsing
                    return style;
                }

            } catch (Exception e) {
                throw new DAOException (rs.getString("FILE_READ_ERR") + e.getMessage());  
            }
        }

        //Now read the seed data
        try {
            is= this.getClass().getClassLoader().getResourceAsStream(FMT_LAYOUT_LIST_SEED_FILE_NAME);
            inpSource = new InputSource(is);
            saxParser.parse (inpSource, fmtLayoutReader);
        } catch (SAXException e) {

            Exception foundExcep = e.getException ();
            if (foundExcep instanceof FoundException) {

                //We found our data, now short circuit the parsing process.
                style = fmtLayoutReader.getStyle (); //short-circuit parsing
            } else {
                throw new DAOException (rs.getString("FILE_PARSE_ERR") + e.getMessage());
            }
        } catch (Exception e) {
            throw new DAOException (rs.getString("FILE_READ_ERR") + e.getMessage());  
        }
        // The result is null when neither file matched; no exception is raised for a missing
        // style.
        return style;
    }
    
    /**
     * Takes the language from the context's RFC 3066 tag and the country from its ISO country.
     */
    public String getStyleFormatCode (String styleCode, iContext ctxt ) throws DAOException {
        return getStyleFormatCode (styleCode, ctxt.getRfc3066 (), ctxt.getISOCountry ());        
    }
    
    /**
     * The cache key stands in "-" for a missing part, e.g. styleCode "S", language null and
     * country "DE" give "S---DE".
     */
    public String getStyleFormatCode (String styleCode, String languageCode, String countryCode ) throws DAOException {
        String fmtCodeCachePair = null;

        if (styleCode == null) {
            throw (new DAOException (rs.getString("MISS_VALUE_STYLE_CODE_ERR")));
        }
                   
        String lang = ((languageCode == null) ? "-" : languageCode);
        String cntry = ((countryCode == null) ? "-" : countryCode);
        
        String hashStr = (new StringBuffer ()).append (styleCode).append ("-").append (lang).append ("-").append (cntry).toString ();
        
        fmtCodeCachePair = (String) _formatCodeTable.get(hashStr); 
        
        if (fmtCodeCachePair != null) {
            return fmtCodeCachePair; //Return the formatCode from the cached value
        }

        // The first attempt passes the "-" substitutes, not nulls, so a missing language is looked
        // up as "-" here.
        fmtCodeCachePair = getStyleFormatCodeHelper (styleCode, lang, cntry);
        
        //Fall back 1 (replace language with null
        if (fmtCodeCachePair == null) {
            // Fallbacks run in a fixed order: drop the language, then drop the country, then drop
            // both. The first non-null result wins.
            fmtCodeCachePair = getStyleFormatCodeHelper (styleCode, null, cntry);
        }
        
        //Fall back 2 (replace country with null
        if (fmtCodeCachePair == null) {
            fmtCodeCachePair = getStyleFormatCodeHelper (styleCode, lang, null);
        }
        
        //Fall back 3 (replace language and country with null
        if (fmtCodeCachePair == null) {
            fmtCodeCachePair = getStyleFormatCodeHelper (styleCode, null, null);
        }        
        
        
        // Only a code that resolved gets cached; when every fallback fails, an exception is thrown
        // instead.
        if (fmtCodeCachePair == null) {
            throw (new DAOException (rs.getString("INVALID_STYLE_CODE_ERR") + styleCode));
        }
        
        // Cached under the key built from the caller's original arguments, so a result found by a
        // fallback is returned directly on the next identical request.
        _formatCodeTable.put (hashStr, fmtCodeCachePair);

        return fmtCodeCachePair;

    }

    /**
     * Uses the same cache, custom-then-seed and early-stop pattern as getFormatLayouts, but reads
     * the entity attribute map file.
     */
    public Vector getStyleEntityAttributes (String styleCode) throws DAOException {                    
        if (styleCode == null) {
            throw (new DAOException (rs.getString("INVALID_STYLE_ENTITY_CODE_ERR")));
        }
        Vector layoutStyleList = (Vector)_layoutAttributeTable.get (styleCode);  
        InputSource inpSource = null;

        SAXParser saxParser = getSAXParser();
        
        if (layoutStyleList != null) {
            return layoutStyleList;
        }
        
        // This reader also sees the custom pass before the seed pass, so state from the first
        // parse carries over into the second.
        EntityAttributeMapReader entAttrReader = new EntityAttributeMapReader (styleCode); 
								InputStream is= null;
        
        //Now read the custom data, if any            
            if (_customFilePath != null) {
                
                try {
					is= this.getClass().getClassLoader().getResourceAsStream(_customFilePath + CUSTOM_FORMAT_DATA_FILE_NAME);
                    inpSource = new InputSource(is);
                    saxParser.parse (inpSource, entAttrReader);
                } catch (SAXException e) {
                    Exception foundExcep = e.getException ();
                    if (foundExcep instanceof FoundException) {

                        //The reader throws FoundException once the requested
                        //data is found, to stop parsing early

                        layoutStyleList = entAttrReader.getStyleEntityAttributes (); //short-circuit parsing
                        _layoutAttributeTable.put (styleCode, layoutStyleList);
                        return layoutStyleList;
                    }
                    
                } catch (Exception e) {
                    throw new DAOException (rs.getString("FILE_READ_ERR") + e.getMessage());  
                }
            }
            
            //Now read the seed data
            try {
				is= this.getClass().getClassLoader().getResourceAsStream(ENT_ATTR_MAP_FILE_NAME);
                inpSource = new InputSource(is);
                saxParser.parse (inpSource, entAttrReader);
            } catch (SAXException e) {
                Exception foundExcep = e.getException ();
                if (foundExcep instanceof FoundException) {

                    //The reader throws FoundException once the requested
                    //data is found, to stop parsing early

                    layoutStyleList = entAttrReader.getStyleEntityAttributes (); //short-circuit parsing
                    // Only a found list is cached; when the seed parse completes with no match,
                    // null is returned and nothing is stored.
                    _layoutAttributeTable.put (styleCode, layoutStyleList);
                } else {
					throw (new DAOException (rs.getString("FILE_PARSE_ERR") + e.getMessage() ));
                }
                
            } catch (Exception e) {
                throw (new DAOException (rs.getString("FILE_READ_ERR") + e.getMessage() ));
            }

        return layoutStyleList;
    }

    /**
     * Builds a display locale from a "-" separated language tag and asks iso3166 for the
     * territory's name in that locale.
     */
    public String getTerritoryName(String territoryCode, String language)
                                                    throws DAOException {
        // If you do not have a language then bow out and return territoryCode
        if (language==null) {
return territoryCode;
}

        // Splits on "-" only, e.g. "en-US" gives two tokens, the language "en" and the country
        // "US".
        StringTokenizer localeTokens = new StringTokenizer (language,"-");

        Locale loc;
        switch (localeTokens.countTokens()) {
            case 1:
                loc = new Locale (localeTokens.nextToken ());
                break;
            case 2:            
                loc = new Locale (localeTokens.nextToken(),localeTokens.nextToken());
                break;
            case 3:
                loc = new Locale (localeTokens.nextToken(),localeTokens.nextToken(),localeTokens.nextToken());
                break;
            // An empty string gives zero tokens and four or more tokens fall here, so in both
            // cases the JVM default locale is used.
            default:
                loc = Locale.getDefault();
                break;
        }

        return iso3166.getDisplayName(territoryCode,loc);

    }

    /**
     * get rid of all cached data.
     */
    static public void clean() {
        
        // Assigns new tables rather than clearing the old ones, so code still holding a reference
        // to an old table keeps its entries.
        _defaultSettingTable = new Hashtable ();
        _formatCodeTable = new Hashtable ();
        _formatLayoutTable = new Hashtable ();
        _layoutAttributeTable = new Hashtable ();
        _territoryNameTable = new Hashtable ();
    }
}
