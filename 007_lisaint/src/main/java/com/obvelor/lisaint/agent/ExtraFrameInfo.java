package com.obvelor.lisaint.agent;

import com.obvelor.lisaint.ExceptionInfo;
import com.obvelor.lisaint.LoggedMessage;
import com.obvelor.lisaint.LoggedSql;

import java.util.ArrayList;
import java.util.List;

/**
 * What TransactionFrameCompressor takes out of the frame tree for one frame: the log messages, SQL
 * and exception of child frames it removed.
 */
public class ExtraFrameInfo {
    /**
     * The getters hand out these lists themselves, so entries are added through them. exInfo stays
     * null when no exception was taken.
     */
    private final List<LoggedMessage> logs = new ArrayList<LoggedMessage>();
    private final List<LoggedSql> sqls = new ArrayList<LoggedSql>();
    private ExceptionInfo exInfo;

    public List<LoggedMessage> getLogs() {
        return logs;
    }

    public List<LoggedSql> getSqls() {
        return sqls;
    }

    public ExceptionInfo getExInfo() {
        return exInfo;
    }

    public void setExInfo(ExceptionInfo exInfo) {
        this.exInfo = exInfo;
    }
}
