/*
 * Builds the field for an element reference during record generation. When the element's QName is
 * in the context's repeating set, one shared record named docType_ plus the computed namespace
 * name is built once and cached in the context. Each occurrence then becomes a reference field to
 * that record; otherwise the target element is built inline. An optional builder set through
 * setUsingBuilder replaces both the parent's build and the inline RecordBuilder.
 */
package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.WmElementRef;
import com.wm.lang.schema.WmTag;
import com.wm.util.QName;

public class RecordRefBuilder extends NamespaceRecordBuilder {
  static final boolean debug = false;
  
  /**
   * Set by setUsingBuilder. When it is null, the parent class and INLINE_CONTRACTOR do the
   * building.
   */
  Builder _optionalSubContractor;
  static final Builder INLINE_CONTRACTOR = new RecordBuilder();

  @Override
  public void setUsingBuilder(Builder builder) {
    _optionalSubContractor = builder;
  }

  private NSField buildRef(WmTag tag, Context context) {
    String remoteRecordName = "docType_" + computeNamespaceName(tag, context);
    NSField target;
    if (context.containsRemoteRecord(remoteRecordName)) {
      target = context.getRemoteRecord(remoteRecordName);
    } else {
      // build the remote record once and cache it in the context
      context.setCreatingRemoteRecord();
      context.setRecordName(remoteRecordName);
	  if (_optionalSubContractor != null) {
		  target = _optionalSubContractor.build(((WmElementRef)tag).getTargetElement(), context);
        customize(tag, (NSRecord)target, context);
      } else {
        target = super.build(((WmElementRef)tag).getTargetElement(), context);
      }
      // Cached under that name, so later repeats of the same element reuse this record.
      context.putRemoteRecord(remoteRecordName, (NSRecord)target);
    }
    NSRecordRef ref = createRecordRef(context.getNamespace(), tag, computeName(tag, context), (NSRecord)target ); 
    applyFlatModel(ref, context); 
    applyNillable(tag, ref); 
    return ref;
  }

  private NSField buildInlineRecord(WmTag tag, Context context) {
    NSField inlineRecord;
    if (_optionalSubContractor != null) {
	  inlineRecord = _optionalSubContractor.build(((WmElementRef)tag).getTargetElement(), context);
    } else {
      inlineRecord = INLINE_CONTRACTOR.build(((WmElementRef)tag).getTargetElement(), context);
    }
    return inlineRecord;
  }

  @Override
  public NSField build(WmTag tag, Context context) {
    NSField field;
	tag.setSchemas(context.getSchemas());
    QName name = tag.getQName();
    if (context.isRepeatingQName(name)) {
      field = buildRef(tag, context);
    } else {
      field = buildInlineRecord(tag, context);
    }
    return field;
  }

}
