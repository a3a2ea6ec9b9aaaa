/*
 * Holds the texts shown in an order or cancel confirmation dialog, and builds them from the
 * message string of a MessageStruct. buildConfirmModel splits the message on "、" into name, price,
 * operation text and volume, and picks the title and button text from the operation.
 * buildCancelModel takes the text before the first "，" and splits it the same way into an order
 * number and a price part. It then looks up the display name in the pending-order list through
 * resolveName. Both builders return null for a null result or an empty message, and otherwise
 * always set the question line.
 */
package unnamed;

import android.text.TextUtils;

import java.util.List;

/**
 * 委托确认对象
 */
public class OrderConfirmModel {
    private String title;//确认窗标题
    private String detail;//详细操作描述
    private String stockName;//产品名称
    private String orderNumber;//委托编号
    private String volume;//委托手数
    private String price;//委托价格
    private String confirmText;//确认button文案
    private String question;//操作确认文案

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }


    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }


    public String getConfirmText() {
        return confirmText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    /**
     * The operation text (for example 开多 or 平空), which the detail holds.
     */
    public String getTradeType() {
        // A null detail is returned as "", so callers can use string methods on the result without
        // a null check. buildCancelModel also stores "" here.
        return detail != null ? detail : "";
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * 获取委托弹窗model
     * @param result 下单返回结果
     */
    public static OrderConfirmModel buildConfirmModel(MessageStruct result) {
        if (result == null) {
            return null;
        }
        // The model is created before the message is checked, so an empty message still returns
        // null and the new object is dropped.
        OrderConfirmModel model = new OrderConfirmModel();
        String message = result.getMessage();
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        // Example: "A、100、开多、2" gives stockName "A", price "100", title 委托买多确认, confirm text 确认买多,
        // detail "开多" and volume "2". Fields beyond the number of parts stay null; a two-part
        // message leaves title, detail and volume null.
        String[] infos = message.split("、");
        if (infos == null) {
            return null;
        }
        int len = infos.length;
        if (len >= 1) {
            model.setStockName(infos[0]);
        }
        if (len >= 2) {
            model.setPrice(infos[1]);
        }
        if (len >= 3) {
//            设置标题和按钮文案
            if (infos[2].contains("开多")) {
                model.setTitle("委托买多确认");
                model.setConfirmText("确认买多");
            } else if (infos[2].contains("开空")) {
                model.setTitle("委托卖空确认");
                model.setConfirmText("确认卖空");
            } else if (infos[2].contains("平多")) {
                model.setTitle("委托平多确认");
                model.setConfirmText("确认平多");
            } else if (infos[2].contains("平空")) {
                model.setTitle("委托平空确认");
                model.setConfirmText("确认平空");
            }
            model.setDetail(infos[2]);
        }
        if (len >= 4) {
            model.setVolume(infos[3]);
        }
        model.setQuestion("确认提交以上委托?");
        return model;
    }


    /**
     * 获取撤单弹窗model
     *
     * @param result 撤单返回结果
     * @param lv     挂单列表，用于根据委托编号查找名称
     */
    public static OrderConfirmModel buildCancelModel(MessageStruct result, List<GuaDanListModel> lv) {
        if (result == null) {
            return null;
        }
        OrderConfirmModel model = new OrderConfirmModel();
        String message = result.getMessage();
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        // Only the text before the first "，" is used, and only when the message contains at least
        // one "，". Without one, infos stays empty and the model carries only the question and an
        // empty detail.
        String[] infoPart = message.split("，");
        String[] infos = new String[]{};
        if (infoPart != null && infoPart.length > 1) {
            infos = infoPart[0].split("、");
        }
        if (infos == null) {
            return null;
        }
        int len = infos.length;
        if (len >= 1) {//委托编号
            // The first part is the order number. It is stored as is, and it also becomes the
            // stock name whenever the list has no matching entry.
            model.setStockName(resolveName(lv, infos[0]));
            model.setOrderNumber(infos[0]);
        }

        if (len >= 2) {
            // Example: a second part "撤单价100" contains 撤单, so the price becomes "100".
            // substring(3) drops the first three characters, so the part must be at least that
            // long. Without 撤单, the title, confirm text and price stay null.
            if (infos[1].contains("撤单")) {
                model.setTitle("委托撤单确认");
                model.setConfirmText("确认撤单");
//                    委托价格
                model.setPrice(infos[1].substring(3));
            }
        }
        model.setQuestion("确认撤销以上委托?");
        model.setDetail("");
        return model;
    }

    private static String resolveName(List<GuaDanListModel> lv, String wthm) {


        // This is a linear scan, and the first entry whose code equals the order number supplies
        // the name. TextUtils.equals treats two nulls as equal. A null list or no match returns
        // the order number itself.
        if (lv != null) {
            for (GuaDanListModel guaDanListModel : lv) {
                if (TextUtils.equals(guaDanListModel.getCode(), wthm)) {
                    return guaDanListModel.getName();
                }
            }
        }
        return wthm;
    }
}
