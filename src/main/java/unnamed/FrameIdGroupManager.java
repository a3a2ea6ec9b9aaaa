/*
 * Loads frame-id groups once, at construction, from "framegroup_bit.dat" in the scene's trade
 * data, and answers which frame id of a given class belongs with a given frame id. Each group is a
 * list of class and frame-id pairs. resolveFrameId finds the first group holding the frame id and
 * returns that group's entry for the class, with class 0 as fallback. getAllFrameIds collects
 * every frame id of every group.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FrameIdGroupManager {
    private ArrayList<FrameIdGroup> groups;

    public FrameIdGroupManager() {
        loadGroups();
    }

    private void loadGroups() {
        // Assigned before the file is read, so groups is an empty list, never null, when the file
        // is missing, empty or unreadable.
        this.groups = new ArrayList(5);
        String fileText = null;
        DataFileInputStream openFile = ManagerRegistry.getScene().getTradeData().openFile("framegroup_bit.dat");
        try {
            // A missing file or zero available bytes leaves fileText null and the method returns
            // with no groups; an IOException is printed and has the same result.
            int available = openFile != null ? openFile.available() : 0;
            if (available > 0) {
                byte[] bytes = new byte[available];
                openFile.readFully(bytes);
                fileText = new String(bytes, "UTF-8");
            }
            if (openFile != null) {
                try {
                    openFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            if (openFile != null) {
                try {
                    openFile.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (openFile != null) {
                try {
                    openFile.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
        if (fileText == null) {
            return;
        }
        // groups are separated by "||", each unit inside a group is written as ">>class:frameId"
        int length = fileText.length();
        // Example: "||>>0:100>>1:101||>>0:200||" yields two groups, (0,100),(1,101) and (0,200).
        // Text before the first "||" and after the last is ignored, a lone "||" yields no group,
        // and a group with no ">>" is added with no units.
        int groupStart = fileText.indexOf("||");
        int groupEnd = (groupStart <= -1 || groupStart >= length + -2) ? -1 : fileText.indexOf("||", groupStart + 2);
        while (groupEnd > 0) {
            FrameIdGroup frameIdGroup = new FrameIdGroup();
            int unitStart = fileText.indexOf(">>", groupStart);
            while (unitStart > -1 && unitStart < groupEnd) {
                int classStart = unitStart + 2;
                int unitEnd = fileText.indexOf(">>", classStart);
                if (unitEnd == -1 || unitEnd > groupEnd) {
                    unitEnd = groupEnd;
                }
                int colonIndex = fileText.indexOf(":", unitStart);
                // The class runs from after ">>" to the next ":", and the frame id from after the
                // colon to the next ">>" or the group end, with no trimming. Non-numeric text,
                // whitespace or a missing colon therefore throws out of the constructor.
                String classText = fileText.substring(classStart, colonIndex);
                frameIdGroup.addUnit(Short.valueOf(classText).shortValue(), Integer.valueOf(fileText.substring(colonIndex + 1, unitEnd)).intValue());
                unitStart = unitEnd;
            }
            this.groups.add(frameIdGroup);
            // Once the closing "||" sits in the final two characters, no further delimiter is
            // searched and the loop ends.
            if (groupEnd <= -1 || groupEnd >= length + -2) {
                groupStart = groupEnd;
                groupEnd = -1;
            } else {
                groupStart = groupEnd;
                groupEnd = fileText.indexOf("||", groupEnd + 2);
            }
        }
    }

    /**
     * Null or empty class text becomes "65". Text that is not a short number returns i unchanged,
     * while a valid class with no matching group returns 0. With the groups above, (100, "1")
     * gives 101, (101, "5") gives 100 through the class-0 fallback, and (300, "1") gives 0.
     */
    public int resolveFrameId(int i, String str) {
        if (str == null || "".equals(str)) {
            str = "65";
        }
        try {
            return findFrameId(Short.valueOf(str).shortValue(), i);
        } catch (NumberFormatException e) {
            return i;
        }
    }

    public Set<Integer> getAllFrameIds() {
        Set<Integer> hashSet = new HashSet<>();
        Iterator it = this.groups.iterator();
        while (it.hasNext()) {
            Set frameIds = ((FrameIdGroup) it.next()).getFrameIds();
            if (frameIds != null) {
                hashSet.addAll(frameIds);
            }
        }
        return hashSet;
    }

    /**
     * Only the first group containing the frame id is consulted, so later groups that also contain
     * it are never reached. If that group has neither the class nor class 0, the result is 0.
     */
    private int findFrameId(short s, int i) {
        if (this.groups != null) {
            Iterator it = this.groups.iterator();
            while (it.hasNext()) {
                FrameIdGroup frameIdGroup = (FrameIdGroup) it.next();
                if (frameIdGroup != null) {
                    if (frameIdGroup.containsFrameId(i)) {
                        i = frameIdGroup.getFrameIdByClass(s);
                        if (i == 0) {
                            return frameIdGroup.getFrameIdByClass((short) 0);
                        }
                        return i;
                    }
                }
            }
            return 0;
        }
        return 0;
    }

    class FrameIdGroupUnit {

        public short classId;
        public int frameId;

        public FrameIdGroupUnit(short s, int i) {
            this.classId = s;
            this.frameId = i;
        }

        @Override
        public String toString() {
            return "EQFrameIdGroupUnit{mClass=" + this.classId + ", mFrameID=" + this.frameId + '}';
        }
    }

    /**
     * A group parsed with no units keeps units null; getFrameIds then returns null, which
     * getAllFrameIds skips.
     */
    class FrameIdGroup {

        private ArrayList<FrameIdGroupUnit> units;

        private FrameIdGroup() {
        }

        public void addUnit(short s, int i) {
            if (this.units == null) {
                this.units = new ArrayList(7);
            }
            this.units.add(new FrameIdGroupUnit(s, i));
        }

        /**
         * Returns the frame id of the first unit with that class, or 0 when there is none; a unit
         * stored with frame id 0 is indistinguishable from no match.
         */
        public int getFrameIdByClass(short s) {
            if (this.units != null) {
                Iterator it = this.units.iterator();
                while (it.hasNext()) {
                    FrameIdGroupUnit frameIdGroupUnit = (FrameIdGroupUnit) it.next();
                    if (frameIdGroupUnit != null) {
                        if (frameIdGroupUnit.classId == s) {
                            return frameIdGroupUnit.frameId;
                        }
                    }
                }
            }
            return 0;
        }

        public boolean containsFrameId(int i) {
            if (this.units != null) {
                Iterator it = this.units.iterator();
                while (it.hasNext()) {
                    FrameIdGroupUnit frameIdGroupUnit = (FrameIdGroupUnit) it.next();
                    if (frameIdGroupUnit != null) {
                        if (frameIdGroupUnit.frameId == i) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        public Set<Integer> getFrameIds() {
            Set<Integer> hashSet = this.units != null ? new HashSet<>() : null;
            if (this.units != null) {
                Iterator it = this.units.iterator();
                while (it.hasNext()) {
                    hashSet.add(((FrameIdGroupUnit) it.next()).frameId);
                }
            }
            return hashSet;
        }

        @Override
        public String toString() {
            return "EQFrameIdGroup{mGroupUnitList=" + this.units + '}';
        }
    }

}
