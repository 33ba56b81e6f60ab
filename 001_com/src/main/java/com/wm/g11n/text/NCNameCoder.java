/*
 * Turns arbitrary strings into XML names by replacing each character that is not allowed at its
 * position with an _xHHHH_ escape, or _xHHHHHH_ for a supplementary code point, and turns such
 * escapes back into characters. The character classes are tables of inclusive code-point ranges
 * that belongsTo searches. headChar and bodyChar apply the XML 1.0 or 1.1 rules over those tables,
 * and encode uses headChar for the first emitted character and bodyChar for the rest. validate
 * accepts a string only when encode leaves it unchanged. decode walks the text from left to right,
 * cuts out each candidate escape and hands it to unescapeNext, which converts the hex to a char or
 * a surrogate pair.
 */
package com.wm.g11n.text;

import com.wm.g11n.ui.DEBUG;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public class NCNameCoder {
    /**
     * Values for the xmlVersion arguments. Any other value makes headChar and bodyChar throw
     * IllegalArgumentException, and the overloads without a version use XML_10.
     */
    public static int XML_10 = 1, XML_11 = 2;
    /**
     * Each table holds inclusive [low, high] code-point pairs. belongsTo binary-searches on the
     * low bound, so every table must stay sorted ascending by its first element.
     */
    private static int[][] Letter = { 
	{65, 90}, {97, 122}, {192, 214}, {216, 246}, {248, 255}, {256, 305}, {308,
	318}, {321, 328}, {330, 382}, {384, 451}, {461, 496}, {500, 501},
	{506, 535}, {592, 680}, {699, 705}, {902, 902}, {904, 906}, {908,
	908}, {910, 929}, {931, 974}, {976, 982}, {986, 986}, {988, 988},
	{990, 990}, {992, 992}, {994, 1011}, {1025, 1036}, {1038, 1103},
	{1105, 1116}, {1118, 1153}, {1168, 1220}, {1223, 1224}, {1227,
	1228}, {1232, 1259}, {1262, 1269}, {1272, 1273}, {1329, 1366},
	{1369, 1369}, {1377, 1414}, {1488, 1514}, {1520, 1522}, {1569,
	1594}, {1601, 1610}, {1649, 1719}, {1722, 1726}, {1728, 1742},
	{1744, 1747}, {1749, 1749}, {1765, 1766}, {2309, 2361}, {2365,
	2365}, {2392, 2401}, {2437, 2444}, {2447, 2448}, {2451, 2472},
	{2474, 2480}, {2482, 2482}, {2486, 2489}, {2524, 2525}, {2527, 2529},
	{2544, 2545}, {2565, 2570}, {2575, 2576}, {2579, 2600}, {2602, 2608},
	{2610, 2611}, {2613, 2614}, {2616, 2617}, {2649, 2652}, {2654, 2654},
	{2674, 2676}, {2693, 2699}, {2701, 2701}, {2703, 2705}, {2707, 2728},
	{2730, 2736}, {2738, 2739}, {2741, 2745}, {2749, 2749}, {2784, 2784},
	{2821, 2828}, {2831, 2832}, {2835, 2856}, {2858, 2864}, {2866, 2867},
	{2870, 2873}, {2877, 2877}, {2908, 2909}, {2911, 2913}, {2949, 2954},
	{2958, 2960}, {2962, 2965}, {2969, 2970}, {2972, 2972}, {2974, 2975},
	{2979, 2980}, {2984, 2986}, {2990, 2997}, {2999, 3001}, {3077, 3084},
	{3086, 3088}, {3090, 3112}, {3114, 3123}, {3125, 3129}, {3168, 3169},
	{3205, 3212}, {3214, 3216}, {3218, 3240}, {3242, 3251}, {3253, 3257},
	{3294, 3294}, {3296, 3297}, {3333, 3340}, {3342, 3344}, {3346, 3368},
	{3370, 3385}, {3424, 3425}, {3585, 3630}, {3632, 3632}, {3634, 3635},
	{3648, 3653}, {3713, 3714}, {3716, 3716}, {3719, 3720}, {3722, 3722},
	{3725, 3725}, {3732, 3735}, {3737, 3743}, {3745, 3747}, {3749, 3749},
	{3751, 3751}, {3754, 3755}, {3757, 3758}, {3760, 3760}, {3762, 3763},
	{3773, 3773}, {3776, 3780}, {3904, 3911}, {3913, 3945}, {4256, 4293},
	{4304, 4342}, {4352, 4352}, {4354, 4355}, {4357, 4359}, {4361, 4361},
	{4363, 4364}, {4366, 4370}, {4412, 4412}, {4414, 4414}, {4416, 4416},
	{4428, 4428}, {4430, 4430}, {4432, 4432}, {4436, 4437}, {4441, 4441},
	{4447, 4449}, {4451, 4451}, {4453, 4453}, {4455, 4455}, {4457, 4457},
	{4461, 4462}, {4466, 4467}, {4469, 4469}, {4510, 4510}, {4520, 4520},
	{4523, 4523}, {4526, 4527}, {4535, 4536}, {4538, 4538}, {4540, 4546},
	{4587, 4587}, {4592, 4592}, {4601, 4601}, {7680, 7835}, {7840, 7929},
	{7936, 7957}, {7960, 7965}, {7968, 8005}, {8008, 8013}, {8016, 8023},
	{8025, 8025}, {8027, 8027}, {8029, 8027}, {8031, 8061}, {8064, 8116},
	{8118, 8124}, {8126, 8126}, {8130, 8132}, {8134, 8140}, {8144, 8147},
	{8150, 8155}, {8160, 8172}, {8178, 8180}, {8182, 8188}, {8486, 8486},
	{8490, 8491}, {8494, 8494}, {8576, 8578}, {12353, 12436},
	{12449, 12538}, {12549, 12588}, {44032, 55203}
    };

    private static int[][] Ideographic = {
	{12295, 12295}, {12321, 12329}, {19968, 40869}
    };

    private static int[][] Combining = {
	{768, 837}, {864, 865}, {1155, 1158}, {1425, 1441}, {1443, 1465}, {1467,
	1469}, {1471, 1471}, {1473, 1474}, {1476, 1476}, {1611, 1618}, {1648,
	1648}, {1750, 1756}, {1757, 1759}, {1760, 1764}, {1767, 1768},
	{1770, 1773}, {2305, 2307}, {2364, 2364}, {2366, 2380}, {2381, 2381},
	{2385, 2388}, {2402, 2403}, {2433, 2435}, {2492, 2492}, {2494, 2494},
	{2495, 2495}, {2496, 2500}, {2503, 2504}, {2507, 2509}, {2519, 2519},
	{2530, 2531}, {2562, 2562}, {2620, 2620}, {2622, 2622}, {2623, 2623},
	{2624, 2626}, {2631, 2632}, {2635, 2637}, {2672, 2673}, {2689, 2691},
	{2748, 2748}, {2750, 2757}, {2759, 2761}, {2763, 2765}, {2817, 2819},
	{2876, 2876}, {2878, 2883}, {2887, 2888}, {2891, 2893}, {2902, 2903},
	{2946, 2947}, {3006, 3010}, {3014, 3016}, {3018, 3021}, {3031, 3031},
	{3073, 3075}, {3134, 3140}, {3142, 3144}, {3146, 3149}, {3157, 3158},
	{3202, 3203}, {3262, 3268}, {3270, 3272}, {3274, 3277}, {3285, 3286},
	{3330, 3331}, {3390, 3395}, {3398, 3400}, {3402, 3405}, {3415, 3415},
	{3633, 3633}, {3636, 3642}, {3655, 3662}, {3761, 3761}, {3764, 3769},
	{3771, 3772}, {3784, 3789}, {3864, 3865}, {3893, 3893}, {3895, 3895},
	{3897, 3897}, {3902, 3902}, {3903, 3903}, {3953, 3972}, {3974, 3979},
	{3984, 3989}, {3991, 3991}, {3993, 4013}, {4017, 4023}, {4025, 4025},
	{8400, 8412}, {8417, 8417}, {12330, 12335}, {12441, 12441},
	{12442, 12442}
    };

    private static int[][] Digit = {
	{48, 57}, {1632, 1641}, {1776, 1785}, {2406, 2415}, {2534, 2543},
	{2662, 2671}, {2790, 2799}, {2918, 2927}, {3047, 3055}, {3174, 3183},
	{3302, 3311}, {3430, 3439}, {3664, 3673}, {3792, 3801}, {3872, 3881}
    };

    private static int[][] Extender = {
	{183, 183}, {720, 720}, {721, 721}, {903, 903}, {1600, 1600}, {3654,
	3654}, {3782, 3782}, {12293, 12293}, {12337, 12341}, {12445, 12446},
	{12540, 12542}
    };

    /**
     * Used only in XML_11 mode, where it is the whole set of allowed first characters; bodyChar
     * adds NameChar to it for later positions.
     */
    private static int[][] NameStart = {
	{65, 90}, {95, 95}, {97, 122}, {192, 214}, {216, 246}, {248, 767},
  {880, 893}, {895, 8191}, {8204, 8205}, {8304, 8591}, {11264, 12271},
  {12289, 55295}, {63744, 64975}, {65008, 65533}, {65536, 983039}
    };

    private static int[][] NameChar = {
	{45, 45}, {46, 46}, {48, 57}, {183, 183}, {768, 879}, {8255, 8256}
    };
	
	public static boolean bodyChar(int ucs)
	{
		return bodyChar(ucs, XML_10);
	}

	public static boolean bodyChar(int ucs, int xmlVersion)
	{
		// In XML 1.0 mode, Ideographic is accepted at any position of a name.
		if (xmlVersion == XML_10) {
			return (
				ucs == 0x002E
				// period
				|| ucs == 0x002D
				// hyphen
				|| ucs == 0x005F
				//underscore
				|| belongsTo(ucs, Letter)
				|| belongsTo(ucs, Ideographic)
				|| belongsTo(ucs, Digit)
				|| belongsTo(ucs, Combining)
				|| belongsTo(ucs, Extender));
		} else if (xmlVersion == XML_11) {
			// In 1.1 mode a later character may be anything allowed first, plus the NameChar
			// ranges.
			return (belongsTo(ucs, NameStart) || belongsTo(ucs, NameChar));
		} else {
			throw new IllegalArgumentException("Invalid XML version");
		}
	}

	public static boolean headChar(int ucs)
	{
		return headChar(ucs, XML_10);
	}

	public static boolean headChar(int ucs, int xmlVersion)
	{
		if (xmlVersion == XML_10) {
			// XML 1.0 first characters are limited to underscore, Letter and Ideographic; digits,
			// combining marks, extenders, period and hyphen are accepted only by bodyChar.
			return (ucs == 0x005F // underscore
			|| belongsTo(ucs, Letter) || belongsTo(ucs, Ideographic));
		} else if (xmlVersion == XML_11) {
			return (belongsTo(ucs, NameStart));
		} else {
			throw new IllegalArgumentException("Invalid XML version");
		}
	}

	public static boolean validate(String src)
	{
		return validate(src, XML_10);
	}
	
	public static boolean validate(String src, int xmlVersion)
	{
		// Null and empty input are rejected here, because encode("") returns "" and would
		// otherwise compare equal.
		if(src == null || src.length() == 0) {
			return false;
		}
		// A name is valid only when encoding changes nothing. It therefore obeys the same head and
		// body rules, the underscore-x rule and the leading-xml rule that encode applies.
		return encode(src, xmlVersion).equals(src);
	}

	public static String encode(String src)
	{
		return encode(src, XML_10);
	}

	public static String encode(String src, int xmlVersion)
	{
		if (src == null) {
			return (null);
		}
		// The length of the source is kept for the xml-prefix check after the loop.
		int len = src.length();

		StringBuffer dst = new StringBuffer();
		StringCharacterIterator iter = new StringCharacterIterator(src);

		// surchar holds a lead surrogate waiting for its partner while inSurrogate is set. isFirst
		// stays true until the first character has been emitted.
		char ch = iter.first(), surchar = 0;
		boolean isFirst = true;

		boolean inSurrogate = false;

		while (ch != CharacterIterator.DONE) {

			// If an underscore is followed by x or X, the underscore already written becomes
			// _x005F_, so decode will not read the following text as an escape. The character
			// after the underscore is then handled by the checks below in this same pass, without
			// advancing again.
			if (ch == 0x005F) { //underscore
				dst.append(ch);
				isFirst = false;
				ch = iter.next();
				if (ch == CharacterIterator.DONE) {
					break;
				}
				if (ch == 'x' || ch == 'X') {
					dst.append("x005F_");
				}
			}

			if (ch >= 0xD800 && ch <= 0xDFFF) {
				// Inside the surrogate block, values below 0xDC00 are lead surrogates.
				if (ch > 0xD7FF && ch < 0xDC00) {
					// Two lead surrogates in a row: the earlier one can no longer pair, so it is
					// written as a four-digit escape.
					if (inSurrogate) {
						// last char was a lead surrogate
						String ent = "0000" + Integer.toHexString(surchar).toUpperCase();
						// invalid
						dst.append("_x" + ent.substring(ent.length() - 4) + "_");
						isFirst = false;
					}
					// mark that we found a lead surrogate
					DEBUG.println("NCNameCoder: encode: found lead surrogate");
					inSurrogate = true;
					surchar = ch;
				} else {
					// char is in the low surrogate range
					if (inSurrogate) {

						DEBUG.println("NCNameCoder: encode: inSurrogate with " + Integer.toHexString(ch) + " " + Integer.toHexString(surchar) );
						// sucessful surrogate pair
						// calculate UCS
						int ucs = 65536 + ((surchar - 0xD800) << 10) + (ch - 0xDC00);

						// The pair is combined into one code point. For example, lead 0xD800 and
						// low 0xDC00 give 65536 + 0 + 0 = 0x10000. If that code point fails the
						// check, it is escaped as six hex digits, here _x010000_, which
						// unescapeNext turns back into the same pair.
						if (
							(!isFirst && bodyChar(ucs, xmlVersion)) 
						|| (isFirst && headChar(ucs, xmlVersion))) {
							// they're ok... add it
							dst.append(surchar);
							dst.append(ch);
							isFirst = false;
						} else {
							// no good output the surrogate pair
							String ent = "000000" + Integer.toHexString(ucs).toUpperCase();
							// invalid
							dst.append("_x" + ent.substring(ent.length() - 6) + "_");
							isFirst = false;
						}
						inSurrogate = false;
						surchar = 0;
					} else {
						// its just a lone low surrogate. map it to invalid and continue.
						String ent = "0000" + Integer.toHexString(ch).toUpperCase();
						dst.append("_x" + ent.substring(ent.length() - 4) + "_");
						isFirst = false;
					}
				}
			} else {
				// A pending lead surrogate followed by a non-surrogate has no partner, so it is
				// flushed as an escape before the current char is handled.
				if (inSurrogate) {
					// write out the invalid lead surrogate... next char wasn't a low order surr.
					String ent = "0000" + Integer.toHexString(surchar).toUpperCase();
					// invalid
					dst.append("_x" + ent.substring(ent.length() - 4) + "_");
					inSurrogate = false;
					surchar = 0;
				}

				// non surrogate processing.
				if (!isFirst && bodyChar(ch, xmlVersion)) {
					dst.append(ch);
				} else if (isFirst && headChar(ch, xmlVersion)) {
					dst.append(ch);
				} else {
					// The hex is left-padded and cut to four digits. For example, 0x20 gives
					// "000020", then "0020", and the output is _x0020_; a char never needs more
					// than four digits.
					String ent = "0000" + Integer.toHexString(ch).toUpperCase();
					dst.append("_x" + ent.substring(ent.length() - 4) + "_");
				}
			}

			// isFirst stays true only while the first character is a lead surrogate still waiting
			// for its partner, so the completed pair is checked with headChar.
			ch = iter.next();
			// make sure next char is not at the beginning
			isFirst = isFirst && inSurrogate;
		}

		// A lead surrogate at the very end has no partner and is escaped.
		if (inSurrogate) {
			String ent = "0000" + Integer.toHexString(surchar).toUpperCase();
			dst.append("_x" + ent.substring(ent.length() - 4) + "_");
		}

		// protect string starting with characters 'xml'
		if (len >= 3 && src.toUpperCase().startsWith("XML")) {
			// The first output character is replaced by an escape of the source's leading x or X,
			// chosen by its case.
			if (src.charAt(0) == 'x') {
				dst.replace(0, 1, "_x0078_");
			} else {
				dst.replace(0, 1, "_x0058_");
			}
		}
		return (dst.toString());

	}

	// Replaces the first valid _xHHHH_ or _xHHHHHH_ escape in place and
	// returns true if another "_x" follows it in the original text.
	public static boolean unescapeNext(StringBuffer src)
	{
		if (src == null) {
			return (false);
		}
		if (src.length() == 0) {
			// nothing to unescape within a zero length string
			return (false);
		}

		int start = 0;
		String s = src.toString();

		if ((start = s.indexOf("_x")) == -1) {
			return (false);
		}
		int end = -1;
		while (start != -1) {
			// A candidate starting this close to the end cannot hold a complete escape, so the
			// search stops.
			if (src.length() - start < 5) {
				return (false);
			}

			// end is the next underscore after the x. A body of four or six hex digits puts it 6
			// or 8 characters after start. Until the single replacement, positions in s and src
			// are the same.
			if ((end = s.indexOf("_", start + 1)) == -1) {
				return (false);
			}

			if ((end - start == 6) || (end - start == 8)) {
				String code = src.substring(start + 2, end);
				try {
					// parseInt also accepts a sign, so a body such as -FFF parses to a negative
					// value and falls to the skip branch. Non-hex bodies throw and the search
					// moves on.
					int val = Integer.parseInt(code, 16);
					if (val > 0xFFFF) {
						// for chars greater than this, 
						// we have to escape using
						// surrogates UTF-16
						char[] chs = new char[2];
						// Example for 0x10000: the low unit is 0xDC00 + 0x10000, which the char
						// cast cuts to 0xDC00. The lead is 0xD800 + ((1 - 1) << 6) + (0x40 & 0x3F)
						// = 0xD800.
						chs[1] = (char) (0xDC00 + (val & (~0xFC00)));
						chs[0] = (char) (0xD800 + ((((val & 0xFF0000) >> 16) - 1) << 6) + ((val >> 10) & 0x3F));
						src.replace(start, end + 1, new String(chs));
					} else if (val >= 0) {
						src.delete(start, end + 1);
						src.insert(start, (char) val);
					} else {
						start = s.indexOf("_x", start + 1);
						continue;
					}
					// The look-ahead searches the unmodified copy s, so it reports on the original
					// text after this escape.
					start = s.indexOf("_x", start + 1);
					if (start == -1) {
						return false;
					} else {
						return (true);
					}
				} catch (NumberFormatException ne) {
					start = s.indexOf("_x", start + 1);
					DEBUG.println("moving to " + start);
					continue;
				}

			}
			start = s.indexOf("_x", start + 1);
		}
		return (false);
	}

	public static String decode(String src)
	{
		if (src == null) {
			return (null);
		}
		if (src.length() == 0) {
			// nothing to unescape within a zero length string
			return (src);
		}

		if (src.indexOf("_x") == -1) {
			return (src);
		}

		StringBuffer dst = new StringBuffer();
		// Escapes are decoded in one pass from left to right, and decoded text is never
		// scanned again.
		int pos = 0, start;
		while ((start = src.indexOf("_x", pos)) != -1) {
			// When there is no further underscore, end is -1, the distance is never 6 or 8, and
			// the candidate is passed over.
			int end = src.indexOf("_", start + 1);
			if (end - start == 6 || end - start == 8) {
				StringBuffer piece = new StringBuffer(src.substring(start, end + 1));
				unescapeNext(piece);
				// unescapeNext shrinks the piece only when it replaced the escape (7 chars to 1,
				// or 9 to 2). For example, "a_x0041_b" gives start 1 and end 7, the piece becomes
				// the single char 0x41, "a" plus that char is appended, and pos moves to 8.
				if (piece.length() < end + 1 - start) {
					dst.append(src.substring(pos, start)).append(piece);
					pos = end + 1;
					continue;
				}
			}
			// Otherwise the text is copied up to and including this underscore and the scan
			// resumes at the x, so an escape that starts inside the rejected span is still found.
			dst.append(src.substring(pos, start + 1));
			pos = start + 1;
		}
		// The text after the last escape or candidate is copied unchanged.
		dst.append(src.substring(pos));
		return (dst.toString());

	}

	private static boolean belongsTo(int ucs, int range[][])
	{
		// Values below the first low bound cannot match, and this check also makes range[0][0] <=
		// ucs hold for the search below.
		if (range[0][0] > ucs) {
			return (false);
		}

		// search within the range (binary search)
		int min = 0;
		int max = range.length - 1;

		// The loop keeps range[min][0] <= ucs and narrows until min and max are equal or adjacent,
		// then tests both entries. For example, 12300 in Ideographic: mid 1 has low bound 12321,
		// so max becomes 1; neither entry 0 nor entry 1 contains 12300, so the result is false.
		while (min < max - 1) {
			int mid = (min + max) / 2;
			if (range[mid][0] <= ucs) {
				min = mid;
			} else {
				max = mid;
			}
		}

		// check if we found what we wanted
		if ((range[max][0] <= ucs && range[max][1] >= ucs) || (range[min][0] <= ucs && range[min][1] >= ucs)) {
			return (true);
		} else {
			return (false);
		}
	}

}
