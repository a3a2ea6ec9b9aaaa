/*
 * Lazily created singleton that forwards new channel models and an index to the page container
 * registered under a fixed id, doing nothing when none is registered.
 */
package unnamed;

import java.util.ArrayList;

public class ChannelRefresher {
    private static ChannelRefresher instance;

    private ChannelRefresher(){}
    public static ChannelRefresher getInstance(){
        if(instance == null){
            instance = new ChannelRefresher();
        }
        return instance;
    }

    public void refresh(ArrayList<ChannelModel> item,int newIndex){
        PageContainer controller = TabControllerRegistry.getInstance().get(2690);
        if(controller != null){
            controller.setPageModels(item,newIndex);
        }
    }
}
