/*
 * Parses a language tag string into an ordered list of subtag objects and answers queries,
 * canonical forms and comparisons from that list. Parsing walks a chain of subtag parsers: each
 * one consumes what it recognises from the remaining text and names the next parser, and the loop
 * stops when text or parsers run out. Each query scans the list for the first subtag of a given
 * class. Calling canonicalize sorts the shared list in place, so toString and the getters run
 * after it see the canonical order. Conversion to and from iContext is delegated to
 * LanguageTagConverter.
 */
package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.util.data.IanaLanguageRegistryUtils;
import com.wm.g11n.util.data.Subtag;
import com.wm.g11n.util.data.SubtagCanonalizeComparator;
import com.wm.g11n.util.data.SubtagExtension;
import com.wm.g11n.util.data.SubtagGrandfathered;
import com.wm.g11n.util.data.SubtagLang;
import com.wm.g11n.util.data.SubtagParseResult;
import com.wm.g11n.util.data.SubtagPrivateUse;
import com.wm.g11n.util.data.SubtagRegion;
import com.wm.g11n.util.data.SubtagScript;
import com.wm.g11n.util.data.SubtagVariant;

import java.text.ParseException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

public class LanguageTag
{
    public static final String keyTZ = "TZ";
    public static final String keyCURRENCY = "CUR";
    public static final String keyENCODING = "ENC";
    public static final String keyCALENDAR = "CAL";
    public static final String keyCOLLATOR = "COL";
    public static final String keyEXTENSION = "EXT";

    public static final String keyCOLPROP = "WMCOL";
    public static final String keyIANA = "IANA";
    public static final String keyLANG = "LANG";
    public static final String keyREGION = "REG";
    public static final String keySCRIPT = "SCR";

    
    /**
     * Subtags in the order the parser visited them until canonicalize reorders them; entries may
     * hold no value, because parse appends each visited subtag even when it matched nothing.
     */
    private Vector m_Subtags = new Vector();

    
    /**
     * Leaves the subtag list empty so that a caller can fill it with addSubtag.
     */
    protected LanguageTag()
    {
        
    }
    public LanguageTag(String pattern) throws ParseException
    {
        DEBUG.println("LanguageTag: (constructor): " + pattern);
        // A null pattern is parsed as the empty string, which yields an empty subtag list without
        // an exception.
        if (pattern == null)
            pattern = "";
        parse(pattern);
    }
     
    public static boolean isWellFormed(String ps_LangTag)
    {
        return isValid(ps_LangTag);
    }
    

    protected void addSubtag(Subtag pSubtag)
    {
        m_Subtags.add(pSubtag);
    }
  
    /**
     * Appends the value to the first private-use subtag in the list, creating one at the end of
     * the list if none exists, and returns whatever that subtag's addPrivateSubtag reports.
     */
    public boolean addToPrivateUse(String ps_Value)
    {
        SubtagPrivateUse oPvtDest = null;
        
        for (Enumeration oEnum = m_Subtags.elements();oEnum.hasMoreElements();)
        {
            Object oSubtag = oEnum.nextElement();
            if (oSubtag instanceof SubtagPrivateUse)
            {
                oPvtDest = (SubtagPrivateUse)oSubtag;
                break;
            }
        }
        if (oPvtDest == null)
        {
            oPvtDest = new SubtagPrivateUse();
            m_Subtags.add(oPvtDest);
        }
        return oPvtDest.addPrivateSubtag(ps_Value); 
    }
    
    /**
     * Validity means only that the constructor's parse consumed the whole string without throwing;
     * null and "" therefore count as valid.
     */
    public static boolean isValid(String ps_LangTag)
    {
        LanguageTag oTmpTag = null;
        try
        {
            oTmpTag = new LanguageTag(ps_LangTag);
            return (oTmpTag != null);
        }
        catch (ParseException ex)
        {
            return false;
        }        
    }    
    public static boolean isGrandfatheredTag(String ps_LangTag)
    {
        return IanaLanguageRegistryUtils.checkGrandfathered(ps_LangTag);
    }
    
    /**
     * Builds a temporary tag and returns its canonical form; a tag that fails to parse yields "".
     */
    public static String canonicalize(String ps_LangTag)
    {
        LanguageTag langTag;
        try
        {
            langTag = new LanguageTag(ps_LangTag);
            return langTag.canonicalize();
        }
        catch (ParseException e)
        {
            return "";
        }
    }   
    
    /**
     * Compares the input with its canonical form ignoring case, so a tag differing only in letter
     * case still counts as canonical. An unparsable non-empty tag gets "" from canonicalize, fails
     * the comparison and returns false.
     */
    public static boolean isCanonical (String ps_LangTag)
    {
        if (ps_LangTag == null || ps_LangTag.length() == 0)
            return true;
        
        try
        {
            if (!ps_LangTag.equalsIgnoreCase(LanguageTag.canonicalize(ps_LangTag)))
                return false;
           
            return true;
        }
        catch  (Exception e)
        {
            return false;
        }
    }
    
    /**
     * Two tags match when their canonical strings are equal ignoring case. Calling this sorts this
     * tag's own subtags as a side effect; a parse failure of the argument gives "", which only
     * matches an empty tag.
     */
    public boolean matches(String pTag)
    {
        try
        {
            String langTag1 = this.canonicalize();
            String langTag2 = LanguageTag.canonicalize(pTag);
            
            if ((langTag1 == null && langTag2 == null) ||
                (langTag1 != null && langTag2 != null && langTag1.equalsIgnoreCase(langTag2)))
                return true;
            return false;
        }        
        catch (Exception e)
        {
            return false;
        }
    }
    /**
     * Same comparison as the String overload, but both tags are canonicalized in place, so both
     * lists end up reordered.
     */
    public boolean matches(LanguageTag pTag)
    {
        try
        {
            String langTag1 = this.canonicalize();
            String langTag2 = pTag.canonicalize();
            
            if ((langTag1 == null && langTag2 == null) ||
                (langTag1 != null && langTag2 != null && langTag1.equalsIgnoreCase(langTag2)))
                return true;
            return false;
        }        
        catch (Exception e)
        {
            return false;
        }
    }
    public boolean equals(String pTag)
    {
        if (pTag == null)
            return false;
        return false;
    }
    
    
    
    public boolean contains(String pTag)
    {
        if (this.matches(pTag))
            return true;
        return false;
    }
    public boolean contains(LanguageTag pTag)
    {
        return false;
    }
    
    /**
     * Only the first subtag of the class is examined; a present subtag with no value reports
     * false.
     */
    public boolean hasScript()
    {
        for (Enumeration oEnum = m_Subtags.elements();oEnum.hasMoreElements();)
        {
            Object oSubtag = oEnum.nextElement();
            if (oSubtag instanceof SubtagScript)
            {
                return ((SubtagScript)oSubtag).hasValue();
            }
        }
        return false;            
    }
    public boolean hasRegion()
    {
        for (Enumeration oEnum = m_Subtags.elements();oEnum.hasMoreElements();)
        {
            Object oSubtag = oEnum.nextElement();
            if (oSubtag instanceof SubtagRegion)
            {
                return ((SubtagRegion)oSubtag).hasValue();
            }
        }
        return false;            
    }
    public boolean hasVariant()
    {
        for (Enumeration oEnum = m_Subtags.elements();oEnum.hasMoreElements();)
        {
            Object oSubtag = oEnum.nextElement();
            if (oSubtag instanceof SubtagVariant)
            {
                return ((Subtag)oSubtag).hasValue();
            }
        }
        return false;            
    }
    public boolean hasExtension()
    {
        for (Enumeration oEnum = m_Subtags.elements();oEnum.hasMoreElements();)
        {
            Object oSubtag = oEnum.nextElement();
            if (oSubtag instanceof SubtagExtension)
            {
                return ((Subtag)oSubtag).hasValue();
            }
        }
        return false;            
    }
    public boolean hasExtLang()
    {
        for (Enumeration oEnum = m_Subtags.elements();oEnum.hasMoreElements();)
        {
            Object oSubtag = oEnum.nextElement();
            if (oSubtag instanceof SubtagScript)
            {
                return ((Subtag)oSubtag).hasValue();
            }
        }
        return false;            
    }
    public boolean hasPrivateUse()
    {
        for (Enumeration oEnum = m_Subtags.elements();oEnum.hasMoreElements();)
        {
            Object oSubtag = oEnum.nextElement();
            if (oSubtag instanceof SubtagPrivateUse)
            {
                return ((Subtag)oSubtag).hasValue();
            }
        }
        return false;            
    }
    
    public boolean hasLang()
    {
        for (Enumeration oEnum = m_Subtags.elements();oEnum.hasMoreElements();)
        {
            Object oSubtag = oEnum.nextElement();
            if (oSubtag instanceof SubtagLang)
            {
                return ((Subtag)oSubtag).hasValue();
            }
        }
        return false;
    }
    /**
     * A tag counts as private use only when it carries a private-use value and has no language
     * value, as in a tag made only of private subtags.
     */
    public boolean isPrivateUse()
    {
        return (hasPrivateUse() && !hasLang());
    }
    public boolean isRedundant()
    {
        return false;
    }
    public boolean isGrandfathered()
    {
        for (Enumeration oEnum = m_Subtags.elements();oEnum.hasMoreElements();)
        {
            Object oSubtag = oEnum.nextElement();
            if (oSubtag instanceof SubtagGrandfathered)
            {
                return ((Subtag)oSubtag).hasValue();
            }
        }
        return false;
    }
  
    /**
     * Joins each subtag's text in the current list order; the flag passed is true once any text
     * has been appended, so only the leading piece is told that nothing precedes it.
     */
    public String toString()
    {
        StringBuffer oTag = new StringBuffer();
        
        for (Enumeration oEnum = m_Subtags.elements();oEnum.hasMoreElements();)
        {
            Subtag oCurSubTag = (Subtag)oEnum.nextElement();
            oTag.append(oCurSubTag.getValue(oTag.length() > 0));
        }
   
        return oTag.toString();
    }
    public String canonicalize()
    {
        
        // Sorting mutates m_Subtags, so this step changes the tag permanently rather than
        // producing a sorted copy.
        Collections.sort(m_Subtags,new SubtagCanonalizeComparator());
        
        StringBuffer oTag = new StringBuffer();
        
        for (Enumeration oEnum = m_Subtags.elements();oEnum.hasMoreElements();)
        {
            Subtag oCurSubTag = (Subtag)oEnum.nextElement();
            oTag.append(oCurSubTag.getCanonicalValue(oTag.length() > 0));
        }
        return oTag.toString();
    }
    
    /**
     * Each getter returns the value of the first subtag of its class, or "" when the list has
     * none.
     */
    public String getGrandFathered()
    {
        for (Enumeration oEnum = m_Subtags.elements();oEnum.hasMoreElements();)
        {
            Object oSubtag = oEnum.nextElement();
            if (oSubtag instanceof SubtagGrandfathered)
            {
                return ((Subtag)oSubtag).getValue();
            }
        }
        return "";
    }
    public String getLanguage()
    {
        for (Enumeration oEnum = m_Subtags.elements();oEnum.hasMoreElements();)
        {
            Object oSubtag = oEnum.nextElement();
            if (oSubtag instanceof SubtagLang)
            {
                return ((Subtag)oSubtag).getValue();
            }
        }
        return "";
    }
    public String getScript()
    {
        for (Enumeration oEnum = m_Subtags.elements();oEnum.hasMoreElements();)
        {
            Object oSubtag = oEnum.nextElement();
            if (oSubtag instanceof SubtagScript)
            {
                return ((Subtag)oSubtag).getValue();
            }
        }
        return "";
    }
    public String getRegion()
    {
        for (Enumeration oEnum = m_Subtags.elements();oEnum.hasMoreElements();)
        {
            Object oSubtag = oEnum.nextElement();
            if (oSubtag instanceof SubtagRegion)
            {
                return ((Subtag)oSubtag).getValue();
            }
        }
        return "";
    }
    /**
     * Returns the variant subtag objects themselves in list order, not their string values; the
     * vector is new on each call.
     */
    public Vector getVariants()
    {
        Vector oVarSubtags = new Vector();
        for (Enumeration oEnum = m_Subtags.elements();oEnum.hasMoreElements();)
        {
            Object oSubtag = oEnum.nextElement();
            if (oSubtag instanceof SubtagVariant)
            {
                oVarSubtags.add(oSubtag);
            }
        }
        return oVarSubtags;
    }

    public String getPrivateSubtag()
    {
        for (Enumeration oEnum = m_Subtags.elements();oEnum.hasMoreElements();)
        {
            Object oSubtag = oEnum.nextElement();
            if (oSubtag instanceof SubtagPrivateUse)
            {
                return ((Subtag)oSubtag).getValue();
            }
        }
        return "";
    }

    /**
     * Returns null, not an empty enumeration, when the tag has no private-use subtag.
     */
    public Enumeration getPrivateSubtags()
    {
        for (Enumeration oEnum = m_Subtags.elements();oEnum.hasMoreElements();)
        {
            Object oSubtag = oEnum.nextElement();
            if (oSubtag instanceof SubtagPrivateUse)
            {
                return ((SubtagPrivateUse)oSubtag).getValues();
            }
        }
        return null;
    }
    
    public iContext toIContext()
    {
        return LanguageTagConverter.LanguageTagToIContext(this);
    }
    
    public static LanguageTag fromIContext(iContext pContext)
    {
        return LanguageTagConverter.iContextToLanguageTag(pContext);
    }
    
    
    /**
     * Clearing first lets a parse replace any earlier content. Starting from the first subtag
     * parser, each step parses the unconsumed text; the remainder advances only when that subtag
     * found a value, otherwise the same text goes to the next parser. For example, if the language
     * parser consumes a leading language subtag, the rest of the text goes to the parser it names.
     */
    private void parse(String pattern) throws ParseException
    {
        m_Subtags.clear();
        Subtag curSubTag = Subtag.getFirstSubtag();
        String prevRemainder = pattern;
        
        while (curSubTag != null &&
               prevRemainder != null && 
               prevRemainder.length() > 0
              )
        {
            SubtagParseResult subtagParseResult = curSubTag.parse(prevRemainder);
            if (subtagParseResult.getValueFound())
            { 
                prevRemainder = subtagParseResult.getRemaining();
            }
            // The subtag is kept even when it found nothing, which is why the has-methods check
            // hasValue.
            m_Subtags.add(curSubTag);
            curSubTag = subtagParseResult.getNextSubtag();
        }
        // Text left after the parser chain ends means some part matched no subtag; the exception
        // carries that leftover text with offset 0.
        if (prevRemainder != null && prevRemainder.length() > 0)
        {
            throw new ParseException(prevRemainder,0);
        }
    }

   
}
