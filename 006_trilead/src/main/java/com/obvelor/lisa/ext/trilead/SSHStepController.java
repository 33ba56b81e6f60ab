/*
 * Keeps an SSHStep as an editor attribute under SSH_STEP_KEY, created empty by initNewOne or
 * adopted by migrate. Later calls fetch it to write its XML and to keep its error target in step
 * with connection edits and step renames.
 */
package com.obvelor.lisa.ext.trilead;

import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.StepConnection;
import com.obvelor.lisa.test.StepConnectionType;
import com.obvelor.lisa.test.StepNameChangeListener;

import java.io.PrintWriter;
import java.util.Collection;

public class SSHStepController extends TestNodeInfo implements StepNameChangeListener
{
  static final String SSH_STEP_KEY = "lisa.sshstep.key";

  public void initNewOne() {
    SSHStep ssh = new SSHStep();
    putAttribute("lisa.sshstep.key", ssh);
  }

  public String loadSmallIcon()
  {
    return Strings.get("icon.tctree.ftpnode", "doc.gif");
  }

  public String loadLargeIcon()
  {
    return Strings.get("icon.tctree.ftpnode.lg", "doc.gif");
  }

  public void writeSubXML(PrintWriter pw)
  {
    // Expects initNewOne or migrate to have stored a step first; the attribute is cast and used
    // without a null check.
    SSHStep ssh = (SSHStep)getAttribute("lisa.sshstep.key");
    ssh.writeSubXML(pw);
  }

  public String getEditorName()
  {
    return "SSH";
  }

  public void migrate(Object testCaseObj) {
    SSHStep ssh = (SSHStep)testCaseObj;
    putAttribute(SSH_STEP_KEY, ssh);
  }

  public String getHelpString()
  {
    return "This step is used to create SSH requests to a remote server";
  }

  public void gatherOtherConnections(Collection<StepConnection> stepConnections)
  {
    SSHStep ssh = (SSHStep)getAttribute("lisa.sshstep.key");
    // getErrorNode falls back to "fail" when no error node is set, so the on-error link targets
    // "fail" by default.
    String onException = ssh == null ? null : ssh.getErrorNode();
    StepConnection.onError(getName(), onException, 
                           this, stepConnections);
  }

  public void secondaryStepReferenceChanged(StepConnection connection,
                                            String newTargetStep)
  {
    SSHStep step = (SSHStep)getAttribute(SSH_STEP_KEY);

    // Only an on-error connection that starts at this step retargets the error node.
    if ((step != null) && 
        (connection.getType() == StepConnectionType.ON_ERROR) &&
        (connection.getSourceStep().equals(getName())))
    {
        step.setErrorNode(newTargetStep);
    }
  }

  public void stepNameChanged(String oldName, String newName) {
    SSHStep ssh = (SSHStep)getAttribute(SSH_STEP_KEY);

    String onException = ssh == null ? null : ssh.getErrorNode();

    // With no stored step, onException is null and equals returns false, so ssh is never
    // dereferenced here.
    if (oldName.equals(onException)) {
        ssh.setErrorNode(newName);
    }
      
  }

}
