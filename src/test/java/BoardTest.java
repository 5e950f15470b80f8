import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** GameBoard: the save stream read back, and the path search over the tile sides. */
public class BoardTest
{
    private static Object field(GameBoard board, String name) throws Exception
    {
        Field f = GameBoard.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(board);
    }

    /** A new game's board (start tile at (4, 4)) with the work arrays of load step 30. */
    private static GameBoard newBoard()
    {
        GameBoard board = new GameBoard(null, null, null);
        board.resetAll();
        board.loadSprites(0, 30);
        return board;
    }

    /** Places tile pattern id at (4, row) the way state 8 does, and returns that cell. */
    private static AnimationState place(GameBoard board, int row, int id) throws Exception
    {
        ((int[]) field(board, "cursorPos"))[1] = row;
        ((int[]) field(board, "tileQueue"))[0] = id;
        board.checkCapacity();
        return ((AnimationState[][]) field(board, "cells"))[4][row];
    }

    @Test
    public void pathSearchLinksOnlyATileOpenTowardTheStartTile() throws Exception
    {
        GameBoard board = newBoard();
        // pattern 1 opens toward y + 1 only: linked at y 3, closed off at y 5
        assertTrue(place(board, 3, 1).active);
        assertFalse(place(board, 5, 1).active);
    }

    @Test
    public void loadStateRestoresTheSavedBoard() throws Exception
    {
        GameBoard board = newBoard();
        AnimationState tile = place(board, 3, 1);
        board.setCheatLevel(2);
        board.beginScoring();
        board.showResults();
        byte[] saved = board.saveState(ByteStream.create()).toByteArray();

        GameBoard loaded = new GameBoard(null, null, null);
        loaded.loadState(ByteStream.forReading(saved, 0, saved.length));
        AnimationState back = ((AnimationState[][]) field(loaded, "cells"))[4][3];
        assertEquals(tile.targetId, back.targetId);
        assertArrayEquals(tile.ids, back.ids);
        assertEquals(3, ((int[]) field(loaded, "cursorPos"))[1]);
        assertEquals(200, field(loaded, "firstScore"));
        assertArrayEquals(saved, loaded.saveState(ByteStream.create()).toByteArray());
    }
}
