/*
 * An AWT applet that runs a forward-chaining inference over a table of facts and a table of
 * if-then rules. init lays out the two Tables, the status areas and the image buttons, loads a
 * stored knowledge base through State, and records each fact's starting value in TFcolumn so reset
 * can restore it. handleEvent sends button presses to step, play, reset, stop, clearAll, open and
 * save. step evaluates the current rule's If expression (evaluateRule, then parseParen and
 * parseRule, then evalExpression), sets the Then fact to "T" when the rule holds, moves to the
 * next rule, and wraps to row 1. At each wrap it compares the facts with endResult to decide
 * whether to stop. The errno flag is shared by all the evaluation helpers: a failed check sets it
 * false and shows a MsgBox, and the top-level caller sets it back to true after stopping.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.util.StringTokenizer;
import java.util.Vector;

import util.ImageButton;
import util.ImageButtonGroup;
import util.State;

/**
 * Inference Engine Java applet
 */
public class ieMain extends Applet implements Runnable 
{
    /**
     * Persistence helper built in init on "ieMain.dat"; it serves load, loadFromDialog, save,
     * saveAs and canSave.
     */
    State state;

    /**
     * factTable columns are 0 ID, 1 description and 2 value (T/F/?/G); ruleTable columns are 0 If
     * expression of fact numbers, 1 Then fact number and 2 comment. Rows are read from 1, which is
     * why the array loops use r+1.
     */
    Table factTable,ruleTable;

    Label statusLabel;
    myTextArea statusTextField,explainTextArea;

    ImageButton blank19Button, blank19_2Button, resetButton;
    ImageButton playButton,stepButton,stopButton,clearButton;
    ImageButton blank41Button,blank41_2Button,openButton,saveButton,saveAsButton;

    Image blank19, resetUp, resetDown, playUp, playDown, stepUp, stepDown;
    Image stopUp,stopDown,clear,clearDown,blank41,openUp,openDown;
    Image saveUp,saveDown,saveDisabled,saveasUp,saveasDown;

    /**
     * A prevRuleRow of -1 means no rule has been evaluated yet, so paint skips the unhighlight;
     * currentRuleRow is the 1-based rule row that step evaluates next.
     */
    int prevRuleRow = -1, currentRuleRow = 1;
    /**
     * Thread running run() while Play is active; stop sets it back to null.
     */
    Thread playThread;
    /**
     * finished halts step until reset or open clears it; alreadyPainted makes layout happen once;
     * errno is true while no error is pending.
     */
    boolean finished = false, alreadyPainted = false, errno = true;
    /**
     * endResult is the fact column as it stood at the last wrap to rule 1; TFcolumn[i] holds fact
     * row i+1's starting value, restored by reset.
     */
    String endResult[], TFcolumn[];
    
    /**
     * Initialize Inference Engine
     */
    public void init() 
    {
	// With a null layout nothing is placed automatically; paint sets every bound with reshape.
	setLayout(null);
	setBackground(new Color(0x9999cc));

        // Create FACT and RULE tables tables
	add(factTable = new Table(100,2,10,2,1,1));
	factTable.setColWidth(0,30);
	factTable.setColHeading(0,"ID");
	factTable.setColWidth(1,200);
	factTable.setColHeading(1,"Description");
	factTable.setColWidth(2,40);
	factTable.setColHeading(2,"T/F/?/G");
        factTable.setTitle("Facts");

	add(ruleTable = new Table(40,3,10,3,1,0));
	ruleTable.setColWidth(0,80);
	ruleTable.setColHeading(0,"If");
	ruleTable.setColWidth(1,45);
	ruleTable.setColHeading(1,"Then");
	ruleTable.setColWidth(2,145);
	ruleTable.setColHeading(2,"Comment");
        ruleTable.setTitle("Rules");

        // Create status label and textFields
	add(statusLabel = new Label("Status:", Label.LEFT));
        statusLabel.setFont(new Font("Helvetica",Font.BOLD,14));
	add(statusTextField = new myTextArea(220, 56));
	add(explainTextArea = new myTextArea(290, 56));

	// Create the buttons
	if (!loadInfImages(this)) {
            // Returning here leaves every button null, which is the case the check at the top of
            // paint guards.
            getAppletContext().showStatus("Error loading images.");
            return;
	}
        
	// Only Play and Stop join this group; every other button stands alone.
	ImageButtonGroup iBG = new ImageButtonGroup();
	
	// Each button gets three images; the save button passes saveDisabled third, the image used
	// when enable(false) is in force.
	add(blank19Button=new ImageButton("",blank19,blank19,blank19));
	add(resetButton=new ImageButton("",resetDown,resetUp,resetUp));
	add(playButton=new ImageButton("",playDown,playUp,playUp,iBG));
	add(stepButton=new ImageButton("",stepDown,stepUp,stepUp));
	add(stopButton=new ImageButton("",stopDown,stopUp,stopUp,iBG));
	add(blank41Button=new ImageButton("",blank41,blank41,blank41));
	add(clearButton=new ImageButton("",clearDown,clear,clear));
	add(blank41_2Button=new ImageButton("",blank41,blank41,blank41));
	add(openButton=new ImageButton("",openDown,openUp,openUp));
	add(saveButton=new ImageButton("",saveDown,saveUp,saveDisabled));
	add(saveAsButton=new ImageButton("",saveasDown,saveasUp,saveasUp));
	add(blank19_2Button=new ImageButton("",blank19,blank19,blank19));

	// Initial button highlight
	stopButton.setState(true);

	// load gives null when nothing is stored, and then the tables stay empty.
	state = new State(this, "ieMain.dat");
	InferenceStatable pts = (InferenceStatable) state.load();
       
	if (pts != null) {
	    // The expression is one combined string holding both facts and rules, which
	    // InferenceCombined splits into the two tables.
	    String expression = pts.getExpression();
	    if (expression != null) {
		InferenceCombined pc = new InferenceCombined();
		pc.parseCombinedString(expression);

		// Initialize the tables
		pc.initFactTableFromString(factTable);
		pc.initRuleTableFromString(ruleTable);

                // Indicate facts for all non-empty rows in the factTable
                TFcolumn = new String[factTable.lastNonEmptyRow()];
                // For three filled fact rows, TFcolumn[0..2] takes column 2 of rows 1..3.
                for (int r=0; r < factTable.lastNonEmptyRow(); r++) 
                    TFcolumn[r] = factTable.getText(r+1, 2);

		// Init current rule and display statusTextField, explanations
		statusTextField.setText(createStatusString());
		// No play is running yet, so an error from the explain string only needs errno set back to
		// true.
		explainTextArea.setText(createExplainString(currentRuleRow));
                if (!errno) errno = true;
	    }
	}
	    
	// Save is enabled only when State reports a target it can write to.
	saveButton.enable(state.canSave());
    }

    public boolean loadInfImages(Applet app)
    {
        boolean return_status = true;
        // Every image gets its own tracker ID, 0 through 18, so each one can be waited on and
        // checked by itself.
        MediaTracker mt = new MediaTracker(this);
        int mtCounter = 0;

        // getImage returns at once; the images load in the background until the tracker waits on
        // them.
        blank19 = app.getImage(app.getCodeBase(), "images/blank19.gif");
        resetUp = app.getImage(app.getCodeBase(), "images/rr.gif");
        resetDown = app.getImage(app.getCodeBase(), "images/rron.gif");
        playUp = app.getImage(app.getCodeBase(), "images/play.gif");
        playDown = app.getImage(app.getCodeBase(), "images/playon.gif");
        stepUp = app.getImage(app.getCodeBase(), "images/ff.gif");
        stepDown = app.getImage(app.getCodeBase(), "images/ffon.gif");
        stopUp = app.getImage(app.getCodeBase(), "images/stop.gif");
        stopDown = app.getImage(app.getCodeBase(), "images/stopon.gif");
        clear = app.getImage(app.getCodeBase(), "images/clearAll.gif");
        clearDown = app.getImage(app.getCodeBase(), "images/clearAllDown.gif");
        blank41 = app.getImage(app.getCodeBase(), "images/blank41.gif");
        openUp = app.getImage(app.getCodeBase(), "images/open.gif");
        openDown = app.getImage(app.getCodeBase(), "images/openDown.gif");
        saveUp = app.getImage(app.getCodeBase(), "images/save.gif");
        saveDown = app.getImage(app.getCodeBase(), "images/saveDown.gif");
        saveDisabled = app.getImage(app.getCodeBase(), "images/saveDisabled.gif");
        saveasUp = app.getImage(app.getCodeBase(), "images/saveas.gif");
        saveasDown = app.getImage(app.getCodeBase(), "images/saveasDown.gif");

        // After these nineteen calls, mtCounter is 19, one past the last ID.
        mt.addImage(blank19, mtCounter++);
        mt.addImage(resetUp, mtCounter++);
        mt.addImage(resetDown, mtCounter++);
        mt.addImage(playUp, mtCounter++);
        mt.addImage(playDown, mtCounter++);
        mt.addImage(stepUp, mtCounter++);
        mt.addImage(stepDown, mtCounter++);
        mt.addImage(stopUp, mtCounter++);
        mt.addImage(stopDown, mtCounter++);
        mt.addImage(clear, mtCounter++);
        mt.addImage(clearDown, mtCounter++);
        mt.addImage(blank41, mtCounter++);
        mt.addImage(openUp, mtCounter++);
        mt.addImage(openDown, mtCounter++);
        mt.addImage(saveUp, mtCounter++);
        mt.addImage(saveDown, mtCounter++);
        mt.addImage(saveDisabled, mtCounter++);
        mt.addImage(saveasUp, mtCounter++);
        mt.addImage(saveasDown, mtCounter++);

        // Load images
        for (int i = 0; i < mtCounter; i++) {
            try {
                String message = "Loading main graphic " + i + 
                                  " out of " + (mtCounter - 1) + ".";
                System.out.println(message);
                app.getAppletContext().showStatus("Please wait, applet still loading.");
                // This blocks until image i has loaded or failed; the first failure breaks out and
                // init gives up.
                mt.waitForID(i);
                if (mt.isErrorID(i)) {
                    app.getAppletContext().showStatus("Error");
                    return_status = false;
                    break;
                }
            }
            catch (InterruptedException e) {
                // An interrupted wait counts as a failure, just like a broken image.
                return_status = false;
                break;
            }
        }
        return (return_status);
    }

    /**
     * Paint action
     */
    public void paint(Graphics g)
    {
	// init stops before the buttons exist when an image fails to load; nothing is placed then.
	if (resetButton == null) return;

	// Layout runs only on the first paint. The tables span x 5..295 and 305..595. The button
	// widths 19+51*4+41+80+41+62+60+72+19 add up to 598, so the button bar fills x 1..599.
	if(!alreadyPainted) {
	    factTable.reshape(5,5,290,217);
	    ruleTable.reshape(305,5,290,217);
	    statusLabel.reshape(5,230,70,20);
	    statusTextField.reshape(75,230,220,56);
	    explainTextArea.reshape(305,230,290,56);
		
	    blank19Button.reshape(1,299,19,51);
	    resetButton.reshape(20,299,51,51);
	    stopButton.reshape(71,299,51,51);
	    stepButton.reshape(122,299,51,51);
	    playButton.reshape(173,299,51,51);
	    blank41Button.reshape(224,299,41,51);
	    clearButton.reshape(265,299,80,51);
	    blank41_2Button.reshape(345,299,41,51);
	    openButton.reshape(386,299,62,51);
	    saveButton.reshape(448,299,60,51);
	    saveAsButton.reshape(508,299,72,51);
	    blank19_2Button.reshape(580,299,19,51);
		
	    alreadyPainted = true;
	}
		
	// Unhighlight previous rule - no action if prevRuleRow = -1
	if (prevRuleRow != -1) ruleTable.unsetHiLight(prevRuleRow);
		
	// Highlight current rule if not finished
	if (!finished) ruleTable.setHiLight(currentRuleRow);
    }

    /**
     * Step action - Step to parse next rule if rule evaluated
     */
    public synchronized void step() 
    {
	// Once finished is set, Step and Play do nothing until reset or open clears it.
	if (!finished) {
            // Check that all fact values are valid
            if (!quickCheckOfTF()) {
                // Each failure path stops play, sets errno back to true so the next press starts
                // clean, and returns without moving to another rule.
                stop();
                errno = true;
                return;
            }
            // Check fact table for empty rows or rules and parse currentRule
	    boolean ruleVal = evaluateRule(currentRuleRow);
            // Parsing errors come back as errno false, and the returned value is then also false.
            // errno, not ruleVal, tells a false rule from a broken one.
            if (!errno) {
                stop();
                errno = true;
                return;
            }
	    // Logs each rule's truth value to the console.
	    System.out.println("Rule " + currentRuleRow + "  = " + ruleVal);
			
	    // Set current fact to state established by rule
	    if (!setIFtoFact(currentRuleRow, ruleVal)) {
                // setIFtoFact returns errno when the Then cell is empty. That value is normally
                // true, so an empty Then lets step carry on without changing any fact.
                stop();
                errno = true;
                return;
            }
	
	    // Kept so the old row can be unhighlighted here and by paint.
	    prevRuleRow = currentRuleRow;

	    // Calculate next rule
	    currentRuleRow++;

	    // If no next rule exists, start over at the beginning
	    if (   ruleTable.getText(currentRuleRow,0) == null 
		|| ruleTable.getText(currentRuleRow,0).trim().equals("")) {
	    	// Only column 0 of the next row is tested. With rules in rows 1..3, row 4 is empty
	    	// after rule 3, so evaluation wraps to rule 1.
	    	currentRuleRow = 1;
	    }

	    // Unhighlight previous row and highlight current row
	    ruleTable.unsetHiLight(prevRuleRow);
	    // The row just highlighted is the one the next step will evaluate.
	    ruleTable.setHiLight(currentRuleRow);

	    // Write status and explain strings
	    statusTextField.setText(createStatusString());
	    // The status and explanation always describe the next rule, not the one just run.
	    explainTextArea.setText(createExplainString(currentRuleRow));
            if (!errno) {
                stop();
                errno = true;
                return;
            }

	    // Check if other rules exist
	    // If no other rules have already been evaluated then:
	    // finished = false
	    // If other rules exist and will determine different endResults then:
	    // finished = false
	    // If no other rules exist and endResult = originalfactTable then:
	    // finished = true
	    if (currentRuleRow == 1) {
		// The end test runs only at a wrap. With no G fact, a single pass ends the run. With a G
		// fact, the first wrap records endResult and later wraps stop once a whole pass changes
		// nothing. For example, with facts T, F, G and a rule "1 then 2", the first pass leaves T,
		// T, G, and the second pass matches it, so the run finishes.
		if (terminalRuleExists()) { 
		    if (endResult == null) {
                        // The array is sized by the filled-row count.
                        endResult = new String[factTable.lastNonEmptyRow()];
                        // Copying stops at the first row whose ID cell is empty, and the slots
                        // after it stay null.
                        for(int r=0; r < factTable.lastNonEmptyRow(); r++) {
                          if (   factTable.getText(r+1,0) == null 
                              || factTable.getText(r+1,0).equals("") )
                            break;
                          else
     		            endResult[r] = factTable.getText(r+1,2);
                        }
			// The first snapshot never finishes the run, because one more pass is needed to
			// compare.
			finished = false;
		    }
		    else {
			// If factTable == endResult finished = true;
			// else finished = false, and endResult takes this pass's facts
			finished = true;
			// Every differing entry is overwritten, so the next pass is compared with this pass
			// rather than with the first one.
			for(int r=0; r < factTable.lastNonEmptyRow(); r++) {
			    // A null cell in column 2 here would throw, but quickCheckOfTF has already
			    // rejected null values this step.
			    if (!factTable.getText(r+1,2).equals(endResult[r])) {
			    	finished = false;
				endResult[r] = factTable.getText(r+1,2);
			    }
			}
		    }
		}
		else {
		    // No terminal rules
		    finished = true;
		}
            }

	    // The explanation falls back to prevRuleRow, the last rule evaluated, because
	    // currentRuleRow has already wrapped.
	    if (finished) {
	        statusTextField.setText("All possible steps have been taken.");
		ruleTable.unsetHiLight(currentRuleRow);
		explainTextArea.setText(createExplainString(prevRuleRow));

		// Make sure playThread is stopped!!!
		stop();
                errno = true;
		return;
            }
	}
    }

    /**
     * Play action
     */
    public void play()
    {
	// Each press of play replaces any thread still playing with a new one running run(), so
	// stop() always reaches the one that plays. step() is synchronized, so a Step pressed while
	// playing waits for the step under way.
	if (playThread != null) playThread.stop();
	// The new thread runs this applet's run().
	playThread = new Thread(this);
	playThread.start();
    }
	
    /**
     * run action
     */
    public void run()
    {
	// Steps once a second until finished. When step calls stop() on this same thread,
	// playThread.stop() ends the thread right there.
	while(!finished) {
            step();
            try { Thread.sleep(1000); } 
	    catch (InterruptedException e) { }	
	}
		
	stop();
    }

    /**
     * Stop action
     */
    public void stop() 
    {
	// This also overrides Applet.stop, which the browser calls when the page is left, so leaving
	// the page halts play too.
	playButton.setState(false);
	stopButton.setState(true);
	// The repaint makes paint reapply the rule highlights.
	repaint();
	// Also reached from inside playThread through step; clearing the field lets the next play
	// start a fresh thread.
	if(playThread != null) {
	    playThread.stop();
	    playThread = null;
	}
    }
	
    /**
     * Reset action
     */
    public void reset() 
    {
	// Play is halted first so no step runs while the tables are being restored.
	stop();
		
	// Unhighlight RuleTable
	ruleTable.unsetHiLight(currentRuleRow);
		
	// Reset RuleTable
	ruleTable.reset();

        // Reset FactTable
        factTable.reset();
		
	// Reset table related vars
        prevRuleRow=-1;currentRuleRow=1;

        // Reset factTable to original state
	for(int r=0; r < factTable.lastNonEmptyRow(); r++)
	    factTable.setText(TFcolumn[r],r+1,2);
		
        // Write status and explain strings
	statusTextField.setText(createStatusString());
        // The explanation is for rule 1, because currentRuleRow was just reset.
        explainTextArea.setText(createExplainString(currentRuleRow));
        // On an explain error the method returns before clearing finished and endResult, so both
        // keep their earlier values.
        if (!errno) {
            errno = true;
            return;
        }

	// Reset flags
	finished = false;
	// A null endResult makes the next wrap take a fresh snapshot instead of comparing.
	endResult = null;
		
	// Repaint
	repaint();
    }

    /**
     * Clear All action
     */
    public void clearAll() 
    {
        // Clear columns in factTable
        for (int c=0; c <= 2; c++) {
	    // Each column is cleared from row 1 through its own last filled row. TFcolumn, endResult
	    // and the rule counters are left as they are.
	    for ( int r=1; r <= factTable.lastNonEmptyRow(c); r++) {
	        factTable.setText("", r, c);
            }
        }
        
        // Clear columns in ruleTable
        for (int c=0; c <= 2; c++) {
	    // The rule table is cleared the same way, column by column.
	    for ( int r=1; r <= ruleTable.lastNonEmptyRow(c); r++) {
	        ruleTable.setText("", r, c);
            }
        }
        
        // Clear status and explanation textAreas
        statusTextField.setText("");
        // The text areas are cleared as well, leaving the panels blank.
        explainTextArea.setText("");
    }

    /**
     * Set factTable keyDown actions
     */
    public boolean keyDown(Event evt, int key) 
    {
        // Handle FactTable if is live
        if (factTable.isLive()) {
            // cvr is the row on screen and cr is the row in the table; later index sums add
            // getScrollBarValue to cvr to reach the table row.
            int cvr  = factTable.getCurrentVisibleRow();
            int cc = factTable.getCurrentCol();
            int cr = factTable.getCurrentRow();
            // lastR is the count of filled fact rows and the expected length of TFcolumn.
            int lastR = factTable.lastNonEmptyRow();
            System.out.println("CurrentVisibleRow = " + cvr + ", CurrentRow = " + cr + ", CurrentCol = " + cc + ", LastRow =  " + lastR);

            // Carriage return actions for factTable
            if ( key == Event.ENTER ) {
                // Enter numbers the last row and rebuilds TFcolumn one slot longer, with an empty
                // slot at the cursor. Take lastR = 4, cvr = 2 and a scroll of 0. TFcolumn[0] =
                // TFtmp[0], TFcolumn[2..3] = TFtmp[1..2], and TFcolumn[1] stays null for the new
                // row.
                if (cvr < lastR+1) {
                    // set row number to last row
                    factTable.setText(String.valueOf(lastR), lastR, 0);

                    // make a temp TFcolumn
                    String TFtmp[] = new String[lastR];
                    // Only lastR-1 entries are copied, the length TFcolumn had before this row was
                    // added.
                    for (int r=0; r < lastR-1; r++) 
                        TFtmp[r] = TFcolumn[r];

                    // reset TFcolumn
                    TFcolumn = new String[lastR];
                    for (int r=0; r < cvr-1+factTable.getScrollBarValue(); r++)
                        TFcolumn[r] = TFtmp[r];
                    for (int r=cvr+factTable.getScrollBarValue(); r < lastR; r++)
                        TFcolumn[r] = TFtmp[r-1];

                    // Returning true marks the key as handled by the applet.
                    return true;
                }
            }
                
            // Delete actions for factTable
            else if ( key == Event.BACK_SPACE || key == Event.DELETE ) {
                // set TFcolumn value
                if (cc == 2) TFcolumn[cr-1] = factTable.getText(cr,2);

                // Determine if line should be deleted
                if ( factTable.rowIsEmpty(false, cvr) ) {
                    // Only a row inside the filled range is deleted; past it, the cursor just
                    // moves up a row.
                    if (cr <= lastR) {
                        // Delete row
                        factTable.deleteRow(cvr);
                        // The cursor moves up to the row above the deleted one.
                        factTable.setCurrent(cvr-1, cc);
                        // IDs are renumbered 1..lastR after the delete, so column 0 always matches
                        // the row number.
                        lastR = factTable.lastNonEmptyRow();

                        // Reset factTable number values
                        for (int r=1; r <= lastR; r++)
                            factTable.setText(String.valueOf(r), r, 0);

                        // make a temp TFcolumn
                        String TFtmp[] = new String[lastR];
                        // The entry for the deleted row is dropped. With a new lastR of 3 and cr =
                        // 2, TFtmp becomes {TFcolumn[0], TFcolumn[2], TFcolumn[3]}.
                        for (int r=0; r < lastR; r++) {
                            if (r < cr-1)  
                                TFtmp[r] = TFcolumn[r];
                            else
                                TFtmp[r] = TFcolumn[r+1];
                        }

                        // reset TFcolumn with shortened array
                        TFcolumn = new String[lastR];
                        for (int r=0; r < lastR; r++) 
                            TFcolumn[r] = TFtmp[r];

                        // Returning true marks the delete as handled by the applet.
                        return true;
                    }
                    else 
                        factTable.setCurrent(cvr-1, cc);
                }
            }

            // General actions for factTable
            else if ( key >= 32 && key <= 126 ) {
                // Make temporary TFcolumn and expand
                if (cvr <= lastR) {
                    // Grows TFcolumn to lastR entries. An index past the old array, or a null
                    // array, throws and is caught: the slot takes the table value when column 2 is
                    // being edited, or "" otherwise.
                    String TFtmp[] = new String[lastR];
                    for (int r=0; r < lastR; r++) {
                        try { 
                            TFtmp[r] = TFcolumn[r]; 
                        }
                        catch (Exception e) {
                            if (cc == 2)
                                TFtmp[r] = factTable.getText(r+1,2);
                            else
                                TFtmp[r] = "";
                        }
                    }
                    // The array is replaced rather than resized in place, since Java arrays have a
                    // fixed length.
                    TFcolumn = new String[lastR];
                for (int r=0; r < lastR; r++) 
                    TFcolumn[r] = TFtmp[r];
                }

                // Set row number to last row
                for (int r=1; r <= lastR; r++) 
                    factTable.setText(String.valueOf(r), r, 0);

                // Set TFcolumn value
                TFcolumn[cr-1] = factTable.getText(cr,2);
                 
                // Printable ASCII (32..126) always ends here after the current row's value is
                // copied into TFcolumn.
                return true;
            }
        }
        
       // Handle RuleTable if its live 
       else {
            // In the rule table only delete keys are handled: an empty row inside the filled range
            // is removed, and the cursor moves up.
            if ( key == Event.BACK_SPACE || key == Event.DELETE ) {
                int cvr  = ruleTable.getCurrentVisibleRow();
                int cc = ruleTable.getCurrentCol();
                int lastR = ruleTable.lastNonEmptyRow();

                // Determine if line should be deleted
                if ( ruleTable.rowIsEmpty(true, cvr) ) {
                    if (cvr <= lastR) 
                        ruleTable.deleteRow(cvr);
                    ruleTable.setCurrent(cvr-1, cc);
                }
            }
        }
        // Keys with no action of their own are also reported as handled.
        return true;
    }

    public boolean quickCheckOfTF() 
    {
        // Every filled fact row must hold a value before any rule runs.
        int lastR = factTable.lastNonEmptyRow();

	for (int r=1; r <= lastR; r++) {
            String tmpSt = factTable.getText(r,2);
            // A null value is reported with the text "null" in the message.
            if (tmpSt == null) {
              new MsgBox("Facts must be T, F, ? or G, (Cannot convert " +     
                    "\"" + tmpSt + "\" "  + "to T, F, ? or G in row " + 
                    r + " of the fact table.)");
              return false;
            }

            // Surrounding spaces are allowed. T, F and ? match in either case, but G must be
            // uppercase, since that comparison skips toUpperCase.
            tmpSt = tmpSt.trim();
            if (!tmpSt.toUpperCase().equals("T")
                && !tmpSt.toUpperCase().equals("F")
                && !tmpSt.toUpperCase().equals("?")
                && !tmpSt.equals("G")) {
              new MsgBox("Facts must be T, F, ? or G, (Cannot convert " +     
                    "\"" + tmpSt + "\" "  + "to T, F, ? or G in row " + 
                    r + " of the fact table.)");
              return false;
            }
        }

        return true;
    }

    /**
     * createStatusString
     */
    public String createStatusString()
    {
	// Collects the one- or two-digit fact numbers in the If text. For example, "1 AND 12" gives
	// "Ready to process facts: 1, 12".
	String retSt = "Ready to process facts: ";
	String ifPart = ruleTable.getText(currentRuleRow,0);
	if (ifPart == null) ifPart = "";
	// A digit is taken together with the digit after it, so "123" yields "12" and then "3".
	for (int i=0; i<ifPart.length(); i++) {
	    String c = ifPart.substring(i,i+1);
	    if (isInteger(c)) {
		retSt = retSt + c;
		if(i+1 < ifPart.length()) {
		    String d = ifPart.substring(i+1,i+2);
		    if (isInteger(d)) {
			retSt = retSt + d;
			i++;
		    }
		}
		retSt = retSt + ", ";
	    }
	}
	// This cuts the trailing ", ". With no digits it cuts the ": " instead, leaving "Ready to
	// process facts".
	return retSt.substring(0,retSt.length()-2);
     }

     /**
      * createExplainString
      */
     public String createExplainString(int r)
     {
         // Builds "If <rule> then <fact>." with each fact number replaced by its description, all
         // in lower case.
         int factNum = 0;
         String ruleSt = ruleTable.getText(r,0);

         // A rule row never typed in gives an empty explanation.
         if ( ruleSt == null )
             return "";

	 String outputString = ruleSt;

         // Replace each fact number in the rule string with its description

         for (int i=0; i<ruleSt.length(); i++) { 
             // Parentheses stay in the output; only the fact numbers are rewritten.
             if (ruleSt.charAt(i) == '(' || ruleSt.charAt(i) == ')')
                 continue;
             else if (isInteger(ruleSt.charAt(i))) {
               if ( i+1 < ruleSt.length() ) {
                 if (isInteger(ruleSt.charAt(i+1))) {
                   // Subtracting 48 turns a digit character into its value, since '0' is 48. For
                   // "12", 1*10 + 2 gives 12.
                   factNum = (  (ruleSt.charAt(i)-48)*10
                                   + (ruleSt.charAt(i+1)-48));
                   i++;
                 }
	         else 
		      factNum = ruleSt.charAt(i) - 48;
               }
               else
		 factNum = ruleSt.charAt(i) - 48;
             }
             else {
                 // Characters other than fact numbers are skipped
                 continue;
             }
            
	    // A missing description reports the row and sets errno false, but the loop goes on through
	    // the remaining numbers.
	    if (factTable.getText(factNum, 1) == null) {
		new MsgBox("Row " + factNum 
			+ " in fact table is empty.");
                // With errno false, the method returns "" below.
                errno = false;
	    } else 
	        outputString =  substituteString(outputString, 
					String.valueOf(factNum),
			                factTable.getText(factNum, 1));
          } 

          // Handle errors and process return string
          if ( errno ) {
	      // An empty Then cell gives no explanation and no error.
	      if (ruleTable.getText(r,1) == null)
                  return "";
              else if (ruleTable.getText(r,1).equals(""))
                  return "";
              else if (!isInteger(ruleTable.getText(r,1))) {
                  // A Then value that is not a number is an error.
                  new MsgBox("Error evaluating \"" + ruleTable.getText(r,1) + "\"");
                  errno = false;
                  return "";
              }
              else {  
	          // For facts 1 "Rain" and 2 "Cold" with Then 3 "Wet", "1 AND 2" gives "If rain and
	          // cold then wet.".
	          outputString =  outputString + " then " 
	             + factTable.getText(new Integer(
                        		ruleTable.getText(r,1)).intValue(),1)
 		     + ".";
	          return "If " + outputString.toLowerCase();
              }
         } 
         else 
	     return "";
    }

    /**
     * Generate event handlers
     */
    public boolean handleEvent(Event evt) 
    {
       // Only action events are sent to the buttons; everything else goes to the default handler.
       if (evt.id == Event.ACTION_EVENT) {
          if (evt.target.equals(stepButton)) {
              step();
              return true;
	  } else if (evt.target.equals(playButton)) {
              play();
              return true;
          } else if (evt.target.equals(resetButton)) {
              reset();
              return true;
          } else if (evt.target.equals(stopButton)) {
              stop();
              return true;
          } else if (evt.target.equals(clearButton)) {
              clearAll();
              return true;
          } else if (evt.target.equals(openButton)) {
 	      // A null result leaves the tables as they were.
 	      InferenceStatable pts= (InferenceStatable) state.loadFromDialog();
	      // The opened file becomes the one Save writes to.
	      saveButton.enable(state.canSave());
	      if(pts != null) { 
	          String expression = pts.getExpression();
	          if (expression != null) {
		      InferenceCombined pc = new InferenceCombined();
		      pc.parseCombinedString(expression);

                      // The tables are cleared first so rows from a longer earlier base do not
                      // stay behind.
                      clearAll();

		      // Initialize the factTable and ruleTable
		      pc.initFactTableFromString(factTable);
		      pc.initRuleTableFromString(ruleTable);

                      // The opened base's own starting values are what reset restores
                      TFcolumn = new String[factTable.lastNonEmptyRow()];
                      for (int r=0; r < factTable.lastNonEmptyRow(); r++)
                          TFcolumn[r] = factTable.getText(r+1, 2);

                      // The opened base starts from its first rule, with no pass taken
                      ruleTable.unsetHiLight(currentRuleRow);
                      // Resets the rule position and pass state, as reset does.
                      prevRuleRow=-1; currentRuleRow=1;
                      finished=false; endResult=null;
                      ruleTable.setHiLight(currentRuleRow);

                      // Write status and explain strings
                      statusTextField.setText(createStatusString());
                      explainTextArea.setText(createExplainString(
                                                             currentRuleRow));
                      // Returning false here leaves the event unhandled after an explain error.
                      if (!errno) {
                          stop();
                          errno = true;
			  return false;
                      }
                  } 	
               }
               return true;
           } else if (evt.target.equals(saveButton)) {
	       InferenceCombined p  = new InferenceCombined();
	       // The row counts limit the serialized text to the filled rows.
	       String tmp = p.createCombinedString(factTable, factTable.lastNonEmptyRow(), ruleTable, ruleTable.lastNonEmptyRow());
	       state.save(new InferenceStatable(tmp));
	       // Save may become available once Save As has chosen a target.
	       saveButton.enable(state.canSave());
	       return true;
           } else if (evt.target.equals(saveAsButton)) {
	       InferenceCombined p  = new InferenceCombined();
	       String tmp = p.createCombinedString(factTable, factTable.lastNonEmptyRow(), ruleTable, ruleTable.lastNonEmptyRow());
 	       state.saveAs(new InferenceStatable(tmp));
	       saveButton.enable(state.canSave());
               return true;
           } else {  
               return super.handleEvent(evt);
           }
       }
       return super.handleEvent(evt);
    }

    /**
     * terminalRuleExists
     */
    public boolean terminalRuleExists() 
    {
	boolean retVal = false;

	// This compares against exactly "G", with no trim and no case change.
	for(int r=0; r < factTable.lastNonEmptyRow(); r++) {
            if (factTable.getText(r+1, 2).equals("G")) {
		retVal = true;
		break;
	    }
	}
	return retVal;
    }

    /**
     * evaluateRule
     */
    public boolean evaluateRule(int r) {
	String ruleText = ruleTable.getText(r,0);
	// A rule row never typed in is read as an empty rule.
	if (ruleText == null) ruleText = "";
	// An expression with no parentheses goes straight to parseRule.
	if(ruleText.indexOf('(') == -1 && ruleText.indexOf(')') == -1) {
		return parseRule(ruleText);
	} else {
		return parseParen(ruleText);
	}
    }
	
    /**
     * parseParen
     */
    public boolean parseParen(String st) {
	// Only the number of each bracket matters at this point, not their positions.
	Vector leftV = countTokens(st, '(');
	Vector rightV = countTokens(st, ')');
	// The counts of '(' and ')' are compared here; a '(' with no ')' after it is caught below.
	if (leftV.size() != rightV.size()) {
	    new MsgBox("Mismatched parenthesis.");
	    errno = false;
	    return errno;
	}

	// Loops through st and expands and evaluates parenthetical expressions
	// When it finds an expression, it calls parseRule on the expression 
	// between the parens.
	int prevLP = st.indexOf('(');
	// Each round looks from prevLP for the next '('. When the next ')' comes first, that pair is
	// innermost and is replaced by parseRule's result as the text "true" or "false", which
	// parseRule later reads back. For example, "(1 AND (2 OR 3))" becomes "(1 AND true)", then
	// "true".
	while(st.indexOf('(') != -1) {
		int nextLP = st.indexOf('(', prevLP+1);
		int nextRP = st.indexOf(')', prevLP+1);
		// This catches a '(' with no ')' after it, such as ")1(".
		if (nextRP == -1) {
		    new MsgBox("Mismatched parenthesis.");
		    errno = false;
		    return errno;
		}
		if(nextRP < nextLP || nextLP == -1) {			
			st = st.substring(0,prevLP) 
		   	+ parseRule(st.substring(prevLP+1,nextRP))
		   	+ st.substring(nextRP+1,st.length());
			// After a replacement the search starts again from the leftmost '(' still in the
			// string.
			prevLP = st.indexOf('(');
		} else {
			prevLP = nextLP;
		}
	}
	return parseRule(st);
    }

    /**
     * countTokens
     */
    public Vector countTokens(String st, char tok) {
	// Records the index of every occurrence of tok.
	Vector tokV = new Vector();
	int index = st.indexOf(tok);
	while(index != -1) {
		tokV.addElement(new Integer(index));
		index = st.indexOf(tok, index+1);
	}
		
	return tokV;
    }
	
    /**
     * parseRule
     */
    public boolean parseRule(String st) 
    {
	// Reads tokens from left to right with no precedence, so "1 OR 2 AND 3" is (1 OR 2) AND 3, and
	// lhs holds the running result.
	String next, operator="";
	boolean lhs=false,rhs=false,firstTime=true;
	boolean notFlag = false;
	StringTokenizer stok = new StringTokenizer(st);
		
	while(stok.hasMoreTokens()) {
	    // Upper-casing makes and, or, not, true and false case-insensitive.
	    next = stok.nextToken().trim().toUpperCase();
	    // firstTime stays true across a leading NOT, so that NOT applies to the first operand.
	    if(firstTime) {
	        if(isInteger(next)) {
		    // checkFactForEmpty rejects a fact whose column 2 is null or empty.
		    if (!checkFactForEmpty(next, 2)) return errno;
                    lhs = convertToBoolean(factTable.getText(
				new Integer(next), 2), next);
                    if (!errno) return errno;
		    firstTime = false;
	        } else if(next.equals("NOT")) {
		    notFlag = true;
                    firstTime=true;
	        } else if(next.equals("TRUE")) {
		    lhs = true;
                    firstTime=false;
		} else if(next.equals("FALSE")) {
		    lhs = false;
                    firstTime=false;
	        } else {
		    new MsgBox("Error evaluating \"" + st + "\"" );
		    errno = false;
		    return errno;
                }

                // Special Case: If NOT precedes first operand.
                // Also handles possibility that first operand is parenthesis
                if ( !firstTime ) {
		    if(notFlag) {
		        lhs = !lhs;
                        notFlag = false;
		    }
		}
	    } else if(next.equals("AND") || next.equals("OR")) {
            	// Only the latest operator is kept. With no operator between operands, as in "1
            	// 2", evalExpression receives "" and sets errno false.
            	operator = next;
	    } else if(isInteger(next)) {
                // Handle possibility of parenthesis containing notted operand
                if (notFlag) { 
                    if (!checkFactForEmpty(
                            next,2)) return errno;
                    rhs = !convertToBoolean(factTable.getText(
                                new Integer(next), 2), next);
                    notFlag = false;
                } else {
                    if (!checkFactForEmpty(next,2)) return errno;
                    rhs = convertToBoolean(factTable.getText(
                                    new Integer(next), 2), 
                                    next);
                } 
                
                if (!errno) return errno;

                // Combines the running result with the new operand using the last operator.
                lhs = evalExpression(lhs, operator, rhs);
		if (!errno) {
                    new MsgBox("Error evaluating \"" + st + "\"" );
                    return errno;
                }
            } else if(next.equals("TRUE")) {
                // Handle possibility of parenthesis containing notted 
                // boolean value
                if (notFlag) { 
                    // A TRUE after NOT counts as false.
                    rhs = !true;
                    notFlag = false;
                } else 
                    rhs = true;
                
                lhs = evalExpression(lhs, operator, rhs); 
            } else if(next.equals("FALSE")) {
                // Handle possibility of parenthesis containing notted 
                // boolean value
                if (notFlag) { 
                    // A FALSE after NOT counts as true.
                    rhs = !false;
                    notFlag = false;
                } else 
                    rhs = false;
                
                lhs = evalExpression(lhs, operator, rhs); 
            } else if(next.equals("NOT")) {
               // Negates the next operand
	       notFlag = true;
            } else {
                new MsgBox("Error evaluating \"" + st + "\"" );
                errno = false;
                return errno;
            } 
        }
	// A trailing NOT or operator leaves lhs unchanged.
	return lhs;
    }

    /**
     * checkFactForEmpty
     */
    public boolean checkFactForEmpty(String nx, int col) 
    {
	// Null or empty input returns false with no message and errno left untouched.
	if (nx == null) 
            return false;
        else if (nx.equals("")) 
            return false;
        else if (col == 1) {
            // Column 1 is checked for a missing description.
            if (factTable.getText(new Integer(nx), col) == null) {
      	        new MsgBox("Row " + new Integer(nx).intValue() 
                          + " in fact table is empty.");
	        statusTextField.setText("");
                errno = false;
		return errno;
	    } else if (factTable.getText(new Integer(nx), col).equals("")) {
	        new MsgBox("Row " + new Integer(nx).intValue() 
                          + " in fact table is empty.");
	        statusTextField.setText("");
                errno = false;
		return errno;
	    }
	} else if (col == 2) {
            // Column 2 is checked for a missing value; callers pass only strings that isInteger
            // accepted, so the Integer conversion succeeds.
            if (factTable.getText(new Integer(nx), col) == null) {
      	        new MsgBox("Rule " + nx + " is not yet determined as T or F");
	        statusTextField.setText("");
                errno = false;
		return errno;
	    } else if (factTable.getText(new Integer(nx), col).equals("")) {
	        new MsgBox("Rule " + nx + " is not yet determined as T or F");
	        statusTextField.setText("");
                errno = false;
		return errno;
	    }
        } 
        // Other columns, including the 0 used by setIFtoFact, pass any non-empty input.
        return true;
    }

    /**
     * evalExpression
     */
    public boolean evalExpression(boolean lhs, String operator, boolean rhs)
    {
        if (operator.equals("AND")) {
            if (lhs && rhs) 
                return true;
            else 
                return false; 
        } else if (operator.equals("OR")) {
            if (!lhs && !rhs)
                return false; 
            else 
                return true;
        } else {
            // An operator other than AND or OR, including the empty one, is an error.
            errno = false;
            return false;
        }
    }

    /**
     * setIFtoFact
     */
    public boolean setIFtoFact(int ruleRow, boolean state) 
    {
	if(!checkFactForEmpty(ruleTable.getText(ruleRow,1), 0))
	    return errno;
	// A false rule leaves its Then fact unchanged; facts are only ever set to "T", never back to
	// F.
	if(state) {
	    if (!isInteger(ruleTable.getText(ruleRow,1))) {
		new MsgBox("Error evaluating \"" + ruleTable.getText(ruleRow,1) + "\"");
		errno = false;
		return errno;
	    }
 	    factTable.setText("T",new Integer(ruleTable.getText(ruleRow,1)).intValue(), 2, true);
	}
	return true;
    }
	
    /**
     * convertToBoolean
     */
    public boolean convertToBoolean(String st, String r)
    {
	// Only "T" in either case is true; F, ?, G and anything else count as false.
	if(st.toUpperCase().equals("T"))
	    return true;
	else if(st.toUpperCase().equals("F"))
	    return false;
	else 
    	    return false;
    }
	
    /**
     * isInteger
     */
    public boolean isInteger(String st)
    {
	// Whatever the Integer constructor parses counts as an integer, including a signed value such
	// as "-3".
	boolean retVal = true;
	try { 
	    new Integer(st); 
	} catch(NumberFormatException e) { 
	    retVal = false; 
	}
	return retVal;
    }

     /**
     * isInteger
     */
    public boolean isInteger(char c) 
    {
	// A single character passes only if it is a digit 0-9.
	return isInteger(String.valueOf(c));
    }

    /**
     * substituteString
     */
    public String substituteString(String allSt, 
				   String inSt, String subSt)
    {
	// Only the first occurrence is replaced: substituteString("1 AND 2", "2", "Cold") gives "1 AND
	// Cold".
	int index = allSt.indexOf(inSt);
        if (index == -1) 
            return allSt;

	String beforeSt = allSt.substring(0,index);
	String afterSt = allSt.substring(index+inSt.length(), 
			  allSt.length());
	return beforeSt + subSt + afterSt;
    }

 }
