package com.wm.lang.ns;

/**
 * A node whose runs can be audited.
 */
public interface AuditableNSNode
{
    int getAuditOption();

    void setAuditOption(int auditType);

    AuditSettings getAuditSettings();

    /**
     * Implementations may take the settings over with AuditSettings.setFromAuditSettings, which
     * tells whether anything changed.
     */
    boolean setAuditSettings(AuditSettings settings);
}
