/*
 * Contractor dispatches schema tags to field builders by an Integer rule ID. The ID comes from the
 * tag's own createID(). create() builds one Hashtable that maps IDs to Builder instances, and
 * build() looks up the tag's ID in that table. Some builder instances serve many IDs. Others are
 * set up with setUsingBuilder so that one builder hands work to another. Complex types named
 * anyType skip the table and go to an ObjectBuilder. An ID with no entry adds error CONV-001 to
 * the context and returns null.
 */
package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmTag;
import com.wm.lang.schema.conv.resources.ConverterMessageBundle;
import com.wm.util.LocalizedMessage;

import java.util.Hashtable;

/**
 *
 * The Contractor maps rule ID's to the Builders that handle them.
 * 
 */

class Contractor extends Hashtable implements Builder 
{
	static final boolean debug = false;
	/**
	 * Only the initial capacity passed to the Hashtable constructor, not a limit; the table grows
	 * if more entries are put.
	 */
	static final int TOTAL_RULES = 80;

	/**
	 * Private, so create() is the only way to get a populated instance.
	 */
	private Contractor()
	{
		super(TOTAL_RULES); 
	}


	/**
	 * Builds a field object that represents 'tag' using the builder
	 * registered for the tag's rule ID.
	 *
	 * If no builder is registered for that ID, an error is added
	 * to 'context' and <code>null</code> is returned.
	 **/
	public NSField build(WmTag tag,
							Context context)
	{

		// The tag gets the context's schemas before its ID is computed and before any builder,
		// including ObjectBuilder, runs.
		tag.setSchemas(context.getSchemas());

		Integer subContractorID = tag.createID();

        // anyType is handled by the ObjectBuilder.
        ContentType ct = tag.getType();
        // This check runs before the table lookup, so an anyType complex type goes to
        // ObjectBuilder whatever its ID. A complex type whose QName is null falls through to the
        // lookup.
        if(ct!= null && ct.getType()==ContentType.COMPLEX){
            String tagTypeName = null;
			if(((WmComplexType)ct).getQName()!=null){

               tagTypeName = ((WmComplexType) ct).getQName().getNCName();
			}
            if(tagTypeName!=null && tagTypeName.equals("anyType")){
                // A new ObjectBuilder is made on each such call rather than held in the table.
                ObjectBuilder obuilder = new ObjectBuilder();
                return  obuilder.build(tag, context);
            } 
        }
		// The key is an Integer compared by value, so the Integer objects made in create() match
		// the one from createID().
		Builder subContractor =(Builder) get(subContractorID );
		if (subContractor != null) {
			return subContractor.build(tag, context);
		}
		
		// There is no builder that can build this type.
		context.addError("CONV-001", new LocalizedMessage(ConverterMessageBundle.class, ConverterMessageBundle.MESSAGE_BUILDER_NOT_FOUND, "", subContractorID.toString()));
		// The error stays in the context's error list. A caller must check for null here, or ask
		// the context whether conversion succeeded.
		return null;
	}


	/**
	 * Does nothing. Contractor picks builders itself and keeps no delegate.
	 */
	public void setUsingBuilder(Builder builder)
	{
	}


	static final Builder create()
	{
		// Each call makes a new table and new builder instances, so registries from two calls
		// share no state.
		Contractor contractor =  new Contractor();

		/**
		 * Create and associate all the field and record builders
		 * and their rules
		 **/

		Builder fieldBuilder = new FieldBuilder();

		// One FieldBuilder instance serves all eleven IDs below. Hashtable.put replaces any
		// earlier entry, so if an ID were put twice, the later builder would win.
		contractor.put(new Integer(152), fieldBuilder); 
		contractor.put(new Integer(154), fieldBuilder); 
		contractor.put(new Integer(158), fieldBuilder); 
		contractor.put(new Integer(156), fieldBuilder);
		contractor.put(new Integer(5), fieldBuilder);
		contractor.put(new Integer(7), fieldBuilder);
		contractor.put(new Integer(4), fieldBuilder);
		contractor.put(new Integer(6), fieldBuilder);
		contractor.put(new Integer(0), fieldBuilder);
		contractor.put(new Integer(2), fieldBuilder);
		contractor.put(new Integer(56), fieldBuilder);

		// Created before the builders that delegate to it, since OSRecordBuilder and RRSBBuilder
		// receive it through setUsingBuilder.
		Builder starBodyRecordBuilder = new StarBodyRecordBuilder();
			contractor.put(new Integer(1592), starBodyRecordBuilder);
			contractor.put(new Integer(1080), starBodyRecordBuilder); 
			contractor.put(new Integer(568), starBodyRecordBuilder); 
			contractor.put(new Integer(1596), starBodyRecordBuilder); 
			contractor.put(new Integer(1180), starBodyRecordBuilder);
			contractor.put(new Integer(1084), starBodyRecordBuilder); 
			contractor.put(new Integer(572), starBodyRecordBuilder); 
			contractor.put(new Integer(1036), starBodyRecordBuilder); 
			contractor.put(new Integer(1038), starBodyRecordBuilder); 
			contractor.put(new Integer(1308), starBodyRecordBuilder); 
			contractor.put(new Integer(1310), starBodyRecordBuilder);

		Builder openRecordBuilder = new OpenRecordBuilder();
			contractor.put(new Integer(88), openRecordBuilder);
			contractor.put(new Integer(1112), openRecordBuilder);
			contractor.put(new Integer(600), openRecordBuilder); 
			contractor.put(new Integer(1624), openRecordBuilder);
			contractor.put(new Integer(344), openRecordBuilder); 
			contractor.put(new Integer(1368), openRecordBuilder); 
			contractor.put(new Integer(856), openRecordBuilder); 
			contractor.put(new Integer(1880), openRecordBuilder);

		// A second OpenRecordBuilder, separate from openRecordBuilder, whose only difference here
		// is the star-body delegate.
		Builder OSRecordBuilder = new OpenRecordBuilder();
			OSRecordBuilder.setUsingBuilder(starBodyRecordBuilder);
			contractor.put(new Integer(120), OSRecordBuilder);
			contractor.put(new Integer(1144), OSRecordBuilder); 
			contractor.put(new Integer(632), OSRecordBuilder); 
			contractor.put(new Integer(1656), OSRecordBuilder);


		// Pass the same builder in so that they use the same code. 
		contractor.put(new Integer(92), openRecordBuilder); 
		contractor.put(new Integer(1116), openRecordBuilder);
		contractor.put(new Integer(604), openRecordBuilder); 
		contractor.put(new Integer(1628), openRecordBuilder); 
		contractor.put(new Integer(348), openRecordBuilder); 
		contractor.put(new Integer(1372), openRecordBuilder); 
		contractor.put(new Integer(860), openRecordBuilder); 
		contractor.put(new Integer(1884), openRecordBuilder);


		contractor.put(new Integer(124), OSRecordBuilder); 
		contractor.put(new Integer(1148), OSRecordBuilder); 
		contractor.put(new Integer(636), OSRecordBuilder); 
		contractor.put(new Integer(1660), OSRecordBuilder); 
			
		// No delegate is set on this RecordBuilder.
		Builder recordBuilder = new RecordBuilder();
			contractor.put(new Integer(280), recordBuilder); 
			contractor.put(new Integer(1304), recordBuilder); 
			contractor.put(new Integer(792), recordBuilder); 
			contractor.put(new Integer(1816), recordBuilder); 

		// Three RecordRefBuilder instances follow, each with a different delegate: the star-body
		// builder, the plain open-record builder and the open-record builder wired to the
		// star-body one. A fourth, at the end, gets no delegate.
		Builder RRSBBuilder = new RecordRefBuilder();
			RRSBBuilder.setUsingBuilder(starBodyRecordBuilder);
			contractor.put(new Integer(1594), RRSBBuilder);
			contractor.put(new Integer(1082), RRSBBuilder); 
			contractor.put(new Integer(570), RRSBBuilder); 
			contractor.put(new Integer(1598), RRSBBuilder); 
			contractor.put(new Integer(1182), RRSBBuilder);
			contractor.put(new Integer(1086), RRSBBuilder); 
			contractor.put(new Integer(574), RRSBBuilder);

		Builder RRORBuilder = new RecordRefBuilder();
			RRORBuilder.setUsingBuilder(openRecordBuilder);
			contractor.put(new Integer(90), RRORBuilder);
			contractor.put(new Integer(1114), RRORBuilder); 
			contractor.put(new Integer(602), RRORBuilder);
			contractor.put(new Integer(1626), RRORBuilder); 
			contractor.put(new Integer(346), RRORBuilder); 
			contractor.put(new Integer(1370), RRORBuilder); 
			contractor.put(new Integer(858), RRORBuilder); 
			contractor.put(new Integer(1882), RRORBuilder);

		Builder RROSBBuilder = new RecordRefBuilder();
			RROSBBuilder.setUsingBuilder(OSRecordBuilder);
			contractor.put(new Integer(122),  RROSBBuilder); 
			contractor.put(new Integer(1146), RROSBBuilder); 
			contractor.put(new Integer(634), RROSBBuilder);
			contractor.put(new Integer(1658), RROSBBuilder); 
			// These eight IDs map to RRORBuilder, whose delegate is openRecordBuilder, not to
			// RROSBBuilder.
			contractor.put(new Integer(94), RRORBuilder); 
			contractor.put(new Integer(1118), RRORBuilder); 
			contractor.put(new Integer(606), RRORBuilder); 
			contractor.put(new Integer(1630), RRORBuilder); 
			contractor.put(new Integer(350), RRORBuilder); 
			contractor.put(new Integer(1374), RRORBuilder); 
			contractor.put(new Integer(862), RRORBuilder); 
			contractor.put(new Integer(1886), RRORBuilder);

		contractor.put(new Integer(126), RROSBBuilder);
		contractor.put(new Integer(1150), RROSBBuilder); 
		contractor.put(new Integer(638), RROSBBuilder); 
		contractor.put(new Integer(1662), RROSBBuilder);
			
		Builder recordRefBuilder = new RecordRefBuilder();
		contractor.put(new Integer(282), recordRefBuilder); 
		contractor.put(new Integer(1306), recordRefBuilder);
		contractor.put(new Integer(794), recordRefBuilder); 
		contractor.put(new Integer(1818), recordRefBuilder); 
		// ID 1176 reuses the RecordBuilder created above, while 1178 goes to the reference builder
		// without a delegate.
		contractor.put(new Integer(1176), recordBuilder); 
		contractor.put(new Integer(1178), recordRefBuilder);

		return contractor;
	}
}
