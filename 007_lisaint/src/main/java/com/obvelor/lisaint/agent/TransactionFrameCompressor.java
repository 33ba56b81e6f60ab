package com.obvelor.lisaint.agent;

import com.obvelor.lisa.remote.transactions.TransactionFrame;
import com.obvelor.lisa.remote.utils.StringUtils;
import com.obvelor.lisaint.ExceptionInfo;
import com.obvelor.lisaint.LoggedMessage;
import com.obvelor.lisaint.LoggedSql;
import com.obvelor.lisaint.utils.StrUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Class to take a set of frames and compress them.  The idea is to make the frames less verbose, and
// more readable to us.
public class TransactionFrameCompressor {
    private Map<String, ExtraFrameInfo> extraInfo = new HashMap<String, ExtraFrameInfo>();

    private static String ignoreTheseEjbs[] =
            new String[]{"ejbCreate", "setSessionContext", "ejbRemove", "ejbActivate", "ejbPassivate",
            "getEJBLocalObject", "getEJBObject", "unsetEntityContext",
            "ejbLoad", "ejbStore",
            "setMessageDrivenContext"
    };


    // this will give this frame a "real" category based on the category of its first child
    void compressTransactionFrame(TransactionFrame root)
    {
        // Category 0 means unknown. The root takes its first child's category before the children
        // are compressed, because collapseSingleCatChildren compares each child with its parent's
        // category.
        if (root.getCategory() == 0 && root.getChildren().size() > 0)
            root.setCategory(((TransactionFrame) root.getChildren().get(0)).getCategory());

        // Addresses and the thread name must be pushed down while the original parents still
        // exist. Once adoption starts, grandchildren are reattached to other frames and lose their
        // real source.
        pushDownValues(root);
        compressMyChildren(root);
    }

    /**
     * Walks the children by index because each pass can change this list: a child that gets
     * adopted is replaced in place by its own children, and a pruned child simply drops out. The
     * index only moves forward when the child at it was left in place.
     */
    private void compressMyChildren(TransactionFrame root) {
        int i = 0;
        while (i < root.getChildren().size())
        {
            TransactionFrame child = (TransactionFrame) root.getChildren().get(i);
            // a compressed child was taken out of the list, so the same index is looked at again
            if (subCompressTransactionFrame(child))
                i++;
            else if (child.getParent() != root)
                return; // the child's rule dissolved root itself; root's caller looks at the child in its place
        }

    }

    /**
     * Tries the rewrites in a fixed order, and the first one that fires removes or reshapes this
     * frame, then returns false so the caller looks at the same slot again. Changing the order
     * changes the result: zero-category frames are dissolved before any category-based rule sees
     * them, and logs, exceptions and SQL are recorded on the parent before any pass-through
     * merging happens. True means the frame stays and its subtree has been processed; false also
     * when a rule on one of its children dissolved this frame itself.
     */
    private boolean subCompressTransactionFrame(TransactionFrame root) {



        if (eliminateZeros(root)) return false;

        if (makeLogEvent(root)) return false;

        if (collapseSingleCatChildren(root)) return false;

        if (checkRmiEjbSingle(root)) return false;

        if (eliminateRMIToEJB(root)) return false;

        if (eliminateDBCallStack(root)) return false;

        if (removeExceptions(root)) return false;

        if (eliminateFramework(root)) return false;

        if (collapseHTTPOfREST(root))  return false;
        
        if (eliminateDollars(root)) return false;

        if (eliminateChildJavaOfWSWrapper(root)) return false;

        compressMyChildren(root); // nothing to compress here, go on with the children

        return root.getParent().getChildren().contains(root);
    }

    /**
     * A REST frame under a web HTML frame is merged into it, and the parent is relabelled as REST
     * (category 24).
     */
    private boolean collapseHTTPOfREST(TransactionFrame frame) {

        if (frame.getCategory() != 24 ) return false; // REST

        if (!isWebHTML(frame.getParent())) return false;
        removeChildFromTreeByAdoption(frame);
        frame.getParent().setCategory(24);
        return true;
    }

    private boolean eliminateFramework(TransactionFrame frame) {
        if (frame.getCategory() != 80) return false; // framework
        removeChildFromTreeByAdoption(frame);
        return true;
    }

    private boolean removeExceptions(TransactionFrame frame) {
        if (frame.getCategory() == 10) // exception
        {
            ExceptionInfo ei = new ExceptionInfo();
            ei.setClassName(frame.getClassName());
            ei.setMsg(frame.getResult());
            ei.setStack(frame.getState());
            getExtraInfo(frame.getParent().getFrameId(), false).setExInfo(ei);
            removeChildFromTreeByPruning(frame);
            return true;
        }
        return false;
    }

    /**
     * Extra info is keyed by frame id and lazily created. With nullIfNotThere, a lookup never
     * creates an entry.
     */
    ExtraFrameInfo getExtraInfo(String frameId, boolean nullIfNotThere)
    {
        ExtraFrameInfo extra = extraInfo.get(frameId);
        if (extra != null) return extra;
        if (nullIfNotThere) return null;
        extra = new ExtraFrameInfo();
        extraInfo.put(frameId, extra);
        return extra;
    }

    /**
     * The SQL record is built from this frame's request. When the frame holds no statement itself,
     * the request and response are first copied up from the first descendant that has one.
     */
    private boolean eliminateDBCallStack(TransactionFrame frame) {
        if (frame.getCategory() != 50 ) return false; // SQL
        boolean filled = !hasSQLStatement(frame) && findAndFillSQLStatement(frame);

        String connText = getConnectionInfo(frame);
        String conn = getTextBetween(connText, "<Url>", "</Url>", false);
        String buffer = frame.getRequest();
        String sql = getTextBetween(buffer, "<Query>", "</Query>" , false);
        sql += " " + getTextBetween(buffer, "<Param>", "</Param>", true);
        sql += " " + connText;
        // The clock duration is divided by 1,000,000, taking nanoseconds to milliseconds:
        // 5,000,000 becomes 5.
        LoggedSql lsql = new LoggedSql(conn,null, null, sql, frame.getClockDuration() / 1000000L);
        getExtraInfo(frame.getParent().getFrameId(), false).getSqls().add(lsql);
        // Collects every non-empty response in the subtree as a result row, and must run before
        // the subtree is pruned.
        String response = frame.getResponse();
        if (filled)
            frame.setResponse(""); // the copied response is collected from the descendant that holds it
        fillInSQLResults(frame, lsql);
        frame.setResponse(response);

        removeChildFromTreeByPruning(frame);
        return true;
    }

    /**
     * Depth-first search of the state text. The first non-empty match ends the search; an empty
     * result from a child moves on to the next child.
     */
    private String getConnectionInfo(TransactionFrame frame) {
        //  <db><conn><Url>jdbc://blah/blah</Url>
        String result = null;

        result = getTextBetween(frame.getState(), "<Url>", "</Url>", true);
        if (result != null && !result.equals(""))
        {
            return result;
        }
        for (int i=0; i < frame.getChildren().size();i++)
        {
            TransactionFrame child = (TransactionFrame) frame.getChildren().get(i);
            result = getConnectionInfo(child);
            if (result != null && !result.equals("")) return result;
        }
        return result;
    }

    private void fillInSQLResults(TransactionFrame root, LoggedSql lsql) {
        if (!StrUtil.isEmpty(root.getResponse()))
        {
            lsql.addResultSetRow(lsql.getSQL(), root.getResponse());
        }
        for (int i=0; i < root.getChildren().size();i++)
        {
            TransactionFrame child = (TransactionFrame) root.getChildren().get(i);
            fillInSQLResults(child, lsql);
        }
    }

    /**
     * Takes the text from the first open token to the last close token. Inclusive keeps both
     * tokens; otherwise it keeps only the inner text. For example, "a<Url>x</Url>" gives "x", or
     * "<Url>x</Url>" when inclusive. When the buffer is null or either token is missing, it
     * returns "" rather than null.
     */
    private String getTextBetween(String buffer, String openToken, String closeToken, boolean inclusive) {
        if (buffer == null) return "";
        int s = buffer.indexOf(openToken);
        int e = buffer.lastIndexOf(closeToken);
        if (s < 0 || e < s) return "";
        if (inclusive)
            e += closeToken.length();
        else
            s += openToken.length();
        return buffer.substring(s, e);
    }

    private long sumAllChildCpuTimes(TransactionFrame frame) {
        long lastTime = frame.getCpuDuration();
        if (frame.getChildren() != null)
        {
            for (int i=0; i < frame.getChildren().size();i++)
            {
                TransactionFrame child = (TransactionFrame) frame.getChildren().get(i);
                long children = sumAllChildCpuTimes(child);
                lastTime += children;
            }
        }

        return lastTime;
    }

    private boolean findAndFillSQLStatement(TransactionFrame root) {
        Iterator childIter = root.getChildren().iterator();
        while (childIter.hasNext())
        {
            TransactionFrame child = (TransactionFrame) childIter.next();
            if (hasSQLStatement(child))
            {
                root.setRequest(child.getRequest());
                root.setResponse(child.getResponse());
                return true;
            }
            else
            {
                if (findAndFillSQLStatement(child))
                    return true;
            }

        }
        return false;
    }

    private boolean hasSQLStatement(TransactionFrame frame) {

        String sql  = StrUtil.safeString(frame.getRequest());
        return sql.indexOf("<Sql>") != -1 && !StrUtil.isEmpty(frame.getResponse());

    }

    private boolean eliminateZeros(TransactionFrame frame) {

        if (frame.getCategory() == 0 ) // unknown
        {
            removeChildFromTreeByAdoption(frame); // will have to shift other info down
            return true;
        }
        return false;
    }


    /**
     * Pruning runs before the log info is built, but the frame still keeps its parent reference,
     * so makeLogExtraInfo can still attach the log to that parent.
     */
    private boolean makeLogEvent(TransactionFrame frame) {
        if (frame.getCategory() == 15 ) // logging
        {
            removeChildFromTreeByPruning(frame);
            makeLogExtraInfo(frame);
            return true;
        }
        return false;
    }

    private void makeLogExtraInfo(TransactionFrame frame) {
        String level = frame.getMethod();
        String logger = frame.getSource();
        String msg = frame.getArgumentsString();

        LoggedMessage log = new LoggedMessage(logger, level, msg);
        ExtraFrameInfo extra = getExtraInfo(frame.getParent().getFrameId(), false);
        extra.getLogs().add(log);
    }

    public String makeJavaCall(TransactionFrame frame) {

        StringBuffer call = new StringBuffer(256);
        call.append(frame.getClassName()).append(".");
        call.append(frame.getMethod()).append("( ");
        call.append(frame.getArgumentsString()).append(" )");
        return call.toString();

    }

    /**
     * Only fills in fields the parent has empty, except for HTML responses, where the longer one
     * wins. Method arguments and request are only copied when the methods match. lekInfo and CPU
     * time are merged whatever the category. CPU time is added from the child's whole subtree, so
     * a dropped subtree's cost is not lost.
     */
    private void mergeInfoIntoAnother(TransactionFrame into, TransactionFrame from) {
        if (into.getCategory() == from.getCategory())
        {
            if (StrUtil.safeString(into.getMethod()).equals( StrUtil.safeString(from.getMethod())))
            {
                if (StrUtil.isEmpty(into.getArgumentsString()))
                    into.setArgumentsString(from.getArgumentsString());
                if (StrUtil.isEmpty(into.getRequest()))
                    into.setRequest(from.getRequest());
            }

            if (isWebHTML(from))
            {
                String fromResponse = StrUtil.safeString(from.getResponse());
                String intoResponse = StrUtil.safeString(into.getResponse());
                if (fromResponse.length() > intoResponse.length())
                {
                    into.setResponse(fromResponse);
                }
            }
            else
            if (StrUtil.isEmpty(into.getResponse()))
                into.setResponse(from.getResponse());

            if (StrUtil.isEmpty(into.getState()))
                into.setState(from.getState());
            if (from.getCategory() == 40)
            {
                if (into.getClassName().startsWith("$"))
                    into.setClassName(from.getClassName());
            }
        }

        if (StrUtil.isEmpty(into.getLekInfo()))
            into.setLekInfo(from.getLekInfo());

        into.setCpuDuration(into.getCpuDuration() + sumAllChildCpuTimes(from));
    }

    /**
     * An RMI frame is dissolved only when all its children are RMI or EJB (category 40) and at
     * least one of them is EJB. The last EJB child found is returned.
     */
    private boolean eliminateRMIToEJB(TransactionFrame frame) {
        if (isRmi(frame))
        {
            TransactionFrame ejbf = findRmi2EjbFrame(frame);
            if (ejbf != null)
            {
                removeChildFromTreeByAdoption(frame); // will have to shift other info down
                return true;
            }
        }
        return false;
    }
    private TransactionFrame findRmi2EjbFrame(TransactionFrame from) {
        TransactionFrame ejb = null;
        for (int i=0; i < from.getChildren().size(); i++)
        {
            TransactionFrame child = (TransactionFrame) from.getChildren().get(i);
            if (child.getCategory() == 40) ejb = child;
            else
            if (!isRmi(child))
                return null;
        }
        return ejb;
    }

    /**
     * EJB container lifecycle callbacks are dissolved into their parent. So are RMI frames with no
     * children.
     */
    private boolean checkRmiEjbSingle(TransactionFrame frame) {
        if (frame.getCategory() == 40)
        {
            if (StringUtils.isStringInStrings(frame.getMethod(), ignoreTheseEjbs, false))
            {
                removeChildFromTreeByAdoption(frame);
                return true;
            }
        }
        if (!isRmi(frame)) return false;
        if (frame.getChildren().size() != 0) return false;
        removeChildFromTreeByAdoption(frame);
        return true;
    }
    private boolean isRmi(TransactionFrame tf) {
        int cat = tf.getCategory();
        return cat == 30 || cat == 31 || cat == 32;
    }


    private boolean isJava(TransactionFrame tf) {
        int cat = tf.getCategory();
        return isRmi(tf) || cat == 40;
    }

    private boolean isEjb(TransactionFrame tf) {
        return tf.getCategory() == 40;
    }

    private boolean isWebService(TransactionFrame frame) {

        if (frame.getCategory() != 22 && frame.getCategory() != 23)
        {
            return false;
        }
        return true;
    }

    private boolean isWebHTML(TransactionFrame frame) {

        if (frame.getCategory() != 20 && frame.getCategory() != 21)
        {
            return false;
        }
        return true;
    }

    private boolean isWebMethods(TransactionFrame frame) {

        if (frame.getCategory() != 62)
        {
            return false;
        }
        return true;
    }

    private boolean isIbmMq(TransactionFrame frame) {
        if (frame.getCategory() != 61)
        {
            return false;
        }
        return true;
    }

    /**
     * Only applies under an EJB parent whose class name starts with "$". A web-service child first
     * gives its name to that parent's single web-service child, and then the parent itself is
     * dissolved. Note that this removes the parent, not the frame passed in.
     */
    private boolean eliminateDollars(TransactionFrame frame) {
        if (!isEjb(frame.getParent())) return false;
        if(!frame.getParent().getClassName().startsWith("$")) return false;

        if (isWebService(frame))
        {
            // parent has the name of the webbservice,
            // child is one of the proxies dong the work
            if (!renameWSInBetweenEJBs(frame.getParent()))
                return false;
            removeChildFromTreeByAdoption(frame.getParent());
        }
        else
        if (isEjb(frame))
        {

            removeChildFromTreeByAdoption(frame);
        }
        else
        {
            return false;
        }
        return true;
    }

    private boolean renameWSInBetweenEJBs(TransactionFrame parent) {
        if (parent.getCategory() == 40 && parent.getChildren().size() == 1)
        {
            TransactionFrame child = (TransactionFrame) parent.getChildren().get(0);
            if (!isWebService(child)) return false;
            // A web-service child with no children of its own gives no grandchild.
            TransactionFrame grandChild = child.getChildren().isEmpty() ? null : (TransactionFrame) child.getChildren().get(0);
            if (grandChild == null || grandChild.getCategory() != 40) return false;
            if (!parent.getMethod().equals(grandChild.getMethod())) return false;
            child.setClassName(grandChild.getClassName());
            child.setMethod(grandChild.getMethod());
            return true;
        }
        else return false;
    }

    /**
     * A Java child of a web service is folded into it only when the service URL ends with the
     * child's short class name and the methods match. The service frame then takes the child's
     * class and method.
     */
    private boolean eliminateChildJavaOfWSWrapper(TransactionFrame frame) {
        TransactionFrame parent = frame.getParent();
        if (isJava(frame) && isWebService(parent))
        {
            String url = TransFrame2Integrator.extractURLFromHTTP(parent);
            // The leading "." makes lastIndexOf succeed even for a name with no package, so "Foo"
            // gives "Foo" and "a.b.Foo" also gives "Foo".
            String cn = "." + StrUtil.safeString(frame.getClassName());
            String shortClass = cn.substring( cn.lastIndexOf(".") + 1);

            if (!url.endsWith(shortClass)) return false;
            if (!frame.getMethod().equals(parent.getMethod())) return false;
            parent.setClassName(frame.getClassName());
            parent.setMethod(frame.getMethod());
            removeChildFromTreeByAdoption(frame);
            return true;
        }
        else
            return false;
    }

    // member function to remove frames that are pure pass thrus (such as a web request calling its
    // first Java class.  Compare the parents category, and if it is the same as the child,
    //   then you can remove the child from the tree and hand its children to the parent;
    private boolean collapseSingleCatChildren(TransactionFrame frame) {

        if (frame.getCategory() != frame.getParent().getCategory()) return false;


        // Remote-annotated or implementor frames of the same category are kept unless they are web
        // HTML.
        if (!isWebHTML(frame) && (frame.isAnnotatedRemote() || frame.isImplementor() )) return false;
        if (isWebMethods(frame)) return false; // this has a wrapper in it that will allow us to turn it back to another system
        if (isIbmMq(frame)) return false; // this has a wrapper in it that will allow us to turn it back to another system

        removeChildFromTreeByAdoption(frame); // will have to shift other info down
        return true;
    }



    /**
     * Merges the child into its parent, then puts the child's own children at the child's old
     * index, in their original order, with parent links and parent ids updated. For example,
     * parent children [A, X, B] with X having children [x1, x2] become [A, x1, x2, B]. The
     * caller's index then points at x1, so x1 is examined next.
     */
    private void removeChildFromTreeByAdoption(TransactionFrame child) {
        mergeInfoIntoAnother(child.getParent(), child);
        // the kept descendants carry their own CPU time, so only the child's own time stays merged
        child.getParent().setCpuDuration(child.getParent().getCpuDuration() - (sumAllChildCpuTimes(child) - child.getCpuDuration()));
        List<TransactionFrame> children = child.getParent().getChildren();
        int index = children.indexOf(child);
        children.remove(index);
        Iterator<TransactionFrame> childIter = child.getChildren().iterator();
        while (childIter.hasNext())
        {
            TransactionFrame wasgrandkid = childIter.next();
            wasgrandkid.setParent(child.getParent());
            wasgrandkid.setParentId(child.getParent().getFrameId());
            children.add(index++, wasgrandkid);
        }
    }


    /**
     * Unlike adoption, this drops the whole subtree. Callers must first copy anything they need
     * out of its descendants, as eliminateDBCallStack does for connection info and results.
     */
    private void removeChildFromTreeByPruning(TransactionFrame child) {
        mergeInfoIntoAnother(child.getParent(), child);
        child.getParent().getChildren().remove(child);
    }

    private void pushDownValues(TransactionFrame tf) {
        Iterator childIter = tf.getChildren().iterator();
        while (childIter.hasNext())
        {
            TransactionFrame child = (TransactionFrame) childIter.next();
            subbringDownValues(child);
        }
    }

    private void subbringDownValues(TransactionFrame tf) {
        TransactionFrame parent = tf.getParent();

        if (StrUtil.isEmpty(tf.getLocalIP()))
        {
            tf.setLocalIP(parent.getLocalIP());
            tf.setLocalPort(parent.getLocalPort());
        }

        if (StrUtil.isEmpty(tf.getRemoteIP())) // we interpret this as the other half of the flow, not necessarily a remote IP in the network backbone
        {
            tf.setRemoteIP(parent.getRemoteIP());
            tf.setRemotePort(parent.getRemotePort());
        }

        if (StrUtil.isEmpty(tf.getThreadName()))
            tf.setThreadName(parent.getThreadName());

        // recurse further with new child as originator
        Iterator childIter = tf.getChildren().iterator();
        while (childIter.hasNext())
        {
            TransactionFrame child = (TransactionFrame) childIter.next();
            subbringDownValues(child);
        }
    }



}
