package com.briratec.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GemsDataTest {

    @Test
    public void mylandGemsAreSentAsTransactionsUntilTheServerConfirmsThem() throws Exception {
        GemsData gems = new GemsData();
        gems.addGems(30, GemsData.Type.MYLAND);
        gems.removeGems(50, GemsData.Type.MYLAND); // no more than was earned can be spent
        assertEquals(0, gems.getGems());
        assertTrue(gems.needsSync());

        JSONObject sent = gems.getSyncData().getJSONObject("currency").getJSONObject("gems");
        JSONArray sources = sent.getJSONArray("sources");
        assertEquals(2, sources.length());
        assertEquals("MYLAND", sources.getJSONObject(0).getString("source"));
        assertEquals(1, sources.getJSONObject(0).getInt("txnId"));
        assertEquals(30, sent.getInt("totalAccumulated"));
        assertEquals(30, sent.getInt("totalSpent"));
        assertFalse(gems.needsSync()); // one batch at a time

        gems.gemsSynced(false); // a failed sync sends the same transactions again
        assertEquals(2, gems.getSyncData().getJSONObject("currency").getJSONObject("gems").getJSONArray("sources").length());
        gems.gemsSynced(true);
        assertEquals(0, gems.getSyncData().getJSONObject("currency").getJSONObject("gems").getJSONArray("sources").length());
    }

    @Test
    public void theServersStateReplacesTheTransactionsItHasSeen() {
        GemsData gems = new GemsData();
        gems.addGems(10, GemsData.Type.MYLAND);
        gems.getSyncData();
        assertTrue(gems.updateGems("{\"gems\":{\"accumulated\":110,\"spent\":20,\"txnId\":1}}"));
        assertEquals(90, gems.getGems());
        assertFalse(gems.updateGems("not json"));
        assertEquals(90, gems.getGems());
    }
}
