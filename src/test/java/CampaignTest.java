import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The campaign (mode 0) in the emulator: GameScreen2's states driven by keys and soft-key commands
 * on the game's own GameScreen2 and board model, 50 ms per call. The screen switches GameScreen3
 * makes on the return codes (4: the round's screen loads, 3: the board's screen loads again) are
 * made here the same way; rounds are won with the cheat drop and lost by running out of lives.
 */
public class CampaignTest
{
    static GameScreen3 host;
    static GameScreen2 screen;
    static GameBoard model;
    static Graphics g;

    interface Body
    {
        void run() throws Exception;
    }

    /** Runs the body on the emulator's event thread. */
    static void run(final Body body)
    {
        Emu.run(() -> {
            try {
                body.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    static Object field(Class c, Object o, String name) throws Exception
    {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @BeforeClass
    public static void boot() throws Exception
    {
        Emu.boot("DCDistrict");
        Object stage = null;
        for (int i = 0; i < 200 && stage == null; i++) {
            Thread.sleep(50);
            stage = field(DCDistrict.class, Emu.midlet, "mainStage");
        }
        host = (GameScreen3) field(Stage.class, stage, "handler");
        screen = (GameScreen2) field(GameScreen3.class, host, "gameScreen");
        model = screen.getModel();
        g = Image.createImage(240, 320).getGraphics();
    }

    /** One frame: the call, then the screen painted as GameScreen3 paints it. */
    static int frame()
    {
        int code = screen.update(50, null);
        screen.paintGame(g);
        return code;
    }

    /** Runs up to n calls; stops at the first that returns a code, and returns it (0 if none). */
    static int step(int n)
    {
        for (int i = 0; i < n; i++) {
            int code = frame();
            if (code != 0)
                return code;
        }
        return 0;
    }

    /** Runs calls until the state is reached or a code is returned (at most 20 s). */
    static int until(int state)
    {
        for (int i = 0; i < 400 && screen.getState() != state; i++) {
            int code = frame();
            if (code != 0)
                return code;
        }
        return 0;
    }

    static int press(int key)
    {
        screen.onKey(key, 0);
        screen.onKey(key, 1);
        return step(20);
    }

    static int command(int id)
    {
        screen.onKey(id, 3);
        return step(20);
    }

    /** The board's screen loads (GameScreen3 screen 44). */
    static void loadBoard()
    {
        int n = screen.getItemCount();
        for (int i = 0; i < n; i++)
            screen.onSelect(i);
    }

    /** Return code 4: the board's screen closes and the round's screen loads. */
    static void toRound()
    {
        if (!model.isBusy())
            screen.finish();
        int n = screen.getSlotCount();
        for (int i = 0; i < n; i++)
            screen.selectSlot(i);
        step(20);
    }

    /** A new game from the main menu, through welcome (5), intro (6) and the messages (38) to 7. */
    static void newGame()
    {
        GameScreen2.setMode(0);
        screen.resetAll();
        host.setGameOver(true);
        screen.clearProgress();
        screen.begin();
        loadBoard();
        step(20);
        assertEquals(5, screen.getState());
        command(1);
        assertEquals(6, screen.getState());
        command(14);
        assertEquals(38, screen.getState());
        for (int i = 0; i < 4; i++)
            command(1);
        assertEquals(7, screen.getState());
    }

    /**
     * From 7 on the start tile: right to the next plot, place a tile there (pattern 11: open toward
     * the start tile, two corners free) and pick its first free corner (13).
     */
    static void toCorner() throws Exception
    {
        press('6');
        assertEquals(42, Screen.getKeyState(1));
        ((int[]) field(GameBoard.class, model, "tileQueue"))[0] = 11;
        press('5');
        until(14);
        press('5');
        assertEquals(13, screen.getState());
    }

    /** Plays the round launched from 13 or 14 and hands its result back (44, value 1: code 3). */
    static void playRound(boolean win) throws Exception
    {
        if (screen.getState() == 14)
            press('5');
        assertEquals(4, press('5'));
        toRound();
        while (screen.getState() == 45)
            command(1);
        assertEquals(42, screen.getState());
        StackGame board = (StackGame) field(GameScreen2.class, screen, "board");
        press('5');
        step(100);
        if (!win)
            board.lives = 0;
        for (int i = 0; i < 3000 && screen.getState() != 44; i++) {
            step(1);
            board.onRelease();
        }
        assertEquals(win, board.isFinished());
        step(20);
        assertEquals(3, command(1));
        screen.release();
        loadBoard();
    }

    /** Two won rounds fill the tile's free corners; its scoring (24) goes back to 7. */
    static void fillTile() throws Exception
    {
        playRound(true);
        until(14);
        playRound(true);
        assertEquals(0, until(24));
        toBoard();
    }

    /** From a dialog or the scoring, its soft key until the board (7) takes keys again. */
    static void toBoard()
    {
        for (int i = 0; i < 20 && screen.getState() != 7; i++) {
            command(Screen.getKeyState(1));
            step(100);
        }
        assertEquals(7, screen.getState());
    }

    /** From 7 on a placed tile: its menu (15), then the removal. */
    static void removeTile()
    {
        press('5');
        assertEquals(15, screen.getState());
        removeFromMenu();
        toBoard();
    }

    /** From a tile's menu (14 or 15): the removal (centre 8, then 19) and Yes. */
    static void removeFromMenu()
    {
        for (int i = 0; i < 6 && model.getCenterType() != 8; i++) {
            press('6');
            step(100);
        }
        press('5');
        assertEquals(19, screen.getState());
        screen.onKey(2, 3);
        assertEquals(0, until(24));
    }

    static AnimationState tile() throws Exception
    {
        return ((AnimationState[][]) field(GameBoard.class, model, "cells"))[5][4];
    }

    /** Pieces (ids 12 to 20) on the tile's corners. */
    static int pieces() throws Exception
    {
        int n = 0;
        for (int i = 0; i < 9; i++)
            if (tile().ids[i] >= 12 && tile().ids[i] <= 20)
                n++;
        return n;
    }

    @Test
    public void newAndContinuedGamesOpenTheBoard()
    {
        run(() -> {
            newGame();
            assertTrue(model.isIntroDone());
            assertEquals(1, screen.getCounter(7));
            host.setGameOver(false);
            screen.begin();
            loadBoard();
            step(20);
            assertEquals(7, screen.getState());
        });
    }

    @Test
    public void cursorAdviceAndAPlotLaunchARound()
    {
        run(() -> {
            newGame();
            // the start tile (kind 6) gives advice 39 once
            press('5');
            assertEquals(39, screen.getState());
            command(1);
            assertEquals(7, screen.getState());
            assertEquals(1, screen.getCounter(8));
            toCorner();
            assertEquals(0, tile().kind);
            assertTrue(tile().active);
            assertEquals(4, press('5'));
            assertEquals(0, GameScreen2.getSubMode());
        });
    }

    @Test
    public void firstRoundTipIsShownBeforePlay()
    {
        run(() -> {
            newGame();
            toCorner();
            assertEquals(4, press('5'));
            toRound();
            for (int i = 0; i < 4; i++) {
                assertEquals(45, screen.getState());
                assertEquals(i, model.getSelectedIndex());
                command(1);
            }
            assertEquals(42, screen.getState());
            assertEquals(1, screen.getCounter(11));
        });
    }

    @Test
    public void aWonRoundPlacesItsPieceAndALostOneIsReplayed()
    {
        run(() -> {
            newGame();
            toCorner();
            playRound(true);
            assertEquals(0, until(14));
            assertEquals(1, pieces());
            assertFalse(model.autoPlay);
            playRound(false);
            assertEquals(4, until(42));
            assertEquals(23, screen.getState());
            toRound();
            assertEquals(42, screen.getState());
        });
    }

    @Test
    public void aRoundLostOnANewTileAfterAPerfectOneIsReplayed()
    {
        run(() -> {
            newGame();
            toCorner();
            fillTile();
            toCorner();
            playRound(false);
            assertEquals(4, until(42));
            assertEquals(23, screen.getState());
        });
    }

    @Test
    public void aFilledTileIsScoredAndPlayGoesBackToTheBoard()
    {
        run(() -> {
            newGame();
            toCorner();
            playRound(true);
            until(14);
            playRound(true);
            assertEquals(0, until(24));
            assertTrue(model.autoPlay);
            int total = model.getFirstDelta();
            assertTrue(total > 0);
            step(8);
            command(14);
            assertEquals(25, screen.getState());
            assertEquals(0, model.getFirstDelta());
            assertEquals(total, field(GameBoard.class, model, "firstScore"));
            toBoard();
            assertFalse(model.autoPlay);
        });
    }

    @Test
    public void removedTilesGiveBackTheirPiecesAlsoAwayFromOpenTiles()
    {
        run(() -> {
            newGame();
            toCorner();
            fillTile();
            toCorner();
            fillTile();
            assertEquals(4, field(GameBoard.class, model, "tier1Count"));
            press('4');
            removeTile();
            assertEquals(2, field(GameBoard.class, model, "tier1Count"));
            // the second tile has no open neighbour left
            press('6');
            removeTile();
            assertEquals(0, field(GameBoard.class, model, "tier1Count"));
        });
    }

    @Test
    public void replayDialogAsksFirstAndTakesThePieceOff()
    {
        run(() -> {
            newGame();
            toCorner();
            playRound(true);
            until(14);
            for (int i = 0; i < 4 && model.getCenterType() != 7; i++) {
                press('6');
                step(100);
            }
            press('5');
            assertEquals(13, screen.getState());
            assertEquals(1, pieces());
            command(45);
            assertEquals(20, screen.getState());
            command(7);
            assertEquals(14, screen.getState());
            press('5');
            command(45);
            screen.onKey(2, 3);
            assertEquals(4, until(42));
            assertEquals(0, pieces());
            toRound();
            assertEquals(42, screen.getState());
        });
    }

    @Test
    public void removalDialogTakesTheTileOff()
    {
        run(() -> {
            newGame();
            toCorner();
            command(45);
            command(7);
            assertEquals(14, screen.getState());
            removeFromMenu();
            assertEquals(5, tile().kind);
            assertTrue(model.debugMode);
        });
    }
}
