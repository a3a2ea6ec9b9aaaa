package com.evtanix.android.weituo.account;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AccountSwitchDialog;

@RunWith(RobolectricTestRunner.class)
public class WeituoSwitchAccountItemListTest {

    /** The guide login sets the guide after init: the list takes up the guide row it adds. */
    @Test
    public void guideSetAfterInitReachesTheList() {
        WeituoSwitchAccountItemList list = new WeituoSwitchAccountItemList(RuntimeEnvironment.getApplication());
        List<AccountSwitchDialog.AccountItem> accounts = new ArrayList<>();
        accounts.add(new AccountSwitchDialog.AccountItem(null));
        list.init(null, accounts, true);
        list.setGuide(true);
        assertEquals(2, list.getCount());
    }
}
