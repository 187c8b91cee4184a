package com.bralefen.pk.competition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.bralefen.battle.BattleReportBoardEntityMapperKt;
import com.bralefen.battle.NoBoard;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The PK battle board reply becomes its entity; each item's rank payload takes its own shape. */
@RunWith(RobolectricTestRunner.class)
public class BattleReportBoardEntityParserTest {

    @Test
    public void theBoardReplyIsParsedWithEachRankShape() throws Exception {
        JSONObject reply = new JSONObject("{\"count\":2,\"list\":["
                + "{\"activity_id\":\"a1\",\"activity_name\":\"Star\",\"sort\":1,"
                + "\"rank_info\":{\"badge_id\":7,\"badge\":\"gold\",\"total_count\":10,\"have_count\":4}},"
                + "{\"activity_id\":\"a2\",\"rank_info\":{\"pos\":\"12\",\"base_pos\":10,\"score\":300}},"
                + "{\"activity_id\":\"a3\"}]}");

        BattleReportBoardEntity board = BattleReportBoardEntityParser.INSTANCE.parse(reply);

        assertEquals(2, board.getCount());
        PkRankInfo pk = (PkRankInfo) board.findItem("a1").getRank_info();
        assertEquals("gold", pk.getBadge());
        assertEquals(4f, pk.getHave_count(), 0f);
        assertEquals("Star", board.findItem("a1").getActivity_name());
        RankInfo rank = (RankInfo) board.findItem("a2").getRank_info();
        assertEquals("12", rank.getPos());
        assertEquals(Integer.valueOf(300), rank.getScore());
        assertNull(board.findItem("a3").getRank_info());
        assertNull(board.findItem("missing"));
    }

    @Test
    public void aBoardWithoutAListFindsNothing() throws Exception {
        BattleReportBoardEntity board = BattleReportBoardEntityParser.INSTANCE.parse(new JSONObject("{\"count\":0}"));
        assertNull(board.findItem("a1"));
        assertTrue(board.getCount() == 0);
    }

    @Test
    public void aPkBoardItemWithoutRankInfoHidesTheBoard() throws Exception {
        BattleReportBoardItemEntity item = BattleReportBoardItemEntityParser.INSTANCE.parse(
                new JSONObject("{\"activity_id\":\"380\",\"activity_name\":\"PK\"}"));
        assertTrue(BattleReportBoardEntityMapperKt.toBattleReportBoard(item) instanceof NoBoard);
    }
}
