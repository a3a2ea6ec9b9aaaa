/*
 * Component model with type 1019 that reads its title, content and count from an attached
 * MenuAttributeEntry. Until a model is set, the getters return null or 0.
 */
package unnamed;

public class ImPacket extends ComponentModel{

    @Override
    public void setModel(MenuAttribute mode) {
        super.setModel(mode);
        if(mode != null && mode.getTypeCode() == 4006){
            ((MenuAttributeEntry)mode).getCategory();
        }
    }

    @Override
    public int getType() {
        return 1019;
    }

    /**
     * Casts the model to MenuAttributeEntry, so a model of another type throws ClassCastException.
     */
    public String getTitle(){
        if(model != null){
            return ((MenuAttributeEntry)model).getKey();
        }
        return null;
    }

    public String getContent(){
        if(model != null){
            return ((MenuAttributeEntry)model).getDescription();
        }
        return null;
    }

    public int getCount(){
        if(model != null){
            return ((MenuAttributeEntry)model).getSubId();
        }
        return 0;
    }
}
