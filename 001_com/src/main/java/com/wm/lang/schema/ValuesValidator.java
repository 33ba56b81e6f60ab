package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.util.LocalizedMessage;

import java.lang.reflect.Array;

/**
 * Validates a document (IData) against a document type: required fields are there, values have
 * the declared kind and dimension and their content type, closed documents hold nothing else.
 */
public class ValuesValidator extends Validator
{
    private final IData data;
    private final NSRecord record;

    public ValuesValidator(IData data, NSRecord record)
    {
	this.data = data;
	this.record = record;
	// Errors are gathered in _workspace until validate builds the result.
	_workspace = new Workspace();
    }

    public IData validate()
    {
	// The root path is "", so top-level fields get paths such as "/name".
	check(data, record, "");
	return createResult(_workspace.valid, _workspace.getErrors(), null);
    }

    private void check(IData doc, NSRecord rec, String path)
    {
	NSField[] fields = rec.getFields();
	// Stops early once the workspace is complete (the maximum number of errors is reached).
	for (int i = 0; i < fields.length && !_workspace.completed; i++) {
	    NSField f = fields[i];
	    IDataCursor c = doc.getCursor();
	    // Only the first entry with the field's name is checked.
	    boolean there = c.first(f.getName());
	    Object value = there ? c.getValue() : null;
	    c.destroy();
	    String p = path + "/" + f.getName();
	    if (value == null) {
		// A missing or null value is an error unless the field is optional. Being nillable excuses
		// only a key that is present with null.
		if (!f.isOptional() && !(there && f.isNillable()))
		    error(p, "VV-011", new LocalizedMessage(ValidationMessageBundle.class,
			ValidationMessageBundle.MESSAGE_MISSING_FIELD, null));
		continue;
	    }
	    checkValue(value, f, f.getDimensions(), p);
	}
	// In a closed record, every key with no declared field is reported.
	if (rec.isClosed()) {
	    IDataCursor c = doc.getCursor();
	    for (boolean more = c.first(); more; more = c.next())
		if (rec.getField(c.getKey()) == null)
		    error(path + "/" + c.getKey(), "VV-012", new LocalizedMessage(ValidationMessageBundle.class,
			ValidationMessageBundle.MESSAGE_UNDECLARED_FIELD, null, c.getKey()));
	    c.destroy();
	}
    }

    private void checkValue(Object value, NSField f, int dim, String path)
    {
	// Each level peels one dimension and extends the path, for example "/a[1][0]". Null items are
	// skipped.
	if (dim > 0) {
	    if (!value.getClass().isArray()) {
		error(path, "VV-013", new LocalizedMessage(ValidationMessageBundle.class,
		    ValidationMessageBundle.MESSAGE_WRONG_TYPE, null, dim == 1 ? "list" : "table"));
		return;
	    }
	    for (int i = 0; i < Array.getLength(value) && !_workspace.completed; i++) {
		Object item = Array.get(value, i);
		if (item != null)
		    checkValue(item, f, dim - 1, path + "[" + i + "]");
	    }
	    return;
	}
	switch (f.getType()) {
	case NSField.FIELD_STRING:
	    if (!(value instanceof String)) {
		error(path, "VV-013", new LocalizedMessage(ValidationMessageBundle.class,
		    ValidationMessageBundle.MESSAGE_WRONG_TYPE, null, "string"));
	    } else if (!getIgnoreContent() && f.getContentType() != null) {
		_workspace.currentPath = path;
		_workspace.currentName = "";
		f.getContentType().validate((String)value, _workspace);
	    }
	    break;
	case NSField.FIELD_RECORD:
	case NSField.FIELD_RECORDREF:
	    if (!(value instanceof IData))
		error(path, "VV-013", new LocalizedMessage(ValidationMessageBundle.class,
		    ValidationMessageBundle.MESSAGE_WRONG_TYPE, null, "document"));
	    else
		check((IData)value, (NSRecord)f, path);
	    break;
	// Values of other field kinds are not checked.
	default:
	}
    }

    private void error(String path, String code, LocalizedMessage message)
    {
	// The name is empty, so the path is used as it is.
	_workspace.addError(path, "", code, message);
    }
}
