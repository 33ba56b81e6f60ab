package com.wm.soap.coder;

import com.wm.lang.schema.datatypev2.PerlRegex;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.soap.coder.resources.SoapCoderRuntimeExceptionBundle;
import com.wm.util.IntegerList;
import com.wm.util.JournalLogger;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.XMLUtils;

import java.util.StringTokenizer;

/**
 * Parses a SOAP array type into terms
 * useful for the SOAP engine and the WM_SOAP:arrayType
 * attribute in particular.
 */

public class ArrayTypeParser {
	private static final boolean _debug = false;
	private static final String TYPE_DELIMITERS = "[";

	// define the tokens that serve to delineate arrayType elements. Points already contain commas so make
	// sure to add any commas
	private static String[] patterns = { "(\\[,*\\])*\\[((\\d+,)*\\d+)?\\]" };
	// define the tokens that serve to delineate arrayType elements for type declaration. Points already contain
	// commas so make sure to add any commas
	private static String[] declPatterns = { "(\\[,*\\])*\\[((\\d+,)*\\d+)?\\]", "(\\[,*\\])*", "(\\[((\\d+,)*\\d+)?\\])*" };

	private static final PerlRegex regexParser = PerlRegex.create(patterns);
	private static final PerlRegex declRegexParser = PerlRegex.create(declPatterns);

	private static final String POINT_DELIMITERS = "[,]";

	/**
	 * Parse the arrayType attribute and set variables in the returned
	 * ArrayType object.
	 * @param arrayType The arrayType string.
	 */
	public static final ArrayType parse(
			Name encodingStyle,
			String arrayType,
			ElementNode contextNode)
	throws SoapCoderRuntimeException {
		// Check start of string
		int bracket = arrayType.indexOf("[");
		if (bracket < 0) {
			JournalLogger.log(
					21,
					JournalLogger.FAC_CODER,
					JournalLogger.WARNING,
					arrayType);
			throw new SoapCoderRuntimeException(
					SoapCoderRuntimeExceptionBundle.class,
					SoapCoderRuntimeExceptionBundle.INVALID_ARRAY_TYPE,
					"",
					arrayType);
		}

		// For "xsd:int[3]" the QName part is "xsd:int"; an empty prefix fails validateQName.
		String qname = arrayType.substring(0,bracket);
		if (!XMLUtils.validateQName(qname)) {
			JournalLogger.log(
					21,
					JournalLogger.FAC_CODER,
					JournalLogger.WARNING,
					arrayType);
			throw new SoapCoderRuntimeException(
					SoapCoderRuntimeExceptionBundle.class,
					SoapCoderRuntimeExceptionBundle.INVALID_ARRAY_TYPE,
					"",
					arrayType);
		}

		// Check end of string
		String ranksize = arrayType.substring(bracket);
		if (!regexParser.match(ranksize)) {
			JournalLogger.log(
					21,
					JournalLogger.FAC_CODER,
					JournalLogger.WARNING,
					arrayType);
			throw new SoapCoderRuntimeException(
					SoapCoderRuntimeExceptionBundle.class,
					SoapCoderRuntimeExceptionBundle.INVALID_ARRAY_TYPE, "", arrayType);
		}

		// The tokens should be
		//   1: The item type declaration
		//   2: A series of zero or more integer offsets.
		// More than two tokens means the items are themselves arrays,
		// so the item type is taken as xsd:anyType.
		QName				schemaType	= null;
		// Splitting only on '[' gives "xsd:int" and "3]" for "xsd:int[3]"; a third token appears
		// for "xsd:int[][3]".
		StringTokenizer		tokenizer	= new StringTokenizer(arrayType, TYPE_DELIMITERS);
		int					count		= tokenizer.countTokens();

		if (count > 2) {
			schemaType = SoapConstants.ANY_TYPE;
		} else {
			try {
				// The first token is the type name from before the first bracket, which also
				// consumes it so the loop below sees only size tokens.
				schemaType = QName.computeQName(tokenizer.nextToken(), contextNode);
			} catch (WMDocumentException wmd) {
				throw new SoapCoderRuntimeException(wmd);
			} catch (RuntimeException re) {
				// Convert ns.computeQName RTE to one that we recognize
				throw new SoapCoderRuntimeException(
						SoapCoderRuntimeExceptionBundle.class,
						SoapCoderRuntimeExceptionBundle.RUNTIME_EXCEPTION,
						"",
						qname);
			}
		}

		// The sizes is the last token (with any type decl removed already)
		String lastToken = null;
		while (tokenizer.hasMoreTokens()) {
			// Keeps the final bracket group; for "xsd:int[,][2,3]" that is "2,3]".
			lastToken = tokenizer.nextToken();
		}

		tokenizer = new StringTokenizer(lastToken, POINT_DELIMITERS);
		count = tokenizer.countTokens();
		int [] dimensions = null;
		// "xsd:int[]" leaves "]", which yields no tokens, so one dimension of -1 marks an
		// unspecified size.
		if (count == 0) {
			dimensions = new int[1];
			dimensions[0] = -1;
		} else {
			dimensions = new int[count];
			int i = 0;
			while (tokenizer.hasMoreTokens()) {
				String next = tokenizer.nextToken();
				try {
					dimensions[i++] = Integer.parseInt(next);
				} catch (NumberFormatException ex) {
					throw new SoapCoderRuntimeException(
							SoapCoderRuntimeExceptionBundle.class,
							SoapCoderRuntimeExceptionBundle.NUMBER_FORMAT_EXCEPTION,
							"",
							next);
				}
			}
		}
		return new ArrayType(schemaType, dimensions);
	}

	/**
	 * Parse the arrayType attribute and make as much of its declared type
	 * qualified and fixed as possible.
	 * @param encodingStyle The encodingStyle
	 * @param arrayType The arrayType string.
	 * @param contextNode The node that provides the namespace context for
	 * qualifying the declared type.
	 */
	public static final ArrayType parseDeclaration(
			Name encodingStyle,
			String arrayType,
			ElementNode contextNode)
	throws SoapCoderRuntimeException {
		// Check start of string
		int bracket = arrayType.indexOf("[");
		if (bracket < 0) {
			JournalLogger.log(
					21,
					JournalLogger.FAC_CODER,
					JournalLogger.WARNING,
					arrayType);
			throw new SoapCoderRuntimeException(
					SoapCoderRuntimeExceptionBundle.class,
					SoapCoderRuntimeExceptionBundle.INVALID_ARRAY_TYPE,
					"",
					arrayType);
		}

		String qname = arrayType.substring(0,bracket);
		if (!XMLUtils.validateQName(qname)) {
			JournalLogger.log(
					21,
					JournalLogger.FAC_CODER,
					JournalLogger.WARNING,
					arrayType);
			throw new SoapCoderRuntimeException(
					SoapCoderRuntimeExceptionBundle.class,
					SoapCoderRuntimeExceptionBundle.INVALID_ARRAY_TYPE,
					"",
					arrayType);
		}

		// Check end of string
		String ranksize = arrayType.substring(bracket);
		if (!declRegexParser.match(ranksize)) {
			JournalLogger.log(
					21,
					JournalLogger.FAC_CODER,
					JournalLogger.WARNING,
					arrayType);
			throw new SoapCoderRuntimeException(
					SoapCoderRuntimeExceptionBundle.class,
					SoapCoderRuntimeExceptionBundle.INVALID_ARRAY_TYPE, "", arrayType);
		}

		QName				schemaType	= null;
		int count = 0;
		// count instances of '[' and ','
		int len = ranksize.length();
		for (int i = 0; i < len; i++) {
			char ch = ranksize.charAt(i);
			// For "[,][]" this counts 3, forcing ANY_TYPE; "[]" counts 1 and "[,]" counts 2.
			if (ch == '[' || ch == ',')
				count++;
		}

		if (count > 2) {
			schemaType = SoapConstants.ANY_TYPE;
		} else {
			try {
				schemaType = QName.computeQName(qname, contextNode);
			} catch (WMDocumentException wmd) {
				throw new SoapCoderRuntimeException(wmd);
			} catch (RuntimeException re) {
				// Convert ns.computeQName RTE to one that we recognize
				throw new SoapCoderRuntimeException(
						SoapCoderRuntimeExceptionBundle.class,
						SoapCoderRuntimeExceptionBundle.RUNTIME_EXCEPTION,
						"",
						qname);
			}
		}

		int [] dimensions = null;
		if (count == 0) {
			dimensions = new int[1];
			dimensions[0] = -1;
		} else {
			dimensions = new int[count];
			for (int i = 0; i < count; i++) {
				// Declarations carry no concrete sizes, so every dimension is -1; the number of
				// dimensions equals the bracket-plus-comma count.
				dimensions[i] = -1;
			}
		}
		return new ArrayType(schemaType, dimensions);
	}

	/**
	 * Parse an array of objects and set values in the returned ArrayType
	 * object.
	 * @param array The array of objects.
	 */
	public static final ArrayType parse(Object[] array, EncodingRegistry encodingRegistry) {
		IntegerList	iList	= new IntegerList();
		// Compute the dimensions of the array
		Class clazz		= array.getClass();
		Object[] anArray	= array;
		while (true) {
			int length	= anArray.length;
			iList.addInteger(length);
			clazz	= clazz.getComponentType();
			if (!clazz.isArray()) {
				break;
			}
			// Sizes come from the first element at each level only, so ragged arrays report the
			// first row's lengths; an empty level reports zero for every deeper dimension.
			anArray	= (length == 0) ? new Object[0] : ((Object[])(anArray[0]));
		}
		int[]			dimensions	= new int[iList.size()];
		iList.copyInto(dimensions);
		// clazz is now the leaf component type, e.g. String for String[][], with dimensions like
		// {2, 3}.
		QName			schemaType	= encodingRegistry.getSchemaType(clazz);

		// If we didn't find a schemaType, default to string
		// and journal it.
		if (schemaType == null) {
			JournalLogger.log(
					22,
					JournalLogger.FAC_CODER,
					JournalLogger.WARNING,
					new Object[] { clazz });
			// Falls back to the registry's string type; if that is also absent the result type is
			// null.
			schemaType	= encodingRegistry.getSchemaType(String.class);
		}
		return new ArrayType(schemaType, dimensions);
	}

	/**
	 * Parse an array of objects and set values in the returned ArrayType
	 * object.
	 * @param array The array of objects.
	 */
	public static final ArrayType parse(
			Object[] array,
			TypeInformation typeInfo,
			EncodingRegistry encodingRegistry) {
		IntegerList	iList	= new IntegerList();
		// Compute the dimensions of the array
		Class clazz		= array.getClass();
		Object[] anArray	= array;
		while (true) {
			int length	= anArray.length;
			iList.addInteger(length);
			clazz	= clazz.getComponentType();
			if (!clazz.isArray()) {
				break;
			}
			anArray	= ((Object[])(anArray[0]));
		}
		int[]			dimensions	= new int[iList.size()];
		iList.copyInto(dimensions);
		// An explicit type from typeInfo takes precedence over the registry lookup by leaf class.
		QName			schemaType	= typeInfo.getSchemaType();

		// If we didn't find a schemaType, use the registry
		if (schemaType == null) {
			schemaType	= encodingRegistry.getSchemaType(clazz);
		}
		return new ArrayType(schemaType, dimensions);
	}

	/**
	 * Parse a string representation of an array point.
	 */
	final static int[] parseArrayPoint(String arrayPoint) throws SoapCoderRuntimeException {

		// "[2,5]" yields {2, 5}; an empty or "[]" point yields an empty array.
		StringTokenizer tokenizer = new StringTokenizer(arrayPoint, "[,]");
		int count = tokenizer.countTokens();
		int[] point = new int[count];
		int i = 0;
		while (tokenizer.hasMoreTokens()) {
			String next = tokenizer.nextToken();
			try {
				point[i++] = Integer.parseInt(next);
			} catch (NumberFormatException ex) {
				throw new SoapCoderRuntimeException(
						SoapCoderRuntimeExceptionBundle.class,
						SoapCoderRuntimeExceptionBundle.NUMBER_FORMAT_EXCEPTION, "", next);
			}
		}
		return point;
	}

}
