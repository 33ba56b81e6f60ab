/*
 * Generates a Java source file for a class named RangedNormalizerData. It writes one public String
 * field per entry in KCclasses. Each field holds the boundary code points of that entry's
 * UnicodeSet, from enumerateSet, as "|"-separated numbers. The sets are written as they stand when
 * storeSetsToProperties is called. IO errors are printed and not rethrown.
 */
package com.wm.g11n.util.data;

import com.ibm.icu.text.UnicodeSet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes the RangedNormalizerData source file holding the range boundaries
 * of each decomposition class set.
 */
public class buildData {
   /**
    * Each row pairs a decomposition tag with its set. The tag sets the field name, and the "" row
    * yields R_main.
    */
   static private Object KCclasses[][] = {
   		{"<circle>",new UnicodeSet()},
   		{"<compat>",new UnicodeSet()},
   		{"<final>",new UnicodeSet()},
   		{"<font>",new UnicodeSet()},
   		{"<fraction>",new UnicodeSet()},
   		{"<initial>",new UnicodeSet()},
   		{"<isolated>",new UnicodeSet()},
   		{"<medial>",new UnicodeSet()},
   		{"<narrow>",new UnicodeSet()},
   		{"<noBreak>",new UnicodeSet()},
   		{"<small>",new UnicodeSet()},
   		{"<square>",new UnicodeSet()},
   		{"<sub>",new UnicodeSet()},
   		{"<super>",new UnicodeSet()},
   		{"<vertical>",new UnicodeSet()},
   		{"<wide>",new UnicodeSet()},
   		{"",new UnicodeSet()}
   };
   
   /**
    * Writes, in this order, the package line, the class header and the generated marker. Then
    * comes one field per KCclasses row in array order, then the closing brace.
    */
   static public void storeSetsToProperties(File pfile) {
   		 
   		 try {
			 FileWriter writer= new FileWriter(pfile);
			 String head1 = "package com.wm.g11n.util.data;\n\npublic class RangedNormalizerData {\n";
			 writer.write(head1,0,head1.length());	
			 String head2 = "/* GENERATED DATA DO NOT MODIFY BY HAND */\n\n";
			 writer.write(head2,0,head2.length());				 
			 String access = "public String ";
			 for ( int i = 0; i < KCclasses.length; i++) {
			 	 writer.write(access,0,access.length());
				 String propertyName = (String) KCclasses[i][0];
				 if ( propertyName == "" ) {
				 	propertyName = "main";
				 }
				 // This strips the angle brackets and adds the prefix. For example, "<noBreak>"
				 // becomes "R_noBreak" and the empty row becomes "R_main".
				 if ( propertyName.startsWith("<") ) {
				 	propertyName = propertyName.substring(1,propertyName.length()-1);
				 }
				 propertyName = "R_"+propertyName;
				 writer.write(propertyName,0,propertyName.length());
				 String equals = "=\"";
				 // The fixed lengths 2, 5 and 3 used in these writes match the literal strings
				 // "=\"", "\";\n\n\n" and "\n}\n" exactly.
				 writer.write(equals,0,2);			 				 				 
				 UnicodeSet set = (UnicodeSet) KCclasses[i][1];
				 
				 String flat = enumerateSet(set);
				 writer.write(flat,0,flat.length());				 
				 String semicolon= "\";\n\n\n";
				 writer.write(semicolon,0,5);				          				 
			 }
			 String tail = "\n}\n";
			 writer.write(tail,0,3);				 
			 writer.flush();
			 writer.close();
		 } catch (FileNotFoundException e) {
		 	e.printStackTrace();
		 } catch (IOException e) {
		 	e.printStackTrace();
		 }
   }
   

   // Lists every code point where membership in the set changes.
   static private String enumerateSet(UnicodeSet set ) {
   		 // The value 0 means "outside the set", so the first number written is the first member
   		 // code point.
   		 int start = 0;
   		 int end = 0;
   		 StringBuffer buffer = new StringBuffer();
   		 // Each recorded i is a code point where membership flips. A set holding only 65 through
   		 // 90 gives "65|91|": the first member and the first non-member after the run.
   		 for ( int i = 0 ; i < 65535; i++) {
   		 	 end = set.contains( (char) i) ? 1 : 0 ;
   		 	 if ( start != end) {
   		 	 	start = end;
   		 	 	buffer.append(i);
   		 	 	buffer.append("|");
   		 	 }
   		 }
   		 return buffer.toString();
   }
   
}
