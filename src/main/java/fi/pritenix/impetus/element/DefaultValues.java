/*
 * Immutable holder for the default description texts of work, rest, warm-up and cool-down phases.
 * Plan.init reads the warm-up and cool-down texts from it and passes the whole object to each new
 * BasicTimer it creates.
 */
package fi.pritenix.impetus.element;

public class DefaultValues {
    private final String workDescription;
    private final String restDescription;
    private final String warmupDescription;
    private final String cooldownDescription;

    /**
     * Values are stored as given, and null is not rejected.
     */
    public DefaultValues(String workDescription, String restDescription, String warmupDescription,
                         String cooldownDescription) {
        this.workDescription = workDescription;
        this.restDescription = restDescription;
        this.warmupDescription = warmupDescription;
        this.cooldownDescription = cooldownDescription;
    }

    public String getWarmupDescription() {
        return warmupDescription;
    }

    public String getCooldownDescription() {
        return cooldownDescription;
    }

    public String getRestDescription() {
        return restDescription;
    }

    public String getWorkDescription() {
        return workDescription;
    }

}
