package unnamed;

import java.util.ArrayList;

/**
 * The part of a cloud indicator text (macd_cloud_param_request_url + code path + ".txt") that
 * belongs to one tech: its parameter pairs, and its signal points as parallel lists of dates and
 * signal types.
 */
public class CloudTechText {

    public String techName;

    /** "NAME=VALUE" pairs of the tech, in the order of the text; "NONE" alone when it has none */
    public ArrayList<String> params;

    public ArrayList<String> itemDates;

    public ArrayList<String> itemTypes;

    public CloudTechText(String techName) {
        this.techName = techName;
    }
}
