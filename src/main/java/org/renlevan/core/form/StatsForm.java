package org.renlevan.core.form;

import java.util.Map;

/**
 * The message code counts of one project, as pushed to the jlot server.
 */
public class StatsForm {

    private String projectName;

    private Map<String, Long> tokenStats;

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(final String projectName) {
        this.projectName = projectName;
    }

    public Map<String, Long> getTokenStats() {
        return tokenStats;
    }

    public void setTokenStats(final Map<String, Long> tokenStats) {
        this.tokenStats = tokenStats;
    }

}
