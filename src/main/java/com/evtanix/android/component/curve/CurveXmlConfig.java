/*
 * A serializable config for one curve entry: main and sub codes, a display name, a type, a group,
 * and an ordered list of maps from integer keys to CurveTech.
 */
package com.evtanix.android.component.curve;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CurveXmlConfig  implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mainCode;
    private int subCode;
    private String name;//显示的名称
    /**
     * addTechMap appends maps in order, and a map's position in this list is the position that
     * getTechMap uses.
     */
    private List<HashMap<Integer, CurveTech>> techMaps = new ArrayList<>(2);
    private int type;//类型

    private int group;//分组

    public int getMainCode() {
        return mainCode;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /**
     * A position past the end falls back to the first map: with two maps, position 1 returns the
     * second map and position 5 the first. With no maps, get(0) throws IndexOutOfBoundsException.
     */
    public HashMap<Integer, CurveTech> getTechMap(int position) {
        if (techMaps.size() > position) {
            return techMaps.get(position);
        }
        return techMaps.get(0);
    }

    public void addTechMap(HashMap<Integer, CurveTech> hashMapTechs) {
        techMaps.add(hashMapTechs);
    }

    public int getTechMapCount() {
        return techMaps.size();
    }

    public void setMainCode(int mainCode) {
        this.mainCode = mainCode;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }
}
