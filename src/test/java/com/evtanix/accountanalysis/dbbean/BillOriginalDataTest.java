/*
 * Saves two match records and a funds record, then a bill that links them. It reads the children
 * back through the bill's getters and finds the bill again with a LitePal query on its qs, wt and
 * account fields. LitePal is set up against the Robolectric application before each test.
 */
package com.evtanix.accountanalysis.dbbean;

import static org.junit.Assert.assertEquals;

import com.evtanix.accountanalysis.dbbean.ctp.CTPFundsInfo;
import com.evtanix.accountanalysis.dbbean.ctp.CTPMatchRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Saves and reads back a bill the way the CTP bill import does: children first, then the bill. */
@RunWith(RobolectricTestRunner.class)
public class BillOriginalDataTest {

    @Before
    public void setUp() {
        // LitePal needs a context before any save or query, so this runs first in every test.
        LitePal.initialize(RuntimeEnvironment.getApplication());
    }

    private static CTPMatchRecord match(String contract) {
        CTPMatchRecord record = new CTPMatchRecord();
        record.setContractNo(contract);
        return record;
    }

    @Test
    public void savedBillFindsItsChildrenAndIsFoundByAccount() {
        List<CTPMatchRecord> matches = Arrays.asList(match("rb2405"), match("au2406"));
        // Saving the list gives each match record its own row and id before the bill refers to
        // them.
        LitePal.saveAll(matches);
        CTPFundsInfo funds = new CTPFundsInfo();
        funds.setQiMoJieCun("100000.00");
        funds.save();

        BillOriginalData bill = new BillOriginalData();
        bill.setDate("20240105");
        bill.setAccount("8001");
        bill.setQsId("qs");
        bill.setWtId("wt");
        bill.setOriginalData("raw");
        bill.setMatchRecordList(matches);
        bill.setCtpFundsInfo(funds);
        bill.save();

        List<CTPMatchRecord> found = bill.getMatchRecordList();
        // The two records come back in the order they were saved: rb2405 first, then au2406.
        assertEquals(2, found.size());
        assertEquals("rb2405", found.get(0).getContractNo());
        assertEquals("au2406", found.get(1).getContractNo());
        // The funds value comes back unchanged through the bill, as the same string it was saved
        // with.
        assertEquals("100000.00", bill.getCtpFundsInfo().getQiMoJieCun());
        // no cover records were linked to this bill
        assertEquals(0, bill.getCoverRecordList().size());

        // Only the date and account columns are selected. The condition originalData != "" matches
        // this bill because its data is "raw". A bill saved with empty original data would not be
        // found.
        List<BillOriginalData> bills = LitePal.select("date", "account")
                .where("qsId = ? and wtId = ? and account = ? and originalData != ?", "qs", "wt", "8001", "")
                .find(BillOriginalData.class);
        assertEquals(1, bills.size());
        assertEquals("20240105", bills.get(0).getDate());
        // Matching base ids show the query found this same saved row and not another copy.
        assertEquals(bill.getBaseObjId(), bills.get(0).getBaseObjId());
    }
}
