package com.obvelor.lisa.ext.trilead;

import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.resources.Strings;

import java.io.PrintWriter;

/**
 * Editor-side info for SFTPStep; the step being edited is held as an attribute under SFTP_KEY.
 */
@SuppressWarnings("unchecked")
public class SFTPStepController extends TestNodeInfo {
	
	/** Attribute key under which the step is kept during editing. **/
	static final String SFTP_KEY = "lisa.sftpstep.key";
	
	/**
	 * This method is used when a new item is created.
	 */
	public void initNewOne() {
		SFTPStep sftp = new SFTPStep();
		putAttribute(SFTP_KEY, sftp);
	}
	
	/**
	 * This method loads the small icon used in the tree view
	 */
	public String loadSmallIcon() {
		return Strings.get("icon.tctree.ftpnode", "doc.gif");
	}
	
	/**
	 * This method loads the large icon used in the active element pane
	 */
	public String loadLargeIcon() {
		return Strings.get("icon.tctree.ftpnode.lg", "doc.gif");
	}
	
	/**
	 * This method writes the step's settings as XML.
	 */
	public void writeSubXML(PrintWriter pw) {
		// Relies on initNewOne or migrate having stored an SFTPStep first; otherwise the attribute
		// is null and this throws.
		SFTPStep sftp = (SFTPStep) getAttribute(SFTP_KEY);
		sftp.writeSubXML(pw);
	}

	/**
	 * This method is used as the label in the left tree view area.
	 */
	public String getEditorName() {
		return "SFTP";
	}

	/**
	 * This method stores the given step for editing.
	 */
	public void migrate(Object testCaseObj) {
		// The object passed in must be an SFTPStep, or the cast throws ClassCastException.
		SFTPStep sftp = (SFTPStep) testCaseObj;
		putAttribute(SFTP_KEY, sftp);
	}
	
	/**
	 * This method provides something for the help menu item.
	 */
	public String getHelpString() {
		return "This step is used to create SFTP requests to a remote server";
	}
}
