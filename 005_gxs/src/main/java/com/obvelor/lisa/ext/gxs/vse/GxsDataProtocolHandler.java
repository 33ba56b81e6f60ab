/*
 * Acts as a VSE data protocol that only logs each incoming request's body, as text and as raw
 * bytes, and leaves requests and responses unchanged. Every other hook is empty or returns a null,
 * false or empty-string default, so it exposes no parameters and no custom or dynamic editor.
 */
package com.obvelor.lisa.ext.gxs.vse;

import com.obvelor.lisa.vse.stateful.common.DataProtocolDynamicEditor;
import com.obvelor.lisa.vse.stateful.model.Request;
import com.obvelor.lisa.vse.stateful.model.Response;
import com.obvelor.lisa.vse.stateful.model.TransientResponse;
import com.obvelor.lisa.vse.stateful.protocol.DataProtocol;
import com.obvelor.util.ParameterList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GxsDataProtocolHandler extends DataProtocol {

	private static final transient Log log = LogFactory.getLog(GxsDataProtocolHandler.class);

	/*
	 * Logs the request body; the request itself is left unchanged.
	 */
	public void updateRequest(Request request) {

		// Binary requests log their text as null instead of being read as a string body.
		String text = request.isBinary() ? null : request.getBody();
		byte[] bytes = request.getBodyBytes();

		log.info("Request text: '" + text + "'");
		log.info("Request bytes: '" + bytes + "'");
	}

	public void updateResponse(Response response) {

	}

	public void updateResponse(TransientResponse response) {
	}

	public void updateUnknownConversationalResponse(Response response) {
	}

	public void initialize(ParameterList params) {
	}

	public ParameterList getParameters() {
		return null;
	}

	public void setParameters(ParameterList params) {
	}

	public DataProtocolDynamicEditor getCustomEditor(ParameterList params) {
		return null;
	}

	public boolean isDynamicParameterCapable() {
		return false;
	}

	public String getDynamicParametersXML() {
		return "";
	}
}
