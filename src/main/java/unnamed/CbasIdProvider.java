/*
 * Hook that maps a component's current CBAS id to the id it uses.
 */
package unnamed;

public interface CbasIdProvider {

	String onComponentCreateCbasId(String currentCbasId);
}
