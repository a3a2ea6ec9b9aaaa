package unnamed;

/**
 *  点击事件监听接口
 */
public interface ItemClickListener {
    /**
     * 点击事件回调函数
     *
     * @param position item位列表中的位置
     */
    public void onItemClick(int position);

}
