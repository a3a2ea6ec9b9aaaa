package unnamed;

/**
 * One entry of the "period" list of a simulated-trading open-account ad
 * (SimulateAdOpenAccountBean), filled by Gson from the ad_operation_url answer. Nothing reads
 * its fields yet, so it declares none.
 */
public class SimulateAdRule {
}
