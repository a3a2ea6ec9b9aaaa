/*
 * Base that holds a name and an address, set in the constructor and read through getters.
 */
package unnamed;

public class NamedAddress {
    protected String name;
    protected String address;

    public NamedAddress(String name,String address) {
        this.name = name;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }
}
