/*
 * A named, addressed component that carries an integer id, type, subtype and category, plus a flag
 * word tested bit by bit.
 */
package unnamed;

public class ComponentItem extends NamedAddress {
    protected int id;
    protected int type;
    protected int subtype;
    protected int category;
    /**
     * Bit mask read by the isFlagBit methods, each true only when its one bit is set. For example,
     * flags 0x21 makes isFlagBit1 and isFlagBit32 true and the other three false.
     */
    protected int flags;

    public ComponentItem(int id, String name,String address,int type,int subtype,int category,int flags) {
        super(name,address);
        this.id = id;
        this.type = type;
        this.subtype = subtype;
        this.category = category;
        this.flags = flags;
    }


    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getSubtype() {
        return subtype;
    }

    public int getCategory() {
        return category;
    }

    //0x1
    public boolean isFlagBit1() {
        return (flags & 0x01) == 0x01;
    }

    //0x10
    public boolean isFlagBit16() {
        return (flags & 0x10) == 0x10;
    }

    //0x20
    public boolean isFlagBit32() {
        return (flags & 0x20) == 0x20;
    }

    //0x40
    public boolean isFlagBit64() {
        return (flags & 0x40) == 0x40;
    }

    //0x80
    public boolean isFlagBit128() {
        return (flags & 0x80) == 0x80;
    }

}
