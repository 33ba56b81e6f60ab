// Stand-in for the test tool's host type com.obvelor.lisa.vse.stateful.protocol.DataProtocol: a handler the virtual service runs over requests and responses.
package com.obvelor.lisa.vse.stateful.protocol;

import com.obvelor.lisa.vse.stateful.common.DataProtocolDynamicEditor;
import com.obvelor.lisa.vse.stateful.model.Request;
import com.obvelor.lisa.vse.stateful.model.Response;
import com.obvelor.lisa.vse.stateful.model.TransientResponse;
import com.obvelor.util.ParameterList;

public abstract class DataProtocol {

    public abstract void updateRequest(Request request);

    public abstract void updateResponse(Response response);

    public abstract void updateResponse(TransientResponse response);

    public abstract void updateUnknownConversationalResponse(Response response);

    public abstract void initialize(ParameterList params);

    public abstract ParameterList getParameters();

    public abstract void setParameters(ParameterList params);

    public abstract DataProtocolDynamicEditor getCustomEditor(ParameterList params);

    public abstract boolean isDynamicParameterCapable();

    public abstract String getDynamicParametersXML();
}
