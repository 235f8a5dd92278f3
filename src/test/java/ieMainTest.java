/*
 * Tests the program end to end through ieFrame, the same start used by main. Before each test a
 * frame is built and the test waits until the applet has painted. Helpers send synthetic mouse and
 * key events to buttons and cells, and scroll tables. Bases are opened by swapping the State's
 * dialog for one that returns a given text. After each test the applet is stopped and every window
 * disposed, so no frame or MsgBox carries over. facts and messages read the result back as
 * strings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import util.ImageButton;
import util.State;
import util.Statable;

/**
 * Each job through the program's own start class, ieFrame, with its buttons clicked. Where a
 * FileDialog stands in the way, the State's dialog choice is replaced and the rest runs as it is.
 */
public class ieMainTest {

    ieFrame frame;
    ieMain app;

    @Before
    public void start() throws Exception {
        frame = new ieFrame();
        app = frame.applet;
        // Polls at most 500 times at 10 ms, about 5 seconds, until the applet reports it has
        // painted and cell [10][2] of the rule table has fm set.
        for (int i = 0; i < 500 && (!app.alreadyPainted || app.ruleTable.cells[10][2].fm == null); i++)
            Thread.sleep(10);
    }

    @After
    public void close() {
        app.stop();
        // Includes any MsgBox a test left open.
        for (Window w : Window.getWindows())
            w.dispose();
    }

    void click(ImageButton b) {
        // A press then a release at (5,5), inside the button; ImageButton posts its ACTION_EVENT
        // only when the release follows an enabled press and lands inside.
        b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
        b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
    }

    /** Clicks the cell of visible row r, column c, at x in the cell; the table takes it as current. */
    Cell press(Table t, int r, int c, int x) {
        Cell cell = t.cells[r][c];
        // Sends only a press. x picks the position in the cell's text.
        cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_PRESSED, 0, 0, x, 5, 1, false));
        return cell;
    }

    void key(Table t, int r, int c, int code, char ch) {
        // Pressing first makes the cell current, so the key goes to the cell the table is editing.
        press(t, r, c, 5).dispatchEvent(new KeyEvent(t.cells[r][c], KeyEvent.KEY_PRESSED, 0, 0, code, ch));
    }

    void scroll(Table t, int value) {
        // setValue alone sends no event; the posted SCROLL_ABSOLUTE is what the tests rely on for
        // the table to follow the new value.
        t.sb.setValue(value);
        t.sb.postEvent(new Event(t.sb, Event.SCROLL_ABSOLUTE, null));
    }

    void step(int times) {
        for (int i = 0; i < times; i++)
            click(app.stepButton);
    }

    /** The T/F/?/G column of every fact, as one string. */
    String facts() {
        String s = "";
        // With the default base this gives "TF??G", one character per fact row.
        for (int r = 1; r <= app.factTable.lastNonEmptyRow(); r++)
            s += app.factTable.getText(r, 2);
        return s;
    }

    /** The messages of the MsgBoxes shown since the last call; they are closed. */
    List<String> messages() {
        List<String> m = new ArrayList<String>();
        for (Window w : Window.getWindows())
            if (w instanceof MsgBox && w.isDisplayable()) {
                m.add(((MsgBox) w).st);
                w.dispose();
            }
        return m;
    }

    /** Clicks Open, with the dialog's choice replaced by the given base. */
    void open(final String combined) {
        // A State whose loadFromDialog returns the given text as an InferenceStatable and shows no
        // FileDialog; the rest of Open runs unchanged.
        app.state = new State(app, "ieMain.dat") {
            public Statable loadFromDialog() {
                return new InferenceStatable(combined);
            }
        };
        click(app.openButton);
    }

    /** n facts, 1 T, n G and the rest ?, chained by rules "1" then 2, ..., "n-1" then n. */
    static String chain(int n) {
        String desc = "f1", tf = "T", ifs = "1", thens = "2", comments = "`";
        // chain(3) gives "f1^f2^f3~T^?^G@1^2~2^3~`^`": fact names and values split by "~", then
        // "@", then rule conditions, conclusions and one "`" per rule, with entries joined by "^".
        // There are n-1 rules.
        for (int i = 2; i <= n; i++) {
            desc += "^f" + i;
            tf += i == n ? "^G" : "^?";
        }
        for (int i = 2; i < n; i++) {
            ifs += "^" + i;
            thens += "^" + (i + 1);
            comments += "^`";
        }
        return desc + "~" + tf + "@" + ifs + "~" + thens + "~" + comments;
    }

    void waitUntilFinished() throws InterruptedException {
        // Play goes on after the click returns, so this polls at most 100 times at 100 ms, about
        // 10 seconds.
        for (int i = 0; i < 100 && !app.finished; i++)
            Thread.sleep(100);
    }

    @Test
    public void startLoadsTheDefaultBase() {
        assertEquals("The sky is cloudy", app.factTable.getText(1, 1));
        assertEquals("TF??G", facts());
        assertEquals("(3 OR 2) AND 4", app.ruleTable.getText(1, 0));
        assertEquals(1, app.ruleTable.rHiLight);
        assertEquals("Ready to process facts: 3, 2, 4", app.statusTextField.getText());
        assertEquals("If (rain is coming or it is freezing) and going for a walk then take an umbrella.",
                app.explainTextArea.getText());
    }

    @Test
    public void stepEvaluatesTheCurrentRuleAndMovesOn() {
        // The first step leaves the facts as they were; the second sets fact 3 to T and moves the
        // highlight to rule 3.
        step(1);
        assertEquals("TF??G", facts());
        step(1);
        assertEquals("TFT?G", facts());
        assertEquals(3, app.ruleTable.rHiLight);
        assertEquals("Ready to process facts: 2", app.statusTextField.getText());
        assertEquals("If not it is freezing then going for a walk.", app.explainTextArea.getText());
    }

    @Test
    public void playStepsUntilNoGoalCanChange() throws Exception {
        click(app.playButton);
        waitUntilFinished();
        assertEquals("TFTTT", facts());
        assertEquals("All possible steps have been taken.", app.statusTextField.getText());
    }

    @Test
    public void stopHaltsPlayEvenAfterTwoPresses() throws Exception {
        // Twelve chained facts give Play many steps. The button is pressed twice before Stop, and
        // the facts must then stay unchanged for 2.5 seconds with finished still false.
        open(chain(12));
        app.reset();
        click(app.playButton);
        click(app.playButton);
        Thread.sleep(1500);
        click(app.stopButton);
        String stopped = facts();
        Thread.sleep(2500);
        assertEquals(stopped, facts());
        assertFalse(app.finished);
    }

    @Test
    public void resetRestoresTheStartingFacts() {
        // Four steps reach TFTTT. Reset must bring back TF??G, rule row 1 and the first status
        // text.
        step(4);
        assertEquals("TFTTT", facts());
        click(app.resetButton);
        assertEquals("TF??G", facts());
        assertEquals(1, app.currentRuleRow);
        assertEquals("Ready to process facts: 3, 2, 4", app.statusTextField.getText());
    }

    @Test
    public void clearAllEmptiesTheTables() {
        click(app.clearButton);
        assertEquals(0, app.factTable.lastNonEmptyRow());
        assertEquals(0, app.ruleTable.lastNonEmptyRow());
        assertEquals("", app.explainTextArea.getText());
    }

    @Test
    public void saveWritesANeverTypedCellAsEmptyAndOpenReadsTheBaseBack() throws Exception {
        // The State gets the temp file's absolute path, so it has a file and Save writes without a
        // dialog. Row 4's column 2 is never typed.
        File file = File.createTempFile("base", ".dat");
        file.deleteOnExit();
        app.state = new State(app, file.getAbsolutePath());
        app.ruleTable.setText("NOT 5", 4, 0);
        app.ruleTable.setText("1", 4, 1);
        click(app.saveButton);

        // A second State reads the saved file back. Its text is then opened after Clear, so
        // everything checked below comes through the saved stream.
        Statable saved = new State(app, file.getAbsolutePath()).load();
        click(app.clearButton);
        open(((InferenceStatable) saved).getExpression());
        assertEquals("TF??G", facts());
        assertEquals("Take an umbrella", app.factTable.getText(5, 1));
        assertEquals("NOT 5", app.ruleTable.getText(4, 0));
        assertEquals("", app.ruleTable.getText(4, 2));
        assertEquals("A walk when not freezing", app.ruleTable.getText(3, 2));

        // One fact and no rules: the smallest base checked here.
        open("f1~T@");
        assertEquals("T", facts());
        assertEquals(0, app.ruleTable.lastNonEmptyRow());
    }

    @Test
    public void openStartsTheOpenedBaseFromItsFirstRuleAndResetRestoresIt() {
        // Opening after six steps must restart from rule 1, so one step gives TT???????G both
        // times. Reset then restores the opened base, not the default one.
        step(6);
        open(chain(10));
        step(1);
        assertEquals("TT???????G", facts());
        open(chain(10));
        step(1);
        assertEquals("TT???????G", facts());
        click(app.resetButton);
        assertEquals("T????????G", facts());
    }

    @Test
    public void ruleErrorsShowTheirMessageAndStop() {
        // Each bad rule must show exactly one message and leave the current rule and the facts as
        // they were.
        app.ruleTable.setText("(3 OR 2 AND 4", 1, 0);
        step(1);
        assertEquals("[Mismatched parenthesis.]", messages().toString());
        app.ruleTable.setText("3 MAYBE 4", 1, 0);
        step(1);
        assertEquals("[Error evaluating \"3 MAYBE 4\"]", messages().toString());
        app.ruleTable.setText("7", 1, 0);
        step(1);
        assertEquals("[Rule 7 is not yet determined as T or F]", messages().toString());
        assertEquals(1, app.currentRuleRow);
        assertEquals("TF??G", facts());
    }

    @Test
    public void anInvalidFactValueIsRefused() {
        app.factTable.setText("X", 2, 2);
        step(1);
        assertEquals("[Facts must be T, F, ? or G, (Cannot convert \"X\" to T, F, ? or G in row 2 of the fact table.)]",
                messages().toString());
        assertEquals(1, app.currentRuleRow);
    }

    @Test
    public void factsAndRulesBelowTheWindowAreSteppedThrough() {
        // Twelve facts and eleven rules reach below the visible rows; eleven steps fire each rule
        // once and set every fact to T.
        open(chain(12));
        app.reset();
        step(11);
        assertEquals("TTTTTTTTTTTT", facts());
        assertEquals("All possible steps have been taken.", app.statusTextField.getText());
    }

    @Test
    public void editingAScrolledTableKeepsCellsAndRowsInStep() {
        open(chain(12));
        Table t = app.ruleTable;
        // Edits go through visible cells while the table is scrolled, and the checks read table
        // rows with getText. They pass only if the cells and the rows stay matched after each
        // edit.
        scroll(t, 2);
        key(t, 10, 0, KeyEvent.VK_BACK_SPACE, '\b');
        assertEquals("11", t.getText(11, 0));
        key(t, 3, 0, KeyEvent.VK_ENTER, '\n');
        assertEquals("", t.getText(6, 0));
        assertEquals("11", t.cells[10][0].getText());

        scroll(t, 1);
        key(t, 10, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
        key(t, 10, 0, KeyEvent.VK_ENTER, '\n');
        assertEquals(10, t.getCurrentVisibleRow());
        assertEquals("11", t.getText(13, 0));

        // Backspace while scrolled to 29 must move row 39's text up to row 38.
        t.setText("last", 39, 0);
        scroll(t, 29);
        key(t, 1, 0, KeyEvent.VK_BACK_SPACE, '\b');
        assertEquals("last", t.getText(38, 0));

        app.factTable.setFont(new Font("Helvetica", Font.PLAIN, 12));
        app.factTable.setText("x", 1, 1);
        // Presses at x 25 in a fact cell, then drags to x 0; mouse1X must equal the mouseX set by
        // the press.
        Cell cell = press(app.factTable, 1, 1, 25);
        int anchor = cell.mouseX;
        cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_DRAGGED, 0, 0, 0, 5, 0, false));
        assertEquals(anchor, cell.mouse1X);
    }

    @Test
    public void wordsWiderThanTheLineAreDrawnInIt() {
        String wide = "Averyveryverylongdescriptionwithnospaceatallinit";
        for (String text : new String[] { "If it rains then " + wide, wide + " then rain" }) {
            // TYPE_INT_RGB starts all black, which getRGB reports as 0xff000000. The loop counts
            // other pixels inside a 3-pixel border, so each text, with the long word last or
            // first, must draw something.
            BufferedImage image = new BufferedImage(290, 56, BufferedImage.TYPE_INT_RGB);
            app.explainTextArea.setText(text);
            app.explainTextArea.paint(image.getGraphics());
            int inked = 0;
            for (int x = 3; x < 287; x++)
                for (int y = 3; y < 53; y++)
                    if (image.getRGB(x, y) != 0xff000000)
                        inked++;
            assertTrue(text, inked > 0);
        }
    }

    @Test
    public void scrolledToItsEndEachTableShowsItsLastRows() {
        for (Table t : new Table[] { app.factTable, app.ruleTable }) {
            // Text in the last row, nRows-1, must show in the last visible row, nVisibleRows, once
            // the scrollbar is at its maximum.
            t.setText("last", t.nRows - 1, 1);
            scroll(t, t.sb.getMaximum());
            assertEquals("last", t.cells[t.nVisibleRows][1].getText());
        }
    }

    @Test
    public void afterAScrollOnlyTheCurrentRuleIsHighlighted() {
        // Two steps make rule 3 current. After scrolling by 1 and then 2, only visible row 1 may
        // be red and every other visible row must be white.
        step(2);
        Table t = app.ruleTable;
        for (int v = 1; v <= 2; v++)
            scroll(t, v);
        for (int i = 1; i <= t.nVisibleRows; i++)
            assertEquals("row " + i, i == 1 ? Color.red : Color.white, t.cells[i][0].bgColor);
    }

    @Test
    public void playEndsWhenAPassChangesNothing() throws Exception {
        // Rules are "2" then 3, "1" then 2 and "4" then 5. Fact 4 stays ?, so goal 5 cannot
        // change. Play must report finished once a pass changes nothing, leaving TTT?G.
        open("f1^f2^f3^f4^f5~T^?^?^?^G@2^1^4~3^2^5~`^`^`");
        app.reset();
        step(12);
        assertTrue(app.finished);
        assertEquals("TTT?G", facts());
    }
}
