/*
 * Encodes and decodes SetAppData arguments: a key identifier followed by its application data.
 * marshall and the UnmarshallContext constructor handle the two fields in the same order. Both
 * fields are required for marshalling, and printout, equals and hashCode treat them field by
 * field.
 */
package com.solrilor.nfast.marshall;

/**
 * NFast marshall class 20, M_Cmd_Args_SetAppData
 * 
 * marshalled
 */
public class M_Cmd_Args_SetAppData extends M_Cmd_Args implements Marshallable {

	public M_KeyID key;

	public M_AppData appdata;

	public void marshall(MarshallContext mc) throws MarshallTypeError {
		marshall(mc, -1);
	}

	/**
	 * Tag -1 skips the check. key is validated and written before appdata is checked, so a null
	 * appdata throws with the key already in mc.
	 */
	public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
		if ((tag != -1) && (tag != M_Cmd.SetAppData))
			throw new MarshallTypeError(
					"In M_Cmd_Args_SetAppData tag not legal value: " + tag);
		if (key == null)
			throw new MarshallTypeError(
					"Field key of M_Cmd_Args_SetAppData may not be null");
		key.marshall(mc);
		if (appdata == null)
			throw new MarshallTypeError(
					"Field appdata of M_Cmd_Args_SetAppData may not be null");
		appdata.marshall(mc);
	}

	public void printout(PrintoutContext pc) {
		pc.pushIndent(".key");
		key.printout(pc);
		pc.popIndent();
		pc.pushIndent(".appdata");
		appdata.printout(pc);
		pc.popIndent();
	}

	public boolean equals(Object x) {
		if (!(x instanceof M_Cmd_Args_SetAppData))
			return false;
		M_Cmd_Args_SetAppData c = (M_Cmd_Args_SetAppData) x;
		if (key == null) {
			if (c.key != null)
				return false;
		} else if (!key.equals(c.key))
			return false;
		if (appdata == null) {
			if (c.appdata != null)
				return false;
		} else if (!appdata.equals(c.appdata))
			return false;
		return true;
	}

	public int hashCode() {
		long ac = 0L;
		// The result is 31 times the key hash plus the appdata hash, with null counting as 0,
		// truncated to int.
		ac = ac * 31 + ((key == null) ? 0 : key.hashCode());
		ac = ac * 31 + ((appdata == null) ? 0 : appdata.hashCode());
		return (int) ac;
	}

	public M_Cmd_Args_SetAppData() {
	}

	public M_Cmd_Args_SetAppData(UnmarshallContext uc)
			throws UnmarshallNoDataLeft, MarshallTypeError {
		// Reads key, then appdata, mirroring marshall.
		key = new M_KeyID(uc); 
		appdata = new M_AppData(uc); 
	}

}
